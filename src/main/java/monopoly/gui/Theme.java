/*
 * Holds the interface's shared colours and fonts as static members of a class that cannot be
 * instantiated. Colours are fixed constants. Fonts are built fresh on each call from one family,
 * which is chosen once when the class loads. Player colours cycle by index, and each colour group
 * maps to a fixed swatch, with grey as the fallback.
 */
package monopoly.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import monopoly.model.ColorGroup;

/**
 * Palette et polices centralisees : ce fichier ne fixe que les couleurs et les polices.
 */
public final class Theme {

    /**
     * The constructor is private so that no instance is ever created; every member is static.
     */
    private Theme() { }

    // ---- Fond de la zone principale (degrade) ---------------------------------
    public static final Color BG_TOP      = new Color(0x14201C);
    public static final Color BG_BOTTOM   = new Color(0x1E3028);

    // ---- Plateau --------------------------------------------------------------
    public static final Color BOARD_BG      = new Color(0xF3ECD9);
    public static final Color BOARD_CELL    = new Color(0xFBF8F0);
    public static final Color BOARD_LINE    = new Color(0xB9AE90);  // separations
    public static final Color CENTER_BG     = new Color(0xE9E0C6);  // zone centrale
    public static final Color TEXT_BOARD    = new Color(0x2A2418);

    // ---- Panneau lateral et texte --------------------------------------------
    public static final Color PANEL_BG       = new Color(0x142019);
    public static final Color PANEL_BG_LIGHT = new Color(0x1E2C23);
    public static final Color TEXT_LIGHT     = new Color(0xF3EFE2);
    public static final Color TEXT_MUTED     = new Color(0xAFC2B2);
    public static final Color TEXT_DARK      = new Color(0x241A0F);

    // ---- Accents --------------------------------------------------------------
    public static final Color ACCENT      = new Color(0xE0A030);
    public static final Color ACCENT_DARK = new Color(0xB07A18);
    public static final Color DANGER      = new Color(0xE6533C);
    public static final Color SUCCESS     = new Color(0x4FBF7A);
    public static final Color INFO        = new Color(0x4FA8D8);

    /**
     * There are six player colours; playerColor wraps around this array instead of growing it.
     */
    private static final Color[] PLAYER_COLORS = {
            new Color(0xE6533C), new Color(0x4FA8D8), new Color(0x4FBF7A),
            new Color(0xE0A030), new Color(0xA569D6), new Color(0x2A2418)
    };

    /**
     * The index wraps with modulo 6, so player 7 gets 7 % 6 = 1, the second colour. The index must
     * be non-negative, because -1 % 6 is -1, which falls outside the array.
     */
    public static Color playerColor(int index) {
        return PLAYER_COLORS[index % PLAYER_COLORS.length];
    }

    /**
     * Returns a new Color on each call. Any group not among the eight listed gets Color.GRAY. A
     * null group makes the enum switch throw NullPointerException.
     */
    public static Color colorFor(ColorGroup g) {
        return switch (g) {
            case BROWN      -> new Color(0x8B4A2B);
            case LIGHT_BLUE -> new Color(0x9FD9F5);
            case PINK       -> new Color(0xE0399A);
            case ORANGE     -> new Color(0xF7941D);
            case RED        -> new Color(0xE81C24);
            case YELLOW     -> new Color(0xF7EC13);
            case GREEN      -> new Color(0x1FA858);
            case DARK_BLUE  -> new Color(0x1465B0);
            default         -> Color.GRAY;
        };
    }

    // ---- Polices --------------------------------------------------------------
    // La premiere de la liste disponible sur le systeme est retenue ; sinon on
    // retombe sur la police generique "SansSerif".
    private static final String FAMILY = pickFamily();

    /**
     * Runs once, from the FAMILY initializer, when Theme is first loaded. It queries the local
     * graphics environment and copies the names into a set for fast lookup. The first name found,
     * in preference order, wins, and "SansSerif" is returned if none match.
     */
    private static String pickFamily() {
        String[] preferred = {"Segoe UI", "Helvetica Neue", "Arial", "SansSerif"};
        Set<String> available = new HashSet<>(Arrays.asList(
                GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        for (String name : preferred) {
            if (available.contains(name)) return name;
        }
        return "SansSerif";
    }

    /**
     * Each font method returns a new Font instance, all in the family picked at load time; the
     * sizes are in points.
     */
    public static Font titleFont()    { return new Font(FAMILY, Font.BOLD, 24); }
    public static Font headingFont()  { return new Font(FAMILY, Font.BOLD, 15); }
    public static Font bodyFont()     { return new Font(FAMILY, Font.PLAIN, 13); }
    public static Font bodyBoldFont() { return new Font(FAMILY, Font.BOLD, 13); }
    public static Font smallFont()    { return new Font(FAMILY, Font.PLAIN, 11); }
    public static Font tinyFont()     { return new Font(FAMILY, Font.PLAIN, 9); }
    public static Font boardCellFont(){ return new Font(FAMILY, Font.BOLD, 10); }

    /** Police a chasse fixe. */
    public static Font logFont() { return new Font(Font.MONOSPACED, Font.PLAIN, 12); }
}
