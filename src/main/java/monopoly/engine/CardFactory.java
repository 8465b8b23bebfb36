/*
 * Builds the two French-language card decks as plain lists, one list per static method, each
 * filled by calls to the static factories on Card. Every card pairs its display text with the
 * numbers the engine acts on: a board index, an amount in euros, a step count or a pair of repair
 * rates. Each call returns a fresh list in a fixed order with sixteen entries, so callers can
 * shuffle or draw from it without affecting later calls.
 */
package monopoly.engine;

import java.util.ArrayList;
import java.util.List;

import monopoly.model.Card;

/**
 * Builds the standard French Monopoly deck lists for the two decks.
 */
public final class CardFactory {

    /**
     * Only static factory methods are offered, so instances are blocked.
     */
    private CardFactory() {}

    /** Carte Chance (16 cartes). */
    public static List<Card> chanceCards() {
        // A new list is built on every call, so two decks never share one list.
        List<Card> cards = new ArrayList<>();
        // The second argument of moveTo is the destination square's board index; 0 is the Départ
        // square named in the text.
        cards.add(Card.moveTo("Avancez jusqu'à la case Départ (recevez 200 €).", 0));
        cards.add(Card.moveTo("Allez à la Rue de la Paix.", 39));
        cards.add(Card.moveTo("Allez à l'Avenue des Champs-Élysées.", 37));
        // The railroad card appears twice on purpose, so drawing one still leaves its twin in the
        // deck.
        cards.add(Card.moveToNearestRailroad("Allez à la gare la plus proche. Si elle est libre, vous pouvez l'acheter. Si elle appartient à un autre joueur, payez-lui le double du loyer normal."));
        cards.add(Card.moveToNearestRailroad("Allez à la gare la plus proche. Si elle est libre, vous pouvez l'acheter. Si elle appartient à un autre joueur, payez-lui le double du loyer normal."));
        cards.add(Card.moveToNearestUtility("Allez à la compagnie la plus proche. Si elle est libre, vous pouvez l'acheter. Si elle appartient à un autre joueur, lancez les dés et payez-lui dix fois le résultat."));
        cards.add(Card.collect("La banque vous verse un dividende de 50 €.", 50));
        cards.add(Card.getOutOfJail("Vous êtes libéré de prison. Cette carte peut être conservée jusqu'à utilisation."));
        // The number is how many squares to step backwards, not a board index.
        cards.add(Card.moveBack("Reculez de trois cases.", 3));
        cards.add(Card.goToJail("Allez en prison. Avancez directement en prison, sans passer par la case Départ, sans toucher 200 €."));
        // The two numbers are the cost per house and per hotel, in that order, matching the text:
        // 25 and 100 here.
        cards.add(Card.repairs("Faites des réparations dans toutes vos propriétés : payez 25 € par maison et 100 € par hôtel.", 25, 100));
        // payEach charges the drawer 50 for each other player, while collectFromEach in the other
        // deck works the opposite way.
        cards.add(Card.payEach("Vous avez été élu président du conseil d'administration : payez 50 € à chaque joueur.", 50));
        cards.add(Card.collect("Votre emprunt immobilier arrive à échéance : la banque vous verse 150 €.", 150));
        cards.add(Card.pay("Payez une amende de 15 €.", 15));
        cards.add(Card.moveTo("Prenez un billet pour la Gare Saint-Lazare. Si vous passez par la case Départ, recevez 200 €.", 35));
        cards.add(Card.moveTo("Avancez jusqu'au Boulevard de Belleville. Si vous passez par la case Départ, recevez 200 €.", 1));
        return cards;
    }

    /** Carte Caisse de Communauté (16 cartes). */
    public static List<Card> communityChestCards() {
        List<Card> cards = new ArrayList<>();
        cards.add(Card.moveTo("Avancez jusqu'à la case Départ (recevez 200 €).", 0));
        cards.add(Card.collect("Erreur de la banque en votre faveur : recevez 200 €.", 200));
        cards.add(Card.pay("Frais de médecin : payez 50 €.", 50));
        cards.add(Card.collectFromEach("C'est votre anniversaire : recevez 10 € de chaque joueur.", 10));
        cards.add(Card.collect("Vous héritez de 100 €.", 100));
        cards.add(Card.collect("Vente d'actions : recevez 50 €.", 50));
        cards.add(Card.pay("Payez l'assurance scolaire : 50 €.", 50));
        cards.add(Card.collect("Vous gagnez le second prix d'un concours de beauté : recevez 10 €.", 10));
        cards.add(Card.collect("La vente de votre maison de vacances vous rapporte 100 €.", 100));
        cards.add(Card.collect("Remboursement d'impôts : recevez 20 €.", 20));
        cards.add(Card.getOutOfJail("Vous êtes libéré de prison. Cette carte peut être conservée jusqu'à utilisation."));
        cards.add(Card.goToJail("Allez en prison. Avancez directement en prison, sans passer par la case Départ, sans toucher 200 €."));
        cards.add(Card.pay("Frais d'hospitalisation : payez 100 €.", 100));
        cards.add(Card.pay("Frais de scolarité : payez 50 €.", 50));
        cards.add(Card.collect("Votre fonds de pension arrive à échéance : recevez 100 €.", 100));
        cards.add(Card.repairs("Vous faites des réparations dans toutes vos propriétés : payez 40 € par maison et 115 € par hôtel.", 40, 115));
        return cards;
    }
}
