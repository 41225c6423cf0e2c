package de.cysalix.bioinformatik.alignment.cursor;

import java.awt.Rectangle;

/**
 * The standard cursor: an insertion at the cursor shifts the cells from the cursor to the end of
 * its rows one column right, a deletion shifts them left; the cursor stays on its cell.
 */
public class InsertionalCursorMode implements CursorMode {

    public String getName() {
        return "standard";
    }

    public boolean insertChar(char c, Cursor cursor) {
        return cursor.insertChar(c, new Rectangle(cursor.getRect()));
    }

    public boolean delete(Cursor cursor) {
        return cursor.delete(new Rectangle(cursor.getRect()));
    }

    public boolean performBackSpace(Cursor cursor) {
        Rectangle r = cursor.getRect();
        return cursor.delete(new Rectangle(r.x - r.width, r.y, r.width, r.height));
    }
    
}
