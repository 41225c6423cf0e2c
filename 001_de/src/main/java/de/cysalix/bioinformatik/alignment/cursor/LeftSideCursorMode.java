package de.cysalix.bioinformatik.alignment.cursor;

/**
 * The left-side cursor: the block of cells left of the cursor, back to the previous gap, moves,
 * and the cursor's cell and the cells right of it stay where they are.
 */
public class LeftSideCursorMode implements CursorMode {

    public String getName() {
        return "left side";
    }

    /**
     * Moves the block left of the cursor one column left, into the gap before it, and puts c
     * before the cursor.
     * 
     * @return false if a row of the cursor has no gap left of it
     */
    public boolean insertChar(char c, Cursor cursor) {
        int x = cursor.getRect().x;
        int[][] edits = new int[cursor.getRect().height][];
        for (int i = 0; i < edits.length; i++) {
            int gap = cursor.row(i).lastIndexOf('-', x - 1);
            if (gap < 0) {
                return false;
            }
            edits[i] = new int[] { x, gap };
        }
        return cursor.edit(c, edits, x);
    }

    /**
     * Moves the block left of the cursor into the gap at the cursor.
     */
    public boolean delete(Cursor cursor) {
        return shiftRight(cursor, cursor.getRect().x);
    }

    /**
     * Moves the block left of the gap before the cursor into that gap.
     */
    public boolean performBackSpace(Cursor cursor) {
        return shiftRight(cursor, cursor.getRect().x - 1);
    }

    /**
     * @return false if a row of the cursor has no gap at that column
     */
    private boolean shiftRight(Cursor cursor, int gap) {
        int[][] edits = new int[cursor.getRect().height][];
        for (int i = 0; i < edits.length; i++) {
            String row = cursor.row(i);
            if (gap < 0 || gap >= row.length() || row.charAt(gap) != '-') {
                return false;
            }
            edits[i] = new int[] { row.lastIndexOf('-', gap - 1) + 1, gap + 1 };
        }
        return cursor.edit('-', edits, cursor.getRect().x);
    }
    
}
