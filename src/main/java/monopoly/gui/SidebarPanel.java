/*
 * Side panel of the game window, stacked top to bottom as a title, one card per player and a
 * status line, then a scrolling event log, then the action buttons and a new-game footer. It holds
 * no game logic: its buttons are exposed through getters so another class can attach listeners,
 * and its content changes only through initPlayers, refreshPlayers, setStatus, appendLog, clearLog
 * and setJailButtonsVisible. initPlayers must run before refreshPlayers, because refreshing only
 * updates the cards initPlayers created and pairs them with players by list position. Each
 * PlayerCard paints its own rounded gradient background, outline and colour swatch beneath its
 * labels.
 */
package monopoly.gui;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import monopoly.model.Board;
import monopoly.model.Player;
import monopoly.model.Square;

/**
 * The right-hand panel: player cards with balances, the action buttons and a
 * scrolling log of the game events.
 */
public class SidebarPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the player cards separated by spacers; rebuilt by initPlayers.
     */
    private final JPanel playersBox = new JPanel();
    /**
     * One card per player, in the order of the list given to initPlayers.
     */
    private final List<PlayerCard> cards = new ArrayList<>();
    private final JLabel statusLabel = new JLabel("", SwingConstants.CENTER);
    private final JTextArea logArea = new JTextArea();
    private final RoundButton rollButton = new RoundButton("Lancer les dés", Theme.ACCENT);
    private final RoundButton endTurnButton = new RoundButton("Terminer le tour", Theme.PANEL_BG_LIGHT);
    private final RoundButton manageButton = new RoundButton("Gérer mes biens", Theme.PANEL_BG_LIGHT);
    private final RoundButton tradeButton = new RoundButton("Échanger", Theme.PANEL_BG_LIGHT);
    private final RoundButton jailPayButton = new RoundButton("Payer la caution (50)", Theme.PANEL_BG_LIGHT);
    private final RoundButton jailCardButton = new RoundButton("Utiliser la carte", Theme.PANEL_BG_LIGHT);
    private final RoundButton newGameButton = new RoundButton("Nouvelle partie", Theme.PANEL_BG_LIGHT);

    public SidebarPanel() {
        setLayout(new BorderLayout(0, 8));
        setBorder(new EmptyBorder(14, 12, 14, 12));
        setOpaque(true);
        setBackground(Theme.PANEL_BG);
        // The width is fixed at 340; the zero height asks for no particular height.
        setPreferredSize(new Dimension(340, 0));

        // Title
        JLabel title = new JLabel("Monopoly", SwingConstants.CENTER);
        title.setFont(Theme.titleFont());
        title.setForeground(Theme.TEXT_LIGHT);
        title.setBorder(new EmptyBorder(0, 0, 8, 0));

        // Players
        playersBox.setLayout(new BoxLayout(playersBox, BoxLayout.Y_AXIS));
        playersBox.setOpaque(false);

        // Status
        statusLabel.setFont(Theme.bodyBoldFont());
        statusLabel.setForeground(Theme.ACCENT);
        statusLabel.setBorder(new EmptyBorder(6, 0, 6, 0));

        JPanel top = new JPanel(new BorderLayout());
        top.setOpaque(false);
        top.add(title, BorderLayout.NORTH);
        top.add(playersBox, BorderLayout.CENTER);
        top.add(statusLabel, BorderLayout.SOUTH);

        // Log
        JLabel journalLabel = new JLabel("Journal de partie");
        journalLabel.setFont(Theme.headingFont());
        journalLabel.setForeground(Theme.TEXT_LIGHT);
        journalLabel.setBorder(new EmptyBorder(6, 0, 4, 0));

        logArea.setEditable(false);
        logArea.setLineWrap(true);
        logArea.setWrapStyleWord(true);
        logArea.setFont(Theme.logFont());
        logArea.setBackground(Theme.PANEL_BG_LIGHT);
        logArea.setForeground(Theme.TEXT_LIGHT);
        logArea.setBorder(new EmptyBorder(8, 8, 8, 8));
        JScrollPane logScroll = new JScrollPane(logArea);
        // Translucent black outline with alpha 60 out of 255.
        logScroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0, 60)));
        logScroll.getVerticalScrollBar().setUnitIncrement(16);

        JPanel center = new JPanel(new BorderLayout());
        center.setOpaque(false);
        center.add(journalLabel, BorderLayout.NORTH);
        center.add(logScroll, BorderLayout.CENTER);

        // Buttons
        JPanel buttons = new JPanel(new GridLayout(0, 1, 6, 6));
        buttons.setOpaque(false);
        for (RoundButton b : new RoundButton[]{rollButton, endTurnButton,
                manageButton, tradeButton, jailPayButton, jailCardButton}) {
            b.setForeground(Theme.TEXT_LIGHT);
            buttons.add(b);
        }
        // Runs after the loop so it overrides the light text the loop gave the roll button.
        rollButton.setForeground(Theme.TEXT_DARK);

        JPanel footer = new JPanel(new FlowLayout(FlowLayout.CENTER));
        footer.setOpaque(false);
        newGameButton.setForeground(Theme.TEXT_LIGHT);
        footer.add(newGameButton);

        JPanel south = new JPanel(new BorderLayout(0, 6));
        south.setOpaque(false);
        south.add(buttons, BorderLayout.NORTH);
        south.add(footer, BorderLayout.SOUTH);

        add(top, BorderLayout.NORTH);
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);
    }

    /** Rebuilds the player cards from the game's players (one per player). */
    public void initPlayers(List<Player> players) {
        // Clearing both the panel and the list keeps cards and their indices in step when a new
        // game has a different number of players.
        playersBox.removeAll();
        cards.clear();
        for (int i = 0; i < players.size(); i++) {
            PlayerCard c = new PlayerCard(i, players.get(i));
            cards.add(c);
            playersBox.add(c);
            // This Box is the nested helper class below, not javax.swing.Box.
            playersBox.add(Box.strut(4));
        }
        playersBox.revalidate();
    }

    /** Refreshes all cards with the current model state. */
    public void refreshPlayers(Board board, List<Player> players, int currentIndex) {
        // Card i is refreshed from players.get(i), so the list must hold at least as many players
        // as there are cards; currentIndex selects the single card drawn as active.
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).refresh(board, players.get(i), i == currentIndex);
        }
    }

    public void setStatus(String text) {
        statusLabel.setText(text);
    }

    public void appendLog(String line) {
        logArea.append(line + "\n");
        // Moving the caret to the end of the document makes the scroll pane follow the newest
        // line.
        logArea.setCaretPosition(logArea.getDocument().getLength());
    }

    public void clearLog() {
        logArea.setText("");
    }

    public void setJailButtonsVisible(boolean visible) {
        // Both jail buttons are shown or hidden together.
        jailPayButton.setVisible(visible);
        jailCardButton.setVisible(visible);
    }

    // --- buttons ---

    public RoundButton getRollButton() {
        return rollButton;
    }

    public RoundButton getEndTurnButton() {
        return endTurnButton;
    }

    public RoundButton getManageButton() {
        return manageButton;
    }

    public RoundButton getTradeButton() {
        return tradeButton;
    }

    public RoundButton getJailPayButton() {
        return jailPayButton;
    }

    public RoundButton getJailCardButton() {
        return jailCardButton;
    }

    public RoundButton getNewGameButton() {
        return newGameButton;
    }

    /** Small vertical spacer used between player cards. */
    private static class Box {
        static JPanel strut(int h) {
            JPanel p = new JPanel();
            p.setOpaque(false);
            p.setPreferredSize(new Dimension(1, h));
            // Height fixed at h while the width may stretch, so the vertical BoxLayout never
            // widens the gap.
            p.setMaximumSize(new Dimension(32767, h));
            return p;
        }
    }

    /** Compact card showing one player's name, cash and property count. */
    private static class PlayerCard extends JPanel {
        private static final long serialVersionUID = 1L;

        /**
         * Slot number passed to Theme.playerColor for the swatch colour.
         */
        private final int index;
        private final JLabel nameLabel = new JLabel();
        private final JLabel cashLabel = new JLabel();
        private final JLabel propsLabel = new JLabel();
        /**
         * Cached state read by paintComponent; these three flags are set only in refresh.
         */
        private boolean active;
        private boolean bankrupt;
        private boolean inJail;

        PlayerCard(int index, Player p) {
            this.index = index;
            setOpaque(false);
            setLayout(new BorderLayout());
            // The 22-pixel left inset keeps the text clear of the swatch drawn from x = 6 to x =
            // 18.
            setBorder(new EmptyBorder(6, 22, 6, 8));
            setMaximumSize(new Dimension(32767, 56));
            setPreferredSize(new Dimension(300, 56));

            nameLabel.setFont(Theme.bodyBoldFont());
            nameLabel.setForeground(Theme.TEXT_LIGHT);
            cashLabel.setFont(Theme.headingFont());
            cashLabel.setForeground(Theme.ACCENT);
            propsLabel.setFont(Theme.smallFont());
            propsLabel.setForeground(Theme.TEXT_MUTED);

            JPanel textCol = new JPanel();
            textCol.setOpaque(false);
            textCol.setLayout(new BoxLayout(textCol, BoxLayout.Y_AXIS));
            textCol.add(nameLabel);
            textCol.add(propsLabel);

            add(textCol, BorderLayout.WEST);
            add(cashLabel, BorderLayout.EAST);

            // The first refresh passes no board, so the card shows 0 properties until
            // refreshPlayers supplies one.
            refresh(null, p, false);
        }

        void refresh(Board board, Player p, boolean active) {
            this.active = active;
            this.bankrupt = p.isBankrupt();
            this.inJail = p.isInJail();
            // Bankruptcy takes precedence over jail, so a bankrupt player still in jail shows only
            // " (faillite)".
            String suffix = bankrupt ? " (faillite)" : (inJail ? " (prison)" : "");
            nameLabel.setText(p.getName() + suffix);
            cashLabel.setText(p.getCash() + " €");
            int props = 0;
            // With a null board the scan is skipped; otherwise all 40 indices are checked and a
            // square counts when its owner is this same Player instance.
            if (board != null) {
                for (int i = 0; i < 40; i++) {
                    Square s = board.get(i);
                    if (s.isOwned() && s.getOwner() == p) {
                        props++;
                    }
                }
            }
            propsLabel.setText(props + " propriété(s)");
            // Disables the card for bankrupt players; the painted look follows the bankrupt flag
            // rather than isEnabled.
            setEnabled(!bankrupt);
            nameLabel.setForeground(bankrupt ? Theme.TEXT_MUTED : Theme.TEXT_LIGHT);
            // The background and outline depend on the flags just changed, so the card must be
            // repainted.
            repaint();
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Draws on a copy of the Graphics so the hints, paint and stroke set here do not carry
            // over into later painting; the copy is disposed before the superclass call.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            int w = getWidth();
            int h = getHeight();
            // Rounded rectangle inset by one pixel on every side, with 12-pixel corner arcs.
            RoundRectangle2D.Double card = new RoundRectangle2D.Double(1, 1, w - 2, h - 2, 12, 12);
            // Bankrupt cards use a fixed dark colour, the active player's card a brighter shade of
            // the panel colour; the gradient then runs from that base at the top to a darker shade
            // at the bottom.
            Color base = bankrupt ? new Color(0x241C19)
                    : (active ? Theme.PANEL_BG_LIGHT.brighter() : Theme.PANEL_BG_LIGHT);
            g2.setPaint(new GradientPaint(0, 0, base, 0, h, base.darker()));
            g2.fill(card);
            // border, highlighted for the active player
            g2.setColor(active ? Theme.ACCENT : new Color(0, 0, 0, 80));
            g2.setStroke(new BasicStroke(active ? 2.2f : 1f));
            g2.draw(card);
            // token swatch on the left
            double d = 12;
            g2.setColor(Theme.playerColor(index));
            // Circle of diameter 12 centred vertically: at the preferred height of 56 its top is
            // at 22 and it spans 22 to 34.
            g2.fill(new Ellipse2D.Double(6, h / 2.0 - d / 2, d, d));
            g2.dispose();
            // The card is not opaque, so the superclass call fills no background and the gradient
            // stays visible under the labels painted afterwards.
            super.paintComponent(g);
        }
    }
}
