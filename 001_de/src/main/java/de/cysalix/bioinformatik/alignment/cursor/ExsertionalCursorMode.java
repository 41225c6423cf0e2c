package de.cysalix.bioinformatik.alignment.cursor;

/**
 * Every edit method returns false and changes nothing; getName returns null.
 */
public class ExsertionalCursorMode implements CursorMode {

    public String getName() {
        return null;
    }

    public boolean insertChar(char c, Cursor cursor) {
        return false;
    }

    public boolean delete(Cursor cursor) {
        return false;
    }

    public boolean performBackSpace(Cursor cursor) {
        return false;
    }
    
}
