/*
 * Plots a fern on a full-screen canvas using an iterated function system. A background thread
 * keeps refilling 10000 points: for each one, `nextpoint` applies a randomly chosen affine map to
 * the shared current point. The thread then asks for a repaint, and `paint` draws every stored
 * point. The constructor sets the maps before it starts the thread, and setting `running` to false
 * ends the loop.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Draws a fern built from an iterated function system of four affine maps
 */
public class ColFern extends Canvas implements Runnable
{

 public Random r = new Random();
 double xcurr, ycurr;
 double[] xarr = new double[10000];
 double[] yarr = new double[10000];
 /**
  * Map m gives x' = t[m][0][0]*x + t[m][0][1]*y + t[m][0][2], and y' comes from row 1 the same
  * way. The translations are scaled by the width.
  */
 double[][][] transforms = new double[4][2][3];
 volatile boolean running = true;
 
 public int w = 240,h = 320;
 
 /**
  * Screen y is ly minus y, so y = 0 falls on the bottom edge at h.
  */
 public double ly=h, lx=0;

	public ColFern()
	{
	    super();
	    setFullScreenMode(true);

	    // These are read after full-screen mode is set, so the translations use the whole canvas.
	    w = getWidth();
	    h = getHeight();

		transforms[0][0][0] = 0.0;
		transforms[0][0][1] = 0.0;
		transforms[0][0][2] = 0.5*w;
		transforms[0][1][0] = 0.0;
		transforms[0][1][1] = 0.27;
		transforms[0][1][2] = 0.00*w;

		transforms[1][0][0] = -0.139;
		transforms[1][0][1] = 0.263;
		transforms[1][0][2] = 0.57*w;
		transforms[1][1][0] = 0.246;
		transforms[1][1][1] = 0.224;
		transforms[1][1][2] = -0.036*w;

		transforms[2][0][0] = 0.17;
		transforms[2][0][1] = -0.215;
		transforms[2][0][2] = 0.408*w;
		transforms[2][1][0] = 0.222;
		transforms[2][1][1] = 0.176;
		transforms[2][1][2] = 0.0893*w;

		transforms[3][0][0] = 0.781;
		transforms[3][0][1] = 0.034;
		transforms[3][0][2] = 0.1075*w;
		transforms[3][1][0] = -0.032;
		transforms[3][1][1] = 0.739;
		transforms[3][1][2] = 0.27*w;

	 xcurr = 0.5*w;
	 ycurr = 0;
	 ly = h;
	  new Thread(this).start();
	}

	/**
	 *	Keeps recomputing the fern's points and asks for them to be drawn, until the midlet is destroyed
	 */
	
  public void run()
  {
  	while(running)
  	{
  		nextpoint();
  		repaint();
        try { Thread.sleep(10); } catch (Exception e) { }  		
  	}
  }
	 
 public void paint(Graphics g)
 {
  g.setColor(0);
  g.fillRect(0,0,w,h);
  g.setColor(0x00ff00);
  for(int i = 0; i < xarr.length; ++i)
  {
   g.fillRect((int)(xarr[i]-lx),(int)(ly-yarr[i]),1,1);
  }
 }


 public void nextpoint()
 {
  try
  {
   for(int i = 0; i < xarr.length; ++i)
   {
    // The thresholds add up, so a choice of 0.2 falls in [0.17, 0.30) and picks map 2.
    double choice = r.nextDouble();

    if(choice < 0.05) // freq = .05
    {
          applyMapping(this,0); // stem
    }
    else if(choice < 0.17) // freq = .12
    {
     applyMapping(this,1); // largest left leaflet
    }
    else if(choice < 0.30) // freq = .13
    {
     applyMapping(this,2); // largest right leaflet
    }
    else // freq = .7
    {
     applyMapping(this,3); // successive leaflets
    }

    // Each call continues the orbit from the previous call's last point.
    xarr[i] = xcurr;
    yarr[i] = ycurr;
        }
    }
    catch(Exception e) {}
 }
 
 static void applyMapping(ColFern f, int mapping)
 {
  // Both coordinates are computed from the old values first, so yn still uses the old xcurr.
  double xn = f.transforms[mapping][0][0]*f.xcurr + f.transforms[mapping][0][1]*f.ycurr + f.transforms[mapping][0][2];
  double yn = f.transforms[mapping][1][0]*f.xcurr + f.transforms[mapping][1][1]*f.ycurr + f.transforms[mapping][1][2];
  f.xcurr = xn;
  f.ycurr = yn;
 }
    
}
