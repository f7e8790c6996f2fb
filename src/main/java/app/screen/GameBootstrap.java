package app.screen;

import unnamed.Cache;
import unnamed.RoseGame;
import unnamed.SinTable;
import unnamed.Startup;
import unnamed.TanTable;

/**
 * The work behind ScreenManager's startGame, pauseGame and finish.
 */
public class GameBootstrap {
	/**
	 * Shows the game, then loads the tables; a table that fails to load shows an error alert.
	 */
	public static void initialize() {
		// The game is shown before any table loads, so an alert from a failed load appears over
		// it.
		ScreenManager.instance.restart();
		try {
			Cache.loadTable();
			SinTable.load();
			TanTable.load();
		} catch (Exception e) {
			// A missing resource reaches DataInputStream as null and fails as a NullPointerException.
			ScreenManager.showError(e.toString(), e);
		}
		// This is set even when a table failed to load; the catch only shows the alert.
		RoseGame.gameStarted = true;
	}

	public static void pause() {
		((Startup) ScreenManager.midlet).pauseApp();
	}

	public static void shutdown() {
		ScreenManager.midlet.notifyDestroyed();
	}
}
