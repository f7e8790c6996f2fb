/*
 * Double-buffered game canvas with its own frame loop. setStartup makes the off-screen image, and
 * setScene stores the game and starts a thread running run(). That loop ticks the game, has it
 * draw into the off-screen image, blits it, then waits out the rest of the frame. Timing uses a
 * 20-slot ring of frame-start times for rate readings and a learned sleep bias to offset late
 * wake-ups. Key presses become held-direction and select flags on the game; except gameThread, all
 * fields are static, so instances share them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoopCanvas
		extends Canvas implements GameView, Runnable, CommandListener {
		private static long frame = 0;
		private static long startTime, frames;
		private static Image offImage;
		private static Graphics offGraphics;

		private static RoseGame controller;

		private static Startup startup;

		private static boolean hidden = false;

		/**
		 * Pauses the game once per hide; hidden clears only after the next rendered frame.
		 */
		public final void hideNotify() {
			if (controller != null && RoseGame.gameStarted && !hidden) {
				hidden = true;
				controller.pause(false);
			} //end if
		} //end hideNotify

		public final void showNotify() {
			if (controller != null && RoseGame.gameStarted) {
				RoseGame.paused = false;
			}
		}

		/**
		 * Must run before setScene, since the loop draws into offGraphics; failures here are
		 * swallowed.
		 */
		public final void setStartup(Startup startup) {
			this.startup = startup;

			try {
				offImage = Image.createImage(getWidth(), getHeight());
				offGraphics = offImage.getGraphics();

				startTime = 0L;
				frames = 0L;

				setCommandListener(this);
			} catch (Exception x) {
			}			
		}

		public final void setScene(RoseGame scene) {
			controller = scene;

			lateness = totalLateness = sleepBias = samples = 0;
			startTime = System.currentTimeMillis(); // warm up the timers
			frames = 0;

			reset();

			new Thread(this).start();
		}

		public final void shutdown() {
			startup.shutdown();
		}

		/**
		 * Filling every slot with startTime makes early rate readings span from the reset.
		 */
		public final void reset() {
			startTime = System.currentTimeMillis(); // warm up the timers
			frames = 0L;

			lateness = totalLateness = sleepBias = samples = 0;

			for (int i = 0; i < timestamps.length; i++)
				timestamps[i] = startTime;
			index = 0;
			bufferWrapped = false;
		}

		private static boolean sleepEnabled = true;

		public final void setSleepEnabled(final boolean enabled) {
			sleepEnabled = enabled;
		}

		private static long frameTime = 0;

		public final void setFrameTime(final long frameTime) {
			this.frameTime = frameTime;
		}

		private static long lateness = 0, totalLateness = 0, sleepBias = 0,
				samples = 0;
		public final void run() {
			reset();

			while (true) {

				long frameStart = System.currentTimeMillis();

				// Advance then write: timestamps[index] is the newest frame start and the next
				// slot the oldest; bufferWrapped marks that all 20 slots have been written.
				index = (index + 1) % timestamps.length;
				timestamps[index] = frameStart;
				if (index == timestamps.length - 1)
					bufferWrapped = true;

				try {
					// A pending exit request keeps frames running while paused; exceptions from
					// the game are swallowed so the loop goes on.
					if ((!RoseGame.paused) || RoseGame.exitRequested) {
						frame++;
						// rendering makes paint() skip while the image is drawn; painted=false
						// allows one blit of the finished frame.
						rendering = true;
						painted = false;
						controller.tick(frame);
						controller.paint(offGraphics);
						rendering = false;
						repaint();
						// serviceRepaints blocks until the queued paint has run, so the blit is
						// done before timing stops.
						serviceRepaints();
						hidden = false;
					}
				} catch (Exception e) {
				}
				long paintEnd = System.currentTimeMillis();
				// frame rate calculation
				// find out how long we took to paint and subtract
				// it from the frame time
				long paintTook = paintEnd - frameStart;

				frames++;

				long waitFor;
				if (sleepEnabled) {
					// Example: frameTime 50, 20 ms of painting and a bias of 2 give a 28 ms wait;
					// zero or less becomes 1 ms.
					waitFor = frameTime - paintTook - sleepBias;

					// never wait less than 1 ms
					if (waitFor <= 0L) {
						waitFor = 1L;
					}
				} else {
					waitFor = 1L;
				}

				try {
					synchronized (this) {
						Thread.yield();
						wait(waitFor);
					}
				} catch (Exception eee) {
				}

				long actualSleep = System.currentTimeMillis() - paintEnd;

				// Learns the sleep overshoot: lateness is capped at 3 ms and averaged into
				// sleepBias over the first 21 samples only, then held until reset. Sleeping 31 ms
				// for a 28 ms wait adds 3.
				if (waitFor > 0 && samples <= 20) {
					samples++;
					lateness = Math.min(actualSleep - waitFor, 3);
					totalLateness += lateness;
					sleepBias = totalLateness / samples;
				}
			}
		}
		private static long[] timestamps = new long[20];
		private static int index = 0;
		private static boolean bufferWrapped = false;
		/**
		 * Once wrapped this is the oldest entry; before that it still holds the reset time, and
		 * ringIndex counts the intervals: index before the wrap, 19 after.
		 */
		private static long oldestTimestamp() {
			return timestamps[(index + 1) % timestamps.length];
		}

		private static int ringIndex() {
			return bufferWrapped ? timestamps.length - 1 : index;
		}

		public final long getFixedFrameRate() {
			// Fixed-point counterpart of getFrameRate using the RoseGame conversions; span + 1
			// replaces the 1 ms floor.
			final long span = timestamps[index] - oldestTimestamp();
			final long frames = ringIndex();
			return RoseGame.toFixed20(frames)
					/ (RoseGame.toFixedLong(span + 1) / 1000L);
		}

		/**
		 * Frames per second times 1000: 19 intervals over 950 ms give 1000000*19/950 = 20000, i.e.
		 * 20 fps.
		 */
		public final long getFrameRate() {
			final long span = Math.max(1L, timestamps[index] - oldestTimestamp());
			return 1000000L * ringIndex() / span;
		}

		private static boolean rendering;
		private static boolean painted = false;
		
		/**
		 * Draws nothing while the loop is mid-render and blits at most once per rendered frame.
		 */
		public final void paint(final Graphics g) {
			if (rendering)
				return;
			if (!painted) {
				painted = true;
				g.drawImage(offImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		private Thread gameThread = null;
		/**
		 * Raises the key-event thread to maximum priority, re-applied only when that thread
		 * changes.
		 */
		private void setGameThread(Thread thread) {
			if (gameThread != thread) {
				gameThread = thread;
				gameThread.setPriority(Thread.MAX_PRIORITY);
			}
		}

		/**
		 * A key with a game action sets only that flag and returns; otherwise digits act as a
		 * keypad with corners setting two flags, so 7 means down and left.
		 */
		public final void keyPressed(final int keyCode) {
			setGameThread(Thread.currentThread());

			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				controller.setUpHeld(true);
				return;
			case Canvas.DOWN:
				controller.setDownHeld(true);
				return;
			case Canvas.FIRE:
				controller.setSelectHeld(true);
				return;
			case Canvas.RIGHT:
				controller.setRightHeld(true);
				return;
			case Canvas.LEFT:
				controller.setLeftHeld(true);
				return;
			}

			switch(keyCode) {
			case Canvas.KEY_NUM1:
				controller.setUpHeld(true);
				controller.setLeftHeld(true);
				break;
			case Canvas.KEY_NUM2:
				controller.setUpHeld(true);
				break;
			case Canvas.KEY_NUM3:
				controller.setUpHeld(true);
				controller.setRightHeld(true);
				break;
			case Canvas.KEY_NUM4:
				controller.setLeftHeld(true);
				break;
			case Canvas.KEY_NUM5:
				controller.setSelectHeld(true);
				break;
			case Canvas.KEY_NUM6:
				controller.setRightHeld(true);
				break;
			case Canvas.KEY_NUM7:
				controller.setDownHeld(true);
				controller.setLeftHeld(true);
				break;
			case Canvas.KEY_NUM8:
				controller.setDownHeld(true);
				break;
			case Canvas.KEY_NUM9:
				controller.setDownHeld(true);
				controller.setRightHeld(true);
				break;
			}
		}

		public final void keyReleased(final int keyCode) {
			setGameThread(Thread.currentThread());

			switch (getGameAction(keyCode)) {
			case Canvas.UP:
				controller.setUpHeld(false);
				return;
			case Canvas.DOWN:
				controller.setDownHeld(false);
				return;
			case Canvas.FIRE:
				controller.setSelectHeld(false);
				return;
			case Canvas.RIGHT:
				controller.setRightHeld(false);
				return;
			case Canvas.LEFT:
				controller.setLeftHeld(false);
				return;
			}

			switch(keyCode) {
			case Canvas.KEY_NUM1:
				controller.setUpHeld(false);
				controller.setLeftHeld(false);
				break;
			case Canvas.KEY_NUM2:
				controller.setUpHeld(false);
				break;
			case Canvas.KEY_NUM3:
				controller.setUpHeld(false);
				controller.setRightHeld(false);
				break;
			case Canvas.KEY_NUM4:
				controller.setLeftHeld(false);
				break;
			case Canvas.KEY_NUM5:
				controller.setSelectHeld(false);
				break;
			case Canvas.KEY_NUM6:
				controller.setRightHeld(false);
				break;
			case Canvas.KEY_NUM7:
				controller.setDownHeld(false);
				controller.setLeftHeld(false);
				break;
			case Canvas.KEY_NUM8:
				controller.setDownHeld(false);
				break;
			case Canvas.KEY_NUM9:
				controller.setDownHeld(false);
				controller.setRightHeld(false);
				break;
			}
		}

		public final int getViewWidth() {
			return getWidth();
		}

		public final int getViewHeight() {
			return getHeight();
		}

		public final void addCommand(Command cmd) {
			super.addCommand(cmd);
		}

		/**
		 * Casts to IndexedCommand, so any other command type throws here.
		 */
		public final void commandAction(Command cmd, Displayable display) {
			RoseGame.pressCommand((IndexedCommand) cmd);
		}

		public final void setFont(final Font font) {
			offGraphics.setFont(font);
		}

		public final RoseGame getScene() {
			return controller;
		}

		/**
		 * This view reports MIDP 1, so every call fails and the exception leaves unchecked through
		 * rethrow.
		 */
		public final void openUrl(final String url) {
			try {
				throw new Exception("midp1 does not support browsing");
			} catch (Throwable ex) {
				throw rethrow(ex);
			}
		}

		public final int getMidpVersion() {
			return 1;
		}

		/**
		 * The cast is unchecked under erasure, so a checked Throwable escapes with no throws
		 * clause; returning RuntimeException lets callers write throw rethrow(ex).
		 */
		private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
			throw (T) thrown;
		}

	}
