/*
 * Runs one game of Monopoly as a state machine, with the board, the players, the dice and both
 * card decks all built on one Random seeded in the constructor. Each public action first checks
 * the current phase. It then changes the players' cash, positions and flags, changes the ownership
 * and buildings of squares, and appends messages that the caller collects with drainLog. A roll
 * moves the current player and resolveLanding dispatches on the square type. That can leave the
 * game waiting in BUY_DECISION, TAX_DECISION or AUCTION until the matching decision method runs.
 * Every debt goes through chargePlayer, which can force sales, mortgages and bankruptcy and can
 * end the game.
 */
package monopoly.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import monopoly.model.Board;
import monopoly.model.Card;
import monopoly.model.CardType;
import monopoly.model.ColorGroup;
import monopoly.model.Deck;
import monopoly.model.Player;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * Moteur du jeu : contient les règles (déplacements, achats, enchères,
 * prison, constructions, hypothèques, échanges et faillites).
 */
public final class GameEngine {

    public static final int STARTING_CASH = 1_500;

    /**
     * Each engine builds its own Board, so square ownership, houses and mortgages are never shared
     * between engines.
     */
    private final Board board = new Board();
    /**
     * Copied into a new ArrayList, so later changes to the caller's list do not alter the turn
     * order. Bankrupt players stay in this list and are skipped.
     */
    private final List<Player> players;
    private final Dice dice;
    private final Deck chanceDeck;
    private final Deck communityChestDeck;
    /**
     * Buffered messages, kept until the next drainLog call.
     */
    private final List<String> log = new ArrayList<>();
    /**
     * The single source of randomness for the dice and for both deck shuffles.
     */
    private final Random random;

    /**
     * Index into players of the player whose turn it is.
     */
    private int currentPlayerIndex = 0;
    private Phase phase = Phase.ROLL;
    /**
     * Doubles rolled since the last endTurn. It is reset only there, so it counts across the
     * rerolls of one turn.
     */
    private int doublesCountThisTurn = 0;
    /**
     * True while the ROLL phase is a bonus roll earned by a double rather than the start of a
     * turn.
     */
    private boolean extraRollPending = false;
    /**
     * Holds -1 when no buy or tax decision is open; otherwise it is the index of the square the
     * decision concerns.
     */
    private int pendingSquareIndex = -1;
    private Player winner;

    // État de l'enchère en cours.
    private int auctionSquareIndex = -1;
    private int auctionHighestBid = 0;
    /**
     * Stays null until someone bids. concludeAuction uses that to decide whether the bank keeps
     * the square.
     */
    private Player auctionHighestBidder;
    /**
     * Is null outside an auction. Players are removed from it when they pass.
     */
    private List<Player> auctionActiveBidders;
    /**
     * Index into auctionActiveBidders, not into players.
     */
    private int auctionPointer;

    /**
     * Whether the last movement roll was a double. settlePhaseAfterResolution reads it later to
     * grant a bonus roll, including after a buy or an auction that paused the turn.
     */
    private boolean movementRollWasDouble;

    /**
     * Needs at least two players, since checkGameOver ends the game as soon as one or fewer remain
     * solvent.
     */
    public GameEngine(List<Player> players, long seed) {
        if (players.size() < 2) {
            throw new IllegalArgumentException("Il faut au moins deux joueurs.");
        }
        this.players = new ArrayList<>(players);
        this.random = new Random(seed);
        this.dice = new Dice(random);
        this.chanceDeck = new Deck(CardFactory.chanceCards(), random);
        this.communityChestDeck = new Deck(CardFactory.communityChestCards(), random);
    }

    // Accesseurs.
    public Board getBoard() { return board; }
    public List<Player> getPlayers() { return players; }
    public Player getCurrentPlayer() { return players.get(currentPlayerIndex); }
    public Phase getPhase() { return phase; }
    public Dice getDice() { return dice; }
    public int getPendingSquareIndex() { return pendingSquareIndex; }
    public boolean isExtraRollPending() { return extraRollPending; }
    public Player getWinner() { return winner; }
    public int getAuctionSquareIndex() { return auctionSquareIndex; }
    public int getAuctionHighestBid() { return auctionHighestBid; }
    public Player getAuctionHighestBidder() { return auctionHighestBidder; }

    /**
     * Returns null outside an auction, because concludeAuction sets the bidder list back to null.
     */
    public Player getAuctionCurrentBidder() {
        if (auctionActiveBidders == null || auctionActiveBidders.isEmpty()) {
            return null;
        }
        return auctionActiveBidders.get(auctionPointer);
    }

    public List<Player> getAuctionActiveBidders() { return auctionActiveBidders; }

    /**
     * Returns every message logged since the previous call and empties the buffer. The returned
     * list is a separate copy, so later logging does not change it.
     */
    public List<String> drainLog() {
        List<String> copy = new ArrayList<>(log);
        log.clear();
        return copy;
    }

    private void logMsg(String message) {
        log.add(message);
    }

    // =====================================================================
    //  LANCER LES DÉS ET AVANCER
    // =====================================================================
    //
    //  Un troisième double consécutif envoie le joueur en prison.
    //
    public boolean canRoll() {
        // A jailed player must use payBail, useJailCard or attemptJailRoll instead of rolling
        // normally.
        return phase == Phase.ROLL && !getCurrentPlayer().isInJail();
    }

    /**
     * The double counter is incremented before the check, so the third double of a turn sends the
     * player to jail without moving. Example: doubles on the first two rolls give a count of 2 and
     * a reroll; a third double makes the count 3, and the turn ends in OPEN with the player in
     * jail.
     */
    public void rollDice() {
        requirePhase(Phase.ROLL);
        Player player = getCurrentPlayer();
        if (player.isInJail()) {
            throw new IllegalStateException("Le joueur est en prison : utilisez une action de prison.");
        }

        dice.roll();
        logMsg(player.getName() + " lance les dés : " + dice.die1() + " et " + dice.die2() + ".");
        movementRollWasDouble = dice.isDouble();
        if (movementRollWasDouble) {
            doublesCountThisTurn++;
        }

        if (doublesCountThisTurn >= 3) {
            logMsg(player.getName() + " fait un troisième double consécutif : direction la prison !");
            sendToJail(player);
            // The turn stops here, so no bonus roll may be pending even though the last roll was a
            // double.
            extraRollPending = false;
            phase = Phase.OPEN;
            return;
        }

        // Moves by the dice total; passing or landing on GO is paid inside movePlayerBySteps.
        movePlayerBySteps(player, dice.total());
        resolveLanding(player);

        // Si une décision bloque le tour, on attend sans annoncer encore une relance.
        // La relance est décidée seulement quand la décision est terminée.
        if (!isPendingDecisionOrOver()) {
            settlePhaseAfterResolution();
        }
    }

    /**
     * Outil de test rapide : place directement le joueur sur une case puis applique
     * exactement les règles de résolution du jeu. Utile pour vérifier qu'une case
     * propose bien ses actions après un déplacement.
     */
    public void debugMoveCurrentPlayerAndResolve(int squareIndex) {
        requirePhase(Phase.ROLL);
        Player player = getCurrentPlayer();
        if (player.isInJail()) {
            throw new IllegalStateException("Le joueur est en prison.");
        }
        // Clearing the double flag means that a debug move never earns a bonus roll in
        // settlePhaseAfterResolution.
        movementRollWasDouble = false;
        // The position is set directly, so no GO salary is paid whatever the distance.
        player.setPosition(squareIndex);
        resolveLanding(player);
        if (!isPendingDecisionOrOver()) {
            settlePhaseAfterResolution();
        }
    }

    // =====================================================================
    //  ACTIONS PRISON
    // =====================================================================
    //
    //  Trois façons de sortir : relancer les dés (un double libère),
    //  payer 50 € de caution, ou utiliser une carte "Sortez de prison".
    //  Après trois échecs, la caution est payée de force.
    //
    public JailChoice[] availableJailChoices() {
        // ROLL and PAY_BAIL are always offered, even when the player cannot cover the bail,
        // because payBail raises the money through chargePlayer. USE_CARD is added only when the
        // player holds at least one card.
        Player p = getCurrentPlayer();
        List<JailChoice> choices = new ArrayList<>();
        choices.add(JailChoice.ROLL);
        choices.add(JailChoice.PAY_BAIL);
        if (p.getGetOutOfJailCards() > 0) {
            choices.add(JailChoice.USE_CARD);
        }
        return choices.toArray(new JailChoice[0]);
    }

    public enum JailChoice {
        PAY_BAIL,
        USE_CARD,
        ROLL
    }

    public void payBail() {
        requirePhase(Phase.ROLL);
        Player p = getCurrentPlayer();
        if (!p.isInJail()) {
            throw new IllegalStateException("Le joueur n'est pas en prison.");
        }
        // The creditor is null, so the 50 goes to the bank. A player short of cash is first
        // liquidated and may go bankrupt.
        chargePlayer(p, 50, null, "la caution");
        // The phase stays ROLL, so once free the player rolls normally this turn. A bankrupt payer
        // stays flagged in jail and the turn ends as after a jail roll.
        if (!p.isBankrupt()) {
            p.setInJail(false);
            logMsg(p.getName() + " paie " + 50 + " € de caution et sort de prison.");
        } else {
            settlePhaseAfterResolutionNoExtraRoll();
        }
    }

    /**
     * The phase stays ROLL, so once the card frees the player they roll normally with rollDice
     * this turn.
     */
    public void useJailCard() {
        requirePhase(Phase.ROLL);
        Player p = getCurrentPlayer();
        if (!p.isInJail() || p.getGetOutOfJailCards() <= 0) {
            throw new IllegalStateException("Aucune carte 'sortez de prison' disponible.");
        }
        p.useGetOutOfJailCard();
        p.setInJail(false);
        logMsg(p.getName() + " utilise une carte 'Sortez de prison gratuitement'.");
    }

    /**
     * A double frees the player and moves them by its total, but it never earns a bonus roll,
     * because extraRollPending is cleared and the phase settles without a reroll. Example: a third
     * failed attempt of 2 and 5 forces the 50 bail, and then the player moves 7 squares.
     */
    public void attemptJailRoll() {
        requirePhase(Phase.ROLL);
        Player p = getCurrentPlayer();
        if (!p.isInJail()) {
            throw new IllegalStateException("Le joueur n'est pas en prison.");
        }

        dice.roll();
        logMsg(p.getName() + " lance les dés en prison : " + dice.die1() + " et " + dice.die2() + ".");
        if (dice.isDouble()) {
            p.setInJail(false);
            logMsg(p.getName() + " fait un double et sort de prison !");
            movePlayerBySteps(p, dice.total());
            resolveLanding(p);
        } else {
            // The attempt counter lives on the Player. Only the third failure forces payment.
            p.incrementJailTurns();
            if (p.getJailTurns() >= 3) {
                logMsg(p.getName() + " a échoué trois fois : paiement forcé de la caution.");
                chargePlayer(p, 50, null, "la caution");
                // A player made bankrupt by the bail neither moves nor resolves a landing.
                if (!p.isBankrupt()) {
                    p.setInJail(false);
                    movePlayerBySteps(p, dice.total());
                    resolveLanding(p);
                }
            } else {
                logMsg(p.getName() + " reste en prison (tentative " + p.getJailTurns() + "/3).");
            }
        }
        extraRollPending = false;
        // When the landing opened a buy, tax or auction decision, the phase is left as is and the
        // decision method settles it later.
        if (!isPendingDecisionOrOver()) {
            settlePhaseAfterResolutionNoExtraRoll();
        }
    }

    // =====================================================================
    //  DÉPLACEMENT
    // =====================================================================
    //
    //  RÈGLE GO: si on passe ou arrive sur GO, le joueur reçoit 200 €
    //
    private void movePlayerBySteps(Player p, int steps) {
        // Only a single wrap past GO is handled, which covers dice moves of at most 12 squares.
        // Example: from square 36 a roll of 7 gives 43, so the player is paid 200 and ends on
        // square 3.
        int oldPosition = p.getPosition();
        int newPosition = oldPosition + steps;
        if (newPosition >= 40) {
            // Passage ou arrivée sur GO pour steps classiques positifs.
            p.addCash(200);
            logMsg(p.getName() + " passe par la case Départ et reçoit " + 200 + " €.");
        }
        newPosition = newPosition % 40;
        p.setPosition(newPosition);
        logMsg(p.getName() + " avance jusqu'à " + board.get(newPosition).getName() + ".");
    }

    /**
     * The move is always forward, so a target at or behind the current square counts as passing
     * GO. Examples: moving from 36 to 5 pays 200, and moving to the square the player already
     * occupies also pays, as a full lap.
     */
    private void moveToIndex(Player p, int targetIndex) {
        int oldPosition = p.getPosition();
        if (targetIndex <= oldPosition) {
            p.addCash(200);
            logMsg(p.getName() + " passe par la case Départ et reçoit " + 200 + " €.");
        }
        p.setPosition(targetIndex);
        logMsg(p.getName() + " se déplace vers " + board.get(targetIndex).getName() + ".");
    }

    /**
     * Square 10 is used as the jail. Setting the position directly skips the GO salary.
     */
    private void sendToJail(Player p) {
        p.setPosition(10);
        p.setInJail(true);
        logMsg(p.getName() + " est envoyé(e) en prison.");
    }

    // =====================================================================
    //  RÉSOLUTION DE L'ATTERRISSAGE — ARBRE DE DÉCISION PAR TYPE DE CASE
    // =====================================================================
    private void resolveLanding(Player p) {
        // Every branch leaves phase either set here or set by the helper it calls. Callers then
        // check for a pending decision before settling the turn.
        Square sq = board.get(p.getPosition());
        switch (sq.getType()) {
            case GO, JAIL, FREE_PARKING ->  // transitoire
            {
                phase = Phase.OPEN;
            }
            case STREET, RAILROAD, UTILITY ->  // propriété
            {
                resolvePropertyLanding(p, sq);
            }
            case CHANCE ->  // chance
            {
                drawAndApplyCard(p, chanceDeck, "Chance");
            }
            case COMMUNITY_CHEST ->  // caisse de communauté
            {
                drawAndApplyCard(p, communityChestDeck, "Caisse de Communauté");
            }
            case TAX ->  // taxe
            {
                // Square index 4 is the one tax square that asks for a choice. Any other TAX
                // square charges its fixed amount at once.
                if (sq.getIndex() == 4) {
                    // Impôt sur le revenu : choix entre 200 € et 10 % du patrimoine.
                    pendingSquareIndex = sq.getIndex();
                    phase = Phase.TAX_DECISION;
                } else {
                    chargePlayer(p, sq.getTaxAmount(), null, sq.getName());
                    // chargePlayer may already have ended the game through a bankruptcy, and
                    // GAME_OVER must not be overwritten.
                    if (phase != Phase.GAME_OVER) {
                        phase = Phase.OPEN;
                    }
                }
            }
            case GO_TO_JAIL ->  // prison direction
            {
                sendToJail(p);
                extraRollPending = false;
                phase = Phase.OPEN;
            }
            default -> {
                phase = Phase.OPEN;
            }
        }
    }

    /**
     * An unowned square opens a buy decision. The player's own square costs nothing. Otherwise
     * rent is charged using the current dice total, which matters for utilities; after a card
     * move, that total is still the last roll.
     */
    private void resolvePropertyLanding(Player p, Square sq) {
        if (!sq.isOwned()) {
            pendingSquareIndex = sq.getIndex();
            phase = Phase.BUY_DECISION;
        } else if (sq.getOwner() == p) {
            logMsg(p.getName() + " est déjà propriétaire de " + sq.getName() + ".");
            phase = Phase.OPEN;
        } else {
            int rent = RentCalculator.computeRent(board, sq, dice.total());
            payRent(p, sq, rent);
            if (phase != Phase.GAME_OVER) {
                phase = Phase.OPEN;
            }
        }
    }

    /**
     * A rent of zero or less returns before logging or charging anything.
     */
    private void payRent(Player payer, Square sq, int rent) {
        if (rent <= 0) {
            return;
        }
        Player owner = sq.getOwner();
        logMsg(payer.getName() + " doit " + rent + " € de loyer à " + owner.getName()
                + " pour " + sq.getName() + ".");
        // Rent is paid to the owner through chargePlayer, so a bankrupt payer's properties pass to
        // that owner.
        chargePlayer(payer, rent, owner, "le loyer de " + sq.getName());
    }

    /**
     * After the card is applied, phase is forced to OPEN unless the card led to a pending buy or
     * tax decision or ended the game.
     */
    private void drawAndApplyCard(Player p, Deck deck, String deckName) {
        Card card = deck.draw();
        logMsg(p.getName() + " pioche une carte " + deckName + " : " + card.getText());
        applyCard(p, card);
        if (phase != Phase.BUY_DECISION && phase != Phase.TAX_DECISION && phase != Phase.GAME_OVER) {
            phase = Phase.OPEN;
        }
    }

    /**
     * Handles every card type. Movement cards resolve the new square, which can open further
     * decisions. Money cards go through chargePlayer or addCash.
     */
    void applyCard(Player p, Card card) {
        switch (card.getType()) {
            case MOVE_TO -> {
                moveToIndex(p, card.getTargetIndex());
                if (!p.isBankrupt()) {
                    resolveLanding(p);
                }
            }
            case MOVE_TO_NEAREST_RAILROAD -> {
                // The board picks the nearest railroad from the current position; moveToIndex then
                // pays GO if the move wraps.
                int idx = board.nearestRailroadFrom(p.getPosition());
                moveToIndex(p, idx);
                applyNearestLandingWithSpecialRent(p, board.get(idx), true);
            }
            case MOVE_TO_NEAREST_UTILITY -> {
                int idx = board.nearestUtilityFrom(p.getPosition());
                moveToIndex(p, idx);
                applyNearestLandingWithSpecialRent(p, board.get(idx), false);
            }
            case MOVE_BACK -> {
                // The double modulo keeps the result within 0 to 39 when the subtraction goes
                // negative. Example: from square 2, going back 3 gives (-1 % 40 + 40) % 40 = 39.
                // Moving back over GO pays nothing.
                int newPos = ((p.getPosition() - card.getAmount()) % 40 + 40) % 40;
                p.setPosition(newPos);
                logMsg(p.getName() + " recule jusqu'à " + board.get(newPos).getName() + ".");
                resolveLanding(p);
            }
            case PAY -> chargePlayer(p, card.getAmount(), null, "une carte");
            case COLLECT -> {
                p.addCash(card.getAmount());
                logMsg(p.getName() + " reçoit " + card.getAmount() + " €.");
            }
            case GO_TO_JAIL -> {
                sendToJail(p);
                extraRollPending = false;
                phase = Phase.OPEN;
            }
            case GET_OUT_OF_JAIL -> {
                p.addGetOutOfJailCard();
                logMsg(p.getName() + " conserve la carte 'Sortez de prison gratuitement'.");
            }
            // Each other solvent player pays through chargePlayer with p as the creditor, so one
            // of them can go bankrupt in the middle of the loop and hand their properties to p.
            case COLLECT_FROM_EACH_PLAYER -> {
                for (Player other : players) {
                    if (other != p && !other.isBankrupt()) {
                        chargePlayer(other, card.getAmount(), p, "un anniversaire");
                    }
                }
            }
            // The loop stops as soon as p is bankrupt, so players later in the list receive
            // nothing.
            case PAY_EACH_PLAYER -> {
                for (Player other : players) {
                    if (other != p && !other.isBankrupt()) {
                        chargePlayer(p, card.getAmount(), other, "une carte");
                        if (p.isBankrupt()) {
                            break;
                        }
                    }
                }
            }
            // A hotel street is charged the per-hotel amount only; other streets are charged
            // houses times the per-house amount. Example: two streets with 3 houses and one hotel,
            // at 25 and 100, cost 2 × 3 × 25 + 100 = 250. Railroads and utilities are skipped.
            case REPAIRS -> {
                int total = 0;
                for (Square s : board.propertiesOwnedBy(p)) {
                    if (s.getType() == SquareType.STREET) {
                        total += s.isHotel() ? card.getPerHotel() : s.getHouses() * card.getPerHouse();
                    }
                }
                if (total > 0) {
                    chargePlayer(p, total, null, "des réparations");
                }
            }
            default -> {
            }
        }
    }

    /**
     * railroad selects between the two special rents. The square must be the one the player was
     * just moved to.
     */
    private void applyNearestLandingWithSpecialRent(Player p, Square sq, boolean railroad) {
        // Les cartes "avancez jusqu'au chemin de fer/compagnie la plus proche"
        // imposent un loyer spécial : double rail ou 10x le dé pour la compagnie.
        if (!sq.isOwned()) {
            // Achat : le loyer spécial ne s'applique qu'en cas de paiement au propriétaire.
            pendingSquareIndex = sq.getIndex();
            phase = Phase.BUY_DECISION;
            return;
        }
        if (sq.getOwner() == p) {
            logMsg(p.getName() + " est déjà propriétaire de " + sq.getName() + ".");
            phase = Phase.OPEN;
            return;
        }

        int rent;
        if (railroad) {
            // The base railroad rent is computed with a dice total of 0 and then doubled. Example:
            // a base rent of 50 becomes 100.
            int baseRent = RentCalculator.computeRent(board, sq, 0);
            rent = baseRent * 2;
            logMsg("Le loyer est doublé par la carte.");
        } else {
            // Nouveau lancer de dés, puis loyer = 10 × total.
            dice.roll();
            logMsg(p.getName() + " relance les dés pour la compagnie : " + dice.die1() + " et " + dice.die2() + ".");
            // For example, a reroll of 4 and 5 gives a rent of 90. A mortgaged utility earns nothing.
            rent = sq.isMortgaged() ? 0 : dice.total() * 10;
        }
        payRent(p, sq, rent);
        if (phase != Phase.GAME_OVER) {
            phase = Phase.OPEN;
        }
    }

    // =====================================================================
    //  DÉCISION ACHAT
    // =====================================================================
    //
    //  Le joueur achète la case au prix affiché, ou la refuse : elle est
    //  alors mise aux enchères entre tous les joueurs non en faillite.
    //
    public void buyProperty() {
        // Buying with too little cash throws instead of liquidating, and the decision stays open
        // so the player can decline. A successful purchase may grant a bonus roll after a double.
        requirePhase(Phase.BUY_DECISION);
        Player p = getCurrentPlayer();
        Square sq = board.get(pendingSquareIndex);
        if (p.getCash() < sq.getPrice()) {
            throw new IllegalStateException("Fonds insuffisants pour acheter " + sq.getName() + ".");
        }
        p.removeCash(sq.getPrice());
        sq.setOwner(p);
        logMsg(p.getName() + " achète " + sq.getName() + " pour " + sq.getPrice() + " €.");
        pendingSquareIndex = -1;
        settlePhaseAfterResolution();
    }

    /**
     * All solvent players bid, including the one who declined. Bidding starts at the first solvent
     * player in list order, not at the current player.
     */
    public void declinePurchaseAndAuction() {
        requirePhase(Phase.BUY_DECISION);
        Square sq = board.get(pendingSquareIndex);
        logMsg(getCurrentPlayer().getName() + " décline l'achat de " + sq.getName() + ". Mise aux enchères !");
        auctionSquareIndex = pendingSquareIndex;
        pendingSquareIndex = -1;
        auctionHighestBid = 0;
        auctionHighestBidder = null;
        auctionActiveBidders = new ArrayList<>();
        for (Player pl : players) {
            if (!pl.isBankrupt()) {
                auctionActiveBidders.add(pl);
            }
        }
        auctionPointer = 0;
        phase = Phase.AUCTION;
    }

    /**
     * A bid must strictly beat the current high bid and be covered by the bidder's cash at that
     * moment. After a bid, the turn to bid passes to the next active bidder.
     */
    public void placeBid(int amount) {
        requirePhase(Phase.AUCTION);
        Player bidder = getAuctionCurrentBidder();
        if (amount <= auctionHighestBid) {
            throw new IllegalStateException("L'enchère doit dépasser " + auctionHighestBid + " €.");
        }
        if (amount > bidder.getCash()) {
            throw new IllegalStateException("Fonds insuffisants pour enchérir " + amount + " €.");
        }
        auctionHighestBid = amount;
        auctionHighestBidder = bidder;
        logMsg(bidder.getName() + " enchérit " + amount + " € sur " + board.get(auctionSquareIndex).getName() + ".");
        advanceAuctionPointer();
    }

    public void passBid() {
        requirePhase(Phase.AUCTION);
        Player bidder = getAuctionCurrentBidder();
        logMsg(bidder.getName() + " passe.");
        // Removing the passer shifts the later bidders down by one, so the index already names the
        // next bidder; it wraps to 0 past the end of the list.
        auctionActiveBidders.remove(auctionPointer);
        // Le pointeur reste au même index, qui désigne maintenant le joueur suivant.
        if (auctionPointer >= auctionActiveBidders.size()) {
            auctionPointer = 0;
        }
        checkAuctionEnd();
    }

    /**
     * With one or no bidders left there is no one to move to, so only the end check runs.
     */
    private void advanceAuctionPointer() {
        if (auctionActiveBidders.size() <= 1) {
            checkAuctionEnd();
            return;
        }
        auctionPointer = (auctionPointer + 1) % auctionActiveBidders.size();
        checkAuctionEnd();
    }

    private void checkAuctionEnd() {
        // L'enchère se termine quand il ne reste qu'un enchérisseur actif et qu'une offre existe,
        // ou quand il ne reste plus personne.
        if ((auctionActiveBidders.size() == 1 && auctionHighestBidder != null) || auctionActiveBidders.isEmpty()) {
            concludeAuction();
        }
    }

    private void concludeAuction() {
        Square sq = board.get(auctionSquareIndex);
        if (auctionHighestBidder != null) {
            // The price is charged through chargePlayer to the bank. If that leads to bankruptcy,
            // the square is not assigned.
            chargePlayer(auctionHighestBidder, auctionHighestBid, null, "l'enchère");
            if (!auctionHighestBidder.isBankrupt()) {
                sq.setOwner(auctionHighestBidder);
                logMsg(auctionHighestBidder.getName() + " remporte " + sq.getName()
                        + " pour " + auctionHighestBid + " €.");
            }
        } else {
            logMsg("Personne n'a enchéri sur " + sq.getName() + " : la propriété reste à la banque.");
        }
        // Clearing the auction state makes getAuctionCurrentBidder return null again.
        auctionSquareIndex = -1;
        auctionActiveBidders = null;
        auctionHighestBidder = null;
        auctionHighestBid = 0;
        // The current player's turn is then settled, and that can be a bonus roll if their
        // movement roll was a double.
        if (phase != Phase.GAME_OVER) {
            settlePhaseAfterResolution();
        }
    }

    // =====================================================================
    //  IMPÔT SUR LE REVENU   10%
    // =====================================================================
    //
    //  Le joueur choisit entre un forfait de 200 € et 10 % de son patrimoine
    //  (argent + prix des propriétés + coût des constructions).
    //
    public void payTaxFlat() {
        requirePhase(Phase.TAX_DECISION);
        Player p = getCurrentPlayer();
        chargePlayer(p, 200, null, "l'impôt sur le revenu");
        pendingSquareIndex = -1;
        settlePhaseAfterResolution();
    }

    public void payTaxPercent() {
        requirePhase(Phase.TAX_DECISION);
        Player p = getCurrentPlayer();
        // Math.round rounds a half up. Example: a net worth of 1,845 gives 184.5, so the tax
        // charged is 185.
        int amount = (int) Math.round(netWorth(p) * 0.10);
        chargePlayer(p, amount, null, "l'impôt sur le revenu (10%)");
        pendingSquareIndex = -1;
        settlePhaseAfterResolution();
    }

    /**
     * Adds cash, the full price of every owned property whether mortgaged or not, and the build
     * cost of each house on streets. A street at 5, a hotel, counts as five houses. Example: 500
     * cash plus a 200 street with 2 houses at 100 gives 900.
     */
    public int netWorth(Player p) {
        int total = p.getCash();
        for (Square s : board.propertiesOwnedBy(p)) {
            total += s.getPrice();
            // Les maisons construites ont aussi une valeur patrimoniale (coût de construction).
            if (s.getType() == SquareType.STREET) {
                total += s.getHouses() * s.getColorGroup().getHouseCost();
            }
        }
        return total;
    }

    // =====================================================================
    //  CONSTRUCTION DE MAISONS
    // =====================================================================
    //
    //  Il faut posséder tout le groupe, sans hypothèque, et construire de façon
    //  équilibrée : on ne bâtit que sur une rue ayant le minimum du groupe.
    //  La cinquième construction est un hôtel.
    //
    public void buildHouse(int squareIndex) {
        // Allowed in ROLL before the roll or in OPEN. The checks run in order, and each failure
        // throws before any cash moves. Example: with a group at 1, 2 and 2 houses, only the
        // street with 1 may build. The fifth build turns the street into a hotel.
        requireOpenOrRoll();
        Square sq = board.get(squareIndex);
        Player p = getCurrentPlayer();
        if (sq.getType() != SquareType.STREET || sq.getOwner() != p) {
            throw new IllegalStateException("Vous ne possédez pas cette rue.");
        }
        if (sq.isMortgaged()) {
            throw new IllegalStateException("Cette rue est hypothéquée.");
        }
        if (!board.ownsFullGroup(p, sq.getColorGroup())) {
            throw new IllegalStateException("Il faut posséder toutes les rues du groupe.");
        }
        for (Square s : board.streetsInGroup(sq.getColorGroup())) {
            if (s.isMortgaged()) {
                throw new IllegalStateException("Une rue du groupe est hypothéquée.");
            }
        }
        // Five houses is the cap, and it represents a hotel.
        if (sq.getHouses() >= 5) {
            throw new IllegalStateException("Cette rue a déjà un hôtel.");
        }
        int minInGroup = minHousesInGroup(sq.getColorGroup());
        if (sq.getHouses() > minInGroup) {
            throw new IllegalStateException("La construction doit être équilibrée entre les rues du groupe.");
        }
        int cost = sq.getColorGroup().getHouseCost();
        if (p.getCash() < cost) {
            throw new IllegalStateException("Fonds insuffisants pour construire.");
        }
        p.removeCash(cost);
        sq.setHouses(sq.getHouses() + 1);
        logMsg(p.getName() + (sq.getHouses() == 5 ? " construit un hôtel sur " : " construit une maison sur ") + sq.getName() + " (" + cost + " €).");
    }

    /**
     * Only a street holding the group's highest count may sell, which keeps the group even.
     * Example: with 3, 3 and 2 houses, either street with 3 can sell but the one with 2 cannot.
     * The refund is half the house cost, with integer division dropping any odd unit.
     */
    public void sellHouse(int squareIndex) {
        requireOpenOrRoll();
        Square sq = board.get(squareIndex);
        Player p = getCurrentPlayer();
        if (sq.getType() != SquareType.STREET || sq.getOwner() != p) {
            throw new IllegalStateException("Vous ne possédez pas cette rue.");
        }
        if (sq.getHouses() <= 0) {
            throw new IllegalStateException("Aucune construction à vendre sur cette rue.");
        }
        int maxInGroup = maxHousesInGroup(sq.getColorGroup());
        if (sq.getHouses() < maxInGroup) {
            throw new IllegalStateException("La vente doit être équilibrée entre les rues du groupe.");
        }
        int refund = sq.getColorGroup().getHouseCost() / 2;
        sq.setHouses(sq.getHouses() - 1);
        p.addCash(refund);
        logMsg(p.getName() + " vend une construction sur " + sq.getName() + " (+" + refund + " €).");
    }

    /**
     * Starts at Integer.MAX_VALUE, so any street in the group sets the minimum.
     */
    private int minHousesInGroup(ColorGroup group) {
        int min = Integer.MAX_VALUE;
        for (Square s : board.streetsInGroup(group)) {
            min = Math.min(min, s.getHouses());
        }
        return min;
    }

    private int maxHousesInGroup(ColorGroup group) {
        int max = 0;
        for (Square s : board.streetsInGroup(group)) {
            max = Math.max(max, s.getHouses());
        }
        return max;
    }

    // =====================================================================
    //  HYPOTHÈQUE ET LEVÉE D'HYPOTHÈQUE
    // =====================================================================
    public void mortgage(int squareIndex) {
        // Any owned property may be mortgaged. A street is refused while any street of its colour
        // group still has buildings. The player gets the square's mortgage value at once.
        requireOpenOrRoll();
        Square sq = board.get(squareIndex);
        Player p = getCurrentPlayer();
        if (sq.getOwner() != p) {
            throw new IllegalStateException("Vous ne possédez pas cette propriété.");
        }
        if (sq.isMortgaged()) {
            throw new IllegalStateException("Cette propriété est déjà hypothéquée.");
        }
        // L'hypothèque est interdite si le groupe contient des constructions.
        if (sq.getType() == SquareType.STREET) {
            for (Square s : board.streetsInGroup(sq.getColorGroup())) {
                if (s.getHouses() > 0) {
                    throw new IllegalStateException("Vendez toutes les constructions du groupe avant d'hypothéquer.");
                }
            }
        }
        sq.setMortgaged(true);
        p.addCash(sq.mortgageValue());
        logMsg(p.getName() + " hypothèque " + sq.getName() + " (+" + sq.mortgageValue() + " €).");
    }

    /**
     * Lifting a mortgage costs the square's unmortgage cost. A player short of cash is refused
     * rather than liquidated.
     */
    public void unmortgage(int squareIndex) {
        requireOpenOrRoll();
        Square sq = board.get(squareIndex);
        Player p = getCurrentPlayer();
        if (sq.getOwner() != p) {
            throw new IllegalStateException("Vous ne possédez pas cette propriété.");
        }
        if (!sq.isMortgaged()) {
            throw new IllegalStateException("Cette propriété n'est pas hypothéquée.");
        }
        int cost = sq.unmortgageCost();
        if (p.getCash() < cost) {
            throw new IllegalStateException("Fonds insuffisants pour lever l'hypothèque.");
        }
        p.removeCash(cost);
        sq.setMortgaged(false);
        logMsg(p.getName() + " lève l'hypothèque sur " + sq.getName() + " (-" + cost + " €).");
    }

    // =====================================================================
    //  ÉCHANGES ENTRE JOUEURS
    // =====================================================================
    //
    //  Seules les propriétés appartenant au cédant et sans construction
    //  peuvent être échangées.
    //
    public boolean aiEvaluateTrade(Player proposer,
                                   Player target,
                                   List<Integer> propsFromProposer,
                                   List<Integer> propsFromTarget,
                                   int cashFromProposer,
                                   int cashFromTarget) {
        // The target is passed before the proposer, so AiPlayer receives the two players in the
        // opposite order from this method's parameters.
        return AiPlayer.evaluateTrade(board, target, proposer,
                propsFromProposer, propsFromTarget,
                cashFromProposer, cashFromTarget);
    }

    /**
     * Every check runs before any change, so a failed trade throws and leaves cash and ownership
     * untouched. The method does not check the phase. Mortgaged squares change hands still
     * mortgaged. Cash moves directly, without liquidation.
     */
    public void executeTrade(Player a, Player b,
                             List<Integer> propsFromA, List<Integer> propsFromB,
                             int cashFromA, int cashFromB) {
        if (a.getCash() < cashFromA) {
            throw new IllegalStateException(a.getName() + " n'a pas assez d'argent pour cet échange.");
        }
        if (b.getCash() < cashFromB) {
            throw new IllegalStateException(b.getName() + " n'a pas assez d'argent pour cet échange.");
        }
        for (int idx : propsFromA) {
            Square sq = board.get(idx);
            if (sq.getOwner() != a || sq.getHouses() > 0) {
                throw new IllegalStateException("Propriété non échangeable : " + sq.getName());
            }
        }
        for (int idx : propsFromB) {
            Square sq = board.get(idx);
            if (sq.getOwner() != b || sq.getHouses() > 0) {
                throw new IllegalStateException("Propriété non échangeable : " + sq.getName());
            }
        }

        a.removeCash(cashFromA);
        b.addCash(cashFromA);
        b.removeCash(cashFromB);
        a.addCash(cashFromB);
        for (int idx : propsFromA) {
            board.get(idx).setOwner(b);
        }
        for (int idx : propsFromB) {
            board.get(idx).setOwner(a);
        }
        logMsg("Échange conclu entre " + a.getName() + " et " + b.getName() + ".");
    }

    // =====================================================================
    //  FIN DE TOUR ET PASSAGE AU JOUEUR SUIVANT
    // =====================================================================
    //
    //  Les joueurs en faillite sont sautés ; s'il ne reste qu'un joueur
    //  actif, la partie se termine.
    //
    public boolean canEndTurn() {
        return phase == Phase.OPEN;
    }

    /**
     * Resetting the double counter here is what lets the next player start with a fresh limit of
     * three doubles.
     */
    public void endTurn() {
        requirePhase(Phase.OPEN);
        doublesCountThisTurn = 0;
        extraRollPending = false;
        advanceToNextPlayer();
    }

    /**
     * The do-while loop always moves at least one seat forward and skips bankrupt players. It
     * stops if it comes back to the starting seat. Example: with four players, when player 1 ends
     * the turn and player 2 is bankrupt, the turn goes to player 3.
     */
    private void advanceToNextPlayer() {
        int startIdx = currentPlayerIndex;
        int idx = currentPlayerIndex;
        do {
            idx = (idx + 1) % players.size();
        } while (players.get(idx).isBankrupt() && idx != startIdx);
        currentPlayerIndex = idx;
        if (checkGameOver()) {
            return;
        }
        phase = Phase.ROLL;
    }

    /**
     * When one or no solvent players remain, the game ends. The winner is the last solvent player,
     * or null if none is left.
     */
    private boolean checkGameOver() {
        Player last = null;
        int count = 0;
        for (Player p : players) {
            if (!p.isBankrupt()) {
                count++;
                last = p;
            }
        }
        if (count <= 1) {
            winner = last;
            phase = Phase.GAME_OVER;
            if (last != null) logMsg(last.getName() + " remporte la partie !");
            return true;
        }
        return false;
    }

    // =====================================================================
    //  PAIEMENT AVEC LIQUIDATION FORCÉE (faillite)
    // =====================================================================
    //
    //  Si le joueur manque d'argent, ses constructions sont vendues puis ses
    //  propriétés hypothéquées ; s'il ne peut toujours pas payer, il fait
    //  faillite et ses biens vont au créancier, ou à la banque à défaut.
    //
    private void chargePlayer(Player payer, int amount, Player creditor, String reason) {
        if (amount <= 0) {
            return;
        }
        if (payer.getCash() < amount) {
            liquidate(payer, amount);
        }
        if (payer.getCash() >= amount) {
            payer.removeCash(amount);
            if (creditor != null) {
                creditor.addCash(amount);
            }
            return;
        }
        // Faillite : le créancier reçoit ce qui reste et les biens sont transférés.
        logMsg(payer.getName() + " ne peut pas payer " + amount + " € pour " + reason + " et fait FAILLITE.");
        int remaining = payer.getCash();
        if (remaining > 0) {
            if (creditor != null) {
                creditor.addCash(remaining);
            }
            payer.removeCash(remaining);
        }
        // A creditor takes the properties with their houses and mortgages as they are. Properties
        // returned to the bank are cleared of owner, houses and mortgage.
        for (Square s : board.propertiesOwnedBy(payer)) {
            if (creditor != null) {
                s.setOwner(creditor);
            } else {
                s.setOwner(null);
                s.setHouses(0);
                s.setMortgaged(false);
            }
        }
        payer.setBankrupt(true);
        if (creditor != null) {
            logMsg("Tous les biens de " + payer.getName() + " sont transférés à " + creditor.getName() + ".");
        } else {
            logMsg("Tous les biens de " + payer.getName() + " retournent à la banque.");
        }
        // This may switch the phase to GAME_OVER, which is why the callers check for that phase
        // before overwriting it.
        checkGameOver();
    }

    /**
     * Buildings are sold first, one at a time for half the house cost each, stopping as soon as
     * cash covers the amount. Only then are squares without buildings mortgaged. Example: owing
     * 200 with 50 cash and a house cost of 100, selling three houses gives 50 + 3 × 50 = 200.
     */
    private void liquidate(Player p, int amount) {
        // Vente forcée des maisons d'abord.
        for (Square s : board.propertiesOwnedBy(p)) {
            if (p.getCash() >= amount) {
                return;
            }
            if (s.getType() == SquareType.STREET && s.getHouses() > 0) {
                int refund = s.getColorGroup().getHouseCost() / 2;
                while (s.getHouses() > 0 && p.getCash() < amount) {
                    s.setHouses(s.getHouses() - 1);
                    p.addCash(refund);
                    logMsg(p.getName() + " vend une construction sur " + s.getName() + " pour éviter la faillite.");
                }
            }
        }
        // Puis hypothèque des cases libres si nécessaire.
        for (Square s : board.propertiesOwnedBy(p)) {
            if (p.getCash() >= amount) {
                return;
            }
            if (!s.isMortgaged() && s.getHouses() == 0) {
                s.setMortgaged(true);
                p.addCash(s.mortgageValue());
                logMsg(p.getName() + " hypothèque " + s.getName() + " pour éviter la faillite.");
            }
        }
    }

    // =====================================================================
    //  AIDES INTERNES
    // =====================================================================
    private boolean isPendingDecisionOrOver() {
        // These phases mean the turn is waiting on a decision or the game is over, so the phase
        // must not yet be settled.
        return phase == Phase.GAME_OVER || phase == Phase.BUY_DECISION
                || phase == Phase.TAX_DECISION || phase == Phase.AUCTION;
    }

    /**
     * The bonus roll requires a double count of 1 or 2. The third double is already handled in
     * rollDice.
     */
    private void settlePhaseAfterResolution() {
        if (phase == Phase.GAME_OVER) {
            return;
        }
        // Si le joueur a fait un double, il rejoue immédiatement, sauf s'il vient de
        // faire faillite.  Une relance après paiement de loyer ou achat doit annoncer
        // ce nouveau lancer.
        if (movementRollWasDouble && !getCurrentPlayer().isInJail() && !getCurrentPlayer().isBankrupt()
                && doublesCountThisTurn > 0 && doublesCountThisTurn < 3) {
            extraRollPending = true;
            phase = Phase.ROLL;
            logMsg(getCurrentPlayer().getName() + " a fait un double : il/elle rejoue !");
        } else {
            extraRollPending = false;
            phase = Phase.OPEN;
        }
    }

    /**
     * Used after jail actions, where a double never earns a bonus roll.
     */
    private void settlePhaseAfterResolutionNoExtraRoll() {
        if (phase == Phase.GAME_OVER) {
            return;
        }
        extraRollPending = false;
        phase = Phase.OPEN;
    }

    private void requirePhase(Phase expected) {
        if (phase != expected) {
            throw new IllegalStateException("Action invalide en phase " + phase + " (attendu " + expected + ").");
        }
    }

    /**
     * Property management is allowed before rolling or after the landing is resolved. A jailed
     * player may manage only once the phase is OPEN.
     */
    private void requireOpenOrRoll() {
        if (phase != Phase.OPEN && phase != Phase.ROLL) {
            throw new IllegalStateException("Action invalide en phase " + phase + ".");
        }
        if (getCurrentPlayer().isInJail() && phase == Phase.ROLL) {
            throw new IllegalStateException("Impossible de gérer ses propriétés depuis la prison avant d'avoir joué.");
        }
    }

    public static String displayMoney(int amount) {
        return amount + " €";
    }

    /**
     * ROLL waits for dice or a jail action. BUY_DECISION, TAX_DECISION and AUCTION wait on their
     * decision methods. OPEN allows management and endTurn. GAME_OVER blocks every phase-checked
     * action.
     */
    public enum Phase {
        ROLL,
        BUY_DECISION,
        TAX_DECISION,
        AUCTION,
        OPEN,
        GAME_OVER
    }
}
