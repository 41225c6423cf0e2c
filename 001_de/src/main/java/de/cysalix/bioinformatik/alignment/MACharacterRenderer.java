package de.cysalix.bioinformatik.alignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

/**
 * The Class MACharacterRenderer.
 */
public class MACharacterRenderer {

  /** The Constant START. */
  public static final int START = 0;
  
  /** The Constant MIDDLE. */
  public static final int MIDDLE = 1;
  
  /** The Constant END. */
  public static final int END = 2;
  
  /** The shapes. */
  private Shape[] shapes;
  
  /** The cache. */
  private HashMap<Color,BufferedImage> cache;
  
  /** The size. */
  private int size;  
  
  /** The font. */
  private Font font;
  
  /**
   * Instantiates a new mA character renderer.
   */
  public MACharacterRenderer() {
    // The font is set here so that size, shapes, cache and text offsets all exist before any
    // renderSymbol call.
    setFont(new Font("Curier", Font.BOLD, 12));
  }
  
  /**
   * Sets the size.
   * 
   * @param newSize the new size
   */
  private void setSize(int newSize) {
    size = newSize;
    // Cached images are drawn at the old size, so the cache must be emptied whenever the size
    // changes.
    cache = new HashMap<Color,BufferedImage>();
    shapes = new Shape[3];
    // START is 1.5 cells wide: a rounded cap of half a cell, then a cell with a square right edge.
    // For example, size 14 gives a 21-pixel shape.
    Area start = new Area(new RoundRectangle2D.Double(0, 0, 2*newSize, newSize, newSize, newSize));
    start.subtract(new Area(new Rectangle2D.Double((1.5)*newSize, 0, newSize, newSize)));
    shapes[START] = start;
    shapes[MIDDLE] = new Rectangle2D.Double(0, 0, newSize, newSize);
    // END mirrors START: everything left of x=0 is cut away, leaving a rounded cap past the cell's
    // right edge. newSize/2 is integer division, so size 13 gives 6.
    Area end = new Area(new RoundRectangle2D.Double(-newSize/2, 0, 2*newSize, newSize, newSize, newSize));
    end.subtract(new Area(new Rectangle2D.Double(-newSize/2, 0, newSize/2, newSize)));
    shapes[END] = end;
  }
  
  /** The text offsets inside a symbol cell. */
  double offsetX, offsetY;
  
  /**
   * Sets the font.
   * 
   * @param font the new font
   */
  public void setFont(Font font) {
    this.font = font;
    setSize(2 + RenderUtils.pixelSizeForFont(font));
    cache = new HashMap();
    BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
    FontRenderContext frc = ((Graphics2D) img.getGraphics()).getFontRenderContext();
    // 'U' is measured once, and its bounds are centred in the cell for every character. For
    // example, size 14 and width 8 give offsetX 3.
    TextLayout layout = new TextLayout(new Character('U').toString(), font, frc);
    Rectangle2D bounds = layout.getBounds();
    offsetX = (size- bounds.getWidth())/2;
    offsetY =  (size- bounds.getHeight())/2;
  }

  /**
   * Render symbol.
   * 
   * @param graphics the graphics
   * @param character the character
   * @param color the color
   * @param state the state
   * @param selected the selected
   * @param highlighted the highlighted
   * @param doCaching the do caching
   */
  public void renderSymbol(Graphics2D graphics, Character character, 
      Color color, int state, boolean selected, boolean highlighted, boolean doCaching) {
    if(selected) {
      graphics.setColor(color);
      graphics.fill(shapes[state]);
    } else {
      // Only unselected MIDDLE cells use the per-colour cache. The compatible image is opaque, so
      // only the full-square MIDDLE shape fills it exactly.
      if(state == MIDDLE && doCaching) {
        BufferedImage buffer = cache.get(color);
        if(buffer == null) {
          GradientPaint paint = new GradientPaint(0, 0, Color.WHITE, 0, size, color, false);
          buffer = GraphicsEnvironment.getLocalGraphicsEnvironment().
          getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(size, size);
          Graphics2D bufferGraphics = (Graphics2D) buffer.getGraphics();
          bufferGraphics.setPaint(paint);
          bufferGraphics.fill(shapes[state]);
          cache.put(color, buffer);
        }
        // The shapes and the cached image are both anchored at the origin, so graphics must
        // already be placed at the cell.
        graphics.drawImage(buffer, null, 0, 0);
      } else {
        GradientPaint paint = new GradientPaint(0, 0, Color.WHITE, 0, size, color, false);
        graphics.setPaint(paint);
        graphics.fill(shapes[state]);
      }
      
    }
    graphics.setColor(color);
    graphics.draw(shapes[state]);
    // Below 6 points, no letter is drawn, only the fill and outline.
    if(font.getSize() >= 6) {
      if(selected) {
        graphics.setColor(Color.WHITE);
      } else {
        graphics.setColor(Color.BLACK);
      }
      graphics.setFont(font);
      if(state == START) {
        // In START, the letter follows the half-cell cap, so it is shifted right by size/2.
        graphics.drawString(character.toString(), (int) (offsetX + size/2), (int) (size- offsetY));
      } else {
        graphics.drawString(character.toString(), (int) offsetX, (int) (size- offsetY));
      }
    }
  }
}
