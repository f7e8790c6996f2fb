/*
 * Builds a second, MIDP 1 view on the running MIDlet and checks that it reports version 1, that
 * Play toggles the same static pause flag, that holding a key changes the frame, that it measures
 * a frame rate, and that its openUrl throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import app.screen.ScreenManager;

/** GameLoopCanvas, set up as Startup sets it up where GameCanvas is absent. */
public class Midp1Test {
    @Test
    public void runsTheSameLoopKeysAndCommandsAndRefusesToBrowse() throws Exception {
        Emulator.start();
        final GameLoopCanvas view = new GameLoopCanvas();
        view.setStartup((Startup) ScreenManager.midlet);
        // The new RoseGame replaces the static commands, so leftCommand below is the one this view
        // carries.
        view.setScene(new RoseGame(view));
        assertEquals(1, view.getMidpVersion());
        view.commandAction(RoseGame.leftCommand, view);
        await(() -> !RoseGame.paused);
        Emulator.hold(view, view::keyPressed, view::keyReleased, view.getKeyCode(Canvas.UP));
        assertTrue(view.getFrameRate() > 0);
        view.commandAction(RoseGame.leftCommand, view);
        await(() -> RoseGame.paused);
        // Unlike the MIDP 2 view in ScreensTest, this view throws when asked to browse.
        assertThrows(Exception.class, () -> view.openUrl("http://127.0.0.1/"));
    }
}
