/*
 * Checks two model pieces without an engine: the forward search for the nearest railroad or
 * utility on a fresh Board, and the draw order of a Deck built from a list and a seeded Random.
 */
package monopoly.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BoardAndDeckTest {

    @Test
    void nearestRailroadAndUtilityGoForwardAndWrapPastTheEnd() {
        Board board = new Board();
        assertEquals(15, board.nearestRailroadFrom(7));
        assertEquals(25, board.nearestRailroadFrom(22));
        // From 36 no railroad lies ahead before the end of the board, so the search wraps to 5;
        // the utility search from 36 wraps to 12 the same way.
        assertEquals(5, board.nearestRailroadFrom(36));
        assertEquals(12, board.nearestUtilityFrom(7));
        assertEquals(28, board.nearestUtilityFrom(22));
        assertEquals(12, board.nearestUtilityFrom(36));
    }

    @Test
    void aDeckDrawsEveryCardOnceBeforeTheFirstComesBack() {
        List<Card> cards = new ArrayList<>();
        for (int i = 0; i < 16; i++) {
            cards.add(Card.collect("carte " + i, i));
        }
        Deck deck = new Deck(cards, new Random(3));
        Set<Card> drawn = new HashSet<>();
        Card first = deck.draw();
        drawn.add(first);
        for (int i = 1; i < 16; i++) {
            drawn.add(deck.draw());
        }
        assertEquals(16, drawn.size());
        // Sixteen distinct draws show that every card came out once, and the seventeenth draw must
        // return the very first card again.
        assertSame(first, deck.draw());
    }
}
