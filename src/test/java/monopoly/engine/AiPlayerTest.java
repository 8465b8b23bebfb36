/*
 * Checks the static decisions of AiPlayer on small games set up with the Games helpers: buying,
 * auction bids, jail and tax choices, building and trades between computer players. Each test
 * adjusts cash or ownership by hand before asking AiPlayer, so the expected figures follow from a
 * starting cash of 1500.
 */
package monopoly.engine;

import static monopoly.engine.Games.game;
import static monopoly.engine.Games.own;
import static monopoly.engine.Games.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import monopoly.engine.GameEngine.JailChoice;
import monopoly.model.Board;
import monopoly.model.Player;

class AiPlayerTest {

    @Test
    void buysWhenItKeepsABufferOrCompletesAGroup() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        assertTrue(AiPlayer.shouldBuy(board, p, board.get(3)));
        // 1500 - 1420 leaves 80: enough to pay 60 for Rue Lecourbe, yet it now refuses.
        p.removeCash(1420);
        assertFalse(AiPlayer.shouldBuy(board, p, board.get(3)));
        // Owning index 1 means index 3 would complete BROWN, and that outweighs the low cash.
        own(engine, p, 1);
        assertTrue(AiPlayer.shouldBuy(board, p, board.get(3)));
        // Rue de la Paix costs 400, more than the 80 left, so it is refused even so.
        assertFalse(AiPlayer.shouldBuy(board, p, board.get(39)));
    }

    @Test
    void bidsByTensUpToItsCap() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        // On Gare Montparnasse the bid is 10 above the current 160, and 170 is where it stops, so
        // at 170 it answers -1.
        assertEquals(170, AiPlayer.auctionBid(board, p, board.get(5), 160));
        assertEquals(-1, AiPlayer.auctionBid(board, p, board.get(5), 170));
        // With 150 left it bids nothing, even against 120.
        p.removeCash(1350);
        assertEquals(-1, AiPlayer.auctionBid(board, p, board.get(5), 120));
    }

    @Test
    void jailAndTaxChoices() {
        Player p = new Player("IA", true, 100);
        // A held card comes first; otherwise 100 cash pays the bail, while 80 makes it roll.
        assertEquals(JailChoice.PAY_BAIL, AiPlayer.decideJailAction(p));
        p.addGetOutOfJailCard();
        assertEquals(JailChoice.USE_CARD, AiPlayer.decideJailAction(p));
        p.useGetOutOfJailCard();
        p.removeCash(20);
        assertEquals(JailChoice.ROLL, AiPlayer.decideJailAction(p));

        // The flat tax is preferred at a net worth of 2000 but not at 1990.
        assertTrue(AiPlayer.preferFlatTax(2000));
        assertFalse(AiPlayer.preferFlatTax(1990));
    }

    @Test
    void buildsEvenlyOnFullGroupsAndKeepsItsBuffer() {
        GameEngine engine = game(2, 6);
        Board board = engine.getBoard();
        Player p = player(engine, 0);
        own(engine, p, 1, 3, 6);
        // 200 cash is left: one house on each BROWN street at 50 apiece stops at 100, and light
        // blue index 6 gets none because that group is not owned whole.
        p.removeCash(1300);
        AiPlayer.takeBuildTurn(engine);
        assertEquals(1, board.get(1).getHouses());
        assertEquals(1, board.get(3).getHouses());
        assertEquals(0, board.get(6).getHouses());
        assertEquals(100, p.getCash());
    }

    @Test
    void buysTheMissingStreetsFromAnotherComputerOnly() {
        List<Player> players = List.of(new Player("A", true, 1500), new Player("B", true, 1500),
                new Player("C", false, 1500));
        GameEngine engine = new GameEngine(players, 6);
        Player a = players.get(0);
        // A holds 1 and 11; B, a computer, holds 3; the human C holds 13 and 14, which A would
        // need for pink.
        own(engine, a, 1, 11);
        own(engine, players.get(1), 3);
        own(engine, players.get(2), 13, 14);
        // One trade: A pays B 90 for index 3, giving 1410 and 1590, while C's streets stay with C.
        assertEquals(1, AiPlayer.attemptMonopolyTrades(engine));
        assertSame(a, engine.getBoard().get(3).getOwner());
        assertEquals(1410, a.getCash());
        assertEquals(1590, players.get(1).getCash());
        assertSame(players.get(2), engine.getBoard().get(13).getOwner());
    }
}
