package monopoly.engine;

import java.util.ArrayList;
import java.util.List;

import monopoly.model.Board;
import monopoly.model.ColorGroup;
import monopoly.model.Player;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * AI decision module: centralised heuristics for buying, auctioning, bidding,
 * building houses, jail strategy and taxes.
 */
public final class AiPlayer {

    /** AI keeps at least this much free cash after a voluntary purchase. */
    private static final int CASH_BUFFER = 30;
    /** AI will not build if it would dip below this threshold. */
    private static final int BUILD_BUFFER = 100;

    private AiPlayer() {}

    /** Decides whether the AI should buy the property it just landed on. */
    public static boolean shouldBuy(Board board, Player p, Square sq) {
        // A price above current cash rules out buying outright, even when the square would
        // complete a monopoly.
        if (sq.getPrice() > p.getCash()) return false;
        int remaining = p.getCash() - sq.getPrice();
        // Priority to completing a monopoly: accept even if it dips below buffer.
        if (sq.getType() == SquareType.STREET && wouldCompleteMonopoly(board, p, sq)) {
            return true;
        }
        return remaining >= CASH_BUFFER;
    }

    /**
     * True when every other street in the group belongs to p; the owner of sq itself is not
     * checked.
     */
    private static boolean wouldCompleteMonopoly(Board board, Player p, Square sq) {
        for (Square s : board.streetsInGroup(sq.getColorGroup())) {
            if (s == sq) continue;
            if (s.getOwner() != p) return false;
        }
        return true;
    }

    /**
     * Returns the bid the AI is willing to place in an auction, or -1 to pass.
     *
     * @param currentHighestBid the bid we'd be outbidding
     */
    public static int auctionBid(Board board, Player p, Square sq, int currentHighestBid) {
        // The cap is 130 % of the price when winning would complete a monopoly, else 85 %,
        // truncated to int: a price of 200 gives 260 or 170.
        int valueCap = (int) (sq.getPrice() * (sq.getType() == SquareType.STREET && wouldCompleteMonopoly(board, p, sq) ? 1.3 : 0.85));
        // This goes negative when cash is under 30, which makes the AI always pass.
        int affordableCap = p.getCash() - CASH_BUFFER;
        int cap = Math.min(valueCap, affordableCap);
        // Bids rise in steps of 10: with the highest bid at 160 and a cap of 170 the AI bids 170,
        // and at 170 it passes.
        int nextBid = currentHighestBid + 10;
        return nextBid <= cap ? nextBid : -1;
    }

    /** Income-tax strategy: flat when 10 % of net worth would cost at least as much. */
    public static boolean preferFlatTax(int netWorth) {
        // The flat 200 wins once net worth reaches 2000, where 10 % costs at least as much.
        return 200.0 <= netWorth * 0.1;
    }

    /** Jail strategy at start of a turn. */
    public static GameEngine.JailChoice decideJailAction(Player p) {
        if (p.getGetOutOfJailCards() > 0) return GameEngine.JailChoice.USE_CARD;
        // A held card comes first; bail needs strictly more than 80 cash.
        if (p.getCash() > 80) return GameEngine.JailChoice.PAY_BAIL;
        return GameEngine.JailChoice.ROLL;
    }

    /** Distributes houses evenly on full colour groups for this AI's turn. */
    public static void takeBuildTurn(GameEngine engine) {
        Player p = engine.getCurrentPlayer();
        Board board = engine.getBoard();
        boolean builtSomething = true;
        int safetyNet = 0;
        // Passes repeat while any group received a house, capped at 100 passes so the loop always
        // ends.
        while (builtSomething && safetyNet++ < 100) {
            builtSomething = false;
            if (p.getCash() < BUILD_BUFFER) break;
            for (ColorGroup g : ColorGroup.values()) {
                if (g == ColorGroup.NONE || !board.ownsFullGroup(p, g)) continue;
                List<Square> streets = board.streetsInGroup(g);
                Square cheapest = null; int min = Integer.MAX_VALUE;
                for (Square s : streets) {
                    // One mortgaged street blocks building on the whole group; MIN_VALUE flags
                    // that for the check below.
                    if (s.isMortgaged()) { cheapest = null; min = Integer.MIN_VALUE; break; }
                    if (s.getHouses() < min) { min = s.getHouses(); }
                }
                if (min == Integer.MIN_VALUE) continue;
                // Five is the ceiling per street, so a group where even the lowest street has 5 is
                // finished.
                if (min >= 5) continue;
                // Building on the first street with the fewest houses keeps counts in a group
                // within one of each other.
                for (Square s : streets) if (s.getHouses() == min) { cheapest = s; break; }
                if (cheapest == null) continue;
                int cost = g.getHouseCost();
                if (p.getCash() - cost >= BUILD_BUFFER) {
                    // A house the engine refuses is skipped silently; the next pass tries again if
                    // anything else was built.
                    try { engine.buildHouse(cheapest.getIndex()); builtSomething = true; }
                    catch (IllegalStateException ignored) {}
                }
            }
        }
    }

    /**
     * Identifies streets the AI is "close" to completing and proposes trades
     * with another AI player. Returns the number of successful trades.
     */
    public static int attemptMonopolyTrades(GameEngine engine) {
        Player p = engine.getCurrentPlayer();
        Board board = engine.getBoard();
        int trades = 0;
        for (ColorGroup g : ColorGroup.values()) {
            if (g == ColorGroup.NONE) continue;
            List<Square> streets = board.streetsInGroup(g);
            boolean ownsAny = false, ownsAll = true;
            Player otherOwner = null;
            boolean singleOtherOwner = true;
            List<Integer> missing = new ArrayList<>();
            for (Square s : streets) {
                if (s.getOwner() == p) ownsAny = true;
                else {
                    ownsAll = false;
                    // An unowned or built-on street outside p's hands rules the group out, since
                    // it is never added to the missing list.
                    if (s.getOwner() == null || s.getHouses() > 0) { singleOtherOwner = false; continue; }
                    if (otherOwner == null) otherOwner = s.getOwner();
                    else if (otherOwner != s.getOwner()) singleOtherOwner = false;
                    missing.add(s.getIndex());
                }
            }
            // Trade only when p owns part but not all of the group and every missing street
            // belongs to one other player.
            if (!ownsAny || ownsAll || !singleOtherOwner || otherOwner == null || missing.isEmpty()) continue;

            // Offer cash for all missing streets held by the single other owner
            int totalPrice = 0;
            for (int idx : missing) totalPrice += board.get(idx).getPrice();
            // The offer is 1.5 times list price: streets at 140 and 160 give 450.
            int offerCash = (int) Math.round(totalPrice * 1.5);
            if (offerCash <= p.getCash() - CASH_BUFFER) {
                List<Integer> none = new ArrayList<>();
                boolean accept;
                if (otherOwner.isAi()) {
                    accept = engine.aiEvaluateTrade(p, otherOwner, none, missing, offerCash, 0);
                } else {
                    // Human owners are never offered a trade here.
                    accept = false;
                }
                if (accept) {
                    engine.executeTrade(p, otherOwner, none, missing, offerCash, 0);
                    trades++;
                }
            }
        }
        return trades;
    }

    /**
     * AI trade evaluation: returns true when the trade is not a loss for the AI,
     * or costs at most 100 when it completes a monopoly for the AI.
     */
    public static boolean evaluateTrade(Board board, Player target, Player proposer,
                                        List<Integer> propsFromProposer, List<Integer> propsFromTarget,
                                        int cashFromProposer, int cashFromTarget) {
        // Gain is measured at list prices from the target's side: cash and streets received minus
        // those given.
        int gain = cashFromProposer - cashFromTarget;
        for (int idx : propsFromProposer) gain += board.get(idx).getPrice();
        for (int idx : propsFromTarget) gain -= board.get(idx).getPrice();

        boolean helpsMonopoly = false;
        for (int idx : propsFromProposer) {
            Square s = board.get(idx);
            if (s.getType() != SquareType.STREET) continue;
            boolean wouldComplete = true;
            for (Square sib : board.streetsInGroup(s.getColorGroup())) {
                if (sib.getIndex() == idx) continue;
                // A sibling counts only if the target owns it now and does not give it away in
                // this trade.
                boolean ownedByTargetAfterTrade =
                        sib.getOwner() == target && !propsFromTarget.contains(sib.getIndex());
                if (!ownedByTargetAfterTrade) { wouldComplete = false; break; }
            }
            if (wouldComplete) { helpsMonopoly = true; break; }
        }

        // Reject when the target could not cover the cash it pays out.
        if (target.getCash() + cashFromProposer - cashFromTarget < 0) return false;
        // A trade that completes a monopoly may cost the target up to 100 in list value.
        if (helpsMonopoly) return gain >= -100;
        return gain >= 0;
    }
}
