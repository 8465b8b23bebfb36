/*
 * Modal dialog that gathers the player list before a game: a combo box picks two to six players
 * and that many name-and-computer rows are shown. All six rows are built up front and only their
 * visibility follows the count. Clicking the start button reads the first n rows into PlayerSetup
 * objects, sets the confirmed flag and disposes the dialog; because the dialog is modal, the
 * caller's setVisible(true) returns afterwards and it can then read isConfirmed and
 * getPlayerSetups.
 */
package monopoly.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Start-of-game dialog: pick the number of players and who is human/computer,
 * with a text field for each player name.
 */
public class SetupDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private static final int MAX_PLAYERS = 6;

    /** Result container for a configured player. */
    public static final class PlayerSetup {
        /**
         * Trimmed name; the start button replaces a blank one with a default, so it is never
         * empty.
         */
        public final String name;
        /**
         * True when the "Ordinateur" box was ticked for this slot.
         */
        public final boolean ai;

        public PlayerSetup(String name, boolean ai) {
            this.name = name;
            this.ai = ai;
        }
    }

    /**
     * Stays false if the window is closed without pressing start, in which case result is still
     * the initial empty list.
     */
    private boolean confirmed = false;
    private List<PlayerSetup> result = new ArrayList<>();

    /**
     * Parallel arrays indexed by slot 0 to 5; the field, checkbox and row at the same index belong
     * to one player.
     */
    private final JTextField[] nameFields = new JTextField[MAX_PLAYERS];
    private final JCheckBox[] aiChecks = new JCheckBox[MAX_PLAYERS];
    private final JPanel[] rows = new JPanel[MAX_PLAYERS];

    public SetupDialog(Frame owner) {
        super(owner, "Nouvelle partie — Monopoly", true);
        getContentPane().setBackground(Theme.PANEL_BG);
        setLayout(new BorderLayout(0, 12));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(20, 26, 20, 26));

        JPanel content = new JPanel();
        content.setOpaque(false);
        content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));

        JLabel countTitle = sectionLabel("Nombre de joueurs");
        JComboBox<Integer> countBox = new JComboBox<>(
                new Integer[]{2, 3, 4, 5, 6});
        // Set before the listener is attached, so it fires no event; the loop below therefore
        // applies the matching visibility of four rows by hand.
        countBox.setSelectedItem(4);
        countBox.setMaximumSize(new Dimension(80, 28));
        JPanel countRow = new JPanel(new FlowLayout(FlowLayout.LEFT));
        countRow.setOpaque(false);
        countRow.add(countBox);

        JLabel playersTitle = sectionLabel("Joueurs (cochez « Ordinateur » pour une IA)");
        JPanel playersPanel = new JPanel();
        playersPanel.setOpaque(false);
        playersPanel.setLayout(new BoxLayout(playersPanel, BoxLayout.Y_AXIS));

        for (int i = 0; i < MAX_PLAYERS; i++) {
            rows[i] = buildPlayerRow(i);
            playersPanel.add(rows[i]);
        }

        countBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Rows with index below n are shown and the rest hidden but keep their typed text,
                // e.g. n = 3 shows rows 0 to 2; pack then resizes the dialog to fit.
                int n = (Integer) countBox.getSelectedItem();
                for (int i = 0; i < MAX_PLAYERS; i++) {
                    rows[i].setVisible(i < n);
                }
                pack();
            }
        });
        // initial visibility
        for (int i = 0; i < MAX_PLAYERS; i++) {
            // Must stay in step with the combo's initial selection of 4.
            rows[i].setVisible(i < 4);
        }

        content.add(countTitle);
        content.add(countRow);
        content.add(spacer());
        content.add(playersTitle);
        content.add(playersPanel);

        RoundButton startButton = new RoundButton("Commencer la partie", Theme.ACCENT);
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int n = (Integer) countBox.getSelectedItem();
                // Replaced rather than cleared, so a list already returned by getPlayerSetups is
                // not altered.
                result = new ArrayList<>();
                for (int i = 0; i < n; i++) {
                    // Only the first n rows are read, so hidden rows are ignored; a blank or
                    // whitespace-only name falls back to "Joueur " plus the 1-based slot, e.g.
                    // index 2 becomes "Joueur 3".
                    String name = nameFields[i].getText().trim();
                    if (name.isEmpty()) {
                        name = "Joueur " + (i + 1);
                    }
                    result.add(new PlayerSetup(name, aiChecks[i].isSelected()));
                }
                confirmed = true;
                setVisible(false);
                dispose();
            }
        });
        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
        bottom.setOpaque(false);
        bottom.add(startButton);

        add(content, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setResizable(false);
        // Fixes a 460-pixel minimum width; the 10-pixel height sits below anything pack computes,
        // so pack decides the height.
        setMinimumSize(new Dimension(460, 10));
        pack();
        setLocationRelativeTo(owner);
    }

    private JPanel buildPlayerRow(final int i) {
        JPanel row = new JPanel(new BorderLayout(8, 0));
        row.setOpaque(false);
        row.setBorder(new EmptyBorder(4, 0, 4, 0));
        // Caps the row at 34 pixels high so the vertical BoxLayout does not stretch rows into
        // spare height.
        row.setMaximumSize(new Dimension(2000, 34));

        JTextField field = new JTextField("Joueur " + (i + 1));
        field.setFont(Theme.bodyFont());
        nameFields[i] = field;

        JCheckBox ai = new JCheckBox("Ordinateur");
        ai.setOpaque(false);
        ai.setForeground(Theme.TEXT_MUTED);
        ai.setFont(Theme.bodyFont());
        // Slot 0 defaults to a human and every other slot to a computer.
        ai.setSelected(i >= 1); // default: one human, rest AI
        aiChecks[i] = ai;

        row.add(field, BorderLayout.CENTER);
        row.add(ai, BorderLayout.EAST);
        return row;
    }

    private JLabel sectionLabel(String text) {
        JLabel l = new JLabel(text);
        l.setFont(Theme.headingFont());
        l.setForeground(Theme.TEXT_LIGHT);
        l.setBorder(new EmptyBorder(6, 0, 4, 0));
        return l;
    }

    private JPanel spacer() {
        JPanel p = new JPanel();
        p.setOpaque(false);
        p.setPreferredSize(new Dimension(1, 6));
        return p;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Returns the list built by the last start click, or an empty list if start was never pressed.
     */
    public List<PlayerSetup> getPlayerSetups() {
        return result;
    }
}
