import java.util.Arrays;
import java.util.Random;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.launcher.Launcher;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;

import static org.junit.Assert.*;

/**
 * Runs the MIDlet in the headless emulator, as a phone would, and checks each of its jobs
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FernTest
{
	/**
	 * Waits up to ten seconds for the condition, then asserts it
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Counts the live threads that run a fern canvas
	 */
	static long fernThreads()
	{
		return Thread.getAllStackTraces().values().stream()
			.filter(stack -> Arrays.stream(stack).anyMatch(e -> e.getClassName().equals("ColFern") && e.getMethodName().equals("run")))
			.count();
	}

	/**
	 * Starts the MIDlet as the emulator does for its users, and waits for its fern canvas to be shown
	 */
	@BeforeClass
	public static void startEmulator() throws Exception
	{
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
		waitFor(() -> Main.instance != null && Main.instance.fern != null && Display.getDisplay(Main.instance).getCurrent() == Main.instance.fern);
	}

	@Test
	public void test1StartShowsFullScreenFern()
	{
		DeviceDisplay device = DeviceFactory.getDevice().getDeviceDisplay();
		assertEquals(device.getFullWidth(), Main.instance.fern.w);
		assertEquals(device.getFullHeight(), Main.instance.fern.h);
	}

	@Test
	public void test2FernLiesInCanvasGreenOnBlack() throws Exception
	{
		ColFern f = Main.instance.fern;
		waitFor(() -> f.xarr[f.xarr.length - 1] != 0);
		for (int i = 0; i < f.xarr.length; i++)
		{
			int x = (int) (f.xarr[i] - f.lx), y = (int) (f.ly - f.yarr[i]);
			assertTrue(x + "," + y, x >= 0 && x < f.w && y >= 0 && y < f.h);
		}
		Image image = Image.createImage(f.w, f.h);
		f.paint(image.getGraphics());
		int[] rgb = new int[f.w * f.h];
		image.getRGB(rgb, 0, f.w, 0, 0, f.w, f.h);
		int green = 0, lower = 0;
		for (int i = 0; i < rgb.length; i++)
		{
			int colour = rgb[i] & 0xffffff;
			assertTrue(Integer.toHexString(colour), colour == 0 || colour == 0x00ff00);
			if (colour != 0)
			{
				green++;
				lower += i < rgb.length / 2 ? 0 : 1;
			}
		}
		assertEquals(0, rgb[0] & 0xffffff);
		assertTrue(green > 1000);
		// Screen y grows downward, so the upright fern, wide at its foot, is green mostly in the lower half.
		assertTrue(lower + " of " + green, lower > green / 2);
		// A phone screen drawn before the points were ready is drawn again, as the canvas asks to be repainted.
		Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
		screen.getGraphics().fillRect(0, 0, f.w, f.h);
		waitFor(() ->
		{
			int[] shown = new int[f.w * f.h];
			screen.getRGB(shown, 0, f.w, 0, 0, f.w, f.h);
			return Arrays.stream(shown).anyMatch(colour -> (colour & 0xffffff) == 0x00ff00);
		});
	}

	@Test
	public void test3ChoiceOfMapFollowsCumulativeThresholds()
	{
		ColFern f = Main.instance.fern;
		double[] choices = {0.0499, 0.05, 0.1699, 0.17, 0.2999, 0.30};
		int[] maps = {0, 1, 1, 2, 2, 3};
		for (int i = 0; i < choices.length; i++)
		{
			final double choice = choices[i];
			f.r = new Random()
			{
				public double nextDouble()
				{
					return choice;
				}
			};
			f.nextpoint();
			// Drawn always with one map, the walk ends on that map's fixed point.
			double x = f.xcurr, y = f.ycurr;
			ColFern.applyMapping(f, maps[i]);
			assertEquals("x at " + choice, x, f.xcurr, 1e-6);
			assertEquals("y at " + choice, y, f.ycurr, 1e-6);
		}
	}

	@Test
	public void test4PauseResumeAndExitThroughHost() throws Exception
	{
		MIDletBridge.getMIDletAccess(Main.instance).pauseApp();
		// Resuming starts the MIDlet again, and leaves one canvas thread running.
		MIDletBridge.getMIDletAccess(Main.instance).startApp();
		assertEquals(1, fernThreads());
		MIDletBridge.getMIDletAccess(Main.instance).destroyApp(true);
		waitFor(() -> fernThreads() == 0);
		assertNull(Main.instance.fern);
		assertNull(Main.instance.display);
		// notifyDestroyed hands the phone back to the emulator's launcher.
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
	}
}
