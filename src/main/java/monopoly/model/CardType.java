package monopoly.model;

/**
 * Effet d'une carte Chance ou Caisse de communauté.
 */
public enum CardType {
    MOVE_TO,
    MOVE_TO_NEAREST_RAILROAD,
    MOVE_TO_NEAREST_UTILITY,
    MOVE_BACK,
    PAY,
    COLLECT,
    GO_TO_JAIL,
    GET_OUT_OF_JAIL,
    COLLECT_FROM_EACH_PLAYER,
    PAY_EACH_PLAYER,
    REPAIRS
}
