package de.cysalix.bioinformatik.alignment.cursor;

/**
 * Interface for cursor modes which allows full control over what some
 * editing operations like 'insert character' or 'backspace' actually
 * do.
 */
public interface CursorMode {
    /**
     * These are plain int codes for the modes, 0 to 2. None of the implementing classes refers to
     * them.
     */
    public static final int STANDARD = 0;
    public static final int LEFTSIDE = 1;
    public static final int EXCLUSIVE = 2;
    
    /**
     * The name of the cursor mode in question.
     */
    public String getName();
    
    /**
     * Insert a char at the current cursor position. 
     * @param cursor the cursor to use
     * @param c the char to insert
     */
    public boolean insertChar(char c, Cursor cursor);
    
    /**
     * Delete the char at the current cursor position. 
     * @param cursor the cursor to use
     */
    public boolean delete(Cursor cursor);
    
    /**
     * Delete the previous char in the alignment and move the cursor accordingly. 
     * @param cursor the cursor to use
     */
    public boolean performBackSpace(Cursor cursor);      
}
