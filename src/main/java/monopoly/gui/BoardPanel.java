/*
 * Paints the 40-square board and turns clicks into square positions. paintComponent and the mouse
 * handler both call computeGeometry first, which fills the shared origin, board, corner and cell
 * size fields from the current panel size. colRow places a position on an 11x11 grid, and colX,
 * rowY and colWidth turn that grid slot into cellRect. Each square is drawn by drawCell
 * (background, type icon, owner outline, mortgage veil, border, label, houses), then the centre
 * area, and the tokens last so they sit on top. The setters store the board, players and messages,
 * then ask for a repaint.
 */
package monopoly.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import monopoly.model.Board;
import monopoly.model.Player;
import monopoly.model.Square;
import monopoly.model.SquareType;

/**
 * Custom-painted Monopoly board with a drawn center area.
 *
 * Squares are 40 rectangles laid out around the perimeter of a square grid:
 * the four corners are each a square of "cornerSize" side and the rest are
 * evenly-spaced rectangles. Color bands run along the inner edge of each
 * property, and player tokens are drawn centered on the square they occupy.
 */
public class BoardPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Callback fired when the user clicks a board square. */
    public interface CellClickListener {
        void onCellClicked(int position);
    }

    private Board board;
    /**
     * A player's index in this list picks its colour in Theme.playerColor, for both ownership
     * outlines and tokens.
     */
    private List<Player> players = new ArrayList<Player>();
    private CellClickListener listener;

    // Center message pieces
    private String centerMessage = "MONOPOLY";
    private String diceMessage = "";

    // Geometry, recomputed before each paint and click.
    private double originX, originY, boardSize, cornerSize, cellSize;

    public BoardPanel() {
        setOpaque(true);
        setDoubleBuffered(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks before setState or with no listener set are ignored.
                if (listener == null || board == null) return;
                // Recomputes the geometry because the panel may have been resized since the last
                // paint.
                computeGeometry();
                // Reports the first square whose rectangle holds the point; clicks in the centre
                // area or the outer margin report nothing.
                for (int i = 0; i < 40; i++) {
                    Rectangle2D r = cellRect(i);
                    if (r.contains(e.getX(), e.getY())) {
                        listener.onCellClicked(i);
                        return;
                    }
                }
            }
        });
    }

    public void setListener(CellClickListener l) { this.listener = l; }

    public void setState(Board board, List<Player> players) {
        this.board = board;
        // The list is kept as passed in, and later paints and token layout read it as it is then.
        this.players = players;
        repaint();
    }

    public void setCenterMessage(String msg) {
        this.centerMessage = msg;
        repaint();
    }

    public void setDiceMessage(String msg) {
        this.diceMessage = msg;
        repaint();
    }

    private void computeGeometry() {
        int w = getWidth();
        int h = getHeight();
        // The side is the smaller panel dimension less a 20-pixel margin, but never under 280. For
        // example, a 600x500 panel gives side 480 and origin (60, 10), then a corner size of 62.4
        // and a cell size of (480 - 124.8) / 9 = 39.47.
        int side = Math.max(300, Math.min(w, h)) - 20;
        boardSize = side;
        originX = (w - side) / 2.0;
        originY = (h - side) / 2.0;
        cornerSize = boardSize * 0.13;
        // Each edge holds two corners plus nine cells, so the pieces add up exactly to boardSize.
        cellSize = (boardSize - 2 * cornerSize) / 9.0;
    }

    /** Returns the (col,row) coordinates of a square in the 11x11 grid. */
    private int[] colRow(int index) {
        // bottom row: positions 0..10, going right to left.
        if (index == 0) return new int[] { 10, 10 };
        // Positions 1 to 9 run leftward along row 10, so position 3 lands at column 7.
        if (index <= 9) return new int[] { 10 - index, 10 };
        // left column: 11..19, going bottom to top.
        if (index == 10) return new int[] { 0, 10 };
        // Positions 11 to 19 climb column 0, so position 15 lands at row 5.
        if (index <= 19) return new int[] { 0, 20 - index };
        // top row: 21..29, going left to right.
        if (index == 20) return new int[] { 0, 0 };
        // Positions 21 to 29 run rightward along row 0, taking columns 1 to 9.
        if (index <= 29) return new int[] { index - 20, 0 };
        // right column: 31..39, going top to bottom.
        if (index == 30) return new int[] { 10, 0 };
        // Positions 31 to 39 descend column 10; indexes above 39 are not checked and would give
        // rows past 10.
        return new int[] { 10, index - 30 };
    }

    private double colX(int col) {
        // col is in [0..10]; corners always end up at the borders.
        if (col == 0) return originX;
        if (col == 10) return originX + boardSize - cornerSize;
        // Inner columns start after one corner, so column 3 begins at originX + cornerSize + 2 *
        // cellSize.
        return originX + cornerSize + (col - 1) * cellSize;
    }

    private double rowY(int row) {
        if (row == 0) return originY;
        if (row == 10) return originY + boardSize - cornerSize;
        return originY + cornerSize + (row - 1) * cellSize;
    }

    private double colWidth(int col) {
        // Rows use the same sizes, so cellRect also calls this for heights.
        return (col == 0 || col == 10) ? cornerSize : cellSize;
    }

    private Rectangle2D cellRect(int index) {
        int[] cr = colRow(index);
        double x = colX(cr[0]);
        double y = rowY(cr[1]);
        double w = colWidth(cr[0]);
        // A bottom-side cell comes out cellSize wide and cornerSize tall, and a corner comes out
        // cornerSize in both directions.
        double h = colWidth(cr[1]);
        return new Rectangle2D.Double(x, y, w, h);
    }

    /** Returns one of {@code BOTTOM, LEFT, TOP, RIGHT, CORNER} describing the side a square lies on. */
    private int side(int index) {
        // The side codes are plain ints, and drawColorBand, drawGlyph, drawCellLabel and the other
        // helpers compare against the raw numbers 0 to 3 and -1.
        final int BOTTOM = 0, LEFT = 1, TOP = 2, RIGHT = 3, CORNER = -1;
        if (index == 0 || index == 10 || index == 20 || index == 30) return CORNER;
        if (index >= 1 && index <= 9) return BOTTOM;
        if (index >= 11 && index <= 19) return LEFT;
        if (index >= 21 && index <= 29) return TOP;
        // Any index not caught above, including those out of range, is treated as the right side.
        return RIGHT;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Works on a copy of the Graphics object so the hints and transforms set here do not reach
        // the caller's context; the copy is disposed on both exit paths.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        int w = getWidth();
        int h = getHeight();

        // Page background gradient
        GradientPaint bg = new GradientPaint(0, 0, Theme.BG_TOP, 0, h, Theme.BG_BOTTOM);
        g2.setPaint(bg);
        g2.fillRect(0, 0, w, h);

        // Until setState supplies a board, only the background gradient is painted.
        if (board == null) {
            g2.dispose();
            return;
        }
        computeGeometry();

        // Board panel with shadow and rounded corners
        g2.setColor(new Color(0, 0, 0, 100));
        // The shadow is the same rounded rectangle shifted 4 pixels down, painted before the board
        // background covers all of it except that offset.
        g2.fill(new RoundRectangle2D.Double(originX - 6, originY - 2, boardSize + 12, boardSize + 12, 14, 14));
        g2.setColor(Theme.BOARD_BG);
        g2.fill(new RoundRectangle2D.Double(originX - 6, originY - 6, boardSize + 12, boardSize + 12, 14, 14));

        // Draw the 40 cells
        for (int i = 0; i < 40; i++) {
            drawCell(g2, i);
        }

        // Center
        drawCenter(g2);

        // Player tokens last so they sit on top
        drawTokens(g2);

        g2.dispose();
    }

    private void drawCell(Graphics2D g2, int index) {
        Square sq = board.get(index);
        Rectangle2D r = cellRect(index);
        int side = side(index);

        // Cell background
        g2.setColor(Theme.BOARD_CELL);
        g2.fill(r);

        // For property squares, paint the colored band along the inner edge.
        if (sq.getType() == SquareType.STREET) {
            Color band = Theme.colorFor(sq.getColorGroup());
            drawColorBand(g2, r, side, band);
        } else if (sq.getType() == SquareType.RAILROAD) {
            drawRailroadIcon(g2, r, side);
        } else if (sq.getType() == SquareType.UTILITY) {
            // Utilities are told apart only by whether the name contains "eau", which picks the
            // blue colour over the orange one.
            drawUtilityIcon(g2, r, side, sq.getName().contains("eau"));
        } else if (sq.getType() == SquareType.CHANCE) {
            drawGlyph(g2, r, side, "?", new Color(0xF2B705));
        } else if (sq.getType() == SquareType.COMMUNITY_CHEST) {
            drawGlyph(g2, r, side, "✉", new Color(0x4FA8D8));
        } else if (sq.getType() == SquareType.TAX) {
            drawGlyph(g2, r, side, "$", new Color(0xE6533C));
        } else if (sq.getType() == SquareType.GO) {
            drawGlyph(g2, r, side, "→GO", Theme.ACCENT);
        } else if (sq.getType() == SquareType.JAIL) {
            drawGlyph(g2, r, side, "\uD83D\uDD12", new Color(0x808080));
        } else if (sq.getType() == SquareType.FREE_PARKING) {
            drawGlyph(g2, r, side, "P", new Color(0x4FBF7A));
        } else if (sq.getType() == SquareType.GO_TO_JAIL) {
            drawGlyph(g2, r, side, "→\uD83D\uDD12", new Color(0xE6533C));
        }

        // Ownership outline in the owner's color.
        if (sq.isOwned()) {
            // An owner missing from the players list gets no outline.
            int pIdx = players.indexOf(sq.getOwner());
            if (pIdx >= 0) {
                g2.setColor(Theme.playerColor(pIdx));
                g2.setStroke(new BasicStroke(3f));
                // The rectangle is inset by 1.5 pixels so the 3-pixel stroke stays inside the
                // cell.
                g2.draw(new Rectangle2D.Double(r.getX() + 1.5, r.getY() + 1.5, r.getWidth() - 3, r.getHeight() - 3));
            }
        }
        if (sq.isMortgaged()) {
            // A translucent white fill washes out everything drawn so far in the cell before the
            // mortgage text goes on top.
            g2.setColor(new Color(255, 255, 255, 170));
            g2.fill(r);
            g2.setColor(new Color(150, 30, 30));
            g2.setFont(Theme.tinyFont().deriveFont(Font.BOLD, (float) Math.max(9, r.getWidth() * 0.16)));
            drawCentered(g2, "HYPOTHÉQUÉ", r.getCenterX(), r.getCenterY());
        }

        // Cell border
        g2.setColor(Theme.BOARD_LINE);
        g2.setStroke(new BasicStroke(1f));
        g2.draw(r);

        // Square name (multi-line, rotated for vertical-side squares).
        if (side != -1 && sq.getType() != SquareType.STREET) {
            drawCellLabel(g2, r, side, sq.getName(), 0);
        } else if (sq.getType() == SquareType.STREET) {
            drawCellLabel(g2, r, side, sq.getName(),
                    (float) (r.getHeight() * 0.2));
        }

        // Houses / hotels stack
        if (sq.getType() == SquareType.STREET && sq.getHouses() > 0) {
            drawHouses(g2, r, side, sq.getHouses());
        }
    }

    private void drawColorBand(Graphics2D g2, Rectangle2D r, int side, Color color) {
        double band = 0.24;
        g2.setColor(color);
        double x = r.getX();
        double y = r.getY();
        double w = r.getWidth();
        double h = r.getHeight();
        // The band lies on the edge facing the board centre: top edge on the bottom row, right
        // edge on the left column, bottom edge on the top row, and left edge on the right column,
        // which the default branch covers.
        switch (side) {
            case 0:
                g2.fill(new Rectangle2D.Double(x, y, w, h * band));
                break;
            case 1:
                g2.fill(new Rectangle2D.Double(x + w * (1 - band), y, w * band, h));
                break;
            case 2:
                g2.fill(new Rectangle2D.Double(x, y + h * (1 - band), w, h * band));
                break;
            default:
                g2.fill(new Rectangle2D.Double(x, y, w * band, h));
                break;
        }
    }

    private void drawGlyph(Graphics2D g2, Rectangle2D r, int side, String glyph, Color color) {
        g2.setColor(color);
        Font f = Theme.boardCellFont().deriveFont(Font.BOLD,
                (float) Math.max(10, r.getWidth() * 0.28));
        g2.setFont(f);
        double cx = r.getCenterX();
        // Glyphs sit toward the inner edge: 35% down on the bottom row, 65% on the top row, and a
        // little above centre elsewhere.
        double cy = side == 0 ? r.getY() + r.getHeight() * 0.35
                : side == 2 ? r.getY() + r.getHeight() * 0.65
                : r.getCenterY() - r.getHeight() * 0.15;
        drawCentered(g2, glyph, cx, cy);
    }

    private void drawRailroadIcon(Graphics2D g2, Rectangle2D r, int side) {
        double cx = r.getCenterX();
        double cy = side == 0 ? r.getY() + r.getHeight() * 0.34
                : r.getCenterY() - r.getHeight() * 0.12;
        double w = r.getWidth() * 0.4;
        double h = r.getHeight() * 0.22;
        g2.setColor(new Color(0x2A2418));
        RoundRectangle2D.Double body = new RoundRectangle2D.Double(cx - w / 2, cy - h / 2, w, h, h * 0.4, h * 0.4);
        g2.fill(body);
        g2.setColor(Color.WHITE);
        double wheelR = h * 0.18;
        g2.fill(new Ellipse2D.Double(cx - w / 3, cy + h / 2 - wheelR / 2, wheelR, wheelR));
        g2.fill(new Ellipse2D.Double(cx + w / 3 - wheelR, cy + h / 2 - wheelR / 2, wheelR, wheelR));
    }

    private void drawUtilityIcon(Graphics2D g2, Rectangle2D r, int side, boolean water) {
        double cx = r.getCenterX();
        double cy = side == 0 ? r.getY() + r.getHeight() * 0.32
                : r.getCenterY() - r.getHeight() * 0.14;
        double rad = r.getWidth() * 0.16;
        g2.setColor(water ? new Color(0x4FA8D8) : new Color(0xE0A030));
        Ellipse2D.Double c = new Ellipse2D.Double(cx - rad, cy - rad, rad * 2, rad * 2);
        g2.fill(c);
    }

    private void drawCellLabel(Graphics2D g2, Rectangle2D r, int side, String text, float topOffset) {
        g2.setColor(Theme.TEXT_BOARD);
        // Multi-line label: split into words and wrap to fit cell width.
        float size = (float) Math.max(7.5, Math.min(9.5, r.getWidth() * 0.16));
        Font f = Theme.boardCellFont().deriveFont(Font.BOLD, size);
        g2.setFont(f);
        AffineTransform old = g2.getTransform();
        double cx = r.getCenterX();
        double cy = r.getCenterY() + (topOffset > 0 ? topOffset * 0.6 : 0);
        double rotation = 0.0;
        // Left-column labels turn -90 degrees and right-column labels +90, so text runs along the
        // column; top-row labels turn 180 degrees.
        if (side == 1) rotation = -Math.PI / 2;
        else if (side == 3) rotation = Math.PI / 2;
        else if (side == 2) rotation = Math.PI;
        g2.translate(cx, cy);
        g2.rotate(rotation);
        // Drawing happens at (0, 0) after the translation. Once turned sideways, vertical cells
        // wrap against their height instead of their width.
        drawWrapped(g2, text, 0, 0, side == 1 || side == 3
                ? r.getHeight() * 0.92 : r.getWidth() * 0.92);
        // Restores the transform so the next cell is drawn without this rotation.
        g2.setTransform(old);
    }

    private void drawWrapped(Graphics2D g2, String text, double cx, double cy, double maxWidth) {
        FontMetrics fm = g2.getFontMetrics();
        String[] words = text.split(" ");
        List<String> lines = new ArrayList<String>();
        StringBuilder cur = new StringBuilder();
        for (String word : words) {
            String candidate = cur.length() == 0 ? word : cur + " " + word;
            // A line only breaks when it already has a word, so a single word wider than maxWidth
            // still gets a line of its own and may overflow.
            if (fm.stringWidth(candidate) > maxWidth && cur.length() > 0) {
                lines.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(candidate);
            }
        }
        if (cur.length() > 0) lines.add(cur.toString());
        double lineH = fm.getHeight() * 0.92;
        // Centres the block of lines on cy; with three lines, the first line sits at cy - lineH.
        double startY = cy - (lines.size() - 1) * lineH / 2.0;
        for (int i = 0; i < lines.size(); i++) {
            int tw = fm.stringWidth(lines.get(i));
            g2.drawString(lines.get(i),
                    (float) (cx - tw / 2.0),
                    (float) (startY + i * lineH + fm.getAscent() / 2.5));
        }
    }

    private void drawHouses(Graphics2D g2, Rectangle2D r, int side, int houses) {
        double cx = r.getCenterX();
        double cy = (side == 2) ? r.getY() + r.getHeight() * 0.32
                : r.getY() + r.getHeight() * 0.62;
        if (houses == 5) {
            // Hotel: red rectangle
            g2.setColor(new Color(0xC0392B));
            double w = r.getWidth() * 0.34;
            double h = r.getHeight() * 0.16;
            g2.fill(new RoundRectangle2D.Double(cx - w / 2, cy - h / 2, w, h, 3, 3));
        } else {
            // Each green square is at least 3 pixels, and squares are placed 1.4 sizes apart.
            double pip = Math.max(3, r.getWidth() * 0.09);
            double totalW = houses * pip * 1.4;
            double startX = cx - totalW / 2;
            g2.setColor(new Color(0x2FA84F));
            for (int i = 0; i < houses; i++) {
                double x = startX + i * pip * 1.4;
                g2.fillRect((int) x, (int) (cy - pip / 2), (int) pip, (int) pip);
            }
        }
    }

    private void drawCentered(Graphics2D g2, String text, double cx, double cy) {
        FontMetrics fm = g2.getFontMetrics();
        int tw = fm.stringWidth(text);
        // Adding a third of the ascent to the baseline puts the text roughly level with cy.
        g2.drawString(text, (float) (cx - tw / 2.0), (float) (cy + fm.getAscent() / 3.0));
    }

    private void drawCenter(Graphics2D g2) {
        double cx = originX + boardSize / 2.0;
        double cy = originY + boardSize / 2.0;
        // The centre area is the inner square left between the corner squares.
        double size = boardSize - 2 * cornerSize;

        // Center panel with accent frame
        RoundRectangle2D.Double center = new RoundRectangle2D.Double(
                cx - size / 2, cy - size / 2, size, size, 10, 10);
        g2.setColor(Theme.CENTER_BG);
        g2.fill(center);
        g2.setColor(Theme.ACCENT);
        g2.setStroke(new BasicStroke(3f));
        g2.draw(new RoundRectangle2D.Double(cx - size / 2 + 8, cy - size / 2 + 8,
                size - 16, size - 16, 8, 8));

        // Title
        g2.setColor(Theme.TEXT_BOARD);
        g2.setFont(Theme.titleFont().deriveFont(Font.BOLD, (float) Math.max(20, size * 0.11)));
        drawCentered(g2, "MONOPOLY", cx, cy - size * 0.12);

        // Message
        g2.setFont(Theme.smallFont().deriveFont((float) Math.max(10, size * 0.035)));
        drawCentered(g2, centerMessage, cx, cy + size * 0.02);

        // The dice line is drawn only for a non-null, non-empty message.
        if (diceMessage != null && !diceMessage.isEmpty()) {
            g2.setFont(Theme.headingFont().deriveFont(Font.BOLD, (float) Math.max(14, size * 0.06)));
            drawCentered(g2, diceMessage, cx, cy + size * 0.18);
        }
    }

    private void drawTokens(Graphics2D g2) {
        // Group players by cell so we can spread them inside the cell area.
        java.util.Map<Integer, List<Integer>> bySquare = new java.util.HashMap<Integer, List<Integer>>();
        for (int i = 0; i < players.size(); i++) {
            Player p = players.get(i);
            if (p.isBankrupt()) continue;
            List<Integer> l = bySquare.get(p.getPosition());
            if (l == null) { l = new ArrayList<Integer>(); bySquare.put(p.getPosition(), l); }
            l.add(i);
        }
        for (java.util.Map.Entry<Integer, List<Integer>> entry : bySquare.entrySet()) {
            Rectangle2D r = cellRect(entry.getKey());
            List<Integer> idxs = entry.getValue();
            double tokenR = Math.min(r.getWidth(), r.getHeight()) * 0.14;
            for (int k = 0; k < idxs.size(); k++) {
                // With n tokens on one square, token k sits at angle 2πk/n on a circle whose
                // radius is 20% of the cell's shorter side. Two tokens land right and left of the
                // centre, and a lone token sits at the centre.
                double ang = 2 * Math.PI * k / Math.max(1, idxs.size());
                double offR = idxs.size() > 1 ? Math.min(r.getWidth(), r.getHeight()) * 0.2 : 0;
                double cx = r.getCenterX() + Math.cos(ang) * offR;
                double cy = r.getCenterY() + Math.sin(ang) * offR;
                // shadow
                g2.setColor(Color.BLACK);
                // The black shadow is offset 1 pixel right and 2 down, under the coloured token.
                g2.fill(new Ellipse2D.Double(cx - tokenR + 1, cy - tokenR + 2, tokenR * 2, tokenR * 2));
                g2.setColor(Theme.playerColor(idxs.get(k)));
                Ellipse2D.Double token = new Ellipse2D.Double(cx - tokenR, cy - tokenR, tokenR * 2, tokenR * 2);
                g2.fill(token);
                g2.setColor(Color.WHITE);
                g2.setStroke(new BasicStroke(1.5f));
                g2.draw(token);
            }
        }
    }
}
