/*
 * Popup-backed action for switching an alignment editor between select and edit-alignment modes.
 * It follows the same pattern as the cursor action: each item sets the mode and puts that mode's
 * icon on the action. It starts with the select-mode icon and sets no NAME.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.alignment.AlignmentEditor;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SelectEditorModeAction extends AbstractAction {
	
	/**
	 * Protected so subclasses can append further mode items after the two built here.
	 */
	protected JPopupMenu cursorMenu;
	protected AlignmentEditor editor;
	
	public SelectEditorModeAction(AlignmentEditor editor) {
		this.editor = editor;
		cursorMenu = new JPopupMenu();
		this.putValue(SMALL_ICON, IconLoader.load(IconLoader.SELECT_MODE_ICON));
		
		JMenuItem select = new JMenuItem("select");
		select.setIcon(IconLoader.load(IconLoader.SELECT_MODE_ICON));
		select.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectEditorModeAction.this.editor.setEditorMode(AlignmentEditor.EditorMode.SELECT);
				SelectEditorModeAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.SELECT_MODE_ICON));
			}
		});
		cursorMenu.add(select);
		JMenuItem align = new JMenuItem("edit alignment");
		align.setIcon(IconLoader.load(IconLoader.EDIT_ALIGNMENT_MODE_ICON));
		align.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectEditorModeAction.this.editor.setEditorMode(AlignmentEditor.EditorMode.EDIT);
				SelectEditorModeAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.EDIT_ALIGNMENT_MODE_ICON));
			}
		});
		cursorMenu.add(align);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		// The menu opens at the top-left corner of the triggering component; a source that is not
		// a Component does nothing.
		if(s != null && s instanceof Component) {
			cursorMenu.show((Component) s, 0, 0);
		}
		
	}

}
