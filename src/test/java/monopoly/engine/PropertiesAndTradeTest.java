/*
 * Exercises building, selling, mortgaging and trading through GameEngine on a two-player game made
 * by Games with seed 6, so both players start at 1500. Owners and house counts are set directly on
 * the board squares rather than bought in play, which lets each test reach an exact layout before
 * calling the engine. Cash checks after each step give the prices the rules imply, and any refused
 * operation must throw IllegalStateException.
 */
package monopoly.engine;

import static monopoly.engine.Games.game;
import static monopoly.engine.Games.own;
import static monopoly.engine.Games.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import monopoly.model.Board;
import monopoly.model.Player;

class PropertiesAndTradeTest {

    // ---- constructions et hypothèques ----

    @Test
    void buildingNeedsTheWholeGroupAndGoesEvenlyUpToAHotel() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        own(engine, p, 1);
        // Square 1 alone is refused: its group also needs square 3 under the same owner.
        assertThrows(IllegalStateException.class, () -> engine.buildHouse(1));
        own(engine, p, 3);
        engine.buildHouse(1);
        // Square 1 now has one house and square 3 none, so a second house on 1 would break the
        // even-building rule.
        assertThrows(IllegalStateException.class, () -> engine.buildHouse(1));
        // Alternating 3 then 1 keeps the two counts at most one apart: four rounds take square 3
        // to four houses and square 1 to five, the hotel level.
        for (int i = 0; i < 4; i++) {
            engine.buildHouse(3);
            engine.buildHouse(1);
        }
        engine.buildHouse(3);
        assertTrue(board.get(1).isHotel());
        assertTrue(board.get(3).isHotel());
        // Ten builds in all (one before the loop, eight in it, one after) at 50 each.
        assertEquals(1500 - 10 * 50, p.getCash());
        // A hotel is the top level, so no further build is accepted.
        assertThrows(IllegalStateException.class, () -> engine.buildHouse(1));
    }

    @Test
    void sellingRefundsHalfAndGoesEvenly() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        own(engine, p, 1, 3);
        board.get(1).setHouses(2);
        board.get(3).setHouses(2);
        // With two houses on each square, one sale refunds half of the 50 house price: 1500 + 25 =
        // 1525.
        engine.sellHouse(1);
        assertEquals(1, board.get(1).getHouses());
        assertEquals(1525, p.getCash());
        // Square 1 is now at one house against two on square 3, so selling on 1 again would leave
        // the group uneven.
        assertThrows(IllegalStateException.class, () -> engine.sellHouse(1));
        engine.sellHouse(3);
        assertEquals(1, board.get(3).getHouses());
    }

    @Test
    void mortgageGivesHalfThePriceAndUnmortgageCostsTenPercentMore() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        own(engine, p, 39);
        // Square 39 is mortgaged for 200, half of its 400 price, taking cash to 1700.
        engine.mortgage(39);
        assertTrue(board.get(39).isMortgaged());
        assertEquals(1700, p.getCash());
        assertThrows(IllegalStateException.class, () -> engine.mortgage(39));
        // Lifting the mortgage costs the 200 plus ten percent, 220, leaving 1480.
        engine.unmortgage(39);
        assertFalse(board.get(39).isMortgaged());
        assertEquals(1480, p.getCash());
    }

    @Test
    void noMortgageWhileTheGroupHasBuildings() {
        GameEngine engine = game(2, 6);
        Player p = player(engine, 0);
        own(engine, p, 1, 3);
        engine.getBoard().get(3).setHouses(1);
        // One house on square 3 is enough to block mortgaging square 1 of the same group.
        assertThrows(IllegalStateException.class, () -> engine.mortgage(1));
        assertFalse(engine.getBoard().get(1).isMortgaged());
        // Square 5 has no owner in this game, so mortgaging it is refused as well.
        assertThrows(IllegalStateException.class, () -> engine.mortgage(5));
    }

    // ---- échanges ----

    @Test
    void theComputerAcceptsAFairTradeAndRefusesALosingOne() {
        GameEngine engine = game(2, 6);
        Player me = player(engine, 0);
        Player other = player(engine, 1);
        own(engine, other, 1, 39);
        // Arguments follow executeTrade below: the fifth value is cash from the first player to
        // the second. Paying 100 for square 1 is accepted, while the same 100 for square 39 is
        // refused.
        assertTrue(engine.aiEvaluateTrade(me, other, List.of(), List.of(1), 100, 0));
        assertFalse(engine.aiEvaluateTrade(me, other, List.of(), List.of(39), 100, 0));
    }

    @Test
    void theComputerGivesUpToAHundredToCompleteAGroup() {
        GameEngine engine = game(2, 6);
        Player me = player(engine, 0);
        Player other = player(engine, 1);
        own(engine, me, 3);
        own(engine, other, 1, 5);
        // Il reçoit Rue Lecourbe (60) qui complète son groupe, contre sa gare (200).
        assertFalse(engine.aiEvaluateTrade(me, other, List.of(3), List.of(5), 0, 0));
        // Without cash the gap is 200 - 60 = 140, more than the hundred the computer will give up
        // for a completed group; adding 40 narrows it to exactly 100, which is accepted.
        assertTrue(engine.aiEvaluateTrade(me, other, List.of(3), List.of(5), 40, 0));
    }

    @Test
    void executeTradeMovesPropertiesAndCash() {
        GameEngine engine = game(2, 6);
        Player a = player(engine, 0);
        Player b = player(engine, 1);
        own(engine, a, 5);
        own(engine, b, 39);
        // a hands over square 5 and 100 and receives square 39 and 20, so a ends at 1500 - 100 +
        // 20 and b at 1500 + 100 - 20.
        engine.executeTrade(a, b, List.of(5), List.of(39), 100, 20);
        assertSame(b, engine.getBoard().get(5).getOwner());
        assertSame(a, engine.getBoard().get(39).getOwner());
        assertEquals(1420, a.getCash());
        assertEquals(1580, b.getCash());
    }

    @Test
    void aRefusedTradeLeavesBothPlayersUntouched() {
        GameEngine engine = game(2, 6);
        Player a = player(engine, 0);
        Player b = player(engine, 1);
        own(engine, a, 1, 3);
        own(engine, b, 39);
        engine.getBoard().get(3).setHouses(1);
        // The 2000 asked of a exceeds its 1500 cash, and square 1's group already carries a house
        // on square 3.
        assertThrows(IllegalStateException.class,
                () -> engine.executeTrade(a, b, List.of(1), List.of(39), 2000, 0));
        // This time a offers the built square 3 itself along with square 1.
        assertThrows(IllegalStateException.class,
                () -> engine.executeTrade(a, b, List.of(1, 3), List.of(39), 100, 0));
        // After both refusals, owners and cash must match the starting layout, so a rejected trade
        // moves nothing part-way.
        assertSame(a, engine.getBoard().get(1).getOwner());
        assertSame(b, engine.getBoard().get(39).getOwner());
        assertEquals(1500, a.getCash());
        assertEquals(1500, b.getCash());
    }
}
