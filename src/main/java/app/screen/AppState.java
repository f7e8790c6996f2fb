package app.screen;

/**
 * Type of ScreenManager.state; no member of it is used yet.
 */
public class AppState {
}
