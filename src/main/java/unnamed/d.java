/*
 * Double-buffered game canvas for MIDP 2 with its own frame loop. setStartup builds the off-screen
 * image, and setScene stores the game and starts a thread whose run() ticks it, has it draw
 * off-screen, blits through repaint and serviceRepaints, then sleeps for what remains of the
 * frame, corrected by a learned bias. A 20-slot ring of frame-start times feeds the rate readings.
 * Keys set held-direction and select flags on the game, star and pound fire a soft command, and
 * URLs go to the platform. All fields but gameThread are static.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class d extends Canvas implements GameView,Runnable,CommandListener {
    private static long startTime,frames;
    private static Image offImage;
    private static Graphics offGraphics;
    private static int frame=0;

    private static RoseGame controller;
    private static Startup startup;

    private static boolean hidden=false;
	   /**
	    * Pauses the game once per hide; the flag clears after the next rendered frame.
	    */
	   public void hideNotify() {
	      if(controller!=null && RoseGame.gameStarted && !hidden) {
	         hidden=true;
	         controller.pause(false);
	      }//end if
	   }//end hideNotify
	
	public void showNotify() {
	  if(controller!=null && RoseGame.gameStarted)
		  RoseGame.paused=false;
	}
    
    /**
     * Call before setScene, since the loop draws into offGraphics; a failure is printed and the
     * command listener is left unset.
     */
    public final void setStartup(Startup startup) {
    	this.startup = startup;

        try {
            offImage=Image.createImage(this.getWidth(),this.getHeight());
            offGraphics=offImage.getGraphics();

            startTime=0L;
            frames=0L;

            setCommandListener(this);
        }
        catch(Exception ey) {
        	System.out.println("unable to start game: " + ey.toString());
        	ey.printStackTrace();
        }
    }

    /**
     * Each call starts a new thread running run().
     */
    public final void setScene(RoseGame scene) {
        controller=scene;

        lateness=totalLateness=sleepBias=samples=0;
        startTime=System.currentTimeMillis(); // warm up the timers
        frames=0;
        
        reset();
        
        new Thread(this).start();
    }

    public final void shutdown() {
        startup.shutdown();
    }

    /**
     * Seeding every slot with startTime makes the first readings span from the reset.
     */
    public final void reset() {
        startTime=System.currentTimeMillis(); // warm up the timers
        frames=0L;
        
        lateness=totalLateness=sleepBias=samples=0;

    	for (int i = 0; i < timestamps.length; i++)
    		timestamps[i] = startTime;
    	index = 0;
    	bufferWrapped = false;
    }

    private static boolean sleepEnabled = true;
    public final void setSleepEnabled(boolean enabled) {
    	this.sleepEnabled = enabled;
    }
    private static long frameTime = 0;
    public final void setFrameTime(long frameTime) {
    	this.frameTime = frameTime;
    }
	private static long lateness,totalLateness,sleepBias,samples;
    public void run() {
    	reset();

        long paintEnd;
        while (true) {
        	final long frameStart = System.currentTimeMillis();

        	// Advance then write: timestamps[index] is the newest entry and the next slot the
        	// oldest; bufferWrapped turns on when slot 19 is first written.
        	index = (index + 1) % timestamps.length;
        	timestamps[index] = frameStart;
        	if (index == timestamps.length - 1)
        		bufferWrapped = true;
        	
        	try {
        		// Frames keep running while paused if exit was requested; game exceptions are
        		// caught so the loop survives.
        		if ((!RoseGame.paused) || RoseGame.exitRequested) {
        			frame++;
        			// While rendering is set, paint() draws nothing; clearing painted allows one
        			// blit of the finished image.
        			rendering = true;
        			painted = false;
        			controller.tick(frame);
        			controller.paint(offGraphics);
        			rendering = false;
                    repaint();
        			serviceRepaints();
        			hidden = false;
        		}
        	}
        	catch(Exception ex) { }

        	paintEnd = System.currentTimeMillis();

            // frame rate calculation
        	// find out how long we took to paint and subtract
        	// it from the frame time
        	final long paintTook = paintEnd - frameStart;

        	frames++;

        	long waitFor;
        	if (sleepEnabled) {
        		// With frameTime 40, 15 ms of painting and a bias of 1 the wait is 24 ms; anything
        		// at or below zero becomes 1 ms.
        		waitFor = frameTime - paintTook - sleepBias;
        		
        		// never wait less than 1 ms
        		if (waitFor <= 0) {
        			waitFor = 1;
        		}
        	} else {
        		waitFor = 1;
        	}

        	try {
        		synchronized (this) {
        			Thread.yield();
        			wait(waitFor);
        		}
        	}
        	catch(Exception eee) { }

        	final long actualSleep = System.currentTimeMillis() - paintEnd;

        	// Only the first 21 samples update sleepBias; each lateness is capped at 3 ms, so
        	// waking 2 ms early counts as -2 and 10 ms late as 3.
        	if (waitFor > 0 && samples <= 20) {
        		samples++;
        		lateness = actualSleep - waitFor;
        		lateness = Math.min(lateness, 3);
        		totalLateness += lateness;
        		sleepBias = totalLateness / samples;
        	}
        }
    }
    private static long[] timestamps = new long[20];
	private static int index = 0;
	private static boolean bufferWrapped = false;


	/**
	 * Fixed-point counterpart of getFrameRate built on the RoseGame conversions; span + 1 replaces
	 * the 1 ms floor.
	 */
	public final long getFixedFrameRate() {
		final long span = timestamps[index] - oldestTimestamp();
		final long frames = ringIndex();
		return RoseGame.toFixed20(frames) / (RoseGame.toFixedLong(span + 1) / 1000L);
	}
	
	/**
	 * Once wrapped this is the oldest frame start; before that it still holds the reset time.
	 */
	private static long oldestTimestamp() {
		return timestamps[(index+1) % timestamps.length];
	}

	private static int ringIndex() {
		return bufferWrapped ? timestamps.length - 1 : index;
	}

	/**
	 * Frames per second scaled by 1000: 10 intervals over 400 ms give 1000000*10/400 = 25000.
	 */
	public final long getFrameRate() {
		final long span = Math.max(1, timestamps[index] - oldestTimestamp());
		return 1000000L * ringIndex() / span;
	}


    private static boolean rendering;
    private static boolean painted = false;
    public void paint(Graphics g) {
    	if (rendering)
    		return;
    	if (!painted) {
    		painted = true;
    		g.drawImage(offImage,0,0,Graphics.TOP|Graphics.LEFT);
    	}
    }

    private Thread gameThread = null;
    /**
     * Gives the thread delivering key events maximum priority, re-applied only when that thread
     * changes.
     */
    private void setGameThread(Thread thread) {
    	if (gameThread != thread) {
    		gameThread = thread;
    		gameThread.setPriority(Thread.MAX_PRIORITY);
    	}
    }
    
    public void keyPressed(int i) {
    	setGameThread(Thread.currentThread());
    	
        // A key with a game action sets only that flag; digits then act as a keypad with corners
        // setting two flags, so 9 means down and right.
        switch(getGameAction(i)) {
         case Canvas.UP:
            controller.setUpHeld(true); return;
         case Canvas.DOWN:
            controller.setDownHeld(true); return;
         case Canvas.FIRE:
            controller.setSelectHeld(true); return;
         case Canvas.RIGHT:
            controller.setRightHeld(true); return;
         case Canvas.LEFT:
            controller.setLeftHeld(true); return;
        }

        switch(i) {
        case Canvas.KEY_NUM1:
            controller.setUpHeld(true); controller.setLeftHeld(true); break;
        case Canvas.KEY_NUM2:
            controller.setUpHeld(true); break;
        case Canvas.KEY_NUM3:
            controller.setUpHeld(true); controller.setRightHeld(true); break;
        case Canvas.KEY_NUM4:
            controller.setLeftHeld(true); break;
        case Canvas.KEY_NUM5:
            controller.setSelectHeld(true); break;
        case Canvas.KEY_NUM6:
            controller.setRightHeld(true); break;
        case Canvas.KEY_NUM7:
            controller.setDownHeld(true); controller.setLeftHeld(true); break;
        case Canvas.KEY_NUM8:
            controller.setDownHeld(true); break;
        case Canvas.KEY_NUM9:
            controller.setDownHeld(true); controller.setRightHeld(true); break;
        // Star and pound both fire leftCommand, or rightCommand when no left command is set,
        // through the same path as a soft key.
        case Canvas.KEY_STAR:
	        case Canvas.KEY_POUND:{
	           if(RoseGame.leftCommand!=null)
	              commandAction(RoseGame.leftCommand,null);
	           else if(RoseGame.rightCommand!=null)
	              commandAction(RoseGame.rightCommand,null);
	        }
        }
    }

    public void keyReleased(int i) {
        setGameThread(Thread.currentThread());
        
        switch(getGameAction(i)) {
         case Canvas.UP:
            controller.setUpHeld(false); return;
         case Canvas.DOWN:
            controller.setDownHeld(false); return;
         case Canvas.FIRE:
            controller.setSelectHeld(false); return;
         case Canvas.RIGHT:
            controller.setRightHeld(false); return;
         case Canvas.LEFT:
            controller.setLeftHeld(false); return;
        }

        switch(i) {
        case Canvas.KEY_NUM1:
            controller.setUpHeld(false); controller.setLeftHeld(false); break;
        case Canvas.KEY_NUM2:
            controller.setUpHeld(false); break;
        case Canvas.KEY_NUM3:
            controller.setUpHeld(false); controller.setRightHeld(false); break;
        case Canvas.KEY_NUM4:
            controller.setLeftHeld(false); break;
        case Canvas.KEY_NUM5:
            controller.setSelectHeld(false); break;
        case Canvas.KEY_NUM6:
            controller.setRightHeld(false); break;
        case Canvas.KEY_NUM7:
            controller.setDownHeld(false); controller.setLeftHeld(false); break;
        case Canvas.KEY_NUM8:
            controller.setDownHeld(false); break;
        case Canvas.KEY_NUM9:
            controller.setDownHeld(false); controller.setRightHeld(false); break;
        }
    }


    public final int getViewWidth()
	{
        return getWidth();
    }

    public final int getViewHeight()
	{
        return getHeight();
    }

    public final void addCommand(Command cmd)
	{
        super.addCommand(cmd);
    }

    /**
     * Casts to IndexedCommand, so other command types throw here.
     */
    public void commandAction(Command cmd, Displayable display)
	{
        RoseGame.pressCommand((IndexedCommand)cmd);
    }
    
    public final void setFont(Font font)
	{
        offGraphics.setFont(font);
    }

    public final RoseGame getScene()
	{
        return controller;
    }

    /**
     * Errors from platformRequest, checked ones included, propagate unchecked through rethrow.
     */
    public final void openUrl(final String url)
	{
    	try {
    		startup.platformRequest(url);
    	} catch (Throwable ex) {
    		throw rethrow(ex);
    	}
    }

    public final int getMidpVersion()
	{
    	return 2;
    }

    /**
     * The unchecked cast under erasure lets a checked Throwable escape without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    	throw (T) thrown;
    }
}
