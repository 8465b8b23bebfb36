package monopoly.engine;

import java.util.ArrayList;
import java.util.List;

import monopoly.model.Player;

/**
 * Parties de test : joueurs humains à 1500 €, dés fixés par la graine.
 */
final class Games {

    private Games() {}

    /**
     * Premiers lancers de dés selon la graine : 0 donne 6+6, 6+6, 3+3 ; 6 donne 3+5, 1+6, 6+2 ;
     * 7 donne 4+4 puis 2+4.
     */
    static GameEngine game(int playerCount, long seed) {
        List<Player> players = new ArrayList<>();
        for (int i = 0; i < playerCount; i++) {
            players.add(new Player("Joueur " + (i + 1), false, GameEngine.STARTING_CASH));
        }
        return new GameEngine(players, seed);
    }

    static Player player(GameEngine engine, int index) {
        return engine.getPlayers().get(index);
    }

    static void own(GameEngine engine, Player owner, int... squares) {
        for (int index : squares) {
            engine.getBoard().get(index).setOwner(owner);
        }
    }
}
