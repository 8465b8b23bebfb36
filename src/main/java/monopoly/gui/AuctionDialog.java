/*
 * A non-modal auction window that shows the property, the highest bid and whose turn it is. Each
 * call to update rewrites the three labels and enables the spinner and both buttons only on the
 * human's turn. It also replaces the spinner model, so the lowest bid the user can pick is 10
 * above the current highest. Bid and Pass clicks go to the one Listener given through setListener,
 * and do nothing while none is set. The window's close button is ignored, so the window stays open
 * until the code that owns it hides or disposes it.
 */
package monopoly.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Non-modal dialog showing the current state of an auction: highest bid,
 * the bidder whose turn it is, plus Bid / Pass controls that are enabled
 * only when it is the human's turn.
 */
public class AuctionDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Receives the user's choice: onBid gets the spinner value at the moment of the click, and
     * onPass takes no argument.
     */
    public interface Listener {
        void onBid(int amount);
        void onPass();
    }

    private final JLabel propertyLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel highestLabel = new JLabel("", SwingConstants.CENTER);
    private final JLabel turnLabel = new JLabel("", SwingConstants.CENTER);
    /**
     * This starting model (10 to 100000, step 10) only holds until the first update replaces it.
     */
    private final JSpinner bidSpinner = new JSpinner(new SpinnerNumberModel(10, 10, 100000, 10));
    private final RoundButton bidButton = new RoundButton("Enchérir", Theme.ACCENT);
    private final RoundButton passButton = new RoundButton("Passer", Theme.PANEL_BG_LIGHT);

    private Listener listener;

    public AuctionDialog(Frame owner) {
        super(owner, "Enchère", false);
        // Closing from the title bar does nothing, so the user cannot leave an auction except
        // through the Bid and Pass buttons.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 10));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(18, 24, 18, 24));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        propertyLabel.setFont(Theme.titleFont());
        propertyLabel.setForeground(Theme.TEXT_LIGHT);
        propertyLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        highestLabel.setFont(Theme.headingFont());
        highestLabel.setForeground(Theme.ACCENT);
        highestLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        highestLabel.setBorder(new EmptyBorder(8, 0, 0, 0));
        turnLabel.setFont(Theme.bodyFont());
        turnLabel.setForeground(Theme.TEXT_MUTED);
        turnLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        turnLabel.setBorder(new EmptyBorder(4, 0, 10, 0));

        content.add(propertyLabel);
        content.add(highestLabel);
        content.add(turnLabel);

        bidSpinner.setFont(Theme.bodyFont());
        bidSpinner.setMaximumSize(new Dimension(120, 30));
        JPanel bidRow = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 4));
        bidRow.setOpaque(false);
        bidRow.add(bidSpinner);
        bidButton.setForeground(Theme.TEXT_DARK);
        bidRow.add(bidButton);
        passButton.setForeground(Theme.TEXT_LIGHT);
        bidRow.add(passButton);

        bidButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The cast to Integer holds because every model placed in the spinner is built
                // from int values.
                if (listener != null) listener.onBid((Integer) bidSpinner.getValue());
            }
        });
        passButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (listener != null) listener.onPass();
            }
        });

        add(content, BorderLayout.CENTER);
        add(bidRow, BorderLayout.SOUTH);
        setResizable(false);
        setMinimumSize(new Dimension(380, 10));
    }

    public void setListener(Listener l) { this.listener = l; }

    public void update(String propertyName, int highestBid, String highestBidderName,
                       String currentBidderName, boolean humanTurn) {
        propertyLabel.setText(propertyName);
        // A highest bid of 0 or less shows the no-bid text, and the bidder name is then not used.
        highestLabel.setText(highestBid <= 0
                ? "Aucune enchère pour l'instant"
                : "Enchère actuelle : " + highestBid + " € (" + highestBidderName + ")");
        turnLabel.setText("Au tour de " + currentBidderName + (humanTurn ? " (vous)" : " (ordinateur)"));

        // All three controls follow humanTurn together, so while a computer player bids the user
        // cannot act.
        bidButton.setEnabled(humanTurn);
        passButton.setEnabled(humanTurn);
        bidSpinner.setEnabled(humanTurn);

        // For example, a highest bid of 150 gives a minimum of 160, and with no bid yet (0) the
        // minimum is 10. The upper bound here is 1000000, not the 100000 of the starting model.
        int min = highestBid + 10;
        // A fresh model starts at the minimum, so any value the user had typed is dropped on every
        // update.
        bidSpinner.setModel(new SpinnerNumberModel(min, min, 1000000, 10));

        // Refits the window to the new label text, while the 380-pixel minimum width set in the
        // constructor still applies.
        pack();
    }
}
