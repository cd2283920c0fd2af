/*
 * Options form with a speed gauge from 0 to 30, starting at 20. Either command shows the game
 * canvas again and resumes it.
 */
package lanlemex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class COption
extends Form
implements CommandListener
{
	Display m_Display;		
	GameCanvas m_PreDisplay;
	Gauge m_Progress;
	Command m_cmdOK, m_cmdCancel;
	
	COption(Display display, GameCanvas pre)
	{
		super("Options");
		
		m_Display = display;
		m_PreDisplay = pre;

		m_Progress = new Gauge("Adjust speed", true, 30, 20);
		append("from Min to Max speed");
		append(m_Progress);
		
		m_cmdOK = new Command("OK", Command.OK, 0);
		m_cmdCancel = new Command("Cancel", Command.CANCEL, 1);
		addCommand(m_cmdOK);
		addCommand(m_cmdCancel);
		
		setCommandListener(this);
	}
	
	public void commandAction(Command command, Displayable displayable)
	{
		if (command == m_cmdOK)
		{
			// Higher gauge values give a shorter delay: 30 gives 0, and the initial 20 gives 10.
			// Cancel leaves the delay as it was.
			m_PreDisplay.SetGameDelay(m_Progress.getMaxValue() - m_Progress.getValue());
			m_Display.setCurrent(m_PreDisplay);
			m_PreDisplay.resume();
		}
		else if (command == m_cmdCancel)
		{
			m_Display.setCurrent(m_PreDisplay);
			m_PreDisplay.resume();
		}
	}

}
