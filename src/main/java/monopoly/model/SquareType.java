package monopoly.model;

/**
 * Nature d'une case du plateau.
 */
public enum SquareType {
    GO,
    STREET,
    COMMUNITY_CHEST,
    TAX,
    RAILROAD,
    CHANCE,
    JAIL,
    UTILITY,
    FREE_PARKING,
    GO_TO_JAIL
}
