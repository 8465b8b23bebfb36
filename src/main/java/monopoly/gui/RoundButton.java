package monopoly.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.border.EmptyBorder;

/**
 * Bouton arrondi peint dans sa couleur de base : plus clair au survol, plus
 * sombre quand il est enfoncé, estompé quand il est désactivé.
 */
public class RoundButton extends JButton {

    private static final long serialVersionUID = 1L;

    private final Color base;

    public RoundButton(String text, Color base) {
        super(text);
        this.base = base;
        setFont(Theme.bodyBoldFont());
        // The button paints its own shape, so the look and feel draws neither fill, border nor
        // focus ring.
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setOpaque(false);
        setRolloverEnabled(true);
        setBorder(new EmptyBorder(8, 16, 8, 16));
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        ButtonModel model = getModel();
        Color fill = base;
        if (model.isPressed()) {
            fill = base.darker();
        } else if (model.isRollover() && isEnabled()) {
            fill = base.brighter();
        }
        if (!isEnabled()) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.45f));
        }
        int w = getWidth();
        int h = getHeight();
        g2.setColor(fill);
        g2.fill(new RoundRectangle2D.Double(0, 0, w - 1, h - 1, h * 0.6, h * 0.6));

        g2.setFont(getFont());
        g2.setColor(getForeground());
        FontMetrics fm = g2.getFontMetrics();
        String text = getText();
        g2.drawString(text, (w - fm.stringWidth(text)) / 2f,
                (h - fm.getHeight()) / 2f + fm.getAscent());
        g2.dispose();
    }
}
