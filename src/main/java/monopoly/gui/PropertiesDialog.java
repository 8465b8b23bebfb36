/*
 * Non-modal window listing every board square owned by one player, one row each with its building
 * and mortgage state and buttons to build, sell, mortgage or lift a mortgage. The constructor lays
 * out a title, a scrolling list and a close button once; refresh then empties and refills the list
 * from a Board and a Player, building each row with buildRow. Buttons never change the model
 * themselves: each forwards the square's index to the Listener given to setListener, so the caller
 * must apply the change and call refresh again to show it.
 */
package monopoly.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import monopoly.model.Board;
import monopoly.model.Player;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * Dialog showing the current player's owned properties with their status
 * (houses, hotel, mortgage, build/sell/mortgage options).
 */
public class PropertiesDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /** Callback for actions performed on a property. */
    public interface Listener {
        /**
         * Each callback receives the square's board index, read from Square.getIndex when the
         * button is clicked.
         */
        void onBuildHouse(int index);

        void onSellHouse(int index);

        void onMortgage(int index);

        void onUnmortgage(int index);
    }

    /**
     * Vertical BoxLayout container that refresh clears and refills; it is wrapped in the scroll
     * pane built in the constructor.
     */
    private final JPanel listPanel = new JPanel();
    /**
     * Null until setListener is called; every button handler checks it, so clicks made before then
     * do nothing.
     */
    private Listener listener;

    public PropertiesDialog(Frame owner) {
        super(owner, "Gérer mes propriétés", false);
        // Hiding keeps the same dialog and its components for reuse; a later refresh rebuilds only
        // the list.
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout());
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(14, 16, 14, 16));

        JLabel title = new JLabel("Mes propriétés", SwingConstants.CENTER);
        title.setFont(Theme.titleFont());
        title.setForeground(Theme.TEXT_LIGHT);
        title.setBorder(new EmptyBorder(0, 0, 10, 0));

        listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
        listPanel.setOpaque(false);
        JScrollPane scroll = new JScrollPane(listPanel);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        RoundButton closeButton = new RoundButton("Fermer", Theme.PANEL_BG_LIGHT);
        closeButton.setForeground(Theme.TEXT_LIGHT);
        closeButton.addActionListener(e -> setVisible(false));
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottom.setOpaque(false);
        bottom.add(closeButton);

        add(title, BorderLayout.NORTH);
        add(scroll, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        // Floor for the size that pack in refresh may shrink the window to.
        setMinimumSize(new Dimension(560, 420));
    }

    public void setListener(Listener l) {
        this.listener = l;
    }

    /** Rebuilds the list of properties owned by {@code player}. */
    public void refresh(Board board, Player player) {
        // Rows from a previous call are dropped first, so calling refresh twice never duplicates
        // entries.
        listPanel.removeAll();
        // Scans board indices 0 to 39 and keeps squares whose owner is the same Player instance,
        // compared by reference rather than equals.
        for (int i = 0; i < 40; i++) {
            final Square s = board.get(i);
            if (!s.isOwned() || s.getOwner() != player) {
                continue;
            }
            listPanel.add(buildRow(board, s));
            listPanel.add(strut());
        }
        // Each owned square adds two components, its row and a strut, so a count of zero after the
        // loop means the player owns nothing and the placeholder label is shown instead.
        if (listPanel.getComponentCount() == 0) {
            JLabel empty = new JLabel("Vous ne possédez aucune propriété.");
            empty.setForeground(Theme.TEXT_MUTED);
            empty.setFont(Theme.bodyFont());
            listPanel.add(empty);
        }
        // Children changed after the dialog was laid out, so revalidate and repaint are needed;
        // pack then resizes the window to the new rows.
        listPanel.revalidate();
        listPanel.repaint();
        pack();
    }

    private JPanel strut() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        // A 4-pixel-high spacer placed after every row.
        p.setPreferredSize(new Dimension(1, 4));
        return p;
    }

    private JPanel buildRow(Board board, final Square s) {
        JPanel row = new JPanel(new BorderLayout(10, 0));
        row.setOpaque(true);
        row.setBackground(Theme.PANEL_BG_LIGHT);
        row.setBorder(new EmptyBorder(8, 10, 8, 10));
        // BoxLayout stretches children up to their maximum size; this caps each row at 46 pixels
        // high while letting it fill the width.
        row.setMaximumSize(new Dimension(32767, 46));

        // Label text, e.g. a street with two houses reads "Name — 2 maison(s)", with "
        // [HYPOTHÉQUÉ]" appended when mortgaged; non-street squares show only the name and the
        // mortgage flag.
        StringBuilder info = new StringBuilder(s.getName());
        if (s.getType() == SquareType.STREET) {
            info.append(" — ").append(s.isHotel() ? "hôtel" : s.getHouses() + " maison(s)");
        }
        if (s.isMortgaged()) {
            info.append(" [HYPOTHÉQUÉ]");
        }
        JLabel nameLabel = new JLabel(info.toString());
        nameLabel.setFont(Theme.bodyBoldFont());
        nameLabel.setForeground(s.isMortgaged() ? Theme.DANGER : Theme.TEXT_LIGHT);

        JPanel actions = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
        actions.setOpaque(false);

        // Build and sell buttons exist only for unmortgaged streets; other squares and mortgaged
        // streets get only the mortgage or unmortgage button below.
        if (s.getType() == SquareType.STREET && !s.isMortgaged()) {
            boolean fullGroup = board.ownsFullGroup(s.getOwner(), s.getColorGroup());
            RoundButton buildBtn = smallButton(
                    "+ Construire (" + s.getColorGroup().getHouseCost() + "€)", Theme.SUCCESS);
            // Building needs the whole colour group owned by this square's owner and fewer than
            // five on the square: with 4 houses the button is enabled, with 5 it is disabled.
            buildBtn.setEnabled(fullGroup && s.getHouses() < 5);
            buildBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        listener.onBuildHouse(s.getIndex());
                    }
                }
            });
            actions.add(buildBtn);

            RoundButton sellBtn = smallButton("- Vendre", Theme.INFO);
            // Selling is enabled while getHouses reports at least one.
            sellBtn.setEnabled(s.getHouses() > 0);
            sellBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        listener.onSellHouse(s.getIndex());
                    }
                }
            });
            actions.add(sellBtn);
        }

        // Exactly one mortgage button appears, chosen by the current mortgage flag; the amounts in
        // both labels are read when the row is built and stay fixed until the next refresh.
        if (s.isMortgaged()) {
            RoundButton unmortgageBtn = smallButton(
                    "Lever l'hypothèque (" + s.unmortgageCost() + "€)", Theme.ACCENT);
            unmortgageBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        listener.onUnmortgage(s.getIndex());
                    }
                }
            });
            actions.add(unmortgageBtn);
        } else {
            RoundButton mortgageBtn = smallButton(
                    "Hypothéquer (+" + s.mortgageValue() + "€)", Theme.PANEL_BG_LIGHT);
            mortgageBtn.setForeground(Theme.TEXT_LIGHT);
            // cannot mortgage while buildings remain
            boolean canMortgage = s.getHouses() == 0;
            mortgageBtn.setEnabled(canMortgage);
            mortgageBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if (listener != null) {
                        listener.onMortgage(s.getIndex());
                    }
                }
            });
            actions.add(mortgageBtn);
        }

        row.add(nameLabel, BorderLayout.WEST);
        row.add(actions, BorderLayout.EAST);
        return row;
    }

    /**
     * Shared styling for row buttons: small font and dark text over the given base colour.
     */
    private RoundButton smallButton(String text, Color base) {
        RoundButton b = new RoundButton(text, base);
        b.setFont(Theme.smallFont());
        b.setForeground(Theme.TEXT_DARK);
        return b;
    }
}
