/*
 * Loads Swing icons from image files stored as class-path resources beside this class. The public
 * string constants are the file names used as keys; callers pass one to the static load method,
 * which forwards to a single shared instance so that getClass() resolves the name relative to this
 * class's package.
 */
package de.cysalix.bioinformatik.foursale.icons;

import javax.swing.ImageIcon;

public class IconLoader{

	/**
	 * A relative name such as "font_plus.png" is resolved by Class.getResource against this
	 * class's package, so each image file must sit in the same resource package as this class.
	 */
	private ImageIcon loadIcon(String key){
		return new ImageIcon(getClass().getResource(key));
	}
	
	public static String SELECT_MODE_ICON = "select_mode_icon.png";
	public static String EDIT_ALIGNMENT_MODE_ICON = "edit_alignment.png";
	public static String EDIT_STRUCTURE_MODE_ICON = "edit_structure.png";
	public static String STANDARD_CURSOR_ICON = "standard_cursor.png";
	public static String EXCLUSIVE_CURSOR_ICON = "exclusive_cursor.png";
	public static String LEFT_SIDE_CURSOR_ICON = "left_side_cursor.png";
	
	public static String FONT_PLUS_ICON = "font_plus.png";
	public static String FONT_MINUS_ICON = "font_minus.png";
	
	public static String SELECT_COMPLEMENT_ENABLED = "complement_enabled.png";
	public static String SELECT_COMPLEMENT_DISABLED = "complement_disabled.png";
	
	public static String ALIGN_BUTTON_ICON = "align_button_icon.png";
	public static String MANUALLY_ADD_STRUCTURES_ICON = "manu_add_structures.png";
	public static String REMOTE_STRUCTURE_PREDICTION_ICON = "remote_structure_prediction.png";
	public static String MASK_BUTTON_ICON = "mask_icon.png";
	
	public static String CLEAR_SELECTION_BUTTON_ICON = "clear_selection_icon.png";
	
	public static String SEQUENCE_TREE_ICON = "sequence_tree_icon.png";
	public static String NON_HELICAL_REGIONS_ICON = "non_helical_regions_icon.png";
	public static String HELIX_TREE_ICON = "helix_tree_icon.png";
	public static String SIDEARM_TREE_ICON = "sidearm_tree_icon.png";
	
	/**
	 * The bracket and bond cursor images are GIF files, unlike the PNG images above.
	 */
	public static String INSERT_BOND_CURSOR_ICON = "add_brackets.gif";
	public static String REMOVE_BOND_CURSOR_ICON = "remove_brackets.gif";
	public static String ADD_OPEN_BRACKET_CURSOR_ICON = "add_open_bracket.gif";
	public static String ADD_CLOSED_BRACKET_CURSOR_ICON = "add_closed_bracket.gif";
	public static String INVALID_CLOSED_BRACKET_CURSOR_ICON = "invalid_closed_bracket.gif";
	public static String INVALID_OPEN_BRACKET_CURSOR_ICON = "invalid_open_bracket.gif";
	
	//static instantiation
	private static IconLoader loader = new IconLoader();
	
	
	/**
	 * Each call builds a fresh ImageIcon; nothing is cached.
	 */
	public static ImageIcon load(String key){
		return loader.loadIcon(key);
	}
	
}
