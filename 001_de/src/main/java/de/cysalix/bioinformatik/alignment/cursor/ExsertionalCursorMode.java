package de.cysalix.bioinformatik.alignment.cursor;

/**
 * The exclusive cursor: only the block of cells from the cursor to the next gap moves, into that
 * gap, and the rest of the row stays where it is. Without a gap right of the block, the rest of
 * the row moves with it.
 */
public class ExsertionalCursorMode implements CursorMode {

    public String getName() {
        return "exclusive";
    }

    /**
     * Moves the block at the cursor one column right; the cursor goes with it.
     */
    public boolean insertChar(char c, Cursor cursor) {
        int x = cursor.getRect().x;
        int[][] edits = new int[cursor.getRect().height][];
        for (int i = 0; i < edits.length; i++) {
            int gap = cursor.row(i).indexOf('-', x);
            edits[i] = new int[] { x, gap < 0 ? -1 : gap + 1 };
        }
        return cursor.edit(c, edits, x + 1);
    }

    /**
     * Moves the block right of the gap at the cursor into that gap.
     */
    public boolean delete(Cursor cursor) {
        return shiftLeft(cursor, cursor.getRect().x);
    }

    /**
     * Moves the block at the cursor into the gap left of it; the cursor goes with it.
     */
    public boolean performBackSpace(Cursor cursor) {
        return shiftLeft(cursor, cursor.getRect().x - 1);
    }

    /**
     * @return false if a row of the cursor has no gap at that column
     */
    private boolean shiftLeft(Cursor cursor, int gap) {
        int[][] edits = new int[cursor.getRect().height][];
        for (int i = 0; i < edits.length; i++) {
            String row = cursor.row(i);
            if (gap < 0 || gap >= row.length() || row.charAt(gap) != '-') {
                return false;
            }
            int next = row.indexOf('-', gap + 1);
            edits[i] = new int[] { next, gap };
        }
        return cursor.edit('-', edits, gap);
    }
    
}
