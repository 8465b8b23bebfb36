package monopoly.model;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Random;

/**
 * Pioche de cartes : mélangée une fois, chaque carte tirée repasse sous le paquet.
 */
public final class Deck {

    private final Deque<Card> cards;

    public Deck(List<Card> cards, Random random) {
        // The caller's list is copied, then shuffled with the game's Random so a seed replays it.
        List<Card> shuffled = new ArrayList<>(cards);
        Collections.shuffle(shuffled, random);
        this.cards = new ArrayDeque<>(shuffled);
    }

    public Card draw() {
        Card top = cards.pollFirst();
        cards.addLast(top);
        return top;
    }
}
