package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Contract for the screen that runs a RoseGame scene and reports its timing and frame state.
 */
public interface GameView {
    void reset();

    void setStartup(Startup startup);

    long getStartTime();

    void setScene(RoseGame scene);

    int getStatus();

    long getElapsedTime();

    void update();

    int getFrameCount();

    void addCommand(Command command);

    void setStartTime(long startTime);

    RoseGame getScene();

    void setFont(Font font);

    int getLevel();

    void setPaused(boolean paused);

    void setTitle(String title);

    void removeCommand(Command command);
}
