/*
 * Runs against the one emulated MIDlet that all the tests share, so each test starts from whatever
 * pause state the one before left, and running() first brings it back to running. Covers the
 * startup state, key steering, pausing by command and by key, the lifecycle pause and resume, and
 * frame pacing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.await;
import static unnamed.Emulator.frame;
import static unnamed.Emulator.hold;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import app.screen.ScreenManager;

/** The MIDlet as Startup shows it: the MIDP 2 view running a RoseGame scene. */
public class GameTest {
    private d game;

    @Before
    public void start() throws Exception {
        game = (d) Emulator.start();
    }

    /**
     * Play only resumes when the game is paused; pressing it while running would pause instead,
     * hence the check.
     */
    private void running() throws Exception {
        if (RoseGame.paused)
            game.commandAction(RoseGame.leftCommand, game);
        await(() -> !RoseGame.paused);
    }

    @Test
    public void startsPausedOnTheFirstFrameOfTheMidp2View() {
        assertEquals(2, game.getMidpVersion());
        // The view fills the whole canvas.
        assertEquals(game.getWidth(), game.getViewWidth());
        assertEquals(game.getHeight(), game.getViewHeight());
        assertTrue(SinTable.isLoaded() && TanTable.isLoaded());
        assertTrue(RoseGame.gameStarted && RoseGame.paused);
        // The alpha byte is masked off so that any pixel of the rose colour counts.
        assertTrue(Arrays.stream(frame(game)).anyMatch(rgb -> (rgb & 0xffffff) == 0xff4060));
    }

    @Test
    public void arrowNumberAndSelectKeysSteerUntilReleased() throws Exception {
        running();
        // hold asserts that each key changes the painted frame while held and changes nothing
        // after it is released.
        hold(game, game::keyPressed, game::keyReleased, game.getKeyCode(Canvas.RIGHT));
        hold(game, game::keyPressed, game::keyReleased, Canvas.KEY_NUM7);
        hold(game, game::keyPressed, game::keyReleased, Canvas.KEY_NUM5);
    }

    @Test
    public void playTogglesThePauseAndStarOrPoundFireIt() throws Exception {
        running();
        game.commandAction(RoseGame.leftCommand, game);
        await(() -> RoseGame.paused);
        // Star resumes the game from paused, and pound then pauses it again.
        game.keyPressed(Canvas.KEY_STAR);
        await(() -> !RoseGame.paused);
        game.keyPressed(Canvas.KEY_POUND);
        await(() -> RoseGame.paused);
    }

    @Test
    public void pauseAppAndHidingPauseShowNotifyAndRestartResume() throws Exception {
        running();
        ((Startup) ScreenManager.midlet).pauseApp();
        await(() -> RoseGame.paused);
        final int[] still = frame(game);
        game.keyPressed(game.getKeyCode(Canvas.RIGHT));
        Thread.sleep(200);
        game.keyReleased(game.getKeyCode(Canvas.RIGHT));
        // The frame, painted straight from the scene, is unchanged, so the held key moved nothing
        // while the game was paused.
        assertArrayEquals(still, frame(game));
        game.showNotify();
        await(() -> !RoseGame.paused);
        // another screen hides the view: the host calls its hideNotify
        Display.getDisplay(ScreenManager.midlet).setCurrent(new Form("menu"));
        await(() -> RoseGame.paused);
        // restart shows the view again and resumes the game.
        ScreenManager.instance.restart();
        await(() -> !RoseGame.paused && Display.getDisplay(ScreenManager.midlet).getCurrent() == game);
    }

    @Test
    public void framesArePacedToTheScenesPeriodAndReportedAsTheFrameRate() throws Exception {
        try {
            Thread.sleep(1100);
            final long fps = game.getFrameRate() / 1000;
            // The window around 20 fps allows for timing jitter on the host.
            assertTrue("fps " + fps, fps >= 15 && fps <= 22);
            // The fixed frame rate has 10 fraction bits, so shifting by 10 gives whole fps, which
            // must be within 2 of the other reading.
            assertEquals(fps, game.getFixedFrameRate() >> 10, 2);
            // With sleeping turned off the loop runs unpaced, well above 100 fps; finally turns
            // pacing back on for the other tests that share the view.
            game.setSleepEnabled(false);
            Thread.sleep(300);
            assertTrue(game.getFrameRate() / 1000 > 100);
        } finally {
            game.setSleepEnabled(true);
        }
    }
}
