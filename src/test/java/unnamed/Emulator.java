package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.function.IntConsumer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

import app.screen.ScreenManager;

/**
 * Starts the MIDlet once in MicroEmulator's headless host, in the test's JVM, as the host runs it.
 */
final class Emulator {
    static GameView view;

    static GameView start() throws Exception {
        // The MIDlet starts once per JVM, so its static state carries over from one test to the
        // next.
        if (view == null) {
            Headless.main(new String[] {"--usesystemclassloader", "unnamed.Startup"});
            // Startup ends paused on its first frame, so that pause marks the MIDlet as ready.
            await(() -> RoseGame.paused);
            view = (GameView) Display.getDisplay(ScreenManager.midlet).getCurrent();
        }
        return view;
    }

    static void await(Callable<Boolean> condition) throws Exception {
        // This polls every 10 ms and fails after 5 seconds.
        final long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** What the view's scene paints now, below the frame-rate line. */
    static int[] frame(GameView view) {
        // The top 20 rows hold the changing fps text, so they are left out of the comparison.
        final int width = view.getViewWidth(), height = view.getViewHeight() - 20;
        final Image image = Image.createImage(width, view.getViewHeight());
        view.getScene().paint(image.getGraphics());
        final int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, 0, 20, width, height);
        return rgb;
    }

    /** Holds a key for some frames: the rose must change, and the release must stop the change. */
    static void hold(GameView view, IntConsumer press, IntConsumer release, int keyCode) throws Exception {
        final int[] before = frame(view);
        press.accept(keyCode);
        // At about 20 fps, 300 ms gives the held key several ticks.
        Thread.sleep(300);
        release.accept(keyCode);
        // This lets the ticks after the release finish before the frame is taken.
        Thread.sleep(150);
        final int[] after = frame(view);
        assertFalse(Arrays.equals(before, after));
        // A frame taken later must match, which shows the release stopped the change.
        Thread.sleep(200);
        assertArrayEquals(after, frame(view));
    }
}
