package com.jgoodies.uif_lite.panel;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Stand-in for the JGoodies "uif_lite" example class of the same name, which no registry serves:
 * a panel with a title bar (title and an optional tool bar) above its content. Only the members
 * FourSale calls.
 */
public class SimpleInternalFrame extends JPanel {

	private JPanel header = new JPanel(new BorderLayout());

	private Component content;

	public SimpleInternalFrame(String title) {
		this(title, null, null);
	}

	public SimpleInternalFrame(String title, JToolBar bar, JComponent content) {
		super(new BorderLayout());
		JLabel label = new JLabel(title);
		label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		header.add(label, BorderLayout.CENTER);
		if (bar != null) {
			header.add(bar, BorderLayout.EAST);
		}
		add(header, BorderLayout.NORTH);
		setContent(content);
	}

	/**
	 * Replaces the component below the title bar; null leaves it empty.
	 */
	public void setContent(Component newContent) {
		if (content != null) {
			remove(content);
		}
		content = newContent;
		if (content != null) {
			add(content, BorderLayout.CENTER);
		}
		revalidate();
	}
}
