package de.cysalix.bioinformatik.alignment;

import java.awt.BasicStroke;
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
	private HashMap<Color, BufferedImage> cache;
	
	/** The size. */
	private int size;
	
	/** The font. */
	private Font font;
	
	/** The text offsets. */
	double offsetX, offsetY;
	

	 /**
 	 * Instantiates a new character renderer.
 	 */
 	public MACharacterRenderer() {
		 // Goes through setFont rather than assigning the field, because setFont also derives the
		 // cell size, the shapes and the text offsets from the font.
		 setFont(new Font("Curier", Font.BOLD, 12));
	 }
	 
	 /**
 	 * Sets the size.
 	 * 
 	 * @param size the new size
 	 */
 	private void setSize(int size) {
		 this.size = size;
		 // Cached images are exactly size by size pixels, so any change of size must discard them.
		 cache = new HashMap<Color, BufferedImage>();
		
		 shapes = new Shape[3];
		 // START is a rounded bar 2*size wide with arc size, cut off from x = 1.5*size on. What is
		 // left is a half-circle cap over 0..size/2 and a flat right edge at 1.5*size. For size 14
		 // the shape covers x 0..21.
		 Area start = new Area(new RoundRectangle2D.Double(0, 0, 2*size, size, size, size));
		 start.subtract(new Area(new Rectangle2D.Double(1.5*size, 0, size, size)));
		 shapes[START] = start;
		
		 shapes[MIDDLE] = new Rectangle2D.Double(0, 0, size, size);
		
		 // END mirrors START. The bar runs from -size/2 and its left cap is cut away, leaving a
		 // flat left edge at 0 and a round cap over size..1.5*size.
		 Area end = new Area(new RoundRectangle2D.Double(-size/2, 0, 2*size, size, size, size));
		 end.subtract(new Area(new Rectangle2D.Double(-size/2, 0, size/2, size)));
		 shapes[END] = end;
	 }
	 
	 /**
 	 * Sets the font.
 	 * 
 	 * @param font the new font
 	 */
 	public void setFont(Font font) {
		 this.font = font;
		 // The cell is two pixels larger than the font's pixel size, so every shape depends on the
		 // font.
		 setSize(RenderUtils.pixelSizeForFont(font)+2);
		 cache = new HashMap<Color, BufferedImage>();
		 // The scratch image exists only to obtain a FontRenderContext for measuring the glyph.
		 BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
		 FontRenderContext frc = ((Graphics2D)img.getGraphics()).getFontRenderContext();
		 TextLayout layout = new TextLayout(new Character('U').toString(), font, frc);
		 Rectangle2D bounds = layout.getBounds();
		 // These offsets centre the measured 'U' in a size by size cell. For size 14 and a glyph 8
		 // wide, offsetX is 3.
		 offsetX = (size-bounds.getWidth())/2.0;
		 offsetY = (size-bounds.getHeight())/2.0;
	 }
		
 	/**
 	 * Render symbol.
 	 * 
 	 * @param g the graphics
 	 * @param character the character
 	 * @param color the color
 	 * @param type the shape type (START, MIDDLE or END)
 	 * @param selected whether the symbol is selected
 	 * @param highlighted whether the symbol is highlighted
 	 * @param doCaching whether middle shapes may be drawn from the cache
 	 */
 	public void renderSymbol(Graphics2D g, Character character, Color color, int type, boolean selected, boolean highlighted, boolean doCaching) {
		// Selected symbols get a flat fill and are never cached.
		if (selected) {
			g.setColor(color);
			g.fill(shapes[type]);
		} else if (type == MIDDLE && doCaching) {
				// check of shape+color has been set up
				BufferedImage buffer = cache.get(color);
				// Keyed by colour alone, which holds because only MIDDLE shapes of the current
				// size are cached. The shape fills the whole square, so the opaque compatible
				// image has no uncovered pixels. This path needs a screen device.
				if (buffer == null) {
					// no -> generate a new one
					GradientPaint paint = new GradientPaint(0, 0, Color.WHITE, 0, size, color, false);
					buffer = GraphicsEnvironment
					.getLocalGraphicsEnvironment()
					.getDefaultScreenDevice()
					.getDefaultConfiguration()
					.createCompatibleImage(size,size);
					
					Graphics2D g2 = (Graphics2D) buffer.getGraphics();
					g2.setPaint(paint);
					g2.fill(shapes[type]);
					g2.dispose();
					
					// remember image for later
					cache.put(color, buffer);
				}
				// All shapes sit at the origin, so g must already be translated to the symbol's
				// cell.
				g.drawImage(buffer,null,0,0);
			} else {
				// The gradient runs from white at the top to the given colour at the bottom of the
				// cell.
				GradientPaint paint = new GradientPaint(0, 0, Color.WHITE, 0, size, color, false);
				g.setPaint(paint);
				g.fill(shapes[type]);
			}
		
					if (selected) {
						g.setStroke( new BasicStroke(2.0f));
						g.setColor(Color.BLACK);
					} else {
						g.setStroke( new BasicStroke(1.0f));
						g.setColor(color);
					}
					
					g.draw(shapes[type]);
					// Glyphs are skipped below size 6, leaving only the coloured shape.
					if (font.getSize() >= 6) {
						if (selected) {
						g.setColor(Color.WHITE);
					} else {
						g.setColor(Color.BLACK);
					}
					g.setFont(font);
					if (type == START) {
						// START text moves right by size/2 to clear the rounded cap.
						g.drawString(character.toString(), (int)(offsetX+size/2), (int)(size-offsetY));
					} else {
						g.drawString(character.toString(), (int)offsetX, (int)(size-offsetY));
					}
				}
	 }
}
