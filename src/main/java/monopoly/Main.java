package monopoly;

import javax.swing.SwingUtilities;

import monopoly.gui.MainFrame;

/**
 * Point d'entrée : ouvre la fenêtre du jeu sur le fil d'événements Swing.
 */
public final class Main {

    private Main() {}

    public static void main(String[] args) {
        // MainFrame opens the setup dialog by itself once shown.
        SwingUtilities.invokeLater(() -> new MainFrame().setVisible(true));
    }
}
