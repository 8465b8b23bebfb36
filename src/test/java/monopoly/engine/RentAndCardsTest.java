/*
 * Checks rent amounts from RentCalculator and the effect of each card kind applied through
 * GameEngine.applyCard, on games built by Games with seed 6. Rent tests call computeRent directly
 * with a dice total of 7, so no roll is involved; the landing and card tests go through the
 * engine, which moves the player, pays rent or Go money and sets the next phase. Positions and
 * owners are set by hand before each call, and the assertions read back cash, position, jail state
 * and phase.
 */
package monopoly.engine;

import static monopoly.engine.Games.game;
import static monopoly.engine.Games.own;
import static monopoly.engine.Games.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import monopoly.engine.GameEngine.Phase;
import monopoly.model.Board;
import monopoly.model.Card;
import monopoly.model.Player;

class RentAndCardsTest {

    // ---- loyers ----

    @Test
    void streetRentDoublesOnAFullGroupAndFollowsTheHouses() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player owner = player(engine, 1);
        own(engine, owner, 1);
        // A lone street charges its base rent of 2; owning square 3 as well doubles it to 4.
        assertEquals(2, RentCalculator.computeRent(board, board.get(1), 7));
        own(engine, owner, 3);
        assertEquals(4, RentCalculator.computeRent(board, board.get(1), 7));
        // Three houses give 90, and five, the hotel level, give 250.
        board.get(1).setHouses(3);
        assertEquals(90, RentCalculator.computeRent(board, board.get(1), 7));
        board.get(1).setHouses(5);
        assertEquals(250, RentCalculator.computeRent(board, board.get(1), 7));
    }

    @Test
    void railroadRentFollowsHowManyTheOwnerHas() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player owner = player(engine, 1);
        own(engine, owner, 5);
        // Rent goes 25, 50, then 200 as the same player owns one, two, then all four railroads.
        assertEquals(25, RentCalculator.computeRent(board, board.get(5), 7));
        own(engine, owner, 15);
        assertEquals(50, RentCalculator.computeRent(board, board.get(5), 7));
        own(engine, owner, 25, 35);
        assertEquals(200, RentCalculator.computeRent(board, board.get(5), 7));
    }

    @Test
    void utilityRentIsFourOrTenTimesTheDice() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        own(engine, player(engine, 1), 12);
        // One utility charges 4 × 7 = 28; with both owned, 10 × 7 = 70.
        assertEquals(28, RentCalculator.computeRent(board, board.get(12), 7));
        own(engine, player(engine, 1), 28);
        assertEquals(70, RentCalculator.computeRent(board, board.get(12), 7));
    }

    @Test
    void mortgagedOrUnownedSquaresAskNothing() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        // Square 39 has no owner at first, and once owned but mortgaged it still yields 0.
        assertEquals(0, RentCalculator.computeRent(board, board.get(39), 7));
        own(engine, player(engine, 1), 39);
        board.get(39).setMortgaged(true);
        assertEquals(0, RentCalculator.computeRent(board, board.get(39), 7));
    }

    @Test
    void landingOnAnOwnedSquarePaysTheOwner() {
        GameEngine engine = game(2, 6);
        own(engine, player(engine, 1), 39);
        // Player 0 is moved onto square 39, pays its base rent of 50 to player 1, and the phase
        // ends at OPEN.
        engine.debugMoveCurrentPlayerAndResolve(39);
        assertEquals(1450, player(engine, 0).getCash());
        assertEquals(1550, player(engine, 1).getCash());
        assertEquals(Phase.OPEN, engine.getPhase());
    }

    // ---- cartes ----

    @Test
    void moveToPaysGoMoneyWhenPassingAndResolvesTheLanding() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        p.setPosition(36);
        // Going from 36 to square 1 passes Go for 200; square 1 has no owner, so the engine waits
        // on a buy decision.
        engine.applyCard(p, Card.moveTo("Boulevard de Belleville", 1));
        assertEquals(1, p.getPosition());
        assertEquals(1700, p.getCash());
        assertEquals(Phase.BUY_DECISION, engine.getPhase());
    }

    @Test
    void nearestRailroadCardPaysDoubleRent() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, player(engine, 1), 15);
        p.setPosition(7);
        // From 7 the nearest railroad is 15; the card doubles its one-railroad rent of 25, so 50
        // changes hands.
        engine.applyCard(p, Card.moveToNearestRailroad("gare"));
        assertEquals(15, p.getPosition());
        assertEquals(1450, p.getCash());
        assertEquals(1550, player(engine, 1).getCash());
    }

    @Test
    void nearestUtilityCardWrapsAndPaysTenTimesANewRoll() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, player(engine, 1), 12);
        p.setPosition(36);
        // From 36 the search wraps to 12, passing Go for 200; rent is ten times the dice total
        // read back after the card, the new roll made while it was applied.
        engine.applyCard(p, Card.moveToNearestUtility("compagnie"));
        assertEquals(12, p.getPosition());
        int rent = 10 * engine.getDice().total();
        assertEquals(1700 - rent, p.getCash());
        assertEquals(1500 + rent, player(engine, 1).getCash());
        // Une compagnie hypothéquée ne rapporte rien.
        own(engine, player(engine, 1), 28);
        engine.getBoard().get(28).setMortgaged(true);
        // From 22 the nearest utility is the mortgaged 28, with no Go on the way, so cash stays
        // unchanged.
        p.setPosition(22);
        engine.applyCard(p, Card.moveToNearestUtility("compagnie"));
        assertEquals(28, p.getPosition());
        assertEquals(1700 - rent, p.getCash());
    }

    @Test
    void moveBackThreeSquaresResolvesTheNewSquare() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        p.setPosition(7);
        // Going back from 7 reaches square 4, where the engine stops on a tax decision with no
        // money taken yet.
        engine.applyCard(p, Card.moveBack("Reculez de trois cases.", 3));
        assertEquals(4, p.getPosition());
        assertEquals(1500, p.getCash());
        assertEquals(Phase.TAX_DECISION, engine.getPhase());
    }

    @Test
    void payCollectJailAndJailCardCards() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        // Pay and collect simply move cash: 1500 - 15 + 50 = 1535.
        engine.applyCard(p, Card.pay("amende", 15));
        assertEquals(1485, p.getCash());
        engine.applyCard(p, Card.collect("dividende", 50));
        assertEquals(1535, p.getCash());
        engine.applyCard(p, Card.getOutOfJail("carte"));
        assertEquals(1, p.getGetOutOfJailCards());
        // Starting at 36, going to jail puts the player on 10 without the 200 for passing Go.
        p.setPosition(36);
        engine.applyCard(p, Card.goToJail("prison"));
        assertTrue(p.isInJail());
        assertEquals(10, p.getPosition());
        assertEquals(1535, p.getCash());
    }

    @Test
    void collectFromEachAndPayEachPlayer() {
        GameEngine engine = game(3, 6);
        Player p = player(engine, 0);
        // With three players, each of the two others pays 10, so the drawer gains 20.
        engine.applyCard(p, Card.collectFromEach("anniversaire", 10));
        assertEquals(1520, p.getCash());
        assertEquals(1490, player(engine, 1).getCash());
        assertEquals(1490, player(engine, 2).getCash());
        // Paying 50 to each of the two others costs 100: 1520 - 100 = 1420.
        engine.applyCard(p, Card.payEach("président", 50));
        assertEquals(1420, p.getCash());
        assertEquals(1540, player(engine, 1).getCash());
        assertEquals(1540, player(engine, 2).getCash());
    }

    @Test
    void repairsChargeEachHouseAndEachHotel() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, p, 1, 3);
        engine.getBoard().get(1).setHouses(3);
        engine.getBoard().get(3).setHouses(5);
        // Three houses on square 1 at 25 each cost 75, and the hotel on square 3 costs 100 on its
        // own.
        engine.applyCard(p, Card.repairs("réparations", 25, 100));
        assertEquals(1500 - 75 - 100, p.getCash());
    }
}
