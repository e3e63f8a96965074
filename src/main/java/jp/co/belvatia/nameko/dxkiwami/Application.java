package jp.co.belvatia.nameko.dxkiwami;

/**
 * The app's own Application. FakeApp extends it and runs the real-name SDK setup on top.
 */
public class Application extends android.app.Application {
}
