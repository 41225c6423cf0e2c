/*
 * Tracks the internal frames on one desktop pane and keeps a shared Window menu in step with them.
 * Palettes live in the palette layer, and their checkbox items show or hide them. Other frames get
 * checkbox items that iconify or restore them. When a non-palette frame is activated, it becomes
 * the application's current frame and every palette is handed it. When a close leaves no
 * non-palette frame selected, the current frame and the palettes get null. Frames therefore have
 * to be registered through addFrame or addPalette before Swing routes desktop events for them
 * here.
 */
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

public class FourSaleDesktopManager extends DefaultDesktopManager {

    private JDesktopPane pane;
    private JMenu windowMenu;
    /**
     * The Window menu starts as a lone separator at index 0. Palettes are inserted at
     * palettePosition above it and frames at framePosition below it. Trace: addPalette puts A at
     * 0, giving [A, sep] and moving the counters to 1 and 2; addFrame then puts F at 2, giving [A,
     * sep, F], and framePosition becomes 3.
     */
    private int palettePosition = 0;
    private int framePosition = 1;
    private HashMap<JInternalFrame, JMenuItem> menuMap;


    public FourSaleDesktopManager(JDesktopPane desktop) {
        this.pane = desktop;
        this.windowMenu = new JMenu("Window");
        windowMenu.addSeparator();
        menuMap = new HashMap<JInternalFrame, JMenuItem>();
    }

    public JDesktopPane getDesktop(){
        return pane;
    }

    public void addFrame(FourSaleFrame f) {
        pane.add(f);

        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(f.getTitle());
        menuItem.addActionListener(new FrameItemActionListener(f));
        menuItem.setSelected(f.isVisible());
        menuMap.put(f, menuItem);
        windowMenu.insert(menuItem, framePosition);
        framePosition++;
    }

    public void addPalette(FourSalePalette p) {
        pane.add(p);
        pane.setLayer(p, JLayeredPane.PALETTE_LAYER);

        JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(p.getTitle());
        menuItem.addActionListener(new PaletteItemActionListener(p));
        menuItem.setSelected(p.isVisible());
        menuMap.put(p, menuItem);
        windowMenu.insert(menuItem, palettePosition);
        palettePosition++;
        // A new palette pushes every frame item down one slot, so framePosition must grow with it
        // to keep pointing past the separator.
        framePosition++;
        p.addInternalFrameListener(new PaletteListener(menuItem));
    }

    @Override
    public void activateFrame(JInternalFrame f) {
        if (f == null) {
            return;
        }
        super.activateFrame(f);
        // Palettes are skipped so that focusing one does not change the current frame. Any other
        // frame is cast to FourSaleFrame and looked up in menuMap, so it must have been registered
        // through addFrame.
        if (f.getLayer() != JLayeredPane.PALETTE_LAYER) {
            FourSale.setCurrentFrame((FourSaleFrame) f);
            notifyPalettes((FourSaleFrame) f);
            menuMap.get(f).setSelected(true);
        }
    }

    @Override
    public void deactivateFrame(JInternalFrame f) {
        super.deactivateFrame(f);
    }

    @Override
    public void closeFrame(JInternalFrame f) {
        // Super runs first so that getSelectedFrame below is read after the frame has left the
        // desktop.
        super.closeFrame(f);
        if (f.getLayer() != JLayeredPane.PALETTE_LAYER) {
            // The frame that Swing activated after the close stays current; with none, no frame
            // is current and the palettes are given null.
            JInternalFrame next = pane.getSelectedFrame();
            if (next == null || next.getLayer() == JLayeredPane.PALETTE_LAYER) {
                FourSale.setCurrentFrame(null);
                notifyPalettes(null);
            }
            // The item is removed from the menu before the map entry is dropped, since the lookup
            // needs that entry.
            windowMenu.remove(menuMap.get(f));
            menuMap.remove(f);
        }
    }

    @Override
    public void iconifyFrame(JInternalFrame f) {
        super.iconifyFrame(f);
        if (f.getLayer() != JLayeredPane.PALETTE_LAYER) {
            menuMap.get(f).setSelected(false);
        }
    }

    @Override
    public void deiconifyFrame(JInternalFrame f) {
        super.deiconifyFrame(f);
        if (f.getLayer() != JLayeredPane.PALETTE_LAYER) {
            menuMap.get(f).setSelected(true);
        }
    }

    private void notifyPalettes(FourSaleFrame f) {
        // Every frame in the palette layer is cast to FourSalePalette, so only such palettes may
        // be placed in that layer.
        JInternalFrame[] palettes = pane.getAllFramesInLayer(JLayeredPane.PALETTE_LAYER);
        for (JInternalFrame frame : palettes) {
            ((FourSalePalette) frame).setFrame(f);
        }
    }

    private class PaletteListener extends InternalFrameAdapter {

        private JCheckBoxMenuItem menuItem;

        public PaletteListener(JCheckBoxMenuItem menuItem) {
            this.menuItem = menuItem;
        }

        @Override
        public void internalFrameClosing(InternalFrameEvent e) {
            menuItem.setSelected(false);
        }

        @Override
        public void internalFrameOpened(InternalFrameEvent e) {
            menuItem.setSelected(true);
        }
    }

    public JMenu windowMenu() {
        return windowMenu;
    }

    private class PaletteItemActionListener implements ActionListener {

        private FourSalePalette palette;

        public PaletteItemActionListener(FourSalePalette palette) {
            this.palette = palette;
        }

        public void actionPerformed(ActionEvent e) {
            JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) e.getSource();
            palette.setVisible(cbItem.isSelected());
        }
    }

    private class FrameItemActionListener implements ActionListener {

        private FourSaleFrame frame;

        public FrameItemActionListener(FourSaleFrame frame) {
            this.frame = frame;
        }

        public void actionPerformed(ActionEvent e) {
            JCheckBoxMenuItem cbItem = (JCheckBoxMenuItem) e.getSource();
            // Checked restores the frame from its icon and unchecked iconifies it. A vetoed change
            // is printed and shown to the user, while the checkbox keeps its new state.
            if (cbItem.isSelected()) {
                try {
                    frame.setIcon(false);
                } catch (PropertyVetoException ex) {
                    ex.printStackTrace();
                    FourSale.showException(ex);
                }
            } else {
                try {
                    frame.setIcon(true);
                } catch (PropertyVetoException ex) {
                    ex.printStackTrace();
                    FourSale.showException(ex);
                }
            }
        }
    }
}
