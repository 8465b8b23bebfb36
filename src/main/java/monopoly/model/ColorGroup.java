package monopoly.model;

/**
 * Groupe de couleur d'une rue, avec le prix d'une maison (NONE pour les autres cases).
 */
public enum ColorGroup {
    NONE(0),
    BROWN(50),
    LIGHT_BLUE(50),
    PINK(100),
    ORANGE(100),
    RED(150),
    YELLOW(150),
    GREEN(200),
    DARK_BLUE(200);

    private final int houseCost;

    ColorGroup(int houseCost) {
        this.houseCost = houseCost;
    }

    public int getHouseCost() { return houseCost; }
}
