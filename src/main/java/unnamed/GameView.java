/*
 * Declares what the game needs from its display host: view size, frame rate and frame time, the
 * current scene, the startup object, soft commands, font, sleep toggling, URL opening, reset and
 * shutdown.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public interface GameView {
    void reset();

    void setStartup(Startup startup);

    long getFixedFrameRate();

    void setScene(RoseGame scene);

    int getMidpVersion();

    long getFrameRate();

    void shutdown();

    int getViewWidth();

    void addCommand(Command command);

    void setFrameTime(long frameTime);

    RoseGame getScene();

    void setFont(Font font);

    int getViewHeight();

    void setSleepEnabled(boolean enabled);

    void openUrl(String url);

    void removeCommand(Command command);
}
