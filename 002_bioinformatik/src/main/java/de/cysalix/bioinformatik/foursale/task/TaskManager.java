/*
 * Lists every registered Task's panel in a scrollable palette, one per row. Adding or removing a
 * task changes the list and rebuilds the whole view, so rows and stripes follow the list order.
 */
package de.cysalix.bioinformatik.foursale.task;

import de.cysalix.bioinformatik.foursale.FourSaleFrame;
import de.cysalix.bioinformatik.foursale.FourSalePalette;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TaskManager extends FourSalePalette {
    protected ArrayList<Task> tasks = new ArrayList<Task>();
    
    protected JPanel taskPanel;
    
    public TaskManager() {
    	super("TaskManager");
    	this.setResizable(true);
    	taskPanel = new JPanel();
    	JPanel wrapperPanel = new JPanel();
    	wrapperPanel.setLayout(new BorderLayout());
    	// Placing the grid at NORTH keeps rows at their preferred height instead of stretching
    	// them to fill the scroll view.
    	wrapperPanel.add(taskPanel, BorderLayout.NORTH);
    	add(new JScrollPane(wrapperPanel));
    	refreshView();
    }
    
    public void refreshView() {
    	// With zero tasks this is a 0x1 grid, which GridLayout accepts as one column with no rows.
    	GridLayout gl = new GridLayout(tasks.size(), 1);
    	taskPanel.removeAll();
    	taskPanel.setLayout(gl);
    	// alternate row backgrounds
    	int i = 0;
    	for (Task task : tasks) {
			JPanel p = task.getPanel();
			// Stripes are recomputed on every refresh, so removing a task shifts the colors of the
			// rows after it.
			if( i % 2 == 0) {
				p.setBackground(Color.WHITE);
			}else{
				p.setBackground(Color.BLUE.brighter().brighter());
			}
			taskPanel.add(p);
			i++;
		}    	
    	taskPanel.revalidate();
    	taskPanel.repaint();
    }

    public void addTask(Task t) {
		tasks.add(t);
		refreshView();
    }
    
    public void removeTask(Task t) {
		tasks.remove(t);
		refreshView();
    }
    
    public Task getTask(int i) {
    	return tasks.get(i);
    }

    public int getTaskCount() {
    	return tasks.size();
    }
    
    @Override
    public void setFrame(FourSaleFrame frame) {
    	return; //ignore this!
    }
}
