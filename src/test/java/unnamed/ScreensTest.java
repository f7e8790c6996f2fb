/*
 * Drives ScreenManager's static screen helpers on the emulated MIDlet's display: the error alert,
 * the depth kept by show, back and reset, full screen on the MIDP 2 view, and URL opening through
 * the platform. Browse requests are observed through MicroEmulator's Message listeners.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import app.screen.ScreenManager;

public class ScreensTest {
    private Display display;

    @Before
    public void start() throws Exception {
        Emulator.start();
        display = Display.getDisplay(ScreenManager.midlet);
    }

    @Test
    public void showErrorShowsAnErrorAlertUntilDismissed() throws Exception {
        // The text becomes the alert's string, and the timeout of FOREVER keeps the alert up until
        // it is dismissed.
        ScreenManager.showError("no table", new Exception());
        Emulator.await(() -> display.getCurrent() instanceof Alert);
        final Alert alert = (Alert) display.getCurrent();
        assertEquals("no table", alert.getString());
        assertEquals(AlertType.ERROR, alert.getType());
        assertEquals(Alert.FOREVER, alert.getTimeout());
    }

    @Test
    public void showBackAndReset() throws Exception {
        final Form first = new Form("first"), second = new Form("second");
        // Resetting first clears any depth left by earlier tests, which could otherwise keep first
        // from being shown.
        ScreenManager.reset();
        ScreenManager.show(display, first);
        Emulator.await(() -> display.getCurrent() == first);
        // back with nothing waiting leaves depth at 0, so the next screen is shown at once
        ScreenManager.back();
        ScreenManager.show(display, second);
        Emulator.await(() -> display.getCurrent() == second);
        // After reset, showing first again replaces second at once.
        ScreenManager.reset();
        ScreenManager.show(display, first);
        Emulator.await(() -> display.getCurrent() == first);
        // On the shared MIDP 2 view, enableFullScreen reports success.
        assertTrue(ScreenManager.enableFullScreen((Canvas) Emulator.view));
    }

    @Test
    public void openUrlAndTheMidp2ViewAskThePlatformToBrowse() throws Exception {
        final List<String> asked = new CopyOnWriteArrayList<>();
        // Collects the title and text of each emulator message; the test waits until one ends with
        // each of the two URLs.
        Message.addListener((level, title, text, thrown) -> asked.add(title + text));
        assertTrue(ScreenManager.openUrl("http://127.0.0.1/a"));
        Emulator.view.openUrl("http://127.0.0.1/b");
        Emulator.await(() -> asked.stream().anyMatch(m -> m.endsWith("127.0.0.1/a"))
                && asked.stream().anyMatch(m -> m.endsWith("127.0.0.1/b")));
    }
}
