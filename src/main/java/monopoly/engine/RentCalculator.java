package monopoly.engine;

import monopoly.model.Board;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * Pure utility that returns the rent owed for a given square under the current
 * board state.
 */
public final class RentCalculator {

    private RentCalculator() {}

    /**
     * @param board the board, for group completion checks
     * @param sq    the landed-on square
     * @param diceRoll the last dice sum — needed for utility rent
     * @return the rent amount in euros (0 when the square is unowned or mortgaged)
     */
    public static int computeRent(Board board, Square sq, int diceRoll) {
        if (!sq.isOwned() || sq.isMortgaged()) return 0;

        if (sq.getType() == SquareType.STREET) {
            int[] table = sq.getRentTable();
            // The house count indexes the table directly: table[0] is base rent and table[n] is
            // rent with n houses.
            if (sq.getHouses() > 0) return table[sq.getHouses()];
            boolean full = board.ownsFullGroup(sq.getOwner(), sq.getColorGroup());
            // A full group without houses doubles base rent: 6 becomes 12.
            return full ? table[0] * 2 : table[0];
        }

        if (sq.getType() == SquareType.RAILROAD) {
            int count = board.railroadsOwnedBy(sq.getOwner());
            int[] table = sq.getRentTable();
            // The railroad count is clamped into the table, so one railroad reads table[0] and
            // four read table[3].
            return table[Math.max(0, Math.min(table.length - 1, count - 1))];
        }

        if (sq.getType() == SquareType.UTILITY) {
            int count = board.utilitiesOwnedBy(sq.getOwner());
            // Rent is 4 times the dice, or 10 times with two or more utilities: a roll of 7 gives
            // 28 or 70.
            int multiplier = (count >= 2) ? 10 : 4;
            return multiplier * diceRoll;
        }

        return 0;
    }
}
