/*
 * Base palette: closable but not resizable, flagged as a palette, hidden on close, and told the
 * current frame through setFrame.
 */
package de.cysalix.bioinformatik.foursale;

import javax.swing.JInternalFrame;

public abstract class FourSalePalette extends JInternalFrame{
    public FourSalePalette(String name) {
        super(name, false, true);
        this.putClientProperty("JInternalFrame.isPalette", true);
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public abstract void setFrame(FourSaleFrame f);
}
