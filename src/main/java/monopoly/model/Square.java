package monopoly.model;

/**
 * Une case du plateau. Les rues, gares et compagnies s'achètent et portent un
 * propriétaire, des constructions (5 = hôtel) et une hypothèque.
 */
public final class Square {

    private final int index;
    private final String name;
    private final SquareType type;
    private final int price;
    private final ColorGroup colorGroup;
    private final int[] rentTable;
    private final int taxAmount;

    private Player owner;
    private int houses;
    private boolean mortgaged;

    /**
     * @param rentTable pour une rue : loyer nu, 1 à 4 maisons puis hôtel ; pour une gare : 1 à 4 gares
     */
    public Square(int index, String name, SquareType type, int price, ColorGroup colorGroup,
                  int[] rentTable, int taxAmount) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.price = price;
        this.colorGroup = colorGroup;
        this.rentTable = rentTable;
        this.taxAmount = taxAmount;
    }

    public int getIndex() { return index; }
    public String getName() { return name; }
    public SquareType getType() { return type; }
    public int getPrice() { return price; }
    public ColorGroup getColorGroup() { return colorGroup; }
    public int[] getRentTable() { return rentTable; }
    public int getTaxAmount() { return taxAmount; }
    public Player getOwner() { return owner; }
    public void setOwner(Player owner) { this.owner = owner; }
    public boolean isOwned() { return owner != null; }
    public int getHouses() { return houses; }
    public void setHouses(int houses) { this.houses = houses; }
    public boolean isHotel() { return houses == 5; }
    public boolean isMortgaged() { return mortgaged; }
    public void setMortgaged(boolean mortgaged) { this.mortgaged = mortgaged; }

    public boolean isPurchasable() {
        return type == SquareType.STREET || type == SquareType.RAILROAD || type == SquareType.UTILITY;
    }

    /** La moitié du prix. */
    public int mortgageValue() {
        return price / 2;
    }

    /** La valeur d'hypothèque plus 10 %, arrondie. */
    public int unmortgageCost() {
        return (int) Math.round(mortgageValue() * 1.1);
    }
}
