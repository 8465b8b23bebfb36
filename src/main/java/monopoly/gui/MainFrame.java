/*
 * Drives a GameEngine from a Swing window through one routine, pump. After every human action,
 * dialog callback or AI timer step, pump copies new engine log lines into the sidebar and redraws
 * the board and player list. It then picks the next step from the engine phase: end the game, run
 * the auction dialog, schedule an AI step, or enable the human buttons and prompt for a decision.
 * Human actions pass through runGuarded, which turns an engine IllegalStateException into a
 * warning and then pumps. AI players advance one decision per one-shot timer, and each step's
 * closing pump schedules the next one.
 */
package monopoly.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import monopoly.engine.AiPlayer;
import monopoly.engine.GameEngine;
import monopoly.model.Board;
import monopoly.model.Player;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * Main application window. Wires the {@link BoardPanel}, {@link SidebarPanel}
 * and dialogs around the {@link GameEngine}.
 *
 * <p>All engine calls happen on the Swing event dispatch thread. AI turns are
 * advanced one decision per timer tick.</p>
 */
public class MainFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Delay before each AI decision. A turn of several decisions, such as roll, buy and end, is
     * spread over that many ticks.
     */
    private static final int AI_STEP_DELAY_MS = 700;

    /**
     * Null until the first setup dialog is confirmed. Each new game replaces it, and scheduleTimer
     * compares against it to drop timers from an earlier game.
     */
    private GameEngine engine;
    /**
     * Set by drainLogToSidebar when a log line reports a throw, and read by refreshAll to show the
     * dice. It is reset only in startNewGame, so the board keeps showing the last throw between
     * rolls.
     */
    private boolean diceRolled;

    private final BoardPanel boardPanel = new BoardPanel();
    private final SidebarPanel sidebar = new SidebarPanel();
    /**
     * Created once with this frame as owner and reused across games. Their listeners read the
     * engine field when they fire, so they act on whichever game is current.
     */
    private final AuctionDialog auctionDialog;
    private final PropertiesDialog propertiesDialog;
    private final TradeDialog tradeDialog;

    public MainFrame() {
        super("Monopoly");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLayout(new BorderLayout());
        add(boardPanel, BorderLayout.CENTER);
        add(sidebar, BorderLayout.EAST);
        // Starting size; the minimum below keeps the board and sidebar usable when the window
        // shrinks.
        setSize(1260, 860);
        setMinimumSize(new Dimension(980, 680));
        setLocationRelativeTo(null);

        auctionDialog = new AuctionDialog(this);
        propertiesDialog = new PropertiesDialog(this);
        tradeDialog = new TradeDialog(this);

        // Listeners are attached before any game exists. Each one reads the engine field only when
        // it fires, so they carry over when a new game replaces the engine.
        wireButtons();
        wireDialogs();
        boardPanel.setListener(new BoardPanel.CellClickListener() {
            public void onCellClicked(int squareIndex) {
                showPropertyInfo(squareIndex);
            }
        });

        // Deferred so the constructor returns before the modal setup dialog blocks. Until that
        // dialog is confirmed, engine stays null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                startNewGame();
            }
        });
    }

    // ---- wiring ----

    private void wireButtons() {
        sidebar.getRollButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { onRoll(); }
        });
        sidebar.getEndTurnButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Routed through runGuarded so a refused end of turn shows the engine's message,
                // and a successful one pumps on to the next player.
                runGuarded(new Runnable() { public void run() { engine.endTurn(); } });
            }
        });
        sidebar.getManageButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The dialog is refreshed from the current player and board each time it opens, so
                // it never shows holdings from an earlier turn.
                propertiesDialog.refresh(engine.getBoard(), engine.getCurrentPlayer());
                propertiesDialog.setLocationRelativeTo(MainFrame.this);
                propertiesDialog.setVisible(true);
            }
        });
        sidebar.getTradeButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The trade itself arrives later through the TradeDialog listener, in
                // handleTradeProposal, not as a return value here.
                tradeDialog.open(engine.getBoard(), engine.getCurrentPlayer(), engine.getPlayers());
            }
        });
        sidebar.getJailPayButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() { public void run() {
                    Player p = engine.getCurrentPlayer();
                    // The player is captured before paying, because payBail may leave them
                    // bankrupt, and then no roll is made.
                    engine.payBail();
                    // After paying bail the player rolls the dice right away.
                    if (!p.isBankrupt()) {
                        engine.rollDice();
                    }
                }});
            }
        });
        sidebar.getJailCardButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                runGuarded(new Runnable() { public void run() {
                    // If useJailCard throws, the exception leaves the runnable, so rollDice is
                    // skipped and runGuarded shows the message.
                    engine.useJailCard();
                    engine.rollDice();
                }});
            }
        });
        sidebar.getNewGameButton().addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Confirming only opens the setup dialog. If that dialog is cancelled,
                // startNewGame returns and the current game continues.
                int confirm = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Démarrer une nouvelle partie ? La partie en cours sera perdue.",
                        "Nouvelle partie", JOptionPane.YES_NO_OPTION);
                if (confirm == JOptionPane.YES_OPTION) {
                    startNewGame();
                }
            }
        });
    }

    private void wireDialogs() {
        propertiesDialog.setListener(new PropertiesDialog.Listener() {
            // Property actions use runPropertyAction rather than runGuarded. The UI is refreshed
            // without pumping, so no AI step or decision prompt is triggered while the human is
            // managing.
            public void onBuildHouse(final int squareIndex) {
                runPropertyAction(new Runnable() { public void run() { engine.buildHouse(squareIndex); } });
            }
            public void onSellHouse(final int squareIndex) {
                runPropertyAction(new Runnable() { public void run() { engine.sellHouse(squareIndex); } });
            }
            public void onMortgage(final int squareIndex) {
                runPropertyAction(new Runnable() { public void run() { engine.mortgage(squareIndex); } });
            }
            public void onUnmortgage(final int squareIndex) {
                runPropertyAction(new Runnable() { public void run() { engine.unmortgage(squareIndex); } });
            }
        });

        tradeDialog.setListener(new TradeDialog.Listener() {
            // The lists hold board square indexes. The cash amounts go from each side to the
            // other.
            public void onPropose(Player target, List<Integer> propsFromMe, List<Integer> propsFromTarget,
                                  int cashFromMe, int cashFromTarget) {
                handleTradeProposal(target, propsFromMe, propsFromTarget, cashFromMe, cashFromTarget);
            }
        });

        auctionDialog.setListener(new AuctionDialog.Listener() {
            // After a bid or pass, the pump inside runGuarded updates the auction dialog for the
            // next bidder, or hides it once the phase leaves AUCTION.
            public void onBid(final int amount) {
                runGuarded(new Runnable() { public void run() { engine.placeBid(amount); } });
            }
            public void onPass() {
                runGuarded(new Runnable() { public void run() { engine.passBid(); } });
            }
        });
    }

    // ---- game flow ----

    private void startNewGame() {
        // isConfirmed is read right after setVisible returns, so the player setups are taken from
        // the closed dialog.
        SetupDialog dlg = new SetupDialog(this);
        dlg.setVisible(true);
        if (!dlg.isConfirmed()) {
            // Cancelling the very first setup exits the program, because there is no game to
            // return to. Cancelling later keeps the running game.
            if (engine == null) {
                System.exit(0);
            }
            return;
        }
        List<Player> players = new ArrayList<Player>();
        for (SetupDialog.PlayerSetup s : dlg.getPlayerSetups()) {
            // Every player starts with GameEngine.STARTING_CASH, whether human or AI.
            players.add(new Player(s.name, s.ai,
                    GameEngine.STARTING_CASH));
        }
        // A fresh random seed for each game is passed to the engine.
        long seed = new Random().nextLong();
        engine = new GameEngine(players, seed);
        // Cleared so the new board shows no dice until the new game's first throw is logged.
        diceRolled = false;

        boardPanel.setState(engine.getBoard(), engine.getPlayers());
        boardPanel.setDiceMessage("");
        sidebar.initPlayers(engine.getPlayers());
        sidebar.clearLog();
        sidebar.appendLog("Nouvelle partie : " + players.size() + " joueurs. Bonne chance !");

        // The first pump either waits for a human, or starts the AI timer chain if the first
        // player is an AI.
        pump();
    }

    /** Human pressed the roll button; a jailed player attempts a jail roll instead. */
    private void onRoll() {
        runGuarded(new Runnable() {
            public void run() {
                Player p = engine.getCurrentPlayer();
                if (p.isInJail()) {
                    engine.attemptJailRoll();
                } else {
                    engine.rollDice();
                }
            }
        });
    }

    /** Runs a human action, showing the engine's message when the action is not allowed. */
    private void runGuarded(Runnable action) {
        // pump runs after both success and failure, so the buttons are re-evaluated either way.
        // Exceptions other than IllegalStateException propagate and skip the pump.
        try {
            action.run();
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible",
                    JOptionPane.WARNING_MESSAGE);
        }
        pump();
    }

    /** Runs a property-management action and refreshes dialog + UI afterwards. */
    private void runPropertyAction(Runnable action) {
        // Same error handling as runGuarded, but it ends with a refresh instead of a pump, so the
        // game does not advance.
        try {
            action.run();
        } catch (IllegalStateException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Action impossible",
                    JOptionPane.WARNING_MESSAGE);
        }
        drainLogToSidebar();
        // Re-reads the board so the dialog shows the new house counts and mortgage states right
        // after the action.
        propertiesDialog.refresh(engine.getBoard(), engine.getCurrentPlayer());
        refreshAll();
    }

    /**
     * An AI target decides through the engine's evaluation. A human target is asked in a confirm
     * dialog on this same screen. Acceptance is logged only after executeTrade succeeds, and the
     * method ends with a refresh rather than a pump.
     */
    private void handleTradeProposal(Player target, List<Integer> propsFromMe,
                                     List<Integer> propsFromTarget, int cashFromMe, int cashFromTarget) {
        Player me = engine.getCurrentPlayer();
        boolean accept;
        if (target.isAi()) {
            accept = engine.aiEvaluateTrade(me, target, propsFromMe, propsFromTarget, cashFromMe, cashFromTarget);
        } else {
            // The summary lists the target's gains and losses, so the human target can judge the
            // offer.
            String summary = tradeSummary(me, target, propsFromMe, propsFromTarget, cashFromMe, cashFromTarget);
            int res = JOptionPane.showConfirmDialog(this, summary,
                    target.getName() + ", acceptez-vous cet échange ?", JOptionPane.YES_NO_OPTION);
            accept = res == JOptionPane.YES_OPTION;
        }
        if (accept) {
            try {
                engine.executeTrade(me, target, propsFromMe, propsFromTarget, cashFromMe, cashFromTarget);
                sidebar.appendLog(target.getName() + " accepte l'échange proposé par " + me.getName() + ".");
            } catch (IllegalStateException ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Échange impossible",
                        JOptionPane.WARNING_MESSAGE);
            }
        } else {
            sidebar.appendLog(target.getName() + " refuse l'échange proposé par " + me.getName() + ".");
        }
        drainLogToSidebar();
        refreshAll();
    }

    /**
     * Cash lines appear only for amounts above zero. For example, one square from me plus 50 gives
     * two lines under "propose", and an empty list with no cash leaves "En échange de :" with no
     * lines under it.
     */
    private String tradeSummary(Player me, Player target, List<Integer> propsFromMe,
                                List<Integer> propsFromTarget, int cashFromMe, int cashFromTarget) {
        Board board = engine.getBoard();
        StringBuilder sb = new StringBuilder();
        sb.append(me.getName()).append(" propose :\n");
        for (int idx : propsFromMe) {
            sb.append("  - ").append(board.get(idx).getName()).append('\n');
        }
        if (cashFromMe > 0) {
            sb.append("  - ").append(cashFromMe).append(" €\n");
        }
        sb.append("En échange de :\n");
        for (int idx : propsFromTarget) {
            sb.append("  - ").append(board.get(idx).getName()).append('\n');
        }
        if (cashFromTarget > 0) {
            sb.append("  - ").append(cashFromTarget).append(" €\n");
        }
        return sb.toString();
    }

    /**
     * Opened by a board click. Squares that cannot be bought show only their name. On streets a
     * hotel takes precedence over houses, and zero houses adds no line.
     */
    private void showPropertyInfo(int squareIndex) {
        Square s = engine.getBoard().get(squareIndex);
        StringBuilder sb = new StringBuilder();
        sb.append(s.getName()).append('\n');
        if (s.isPurchasable()) {
            sb.append("Prix : ").append(s.getPrice()).append(" €\n");
            sb.append("Propriétaire : ").append(s.isOwned() ? s.getOwner().getName() : "banque").append('\n');
            if (s.getType() == SquareType.STREET) {
                sb.append(s.isHotel() ? "Hôtel construit\n"
                        : (s.getHouses() > 0 ? s.getHouses() + " maison(s)\n" : ""));
            }
            if (s.isMortgaged()) {
                sb.append("HYPOTHÉQUÉE\n");
            }
        }
        JOptionPane.showMessageDialog(this, sb.toString(), s.getName(), JOptionPane.PLAIN_MESSAGE);
    }

    // ---- engine pump (EDT) ----

    private void pump() {
        // The log is drained before refreshAll, so a throw logged by the last action sets
        // diceRolled before the dice are drawn.
        drainLogToSidebar();
        refreshAll();

        GameEngine.Phase ph = engine.getPhase();
        // Hides the auction dialog as soon as the engine has left the auction, whichever action
        // ended it.
        if (ph != GameEngine.Phase.AUCTION && auctionDialog.isVisible()) {
            auctionDialog.setVisible(false);
        }

        // Returns without scheduling anything, which ends the AI timer chain.
        if (ph == GameEngine.Phase.GAME_OVER) {
            onGameOver();
            return;
        }

        String status = currentStatusMessage(ph);
        sidebar.setStatus(status);
        boardPanel.setCenterMessage(status);

        // Auctions are checked before the current player, because the player asked to bid comes
        // from the auction, not from the turn.
        if (ph == GameEngine.Phase.AUCTION) {
            pumpAuction();
            return;
        }

        Player cur = engine.getCurrentPlayer();
        // While an AI plays, the buttons stay disabled, so a human cannot act during the timer
        // delay.
        if (cur.isAi()) {
            setButtonsEnabled(false);
            scheduleAiStep();
        } else {
            handleHumanPhase(ph, cur);
        }
    }

    private void handleHumanPhase(GameEngine.Phase ph, Player cur) {
        // Everything is enabled first, then each button is narrowed to the phase. The overrides
        // must come after this call.
        setButtonsEnabled(true);
        sidebar.getJailPayButton().setEnabled(true);
        sidebar.getJailCardButton().setEnabled(cur.getGetOutOfJailCards() > 0);
        // Jail buttons appear only when the jailed human must still roll. In every other phase
        // they are hidden.
        sidebar.setJailButtonsVisible(cur.isInJail() && ph == GameEngine.Phase.ROLL);
        sidebar.getRollButton().setEnabled(ph == GameEngine.Phase.ROLL);
        sidebar.getEndTurnButton().setEnabled(engine.canEndTurn());
        // Managing is allowed in the open phase, or before rolling when not in jail.
        boolean canManage = ph == GameEngine.Phase.OPEN
                || (ph == GameEngine.Phase.ROLL && !cur.isInJail());
        sidebar.getManageButton().setEnabled(canManage);
        sidebar.getTradeButton().setEnabled(ph == GameEngine.Phase.OPEN);

        // Buy and tax decisions are prompted at once, rather than waiting for a button.
        if (ph == GameEngine.Phase.BUY_DECISION) {
            showBuyDecision(cur);
        } else if (ph == GameEngine.Phase.TAX_DECISION) {
            showTaxDecision(cur);
        }
    }

    private void showBuyDecision(Player cur) {
        final Square sq = engine.getBoard().get(engine.getPendingSquareIndex());
        sidebar.setStatus(cur.getName() + " : acheter " + sq.getName() + " ?");
        // Deferred so pump returns and the UI repaints before the modal question. The answer goes
        // through runGuarded, which pumps again.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int res = JOptionPane.showConfirmDialog(MainFrame.this,
                        "Acheter " + sq.getName() + " pour " + sq.getPrice() + " € ?",
                        "Décision d'achat", JOptionPane.YES_NO_OPTION);
                runGuarded(new Runnable() {
                    public void run() {
                        // Answering No, or closing the dialog, declines the purchase and starts an
                        // auction.
                        if (res == JOptionPane.YES_OPTION) {
                            engine.buyProperty();
                        } else {
                            engine.declinePurchaseAndAuction();
                        }
                    }
                });
            }
        });
    }

    private void showTaxDecision(Player cur) {
        sidebar.setStatus(cur.getName() + " : choisir l'impôt.");
        // The figure shown on the second option, rounded to whole euros. For example, a net worth
        // of 1537 gives 153.7, shown as 154.
        final int percent = (int) Math.round(engine.netWorth(cur) * 0.10);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Object[] options = {"200 € fixe", percent + " € (10% de la fortune)"};
                int res = JOptionPane.showOptionDialog(MainFrame.this,
                        "Choisissez comment payer l'impôt sur le revenu.",
                        "Impôt sur le revenu", JOptionPane.DEFAULT_OPTION,
                        JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
                runGuarded(new Runnable() {
                    public void run() {
                        // Index 1 is the percentage option. Choosing the first option, or closing
                        // the dialog (which returns CLOSED_OPTION), pays the flat tax.
                        if (res == 1) {
                            engine.payTaxPercent();
                        } else {
                            engine.payTaxFlat();
                        }
                    }
                });
            }
        });
    }

    private void pumpAuction() {
        setButtonsEnabled(false);
        Square sq = engine.getBoard().get(engine.getAuctionSquareIndex());
        Player bidder = engine.getAuctionCurrentBidder();
        // With no current bidder, the method returns without updating the dialog or scheduling a
        // step.
        if (bidder == null) {
            return;
        }
        String highestName = engine.getAuctionHighestBidder() == null
                ? "personne" : engine.getAuctionHighestBidder().getName();
        // The last argument enables the dialog's bid controls only when the bidder is human.
        auctionDialog.update(sq.getName(), engine.getAuctionHighestBid(), highestName,
                bidder.getName(), !bidder.isAi());
        if (!auctionDialog.isVisible()) {
            auctionDialog.setLocationRelativeTo(this);
            auctionDialog.setVisible(true);
        }
        // Human bidders act through the dialog listener. AI bidders get one timed step per bid.
        if (bidder.isAi()) {
            scheduleTimer(new Runnable() { public void run() { performAiAuctionStep(); } });
        }
    }

    private void performAiAuctionStep() {
        // The auction may have ended between scheduling and firing; if so, the pump takes over
        // instead.
        if (engine.getPhase() != GameEngine.Phase.AUCTION) {
            pump();
            return;
        }
        Player bidder = engine.getAuctionCurrentBidder();
        Square sq = engine.getBoard().get(engine.getAuctionSquareIndex());
        // A positive result is a bid of that amount; zero or less means pass.
        int bid = AiPlayer.auctionBid(engine.getBoard(), bidder, sq, engine.getAuctionHighestBid());
        try {
            if (bid > 0) {
                engine.placeBid(bid);
            } else {
                engine.passBid();
            }
        } catch (IllegalStateException ex) {
            try {
                engine.passBid();
            } catch (IllegalStateException ignored) {
                // nothing more to do; next pump handles it
            }
        }
        pump();
    }

    private void scheduleAiStep() {
        scheduleTimer(new Runnable() { public void run() { performAiAction(); } });
    }

    /** Performs exactly one AI decision for the current player. */
    private void performAiAction() {
        // A game-over step does nothing but pump, which shows the result and stops the chain.
        if (engine.getPhase() == GameEngine.Phase.GAME_OVER) {
            pump();
            return;
        }
        GameEngine.Phase ph = engine.getPhase();
        Player cur = engine.getCurrentPlayer();
        try {
            // One decision per tick. ROLL, BUY_DECISION and TAX_DECISION each make a single engine
            // call or jail sequence. OPEN runs trades, building and the end of turn together.
            switch (ph) {
                case ROLL:
                    if (cur.isInJail()) {
                        // The jail choice mirrors the human jail buttons: a jail roll, bail
                        // followed by a roll unless bankrupt, or a card followed by a roll.
                        GameEngine.JailChoice choice = AiPlayer.decideJailAction(cur);
                        if (choice == GameEngine.JailChoice.ROLL) {
                            engine.attemptJailRoll();
                        } else if (choice == GameEngine.JailChoice.PAY_BAIL) {
                            engine.payBail();
                            if (!cur.isBankrupt()) {
                                engine.rollDice();
                            }
                        } else {
                            engine.useJailCard();
                            engine.rollDice();
                        }
                    } else {
                        engine.rollDice();
                    }
                    break;
                case BUY_DECISION:
                    Square sq = engine.getBoard().get(engine.getPendingSquareIndex());
                    if (AiPlayer.shouldBuy(engine.getBoard(), cur, sq)) {
                        engine.buyProperty();
                    } else {
                        engine.declinePurchaseAndAuction();
                    }
                    break;
                case TAX_DECISION:
                    if (AiPlayer.preferFlatTax(engine.netWorth(cur))) {
                        engine.payTaxFlat();
                    } else {
                        engine.payTaxPercent();
                    }
                    break;
                case OPEN:
                    // Try monopoly trades, build, then finish the turn.
                    AiPlayer.attemptMonopolyTrades(engine);
                    AiPlayer.takeBuildTurn(engine);
                    // The phase is checked again because trades or building may have moved it away
                    // from OPEN.
                    if (engine.getPhase() == GameEngine.Phase.OPEN && engine.canEndTurn()) {
                        engine.endTurn();
                    }
                    break;
                // Other phases make no move here; the closing pump decides what comes next.
                default:
                    break;
            }
        } catch (IllegalStateException ex) {
            // Log the rejected action and end the turn if possible.
            sidebar.appendLog("(IA) action ignorée : " + ex.getMessage());
            if (engine.getPhase() == GameEngine.Phase.OPEN && engine.canEndTurn()) {
                engine.endTurn();
            }
        }
        // Every step ends here, which refreshes the UI and schedules the next AI step if one is
        // needed.
        pump();
    }

    private void scheduleTimer(final Runnable r) {
        // A one-shot Swing timer fires on the event dispatch thread, so AI steps keep every engine
        // call on that thread. Each step calls pump, which schedules the next one. A step left over
        // from a game replaced by "Nouvelle partie" is dropped, so it neither plays for the new
        // game's players nor starts a second chain.
        final GameEngine scheduledFor = engine;
        Timer t = new Timer(AI_STEP_DELAY_MS, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (engine == scheduledFor) {
                    r.run();
                }
            }
        });
        t.setRepeats(false);
        t.start();
    }

    /**
     * Buttons are disabled and the jail buttons hidden so nothing can act on the finished game. A
     * null winner gives the generic end message.
     */
    private void onGameOver() {
        setButtonsEnabled(false);
        sidebar.setJailButtonsVisible(false);
        Player winner = engine.getWinner();
        String msg = winner != null
                ? winner.getName() + " remporte la partie !"
                : "Partie terminée.";
        sidebar.setStatus(msg);
        JOptionPane.showMessageDialog(this, msg, "Fin de la partie", JOptionPane.INFORMATION_MESSAGE);
    }

    // ---- UI refresh helpers ----

    private void setButtonsEnabled(boolean enabled) {
        // End turn is enabled only when the engine allows it, even when all buttons are turned on.
        sidebar.getRollButton().setEnabled(enabled);
        sidebar.getEndTurnButton().setEnabled(enabled && engine.canEndTurn());
        sidebar.getManageButton().setEnabled(enabled);
        sidebar.getTradeButton().setEnabled(enabled);
        // Jail buttons are hidden when disabling, but not shown when enabling; handleHumanPhase
        // decides that.
        if (!enabled) {
            sidebar.setJailButtonsVisible(false);
        }
    }

    /**
     * The player's name is marked as the computer when the player is an AI. Jail changes only the
     * ROLL message. Phases not listed get a plain "Au tour de" line.
     */
    private String currentStatusMessage(GameEngine.Phase ph) {
        Player cur = engine.getCurrentPlayer();
        String who = cur.getName() + (cur.isAi() ? " (ordinateur)" : "");
        switch (ph) {
            case ROLL:
                return cur.isInJail()
                        ? who + " est en prison."
                        : "Au tour de " + who + " : lancez les dés.";
            case BUY_DECISION:
                return who + " décide d'un achat...";
            case TAX_DECISION:
                return who + " choisit l'impôt...";
            case AUCTION:
                return "Enchère en cours...";
            case OPEN:
                return "Au tour de " + who + " : gérez vos biens ou terminez le tour.";
            default:
                return "Au tour de " + who + ".";
        }
    }

    private void drainLogToSidebar() {
        // drainLog hands over the log lines collected since the last call, so each line is
        // appended to the sidebar once.
        for (String line : engine.drainLog()) {
            sidebar.appendLog(line);
            // A "lance les dés" log line marks that the dice have been thrown.
            if (line.contains("lance les dés")) {
                diceRolled = true;
            }
        }
    }

    /**
     * The current player is passed as its index in the engine's player list, so the sidebar can
     * highlight it. The dice line stays blank until diceRolled is set.
     */
    private void refreshAll() {
        boardPanel.setState(engine.getBoard(), engine.getPlayers());
        if (diceRolled) {
            boardPanel.setDiceMessage("🎲 " + engine.getDice().die1() + " + " + engine.getDice().die2()
                    + " = " + engine.getDice().total());
        }
        sidebar.refreshPlayers(engine.getBoard(), engine.getPlayers(),
                engine.getPlayers().indexOf(engine.getCurrentPlayer()));
    }
}
