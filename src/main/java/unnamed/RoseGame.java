/*
 * Draws a polar rose and lets held keys steer it, in fixed point with 10 fraction bits. The view
 * calls tick to fold the held keys, and the flags set by pressCommand or pause, into angle, size
 * and petals; paint then draws the curve from them with SinTable. The flags are static, so a
 * command can reach the running scene without a reference to it. In tick an exit request wins over
 * everything else, and a pause request only becomes paused there.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The scene the views run: a polar rose r = size * cos(k * t) that the keys turn, size and give
 * petals. Numbers are fixed point with 10 fraction bits, the scale of the tables.
 */
public final class RoseGame {
    /**
     * Static, so they are shared by every RoseGame and read directly by the view and the tests.
     */
    public static boolean paused, gameStarted, exitRequested;
    public static IndexedCommand leftCommand, rightCommand;

    /**
     * Set by pressCommand and pause and consumed by the next tick.
     */
    private static boolean pauseRequested;
    /**
     * Petals cycle through 1 to 7.
     */
    private static final int MAX_PETALS = 7;

    private final GameView view;
    private boolean upHeld, downHeld, leftHeld, rightHeld, selectHeld, selectWasHeld;
    /**
     * angle is in degrees within 0..359, size is the rose radius in pixels and petals is the k of
     * cos(k * t).
     */
    private int angle = 0, size = 40, petals = 3;

    public RoseGame(GameView view) {
        this.view = view;
        // The indexes 0 and 1 are what pressCommand switches on; each new RoseGame replaces both
        // static commands.
        leftCommand = new IndexedCommand("Play", Command.SCREEN, 1, 0);
        rightCommand = new IndexedCommand("Exit", Command.EXIT, 1, 1);
        view.addCommand(leftCommand);
        view.addCommand(rightCommand);
        // GameTest expects a frame time of 50 to pace the loop at about 20 frames a second.
        view.setFrameTime(50);
    }

    /**
     * Example: 3 becomes 3072; an int above about two million overflows.
     */
    public static int toFixed(int x) {
        return x << 10;
    }

    /**
     * An arithmetic shift rounds down, so -1 gives -1 rather than 0.
     */
    public static int fromFixed(int x) {
        return x >> 10;
    }

    public static long toFixedLong(long x) {
        return x << 10;
    }

    /**
     * 20 fraction bits is the scale of a product of two 10-bit values.
     */
    public static long toFixed20(long x) {
        return x << 20;
    }

    /**
     * Play (index 0) resumes when paused and pauses when running; Exit (index 1) asks to exit.
     */
    public static void pressCommand(IndexedCommand command) {
        // Any index other than 0 or 1 is ignored.
        switch (command.getIndex()) {
        case 0:
            if (paused) {
                paused = false;
            } else {
                pauseRequested = true;
            }
            break;
        case 1:
            exitRequested = true;
            break;
        }
    }

    /**
     * The next tick sets paused, so the frame it paints stays on screen while paused; asked while
     * paused, it leaves nothing pending for after the resume.
     */
    public void pause(boolean unused) {
        if (!paused)
            pauseRequested = true;
    }

    public void setUpHeld(boolean held) {
        upHeld = held;
    }

    public void setDownHeld(boolean held) {
        downHeld = held;
    }

    public void setLeftHeld(boolean held) {
        leftHeld = held;
    }

    public void setRightHeld(boolean held) {
        rightHeld = held;
    }

    public void setSelectHeld(boolean held) {
        selectHeld = held;
    }

    public void tick(long frame) {
        // Checked before anything else and returns at once, so nothing moves once exit is asked,
        // and shutdown is called again on each later tick.
        if (exitRequested) {
            view.shutdown();
            return;
        }
        if (pauseRequested) {
            pauseRequested = false;
            paused = true;
        }
        if (leftHeld)
            angle = (angle + 355) % 360;
        if (rightHeld)
            angle = (angle + 5) % 360;
        // The radius stays inside the smaller side with a 2-pixel margin: a 240 by 320 view gives
        // 118.
        final int maxSize = Math.min(view.getViewWidth(), view.getViewHeight()) / 2 - 2;
        if (upHeld)
            size = Math.min(size + 2, maxSize);
        if (downHeld)
            size = Math.max(size - 2, 4);
        // Only the tick on which select goes down counts, so holding it adds one petal; 7 % 7 + 1
        // wraps 7 back to 1.
        if (selectHeld && !selectWasHeld)
            petals = petals % MAX_PETALS + 1;
        selectWasHeld = selectHeld;
    }

    public void paint(Graphics g) {
        final int width = view.getViewWidth(), height = view.getViewHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        if (SinTable.isLoaded()) {
            g.setColor(0xff4060);
            int lastX = 0, lastY = 0;
            for (int t = 0; t <= 360; t += 2) {
                // sinWithOffset reads as cosine (1024 at 0, -1024 at 180). For size 40, petals 3
                // and t 60 this gives r = -40, and a negative r puts the point on the far side of
                // the centre, which draws the petals.
                final int r = fromFixed(size * SinTable.sinWithOffset(toFixed(petals * t)));
                final int x = width / 2 + fromFixed(r * SinTable.sinWithOffset(toFixed(t + angle)));
                // y is subtracted because screen y grows downward.
                final int y = height / 2 - fromFixed(r * SinTable.sin(toFixed(t + angle)));
                // The first point only seeds lastX and lastY; t from 0 to 360 in steps of 2 gives
                // 181 points joined by 180 lines, and the last one closes the curve.
                if (t > 0)
                    g.drawLine(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
            }
        }
        g.setColor(0xffffff);
        // getFrameRate counts thousandths of a frame per second, so 20000 shows as 20 fps.
        g.drawString(view.getFrameRate() / 1000 + " fps", 2, 2, Graphics.TOP | Graphics.LEFT);
    }
}
