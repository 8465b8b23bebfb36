/*
 * A non-modal dialog for building a trade offer between the current player and one other player
 * who is not bankrupt. open() stores the board and the proposing player, fills the partner box,
 * zeroes both cash spinners, then calls rebuildProps. rebuildProps lists each side's properties
 * that have no houses as checkboxes tagged with their square index. Confirming gathers the ticked
 * indices and both cash amounts, hides the dialog and passes them to the registered listener.
 * Cancelling or closing only hides it, so the same instance is reused each time open() is called.
 */
package monopoly.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import monopoly.model.Board;
import monopoly.model.Player;
import monopoly.model.Square;

/**
 * Dialog de proposition d'echange.
 *
 * Presente deux colonnes (proprietes du joueur courant / proprietes du
 * partenaire) avec des cases a cocher, plus deux spinners d'argent. Sur
 * confirmation, appelle Listener#onPropose(target, fromMe, fromThem, cashMe, cashThem).
 */
public class TradeDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Receives square indices rather than Square objects. Both cash amounts are between 0 and
     * 1,000,000, as the spinner models allow.
     */
    public interface Listener {
        void onPropose(Player target,
                       List<Integer> propertiesFromMe,
                       List<Integer> propertiesFromThem,
                       int cashFromMe,
                       int cashFromThem);
    }

    /**
     * Holds Player objects directly; the default renderer shows each one through its toString.
     */
    private final JComboBox<Player> targetBox = new JComboBox<>();
    private final JPanel myPropsPanel = new JPanel();
    private final JPanel theirPropsPanel = new JPanel();
    /**
     * Each spinner runs from 0 to 1,000,000 in steps of 10 and holds Integer values, which
     * doPropose casts back.
     */
    private final JSpinner cashFromMeSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1_000_000, 10));
    private final JSpinner cashFromThemSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 1_000_000, 10));
    /**
     * These lists mirror the checkboxes placed in the two panels, so selections can be read
     * without walking the component tree. Both are cleared on every rebuild.
     */
    private final List<JCheckBox> myChecks = new ArrayList<>();
    private final List<JCheckBox> theirChecks = new ArrayList<>();

    /**
     * The listener, board and me stay null until setListener and open are called. rebuildProps
     * returns early while board or me is null.
     */
    private Listener listener;
    private Board board;
    private Player me;

    public TradeDialog(Frame owner) {
        // The final false makes the dialog non-modal, so open() returns as soon as the dialog is
        // shown.
        super(owner, "Proposer un échange", false);
        // The dialog hides instead of being disposed, which keeps the instance and its listener
        // ready for the next open().
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        getContentPane().setBackground(Theme.PANEL_BG);
        getContentPane().setLayout(new BorderLayout(0, 10));
        ((JPanel) getContentPane()).setBorder(new EmptyBorder(16, 18, 16, 18));

        // ---- En-tete : titre + selecteur du partenaire -----------------------
        JLabel title = new JLabel("Proposer un échange", SwingConstants.CENTER);
        title.setFont(Theme.titleFont());
        title.setForeground(Theme.TEXT_LIGHT);

        JLabel withLabel = new JLabel("Avec :");
        withLabel.setFont(Theme.bodyBoldFont());
        withLabel.setForeground(Theme.TEXT_LIGHT);
        targetBox.setFont(Theme.bodyFont());
        // Picking another partner rebuilds both columns, so boxes already ticked on either side
        // are cleared.
        targetBox.addActionListener(e -> rebuildProps());
        JPanel targetRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        targetRow.setOpaque(false);
        targetRow.add(withLabel);
        targetRow.add(targetBox);

        JPanel north = new JPanel();
        north.setOpaque(false);
        north.setLayout(new BoxLayout(north, BoxLayout.Y_AXIS));
        north.add(title);
        north.add(targetRow);

        // ---- Le coeur : 2 colonnes de propriétés -----------------------------
        myPropsPanel.setLayout(new BoxLayout(myPropsPanel, BoxLayout.Y_AXIS));
        myPropsPanel.setOpaque(false);
        theirPropsPanel.setLayout(new BoxLayout(theirPropsPanel, BoxLayout.Y_AXIS));
        theirPropsPanel.setOpaque(false);

        // A 1x2 GridLayout gives the two columns equal width.
        JPanel columns = new JPanel(new GridLayout(1, 2, 12, 0));
        columns.setOpaque(false);

        columns.add(buildColumn("Je propose (mes propriétés)", myPropsPanel, cashFromMeSpinner));
        columns.add(buildColumn("Je demande (ses propriétés)", theirPropsPanel, cashFromThemSpinner));

        // ---- Boutons bas -----------------------------------------------------
        RoundButton proposeButton = new RoundButton("Proposer l'échange", Theme.ACCENT);
        proposeButton.setForeground(Theme.TEXT_DARK);
        proposeButton.addActionListener(e -> doPropose());
        RoundButton cancelButton = new RoundButton("Annuler", Theme.PANEL_BG_LIGHT);
        cancelButton.setForeground(Theme.TEXT_LIGHT);
        cancelButton.addActionListener(e -> setVisible(false));

        JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 0));
        bottom.setOpaque(false);
        bottom.add(proposeButton);
        bottom.add(cancelButton);

        add(north, BorderLayout.NORTH);
        add(columns, BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);

        setMinimumSize(new Dimension(620, 460));
    }

    /**
     * Builds one column: a heading on top, the scrollable list panel in the centre and a cash row
     * below. The list panel is passed in and filled later by rebuildProps, so each column is built
     * only once.
     */
    private JPanel buildColumn(String heading, JPanel listPanel, JSpinner cashSpinner) {
        JPanel col = new JPanel(new BorderLayout(0, 6));
        col.setOpaque(false);

        JLabel head = new JLabel(heading);
        head.setFont(Theme.headingFont());
        head.setForeground(Theme.TEXT_LIGHT);
        JScrollPane scroll = new JScrollPane(listPanel);
        scroll.setBorder(BorderFactory.createEmptyBorder());
        scroll.getVerticalScrollBar().setUnitIncrement(16);

        JLabel cashLabel = new JLabel("Espèces (€) :");
        cashLabel.setFont(Theme.bodyFont());
        cashLabel.setForeground(Theme.TEXT_MUTED);
        cashSpinner.setFont(Theme.bodyFont());
        JPanel cashRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 0));
        cashRow.setOpaque(false);
        cashRow.add(cashLabel);
        cashRow.add(cashSpinner);

        col.add(head, BorderLayout.NORTH);
        col.add(scroll, BorderLayout.CENTER);
        col.add(cashRow, BorderLayout.SOUTH);
        return col;
    }

    public void setListener(Listener l) { this.listener = l; }

    /** Reinitialise et charge la liste des partenaires possibles + proprietes. */
    public void open(Board board, Player me, List<Player> allPlayers) {
        // The current player is excluded by reference identity, and bankrupt players are skipped.
        // If nobody is left, the selection is null, the right column shows the empty label, and
        // proposing just hides the dialog.
        this.board = board;
        this.me = me;
        targetBox.removeAllItems();
        for (Player p : allPlayers) {
            if (p != me && !p.isBankrupt()) targetBox.addItem(p);
        }
        cashFromMeSpinner.setValue(0);
        cashFromThemSpinner.setValue(0);
        // This explicit rebuild shows the properties for the final selection once the box is
        // filled.
        rebuildProps();
        // pack() sizes the dialog to its contents, no smaller than the minimum size set in the
        // constructor, before centring it on the owner.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void rebuildProps() {
        myPropsPanel.removeAll();
        theirPropsPanel.removeAll();
        myChecks.clear();
        theirChecks.clear();
        // Before the first open() the panels stay completely empty, without even the placeholder
        // label.
        if (board == null || me == null) return;

        // Seules les proprietes sans maisons sont echangeables.
        for (Square s : board.propertiesOwnedBy(me)) {
            if (s.getHouses() != 0) continue;
            JCheckBox cb = propertyCheckBox(s);
            myChecks.add(cb);
            myPropsPanel.add(cb);
        }
        // The placeholder label is not added to myChecks, so collectChecked never sees it.
        if (myChecks.isEmpty()) {
            myPropsPanel.add(emptyLabel());
        }
        // The selection is null when the partner box is empty; the right column then shows only
        // the placeholder.
        Player target = (Player) targetBox.getSelectedItem();
        if (target != null) {
            for (Square s : board.propertiesOwnedBy(target)) {
                if (s.getHouses() != 0) continue;
                JCheckBox cb = propertyCheckBox(s);
                theirChecks.add(cb);
                theirPropsPanel.add(cb);
            }
        }
        if (theirChecks.isEmpty()) {
            theirPropsPanel.add(emptyLabel());
        }
        // After removeAll and add on a displayed panel, revalidate redoes the layout and repaint
        // redraws it; without these calls the stale list would stay on screen.
        myPropsPanel.revalidate(); myPropsPanel.repaint();
        theirPropsPanel.revalidate(); theirPropsPanel.repaint();
    }

    private JCheckBox propertyCheckBox(Square s) {
        // A mortgaged square priced 200 reads "Name (200 €) [hyp.]"; an unmortgaged one has no
        // suffix.
        String text = s.getName() + " (" + s.getPrice() + " €)"
                + (s.isMortgaged() ? " [hyp.]" : "");
        JCheckBox cb = new JCheckBox(text);
        // The "squareIndex" key must match the one read in collectChecked, since that is how a
        // ticked box maps back to its square.
        cb.putClientProperty("squareIndex", s.getIndex());
        cb.setOpaque(false);
        cb.setForeground(Theme.TEXT_LIGHT);
        cb.setFont(Theme.bodyFont());
        return cb;
    }

    private JLabel emptyLabel() {
        JLabel l = new JLabel("Aucune propriété échangeable.");
        l.setForeground(Theme.TEXT_MUTED);
        l.setFont(Theme.bodyFont());
        return l;
    }

    private void doPropose() {
        Player target = (Player) targetBox.getSelectedItem();
        // With no partner or no listener, the dialog just closes and nothing is proposed.
        if (target == null || listener == null) { setVisible(false); return; }

        List<Integer> propsFromMe = collectChecked(myChecks);
        List<Integer> propsFromTarget = collectChecked(theirChecks);
        int cashFromMe = (Integer) cashFromMeSpinner.getValue();
        int cashFromTarget = (Integer) cashFromThemSpinner.getValue();

        // The dialog is hidden before the listener runs, and the listener receives lists freshly
        // built in this method.
        setVisible(false);
        listener.onPropose(target, propsFromMe, propsFromTarget, cashFromMe, cashFromTarget);
    }

    /**
     * Returns the indices in checkbox order, which is the order propertiesOwnedBy gave. The list
     * is empty, not null, when nothing is ticked.
     */
    private List<Integer> collectChecked(List<JCheckBox> checks) {
        List<Integer> result = new ArrayList<>();
        for (JCheckBox cb : checks) {
            if (cb.isSelected()) {
                result.add((Integer) cb.getClientProperty("squareIndex"));
            }
        }
        return result;
    }
}
