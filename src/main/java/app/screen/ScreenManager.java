/*
 * Static hub for MIDlet display and lifecycle, reached through the midlet field that the Startup
 * constructor sets. Start and finish are guarded by flags, so each runs once and finish only after
 * start. Screens shown while depth is above zero are stacked for back() to restore later. It also
 * offers stream helpers and builds the Base64 alphabet with its reverse lookup table.
 */
package app.screen;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.Startup;

public class ScreenManager {
	public static MIDlet midlet;
	public static int key = 0x9068;
	public static AppState state;
	private static Stack screenStack = new Stack();

	private static boolean shown;

	public static ScreenManager instance = new ScreenManager();

	public static boolean started = false;
	public static boolean finished = false;

	public static void startGame() {
		GameBootstrap.initialize();
	}

	public static void pauseGame() {
		GameBootstrap.pause();
	}

	/**
	 * A call before start, or after an earlier finish, returns at once.
	 */
	public static synchronized void finish() {
		if (!started || finished) {
			return;
		}
		finished = true;
		GameBootstrap.shutdown();
	}

	private static Displayable current;
	private static int depth;

	/**
	 * At depth zero the screen is shown now; otherwise it waits on the stack for back().
	 */
	public static void show(Display display, Displayable d) {
		shown = true;
		if (depth == 0) {
			current = d;


			Display.getDisplay(midlet).setCurrent(d);
		} else {
			screenStack.push(d);
		}
	}

	public static void reset() {
		depth = 0;
		current = null;
		screenStack.removeAllElements();
	}

	/**
	 * An Alert on top is shown over the screen stored beneath it, so an Alert must be pushed after
	 * that screen.
	 */
	public static void back() {
		Display display = Display.getDisplay(midlet);
		current = null;
		
		if (!screenStack.empty()) {
			current = (Displayable) screenStack.pop();

			if (current instanceof Alert) {
				final Alert alert = (Alert) current;
				current = (Displayable) screenStack.pop();
				display.setCurrent(alert, current);
			} else {
				display.setCurrent(current);
			}
		}
		if (depth > 0)
			depth--;
	}

	public static boolean enableFullScreen(Canvas canvas) {
		boolean isPossible = false;
		final String platform = System.getProperty("microedition.platform");
		// Skipped for one specific platform string; Throwable is caught so any failure of the call
		// yields false.
		if (platform == null || platform.indexOf("Nokia6600") == -1) {
			try {
				canvas.setFullScreenMode(true);
				isPossible = true;
			} catch (Throwable thr) {
			}
		}
		return isPossible;
	}
	
	private static boolean sonyEricsson;
	static {
		final String platform = System.getProperty("microedition.platform");
		if (platform != null && platform.startsWith("SonyEricsson")) {
			sonyEricsson = true;
		}
	}
	
	/**
	 * platformRequest returning true means the MIDlet must exit before the request is handled;
	 * platforms flagged by the static check exit regardless. Only a thrown exception gives false.
	 */
	public static boolean openUrl(final String url) {
		try {
			if (midlet.platformRequest(url) || sonyEricsson) {
				midlet.notifyDestroyed();
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static void showError(final String message, final Throwable ex) {
		final Alert a = new Alert("error", message, null, AlertType.ERROR);
		a.setTimeout(Alert.FOREVER);
		Display.getDisplay(midlet).setCurrent(a);
	}

	/**
	 * The started flag makes repeated calls no-ops.
	 */
	public void onStart() {
		if (started)
			return;
		started = true;
		startGame();
		pauseGame();
	}

	public static DataInputStream dataStream(final byte[] buffer, final int offset, final int length) {
		return new DataInputStream(new ByteArrayInputStream(buffer, offset, length));
	}
	public void restart() {
		((Startup) midlet).showGame();
	}
	private static byte[] buffer = new byte[32];

	/**
	 * Discards n bytes in chunks of at most 32 through the shared buffer; n=70 reads 32, 32, then
	 * 6.
	 */
	public static final void skipFully(DataInput input, int n)
			throws IOException {
		int chunkSize;
		while (n > 0) {
			chunkSize = Math.min(n, buffer.length);
			input.readFully(buffer, 0, chunkSize);
			n -= chunkSize;
		}
	}
	 
	public final static char[] alphabet = new char[64];
	static {
		int k = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			alphabet[k++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			alphabet[k++] = c;
		for (char c = '0'; c <= '9'; c++)
			alphabet[k++] = c;
		alphabet[k++] = '+';
		alphabet[k++] = '/';
	}
	
	/**
	 * Indexed by ASCII code: -1 for characters outside the alphabet, else their index, so 'a'
	 * gives 26.
	 */
	public final static byte[] decodeTable = new byte[128];
	static {
		for (int i = 0; i < decodeTable.length; i++) {
			decodeTable[i] = -1;
		}
		for (int i = 0; i < 64; i++)
			decodeTable[alphabet[i]] = (byte) i;
	}
}
