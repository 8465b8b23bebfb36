/*
 * Drives GameEngine through turns and checks cash, positions, ownership and the phase after each
 * call. The dice come from how the game is built, so each test relies on the rolls its
 * game(players, n) call yields, such as a total of 8 for n = 6 and doubles for n = 0 and 7.
 * debugMoveCurrentPlayerAndResolve moves the current player to a given square and resolves the
 * landing, which tests landing rules apart from the dice. Phases run from ROLL through a decision
 * phase (BUY_DECISION, AUCTION, TAX_DECISION) when a square needs one, then OPEN until endTurn,
 * with GAME_OVER when a bankruptcy leaves a single player.
 */
package monopoly.engine;

import static monopoly.engine.Games.game;
import static monopoly.engine.Games.own;
import static monopoly.engine.Games.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import monopoly.engine.GameEngine.Phase;
import monopoly.model.Player;
import monopoly.model.Square;

class GameEngineTest {

    // ---- lancer et déplacement ----

    @Test
    void rollMovesByTheDiceTotalAndAsksToBuy() {
        GameEngine engine = game(2, 6);
        engine.rollDice();
        // Index 8 is Rue de Courcelles, unowned, so the engine waits for a buy decision on it.
        assertEquals(8, engine.getDice().total());
        assertEquals(8, player(engine, 0).getPosition());
        assertEquals(Phase.BUY_DECISION, engine.getPhase());
        assertEquals(8, engine.getPendingSquareIndex());
    }

    @Test
    void passingGoPays200() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        // 38 + 8 = 46 wraps to 6, and passing Départ adds 200 to the 1500.
        p.setPosition(38);
        engine.rollDice();
        assertEquals(6, p.getPosition());
        assertEquals(1700, p.getCash());
    }

    @Test
    void aDoubleGivesAnotherRollAndAThirdSendsToJail() {
        // With n = 0 the first roll is a double of 12: 8 + 12 = 20, Parc gratuit, which needs no
        // decision, so the phase returns to ROLL with an extra roll pending.
        GameEngine engine = game(2, 0);
        Player p = player(engine, 0);
        p.setPosition(8);
        engine.rollDice();
        assertEquals(20, p.getPosition());
        assertEquals(Phase.ROLL, engine.getPhase());
        assertTrue(engine.isExtraRollPending());

        p.setPosition(8);
        // The second roll, also a double, again leaves ROLL; the third jails the player at 10 and
        // clears the pending roll.
        engine.rollDice();
        assertEquals(Phase.ROLL, engine.getPhase());
        engine.rollDice();
        assertTrue(p.isInJail());
        assertEquals(10, p.getPosition());
        assertEquals(Phase.OPEN, engine.getPhase());
        assertFalse(engine.isExtraRollPending());
    }

    @Test
    void goToJailSquareSendsToJailWithoutGoMoney() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        // Index 30 is Allez en prison; the player ends at 10 with cash unchanged and may not roll
        // from jail.
        engine.debugMoveCurrentPlayerAndResolve(30);
        assertEquals(10, p.getPosition());
        assertTrue(p.isInJail());
        assertEquals(1500, p.getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
        assertFalse(engine.canRoll());
    }

    // ---- achat ----

    @Test
    void buyingTakesThePriceAndSetsTheOwner() {
        GameEngine engine = game(2, 6);
        engine.rollDice();
        // Rue de Courcelles costs 100, leaving 1400.
        engine.buyProperty();
        assertSame(player(engine, 0), engine.getBoard().get(8).getOwner());
        assertEquals(1400, player(engine, 0).getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    @Test
    void buyingWithoutTheCashIsRefusedAndTheDecisionStays() {
        GameEngine engine = game(2, 6);
        // 50 left against the 400 of Rue de la Paix: the exception carries the French message, and
        // the phase and ownership stay as they were.
        player(engine, 0).removeCash(1450);
        engine.debugMoveCurrentPlayerAndResolve(39);
        IllegalStateException ex = assertThrows(IllegalStateException.class, engine::buyProperty);
        assertEquals("Fonds insuffisants pour acheter Rue de la Paix.", ex.getMessage());
        assertEquals(Phase.BUY_DECISION, engine.getPhase());
        assertNull(engine.getBoard().get(39).getOwner());
    }

    @Test
    void aDoubleEarnsItsExtraRollOnlyOnceThePurchaseIsDecided() {
        // With n = 7 the first roll is a double onto a purchasable square; the extra roll appears
        // only once buyProperty ends the decision.
        GameEngine engine = game(2, 7);
        engine.rollDice();
        assertEquals(Phase.BUY_DECISION, engine.getPhase());
        assertFalse(engine.isExtraRollPending());
        engine.buyProperty();
        assertEquals(Phase.ROLL, engine.getPhase());
        assertTrue(engine.isExtraRollPending());
    }

    // ---- enchères ----

    @Test
    void auctionGoesToTheLastBidderWhoPaysTheBank() {
        GameEngine engine = game(3, 6);
        Player p0 = player(engine, 0);
        Player p1 = player(engine, 1);
        // The bankrupt third player is left out of the bidders.
        player(engine, 2).setBankrupt(true);
        engine.debugMoveCurrentPlayerAndResolve(39);
        engine.declinePurchaseAndAuction();
        assertEquals(Phase.AUCTION, engine.getPhase());
        assertEquals(List.of(p0, p1), engine.getAuctionActiveBidders());

        engine.placeBid(100);
        assertSame(p1, engine.getAuctionCurrentBidder());
        // A bid equal to the current 100 is refused, as is 1501, above p1's 1500.
        assertThrows(IllegalStateException.class, () -> engine.placeBid(100));
        assertThrows(IllegalStateException.class, () -> engine.placeBid(1501));
        engine.placeBid(150);
        // p0 passes, leaving p1 alone with the 150 bid; p1 takes the square and pays only that,
        // and p0 keeps 1500.
        engine.passBid();

        assertSame(p1, engine.getBoard().get(39).getOwner());
        assertEquals(1350, p1.getCash());
        assertEquals(1500, p0.getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    @Test
    void auctionWithoutBidsLeavesTheSquareWithTheBank() {
        GameEngine engine = game(2, 6);
        engine.debugMoveCurrentPlayerAndResolve(39);
        engine.declinePurchaseAndAuction();
        // After the first pass one bidder remains but has not bid, so the auction stays open; only
        // the second pass ends it with no owner.
        engine.passBid();
        assertEquals(Phase.AUCTION, engine.getPhase());
        engine.passBid();
        assertNull(engine.getBoard().get(39).getOwner());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    // ---- impôts ----

    @Test
    void incomeTaxAsksAndFlatTakes200() {
        GameEngine engine = game(2, 6);
        // Index 4 is Impôt sur le revenu, which offers a choice; the flat payment takes 200.
        engine.debugMoveCurrentPlayerAndResolve(4);
        assertEquals(Phase.TAX_DECISION, engine.getPhase());
        engine.payTaxFlat();
        assertEquals(1300, player(engine, 0).getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    @Test
    void incomeTaxPercentTakesTenPercentOfNetWorth() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, p, 1, 3, 39);
        engine.getBoard().get(1).setHouses(2);
        // 1500 + 60 + 60 + 400 + 2 x 50 = 2120
        assertEquals(2120, engine.netWorth(p));
        engine.debugMoveCurrentPlayerAndResolve(4);
        // 10 % of 2120 is 212, taken from cash alone.
        engine.payTaxPercent();
        assertEquals(1500 - 212, p.getCash());
    }

    @Test
    void luxuryTaxTakesItsFixedAmount() {
        GameEngine engine = game(2, 6);
        // Taxe de luxe at 38 charges 100 at once, with no decision phase.
        engine.debugMoveCurrentPlayerAndResolve(38);
        assertEquals(1400, player(engine, 0).getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    // ---- prison ----

    private static GameEngine gameWithFirstPlayerInJail(int playerCount, long seed) {
        GameEngine engine = game(playerCount, seed);
        Player p = player(engine, 0);
        p.setPosition(10);
        // setInJail(true) also resets jailTurns to 0, so each test starts on a fresh stay.
        p.setInJail(true);
        return engine;
    }

    @Test
    void bailAndJailCardFreeThePlayerWhoThenRolls() {
        GameEngine engine = gameWithFirstPlayerInJail(2, 6);
        Player p = player(engine, 0);
        // In jail rollDice throws; bail costs 50 and frees the player to roll in the same turn.
        assertFalse(engine.canRoll());
        assertThrows(IllegalStateException.class, engine::rollDice);
        engine.payBail();
        assertFalse(p.isInJail());
        assertEquals(1450, p.getCash());
        assertTrue(engine.canRoll());

        engine = gameWithFirstPlayerInJail(2, 6);
        p = player(engine, 0);
        // Without a card useJailCard throws; with one it frees the player at no cash cost and uses
        // the card up.
        assertThrows(IllegalStateException.class, engine::useJailCard);
        p.addGetOutOfJailCard();
        engine.useJailCard();
        assertFalse(p.isInJail());
        assertEquals(0, p.getGetOutOfJailCards());
        assertEquals(1500, p.getCash());
        assertTrue(engine.canRoll());
    }

    @Test
    void theThirdFailedJailRollForcesTheBailThenMoves() {
        GameEngine engine = gameWithFirstPlayerInJail(2, 6);
        Player p = player(engine, 0);
        // Each failed attempt counts one jail turn and leaves OPEN; the other player is moved to
        // 20, which needs no decision, so both turns can end and play comes back.
        for (int attempt = 1; attempt <= 2; attempt++) {
            engine.attemptJailRoll();
            assertTrue(p.isInJail());
            assertEquals(attempt, p.getJailTurns());
            assertEquals(Phase.OPEN, engine.getPhase());
            engine.endTurn();
            engine.debugMoveCurrentPlayerAndResolve(20);
            engine.endTurn();
        }
        // On the third failure the bail is charged (1500 to 1450) and the player moves by the roll
        // from 10 to 18, Boulevard Saint-Michel, which is offered for purchase.
        engine.attemptJailRoll();
        assertFalse(p.isInJail());
        assertEquals(1450, p.getCash());
        assertEquals(18, p.getPosition());
        assertEquals(Phase.BUY_DECISION, engine.getPhase());
    }

    @Test
    void aDoubleInJailFreesAndMovesWithoutAnExtraRoll() {
        GameEngine engine = gameWithFirstPlayerInJail(2, 7);
        Player p = player(engine, 0);
        // Owning 18 beforehand removes the buy decision, so the phase shows OPEN; the double
        // rolled from jail moves the player but grants no extra roll.
        own(engine, p, 18);
        engine.attemptJailRoll();
        assertFalse(p.isInJail());
        assertEquals(18, p.getPosition());
        assertEquals(1500, p.getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
        assertFalse(engine.isExtraRollPending());
    }

    @Test
    void aBailThatBankruptsEndsTheTurn() {
        GameEngine engine = gameWithFirstPlayerInJail(3, 6);
        Player p = player(engine, 0);
        // 20 cash cannot cover the 50 bail: the player goes bankrupt and may not roll, and with
        // two players left the turn passes to player 1.
        p.removeCash(1480);
        engine.payBail();
        assertTrue(p.isBankrupt());
        assertEquals(Phase.OPEN, engine.getPhase());
        assertFalse(engine.canRoll());
        engine.endTurn();
        assertSame(player(engine, 1), engine.getCurrentPlayer());
        assertEquals(Phase.ROLL, engine.getPhase());
    }

    // ---- fin de tour, faillite et fin de partie ----

    @Test
    void endTurnSkipsBankruptPlayers() {
        GameEngine engine = game(3, 6);
        player(engine, 1).setBankrupt(true);
        // endTurn is refused while the current player still has to roll.
        assertFalse(engine.canEndTurn());
        assertThrows(IllegalStateException.class, engine::endTurn);
        engine.debugMoveCurrentPlayerAndResolve(20);
        // Player 1 is bankrupt, so the turn goes straight to player 2.
        engine.endTurn();
        assertSame(player(engine, 2), engine.getCurrentPlayer());
        assertEquals(Phase.ROLL, engine.getPhase());
    }

    @Test
    void aDebtSellsHousesThenMortgagesBeforeBankruptcy() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, p, 1, 3);
        engine.getBoard().get(1).setHouses(1);
        engine.getBoard().get(3).setHouses(1);
        // Cash is 0 with a house on each brown street, so the 100 tax at 38 forces money to be
        // raised.
        p.removeCash(1500);
        engine.debugMoveCurrentPlayerAndResolve(38);
        // Deux maisons (2 x 25) puis deux hypothèques (2 x 30) couvrent les 100 € de taxe.
        assertEquals(10, p.getCash());
        assertEquals(0, engine.getBoard().get(1).getHouses());
        assertEquals(0, engine.getBoard().get(3).getHouses());
        assertTrue(engine.getBoard().get(1).isMortgaged());
        assertTrue(engine.getBoard().get(3).isMortgaged());
        assertFalse(p.isBankrupt());
    }

    @Test
    void bankruptcyToAPlayerHandsEverythingOverAndEndsTheGame() {
        GameEngine engine = game(2, 6);
        Player p0 = player(engine, 0);
        Player p1 = player(engine, 1);
        own(engine, p0, 5);
        own(engine, p1, 39);
        engine.getBoard().get(39).setHouses(5);
        // p0 keeps 100 and Gare Montparnasse; a hotel on Rue de la Paix charges 2000, which the
        // 100 cash plus the 100 mortgage value of the railroad cannot cover.
        p0.removeCash(1400);
        engine.debugMoveCurrentPlayerAndResolve(39);
        assertTrue(p0.isBankrupt());
        assertEquals(0, p0.getCash());
        // p1 receives those 200, reaching 1700, and the railroad arrives still mortgaged.
        assertEquals(1700, p1.getCash());
        Square station = engine.getBoard().get(5);
        assertSame(p1, station.getOwner());
        assertTrue(station.isMortgaged());
        // With p1 the only player left solvent, the game ends and names p1.
        assertEquals(Phase.GAME_OVER, engine.getPhase());
        assertSame(p1, engine.getWinner());
    }

    @Test
    void bankruptcyToTheBankFreesThePropertiesAndTheGameGoesOn() {
        GameEngine engine = game(3, 6);
        Player p = player(engine, 0);
        own(engine, p, 1);
        p.removeCash(1500);
        // Street 1 mortgages for 30, short of the 100 tax, so the player goes bankrupt to the
        // bank; the street returns unowned and unmortgaged, and with three players play goes on.
        engine.debugMoveCurrentPlayerAndResolve(38);
        assertTrue(p.isBankrupt());
        Square street = engine.getBoard().get(1);
        assertNull(street.getOwner());
        assertFalse(street.isMortgaged());
        assertEquals(Phase.OPEN, engine.getPhase());
        engine.endTurn();
        assertSame(player(engine, 1), engine.getCurrentPlayer());
    }

    @Test
    void aPlayerBankruptOnADoubleDoesNotRollAgain() {
        GameEngine engine = game(3, 7);
        Player p0 = player(engine, 0);
        own(engine, player(engine, 1), 39);
        engine.getBoard().get(39).setHouses(5);
        p0.removeCash(1400);
        // From 31 the double for n = 7 totals 8 and lands on 39 with its 2000 hotel rent; the
        // bankruptcy cancels the extra roll the double would give.
        p0.setPosition(31);
        engine.rollDice();
        assertTrue(engine.getDice().isDouble());
        assertTrue(p0.isBankrupt());
        assertEquals(Phase.OPEN, engine.getPhase());
        assertFalse(engine.isExtraRollPending());
        engine.endTurn();
        assertSame(player(engine, 1), engine.getCurrentPlayer());
        assertEquals(Phase.ROLL, engine.getPhase());
    }
}
