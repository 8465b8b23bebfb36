/*
 * Rolls two six-sided dice from an injected Random and keeps both faces until the next roll, so
 * every query reads the same throw.
 */
package monopoly.engine;

import java.util.Random;

/**
 * Holds the result of the latest dice roll.
 */
public final class Dice {
    private final Random random;
    /**
     * Before the first roll both faces read 1, so total() gives 2 and isDouble() gives true.
     */
    private int last1 = 1, last2 = 1;

    public Dice(Random random) {
        this.random = random;
    }

    public void roll() {
        last1 = 1 + random.nextInt(6);
        last2 = 1 + random.nextInt(6);
    }

    public int die1() { return last1; }
    public int die2() { return last2; }
    public int total() { return last1 + last2; }
    public boolean isDouble() { return last1 == last2; }
}
