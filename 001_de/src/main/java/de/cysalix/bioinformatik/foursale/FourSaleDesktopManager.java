package de.cysalix.bioinformatik.foursale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyVetoException;
import java.util.HashMap;

import javax.swing.DefaultDesktopManager;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * The FourSaleDesktopManager expands the default DesktopManager to include some
 * functionality needed by FourSale. The FourSaleDesktopManager is also be
 * responsible for maintaining the Window menu if a JMenuBar.
 */
public class FourSaleDesktopManager extends DefaultDesktopManager
{
	
	private JDesktopPane pane;
	private JMenu windowMenu;
	private HashMap<JInternalFrame, JMenuItem> menuMap;
	/**
	 * Insertion indices into the Window menu: palettes go before the separator added in the
	 * constructor, frames after it. With two palettes the separator sits at index 2 and the next
	 * frame goes in at index 3.
	 */
	private int palettePosition = 0;
	private int framePosition = 1;
	
	/**
	 * 
	 * @param desktop
	 *            the desktop to be managed
	 */
	public FourSaleDesktopManager(JDesktopPane desktop)
	{
		super();
		this.pane = desktop;
		windowMenu = new JMenu("Window");
		// This separator divides palette entries above from frame entries below. palettePosition
		// and framePosition start on either side of it.
		windowMenu.addSeparator();
		menuMap = new HashMap<JInternalFrame, JMenuItem>();
	}
	
	/**
	 * 
	 * @return the managed desktop pane
	 */
	public JDesktopPane getDesktop()
	{
		return pane;
	}
	
	/**
	 * Add a FourSaleFrame to the desktop and the window menu.
	 * 
	 * @param f
	 *            the frame to be added
	 */
	public void addFrame(FourSaleFrame f)
	{
		pane.add(f);
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(f.getTitle());
		menuItem.addActionListener(new FrameItemActionListener(f));
		menuItem.setSelected(f.isVisible());
		menuMap.put(f, menuItem);
		// Frames go in after the separator and any earlier frames, so the menu lists them in the
		// order they were added.
		windowMenu.insert(menuItem, framePosition);
		framePosition++;
	}
	
	/**
	 * Add a FoursalePalette to the desktop and the window menu.
	 * @param p
	 */
	public void addPalette(FourSalePalette p)
	{
		pane.add(p);
		// Every override here uses the palette layer to tell palettes from document frames, so a
		// palette must be on this layer before it is activated, closed or iconified.
		pane.setLayer(p, JLayeredPane.PALETTE_LAYER.intValue());
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(p.getTitle());
		menuItem.addActionListener(new PaletteItemActionListener(p));
		menuItem.setSelected(p.isVisible());
		menuMap.put(p, menuItem);
		windowMenu.insert(menuItem, palettePosition);
		palettePosition++;
		// Inserting a palette above the separator shifts every frame entry down one place, so the
		// frame index moves too.
		framePosition++;
		p.addInternalFrameListener(new PaletteListener(menuItem));
	}
	
	/**
	 * Activating a frame also sets the current frame.
	 * @see javax.swing.DefaultDesktopManager#activateFrame(javax.swing.JInternalFrame)
	 */
	@Override
	public void activateFrame(JInternalFrame f)
	{
		super.activateFrame(f);
		// Every frame outside the palette layer must be a FourSaleFrame added through addFrame, or
		// the cast or the menu lookup fails.
		if (f.getLayer() != JLayeredPane.PALETTE_LAYER.intValue())
		{
			FourSale.setCurrentFrame((FourSaleFrame) f);
			notifyPalettes((FourSaleFrame) f);
			menuMap.get(f).setSelected(true);
		}
	}
	
	/**
	 * @see javax.swing.DefaultDesktopManager#deactivateFrame(javax.swing.JInternalFrame)
	 */
	@Override
	public void deactivateFrame(JInternalFrame f)
	{
		super.deactivateFrame(f);
	}
	
	/**
	 * When a frame is closed and no other frame is activated, the current frame is reset.
	 * @see javax.swing.DefaultDesktopManager#closeFrame(javax.swing.JInternalFrame)
	 */
	@Override
	public void closeFrame(JInternalFrame f)
	{
		super.closeFrame(f);
		if (f.getLayer() != JLayeredPane.PALETTE_LAYER.intValue())
		{
			// The frame that Swing activated after the close stays current; with none, no frame
			// is current and the palettes are given null.
			JInternalFrame next = pane.getSelectedFrame();
			if (next == null || next.getLayer() == JLayeredPane.PALETTE_LAYER.intValue())
			{
				FourSale.setCurrentFrame(null);
				notifyPalettes(null);
			}
			windowMenu.remove(menuMap.get(f));
			menuMap.remove(f);
		}
	}
	
	/**
	 * @see javax.swing.DefaultDesktopManager#iconifyFrame(javax.swing.JInternalFrame)
	 */
	@Override
	public void iconifyFrame(JInternalFrame f)
	{
		super.iconifyFrame(f);
		if (f.getLayer() != JLayeredPane.PALETTE_LAYER.intValue())
		{
			// The check mark shows whether the frame is deiconified, which is what
			// FrameItemActionListener toggles.
			menuMap.get(f).setSelected(false);
		}
	}
	
	/**
	 * @see javax.swing.DefaultDesktopManager#deiconifyFrame(javax.swing.JInternalFrame)
	 */
	@Override
	public void deiconifyFrame(JInternalFrame f)
	{
		super.deiconifyFrame(f);
		if (f.getLayer() != JLayeredPane.PALETTE_LAYER.intValue())
		{
			menuMap.get(f).setSelected(true);
		}
	}
	
	/**
	 * @param f
	 */
	private void notifyPalettes(FourSaleFrame f)
	{
		JInternalFrame[] palettes = pane
				.getAllFramesInLayer(JLayeredPane.PALETTE_LAYER);
		// Every frame in the palette layer must be a FourSalePalette, or the cast fails.
		for (JInternalFrame frame : palettes)
		{
			((FourSalePalette) frame).setFrame(f);
		}
	}
	
	private class FrameItemActionListener implements ActionListener
	{
		
		private FourSaleFrame frame;
		
		/**
		 * @param frame
		 */
		public FrameItemActionListener(FourSaleFrame frame)
		{
			super();
			this.frame = frame;
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) e.getSource();
			// The check box has already toggled when this fires: selected means restore the frame,
			// cleared means iconify it.
			if (cbItem.isSelected())
			{
				try
				{
					frame.setIcon(false);
				} catch (PropertyVetoException e1)
				{
					e1.printStackTrace();
					FourSale.showException(e1);
				}
			}
			else
			{
				try
				{
					frame.setIcon(true);
				} catch (PropertyVetoException e1)
				{
					e1.printStackTrace();
					FourSale.showException(e1);
				}	
			}
		}
		
	}
	
	private class PaletteItemActionListener implements ActionListener
	{
		private FourSalePalette palette;
		
		/**
		 * @param palette
		 */
		public PaletteItemActionListener(FourSalePalette palette)
		{
			super();
			this.palette = palette;
		}
		
		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e)
		{
			JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) e.getSource();
			// Palettes are hidden and shown rather than iconified, so the check mark maps straight
			// to visibility.
			palette.setVisible(cbItem.isSelected());		
		}
		
	}

	public JMenu windowMenu()
	{
		return windowMenu;
	}
	
	private class PaletteListener extends InternalFrameAdapter
	{
		
		private JCheckBoxMenuItem menuItem;
		
		public PaletteListener(JCheckBoxMenuItem menuItem)
		{
			super();
			this.menuItem = menuItem;
		}

		/**
		 * When a palette is closing you will not see it until 
		 * you reopen it via a menu choice
		 * @see javax.swing.event.InternalFrameAdapter#internalFrameClosing(javax.swing.event.InternalFrameEvent)
		 */
		@Override
		public void internalFrameClosing(InternalFrameEvent e)
		{
			// Clearing the check mark on close keeps the item in step, so selecting it again calls
			// setVisible(true).
			menuItem.setSelected(false);
		}

		@Override
		public void internalFrameOpened(InternalFrameEvent e) 
		{
			menuItem.setSelected(true);
		}
	}
}
