import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import netscape.javascript.JSObject;

/**
 * Applet with one text field. Up and Down walk the command history, and Enter hands the command to
 * the page script, which reads it back through getCommand.
 */
public class CommandLine extends Applet implements KeyListener {

    private Vector history = new Vector(MAX_HISTORY);
	private TextField prompt;
	private int current;
	private static int MAX_HISTORY = 25;
	
	// our init function
	// here we create the control.  In this case a TextEntry widget.
	public void init()	
	{
		// If use BorderLayout
		setLayout(new BorderLayout());
		prompt = new TextField();
		
		// add the text entry  and its Listener
		prompt.addKeyListener(this);   
		
		add("South",prompt);   
	}
	
	// Simple functions for manipulation of the control.  
	
	public void keyPressed(KeyEvent e)
	{
		int k = e.getKeyCode();
		
		// Up and down walk through the command history, enter submits the page form
		if (k == KeyEvent.VK_UP)
		{
			// Stepping before the first entry is undone, so Up at entry 0 shows entry 0 again.
			current--;			
			if ((current < history.size()) && current >= 0)
			{
				prompt.setText((String)history.elementAt(current));				
			}
			else 
			{
				current++;
				if (current < history.size())
					prompt.setText((String)history.elementAt(current));				
			}

		}
		else if (k == KeyEvent.VK_DOWN)
		{
			// Stepping past the newest entry clears the field and leaves current where it was.
			current++;
			if ((current < history.size()) && current < MAX_HISTORY)
			{
				prompt.setText((String)history.elementAt(current));				
			}
			else 
			{
				prompt.setText("");				
				current--;
			}
		}
		else if ( k == KeyEvent.VK_ENTER)
		{
			try 
			{
        		JSObject win = JSObject.getWindow(this);
	            // Exceptions are ignored, so Enter has no effect when the page script cannot be
	            // reached.
	            win.eval("document.cmdFrm.$PP1.value=document.app.getCommand();document.cmdFrm.submit();");
			}
			catch (Exception err)
			{
				// Do nothing.
			}
			
		}
	}

	public void keyReleased(KeyEvent e)
	{
	}	

	public void keyTyped(KeyEvent e)
	{
	}	

	public String getCommand()
	{
		String s = prompt.getText();
		// The oldest entry is dropped only when the size exceeds MAX_HISTORY, so the list levels
		// off at MAX_HISTORY + 1 entries.
		if (history.size() > MAX_HISTORY)
			history.removeElementAt(0);
		
		history.addElement(s);
		prompt.setText("");
		
		// Setting current one past the last entry makes the next Up show the newest command.
		current = history.size();
		return s;		
	}
}
