/*
 * Adds a third editor-mode item, "edit structure", to the inherited select and edit-alignment
 * menu. The item sets EditorMode.NONE and shows the structure icon on the action.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.alignment.AlignmentEditor;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

public class SelectStructuredEditorModeAction extends SelectEditorModeAction {

	public SelectStructuredEditorModeAction(AlignmentEditor editor) {
		super(editor);
		JMenuItem edit = new JMenuItem("edit structure");
		edit.setIcon(IconLoader.load(IconLoader.EDIT_STRUCTURE_MODE_ICON));
		edit.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectStructuredEditorModeAction.this.editor.setEditorMode(AlignmentEditor.EditorMode.NONE);
				SelectStructuredEditorModeAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.EDIT_STRUCTURE_MODE_ICON));
			}
		});
		// Runs after the superclass constructor has added its items, so this entry comes last in
		// the menu.
		cursorMenu.add(edit);
	}

}
