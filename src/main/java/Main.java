import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The main midlet
 */
public class Main extends MIDlet implements CommandListener
{
  /**
   * The fern canvas
   */
  ColFern fern;
  
  /**
   * The main display
   */
  Display display;

  /**
   * Set in the constructor so other code can reach the running midlet.
   */
  public static Main instance;

  
  /**
   * Creates the fern canvas on the first start, and shows it
   */
  public void startApp() 
  {
	  if (fern == null)
	  {
		  fern = new ColFern();
	  }
	  display = Display.getDisplay(this);
	  display.setCurrent(fern);
  }

  
  public void pauseApp() 
  {
	System.gc();
  }
  
  public void destroyApp(boolean unconditional) 
  {
    // The canvas thread is stopped and references are dropped before notifyDestroyed so the canvas can be collected.
    fern.running = false;
    fern = null;
	display = null;
	System.gc();
    notifyDestroyed();
  }
  
  
  public void commandAction(Command c, Displayable s) 
  {
      if (s != fern)
	{
	}
  }
  
  
  
  public Main(){ instance = this; }
}
