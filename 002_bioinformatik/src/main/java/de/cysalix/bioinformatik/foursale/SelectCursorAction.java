/*
 * Toolbar action that opens a popup offering three cursor modes for an alignment editor. Choosing
 * an item sets the editor's cursor mode and swaps the action's small icon to match, so any button
 * bound to the action shows the mode in use. Triggering the action shows the menu at the top-left
 * corner of the component that fired it.
 */
package de.cysalix.bioinformatik.foursale;

import de.cysalix.bioinformatik.alignment.AlignmentEditor;
import de.cysalix.bioinformatik.alignment.cursor.CursorMode;
import de.cysalix.bioinformatik.foursale.icons.IconLoader;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class SelectCursorAction extends AbstractAction {
	
	private JPopupMenu cursorMenu;
	/**
	 * Protected so subclasses can reach the editor that the menu items change.
	 */
	protected AlignmentEditor editor;
	
	public SelectCursorAction(AlignmentEditor editor) {
		this.editor = editor;
		cursorMenu = new JPopupMenu();
		this.putValue(SMALL_ICON, IconLoader.load(IconLoader.STANDARD_CURSOR_ICON));
		this.putValue(NAME, "Cursor");
		
		JMenuItem standard = new JMenuItem("standard cursor");
		standard.setIcon(IconLoader.load(IconLoader.STANDARD_CURSOR_ICON));
		standard.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectCursorAction.this.editor.setCursorMode(CursorMode.STANDARD);
				// Changing SMALL_ICON on the action fires a property change, which redraws buttons
				// built from this action.
				SelectCursorAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.STANDARD_CURSOR_ICON));
			}
		});
		cursorMenu.add(standard);
		JMenuItem exclusive = new JMenuItem("exclusive cursor");
		exclusive.setIcon(IconLoader.load(IconLoader.EXCLUSIVE_CURSOR_ICON));
		exclusive.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectCursorAction.this.editor.setCursorMode(CursorMode.EXCLUSIVE);
				SelectCursorAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.EXCLUSIVE_CURSOR_ICON));
			}
		});
		cursorMenu.add(exclusive);
		JMenuItem leftSide = new JMenuItem("lefts-side cursor");
		leftSide.setIcon(IconLoader.load(IconLoader.LEFT_SIDE_CURSOR_ICON));
		leftSide.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				SelectCursorAction.this.editor.setCursorMode(CursorMode.LEFTSIDE);
				SelectCursorAction.this.putValue(SMALL_ICON, IconLoader.load(IconLoader.LEFT_SIDE_CURSOR_ICON));
			}
		});
		cursorMenu.add(leftSide);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object s = e.getSource();
		// Only a Component source can anchor the popup; an event from any other source shows
		// nothing.
		if(s != null && s instanceof Component) {
			cursorMenu.show((Component) s, 0, 0);
		}
		
	}

}
