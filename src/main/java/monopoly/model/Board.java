/*
 * Builds the 40-square board once, in play order, and answers ownership and movement queries over
 * it. The constructor calls the plain, street, railroad, utility and tax helpers in board order,
 * and add gives each Square its index from the current list size, so the call order alone fixes
 * every position. After construction the list itself is never changed; only each Square's owner,
 * house and mortgage state moves. The group, count and nearest-square queries all scan the whole
 * list, so their results follow board order.
 */
package monopoly.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Le plateau parisien de 40 cases, de la case Départ (0) à la Rue de la Paix (39).
 */
public final class Board {

    /**
     * Rents for owning 1 to 4 railroads; every railroad Square receives this same array instance,
     * since railroad passes it on and the Square constructor keeps the reference it is given.
     */
    private static final int[] RAILROAD_RENTS = {25, 50, 100, 200};

    /**
     * Element i is board position i; get depends on this to map a player's position to its Square.
     */
    private final List<Square> squares = new ArrayList<>();

    /**
     * Adding, removing or reordering a call here shifts the index of every later square, and the
     * tests address squares by index (5, 30, 38, 39 and so on).
     */
    public Board() {
        plain("Départ", SquareType.GO);
        street("Boulevard de Belleville", 60, ColorGroup.BROWN, 2, 10, 30, 90, 160, 250);
        plain("Caisse de communauté", SquareType.COMMUNITY_CHEST);
        street("Rue Lecourbe", 60, ColorGroup.BROWN, 4, 20, 60, 180, 320, 450);
        tax("Impôt sur le revenu", 200);
        railroad("Gare Montparnasse");
        street("Rue de Vaugirard", 100, ColorGroup.LIGHT_BLUE, 6, 30, 90, 270, 400, 550);
        plain("Chance", SquareType.CHANCE);
        street("Rue de Courcelles", 100, ColorGroup.LIGHT_BLUE, 6, 30, 90, 270, 400, 550);
        street("Avenue de la République", 120, ColorGroup.LIGHT_BLUE, 8, 40, 100, 300, 450, 600);
        plain("Prison", SquareType.JAIL);
        street("Boulevard de la Villette", 140, ColorGroup.PINK, 10, 50, 150, 450, 625, 750);
        utility("Compagnie d'électricité");
        street("Avenue de Neuilly", 140, ColorGroup.PINK, 10, 50, 150, 450, 625, 750);
        street("Rue de Paradis", 160, ColorGroup.PINK, 12, 60, 180, 500, 700, 900);
        railroad("Gare de Lyon");
        street("Avenue Mozart", 180, ColorGroup.ORANGE, 14, 70, 200, 550, 750, 950);
        plain("Caisse de communauté", SquareType.COMMUNITY_CHEST);
        street("Boulevard Saint-Michel", 180, ColorGroup.ORANGE, 14, 70, 200, 550, 750, 950);
        street("Place Pigalle", 200, ColorGroup.ORANGE, 16, 80, 220, 600, 800, 1000);
        plain("Parc gratuit", SquareType.FREE_PARKING);
        street("Avenue Matignon", 220, ColorGroup.RED, 18, 90, 250, 700, 875, 1050);
        plain("Chance", SquareType.CHANCE);
        street("Boulevard Malesherbes", 220, ColorGroup.RED, 18, 90, 250, 700, 875, 1050);
        street("Avenue Henri-Martin", 240, ColorGroup.RED, 20, 100, 300, 750, 925, 1100);
        railroad("Gare du Nord");
        street("Faubourg Saint-Honoré", 260, ColorGroup.YELLOW, 22, 110, 330, 800, 975, 1150);
        street("Place de la Bourse", 260, ColorGroup.YELLOW, 22, 110, 330, 800, 975, 1150);
        utility("Compagnie des eaux");
        street("Rue La Fayette", 280, ColorGroup.YELLOW, 24, 120, 360, 850, 1025, 1200);
        plain("Allez en prison", SquareType.GO_TO_JAIL);
        street("Avenue de Breteuil", 300, ColorGroup.GREEN, 26, 130, 390, 900, 1100, 1275);
        street("Avenue Foch", 300, ColorGroup.GREEN, 26, 130, 390, 900, 1100, 1275);
        plain("Caisse de communauté", SquareType.COMMUNITY_CHEST);
        street("Boulevard des Capucines", 320, ColorGroup.GREEN, 28, 150, 450, 1000, 1200, 1400);
        railroad("Gare Saint-Lazare");
        plain("Chance", SquareType.CHANCE);
        street("Avenue des Champs-Élysées", 350, ColorGroup.DARK_BLUE, 35, 175, 500, 1100, 1300, 1500);
        tax("Taxe de luxe", 100);
        street("Rue de la Paix", 400, ColorGroup.DARK_BLUE, 50, 200, 600, 1400, 1700, 2000);
    }

    /**
     * The index is read before the square is appended, so the first call gets 0 and the fortieth
     * gets 39.
     */
    private void add(String name, SquareType type, int price, ColorGroup group, int[] rents, int tax) {
        squares.add(new Square(squares.size(), name, type, price, group, rents, tax));
    }

    /**
     * Squares that cannot be bought carry price 0, group NONE and a fresh empty rent table.
     */
    private void plain(String name, SquareType type) {
        add(name, type, 0, ColorGroup.NONE, new int[0], 0);
    }

    /**
     * The varargs become the rent table in the order Square documents: bare, 1 to 4 houses, then
     * hotel; for Rue de la Paix that runs from 50 up to 2000.
     */
    private void street(String name, int price, ColorGroup group, int... rents) {
        add(name, SquareType.STREET, price, group, rents, 0);
    }

    /**
     * Every railroad costs 200 and shares RAILROAD_RENTS.
     */
    private void railroad(String name) {
        add(name, SquareType.RAILROAD, 200, ColorGroup.NONE, RAILROAD_RENTS, 0);
    }

    /**
     * Utilities cost 150 and get an empty rent table.
     */
    private void utility(String name) {
        add(name, SquareType.UTILITY, 150, ColorGroup.NONE, new int[0], 0);
    }

    /**
     * Only tax squares get a non-zero taxAmount; their price stays 0.
     */
    private void tax(String name, int amount) {
        add(name, SquareType.TAX, 0, ColorGroup.NONE, new int[0], amount);
    }

    /**
     * Throws IndexOutOfBoundsException outside 0 to 39, so callers must wrap positions past the
     * last square themselves.
     */
    public Square get(int index) {
        return squares.get(index);
    }

    /**
     * Builds a new list on each call; for NONE it is empty because the STREET test skips every
     * square that carries NONE.
     */
    public List<Square> streetsInGroup(ColorGroup group) {
        List<Square> result = new ArrayList<>();
        for (Square s : squares) {
            if (s.getType() == SquareType.STREET && s.getColorGroup() == group) {
                result.add(s);
            }
        }
        return result;
    }

    /** Faux pour un groupe sans rue (NONE). */
    public boolean ownsFullGroup(Player p, ColorGroup group) {
        // Example: BROWN holds indices 1 and 3; if 1 belongs to p and 3 is unowned, the owner of 3
        // is null, differs from p, and the result is false.
        List<Square> streets = streetsInGroup(group);
        for (Square s : streets) {
            if (s.getOwner() != p) {
                return false;
            }
        }
        // Without this check the loop would pass with nothing to test for NONE and report a full
        // group.
        return !streets.isEmpty();
    }

    public int railroadsOwnedBy(Player p) {
        return countOwned(p, SquareType.RAILROAD);
    }

    public int utilitiesOwnedBy(Player p) {
        return countOwned(p, SquareType.UTILITY);
    }

    /**
     * Counts squares whose owner is the very object p, as selected by propertiesOwnedBy.
     */
    private int countOwned(Player p, SquareType type) {
        int count = 0;
        for (Square s : propertiesOwnedBy(p)) {
            if (s.getType() == type) {
                count++;
            }
        }
        return count;
    }

    /** Les propriétés du joueur, dans l'ordre du plateau. */
    public List<Square> propertiesOwnedBy(Player p) {
        List<Square> result = new ArrayList<>();
        for (Square s : squares) {
            // The isOwned test stops a null p from matching every unowned square.
            if (s.isOwned() && s.getOwner() == p) {
                result.add(s);
            }
        }
        return result;
    }

    public int nearestRailroadFrom(int from) {
        return nextOfType(from, SquareType.RAILROAD);
    }

    public int nearestUtilityFrom(int from) {
        return nextOfType(from, SquareType.UTILITY);
    }

    /** La première case du type après {@code from}, en repassant par la case Départ. */
    private int nextOfType(int from, SquareType type) {
        // Starting at step 1 skips the square itself: from 5, a railroad, the nearest railroad is
        // 15, not 5; from 36 the modulo wraps and the search reaches 5 after nine steps.
        for (int step = 1; step <= squares.size(); step++) {
            int index = (from + step) % squares.size();
            if (squares.get(index).getType() == type) {
                return index;
            }
        }
        // Reached only when no square of the type exists; on this board every railroad and utility
        // search returns before it.
        throw new IllegalArgumentException("Aucune case de type " + type + ".");
    }
}
