package de.cysalix.bioinformatik.alignment;

import de.cysalix.bioinformatik.alignment.selection.AlignmentSelectionModel;

import java.awt.Font;

/**
 * The Interface AlignmentEditor.
 */
public interface AlignmentEditor {
	
	/**
	 * Gets the selection model.
	 * 
	 * @return the selection model
	 */
	AlignmentSelectionModel getSelectionModel();
	
	/**
	 * Sets the editor mode.
	 * 
	 * @param mode the new editor mode
	 */
	void setEditorMode(EditorMode mode);
	
	/**
	 * Gets the editor mode.
	 * 
	 * @return the editor mode
	 */
	EditorMode getEditorMode();
	
	/**
	 * Sets the editable.
	 * 
	 * @param editable the new editable
	 */
	void setEditable(boolean editable);
	
	/**
	 * Checks if is editable.
	 * 
	 * @return true, if is editable
	 */
	boolean isEditable();
	/**
	 * Sets the cursor mode.
	 * 
	 * @param mode the new cursor mode
	 */
	void setCursorMode(int mode);
	
	/**
	 * Gets the cursor mode.
	 * 
	 * @return the cursor mode
	 */
	int getCursorMode();

	/**
	 * Sets the font.
	 * 
	 * @param font the new font
	 */
	void setFont(Font font);
	
	/**
	 * Gets the font.
	 * 
	 * @return the font
	 */
	Font getFont();
	
	/**
	 * The Enum EditorMode.
	 */
	public static enum EditorMode {
		
		/** The SELECT. */
		SELECT,
		
		/** The EDIT. */
		EDIT,
		
		/** The NONE. */
		NONE
	}
}
