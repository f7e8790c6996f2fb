/*
 * MIDlet entry point: the constructor hands itself to ScreenManager, startApp runs the guarded
 * start, and showGame builds the game view on its first call and re-shows it on later ones. The
 * view class is chosen by probing for classes by name, from vendor-specific screens, to class d
 * when the MIDP 2 GameCanvas exists, down to GameLoopCanvas. shutdown and destroyApp both reach
 * ScreenManager.finish, which runs only once.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import app.screen.ScreenManager;

public class Startup extends MIDlet {
  public static MIDlet app;
  private static boolean first = true;
  private static GameView view = null;

  public void showGame() {
    Runtime.getRuntime().gc();
    Display display = Display.getDisplay(this);
    if (first) {
      app = this;
      // A missing class at any step throws and moves to the next choice; setScene failures are
      // swallowed, so the view is shown even then.
      try {
        Class.forName("com.nokia.mid.ui.FullCanvas");
        Class viewClass = null;
        try {
          viewClass = Class.forName("NokiaMidp2GameScreen");
        } catch (Exception ex) {
          viewClass = Class.forName("NokiaGameScreen");
        }
        view = (GameView) viewClass.newInstance();
        view.setStartup(this);
      } catch (Exception ex) {
        try {
          Class.forName("javax.microedition.lcdui.game.GameCanvas");
          Class viewClass = Class.forName("unnamed.d");
          view = (GameView) viewClass.newInstance();
          view.setStartup(this);
        } catch (Exception ey) {
          view = new GameLoopCanvas();
          view.setStartup(this);
        }
      }

      try {
        view.setScene(new RoseGame(view));
      } catch (Exception e) {
      }
      ScreenManager.show(display, (Displayable) view);
      first = false;
    } else {
      ScreenManager.show(display, (Displayable) view);
      RoseGame.paused = false;
    }
  }

  public void destroyApp(boolean unconditional) {
    ScreenManager.finish();
  }

  public final void shutdown() {
    try {
      destroyApp(true);
    } catch (Exception e) {
      // ignore
    }
    ScreenManager.finish();
  }

  public void pauseApp() {
    view.getScene().pause(false);
  }

  public void startApp() {
    ScreenManager.instance.onStart();
  }

  public Startup() {
    ScreenManager.midlet = this;
  }
}
