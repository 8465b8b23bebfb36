/*
 * Holds the mutable state of one player, which other code reads and changes directly through these
 * accessors. No method checks its argument: removeCash can take cash below zero and
 * useGetOutOfJailCard can take the card count below zero, so callers must check first. equals is
 * not overridden, so Board's ownership tests match players by identity, not by name.
 */
package monopoly.model;

/**
 * Un joueur, humain ou ordinateur : argent, position, prison et faillite.
 */
public final class Player {

    private final String name;
    private final boolean ai;
    private int cash;
    private int position;
    private boolean inJail;
    private int jailTurns;
    private boolean bankrupt;
    private int getOutOfJailCards;

    public Player(String name, boolean ai, int cash) {
        this.name = name;
        this.ai = ai;
        this.cash = cash;
    }

    public String getName() { return name; }
    public boolean isAi() { return ai; }
    public int getCash() { return cash; }
    public void addCash(int amount) { cash += amount; }
    public void removeCash(int amount) { cash -= amount; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isInJail() { return inJail; }

    public void setInJail(boolean inJail) {
        // Each stay in jail counts its failed rolls from zero.
        if (inJail) {
            jailTurns = 0;
        }
        // Setting false leaves jailTurns as it was until the next stay resets it.
        this.inJail = inJail;
    }

    public int getJailTurns() { return jailTurns; }
    public void incrementJailTurns() { jailTurns++; }
    public boolean isBankrupt() { return bankrupt; }
    public void setBankrupt(boolean bankrupt) { this.bankrupt = bankrupt; }
    public int getGetOutOfJailCards() { return getOutOfJailCards; }
    public void addGetOutOfJailCard() { getOutOfJailCards++; }
    public void useGetOutOfJailCard() { getOutOfJailCards--; }

    /** Le nom, tel que l'affichent les listes de joueurs. */
    @Override
    public String toString() {
        return name;
    }
}
