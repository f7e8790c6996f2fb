/*
 * Checks that Exit brings the MIDlet to finished and that notifyDestroyed is logged only once,
 * even though the loop keeps asking to exit and shutdown is then called again directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.microemu.log.Logger;

import app.screen.ScreenManager;

public class ExitTest {
    @Test
    public void exitShutsTheMidletDownOnce() throws Exception {
        final d game = (d) Emulator.start();
        final AtomicInteger destroyed = new AtomicInteger();
        // Counts MicroEmulator log events whose message is exactly "notifyDestroyed".
        Logger.addAppender(event -> {
            if ("notifyDestroyed".equals(event.getMessage()))
                destroyed.incrementAndGet();
        });
        game.commandAction(RoseGame.rightCommand, game);
        Emulator.await(() -> ScreenManager.finished);
        // the loop goes on asking to exit every frame
        Thread.sleep(300);
        ((Startup) ScreenManager.midlet).shutdown();
        assertEquals(1, destroyed.get());
    }
}
