/*
 * Immutable value built only through the static factories, each of which picks the CardType and
 * fills just the fields that effect reads. Fields an effect leaves unused hold -1 for targetIndex
 * and 0 for the rest, so a reader must switch on getType before trusting any value. amount is
 * shared by several effects: money paid or collected, money per other player, or the number of
 * squares to move back.
 */
package monopoly.model;

/**
 * Une carte Chance ou Caisse de communauté : son texte et les valeurs que son effet utilise.
 */
public final class Card {

    private final CardType type;
    private final String text;
    private final int targetIndex;
    private final int amount;
    private final int perHouse;
    private final int perHotel;

    /**
     * Private, so that a type and its field values can only arrive together from one factory.
     */
    private Card(CardType type, String text, int targetIndex, int amount, int perHouse, int perHotel) {
        this.type = type;
        this.text = text;
        this.targetIndex = targetIndex;
        this.amount = amount;
        this.perHouse = perHouse;
        this.perHotel = perHotel;
    }

    public static Card moveTo(String text, int targetIndex) {
        return new Card(CardType.MOVE_TO, text, targetIndex, 0, 0, 0);
    }

    /**
     * No destination is stored here; -1 marks targetIndex as unset, because the nearest square
     * depends on where the player stands.
     */
    public static Card moveToNearestRailroad(String text) {
        return new Card(CardType.MOVE_TO_NEAREST_RAILROAD, text, -1, 0, 0, 0);
    }

    public static Card moveToNearestUtility(String text) {
        return new Card(CardType.MOVE_TO_NEAREST_UTILITY, text, -1, 0, 0, 0);
    }

    /** Le montant est le nombre de cases à reculer. */
    public static Card moveBack(String text, int squares) {
        // The count of squares travels in amount, so moveBack(text, 3) yields amount 3 and
        // targetIndex -1.
        return new Card(CardType.MOVE_BACK, text, -1, squares, 0, 0);
    }

    public static Card pay(String text, int amount) {
        return new Card(CardType.PAY, text, -1, amount, 0, 0);
    }

    public static Card collect(String text, int amount) {
        return new Card(CardType.COLLECT, text, -1, amount, 0, 0);
    }

    public static Card goToJail(String text) {
        return new Card(CardType.GO_TO_JAIL, text, -1, 0, 0, 0);
    }

    public static Card getOutOfJail(String text) {
        return new Card(CardType.GET_OUT_OF_JAIL, text, -1, 0, 0, 0);
    }

    public static Card collectFromEach(String text, int amount) {
        return new Card(CardType.COLLECT_FROM_EACH_PLAYER, text, -1, amount, 0, 0);
    }

    public static Card payEach(String text, int amount) {
        return new Card(CardType.PAY_EACH_PLAYER, text, -1, amount, 0, 0);
    }

    /**
     * perHouse and perHotel are the only values set; amount stays 0.
     */
    public static Card repairs(String text, int perHouse, int perHotel) {
        return new Card(CardType.REPAIRS, text, -1, 0, perHouse, perHotel);
    }

    public CardType getType() { return type; }
    public String getText() { return text; }
    public int getTargetIndex() { return targetIndex; }
    public int getAmount() { return amount; }
    public int getPerHouse() { return perHouse; }
    public int getPerHotel() { return perHotel; }
}
