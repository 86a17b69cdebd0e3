package cn.aldelio.chengyu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.server.AppServer;

/**
 * Runs the app under Robolectric against the stand-in server, started on 127.0.0.1 for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected AppServer server;
	private final List<Throwable> crashes = new CopyOnWriteArrayList<>();

	@Before
	public void startServer() {
		// on a device an exception that ends any of the app's threads ends the app
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		server = new AppServer();
		System.setProperty("app.server", server.start());
		// a device decodes raw/bg; the host has to be told of it
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	@After
	public void stopServer() {
		settle();
		server.stop();
		System.clearProperty("app.server");
		Thread.setDefaultUncaughtExceptionHandler(null);
		if (!crashes.isEmpty()) {
			throw new AssertionError("an app thread crashed", crashes.get(0));
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads go on. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no thread runs the app's code any more and the main looper is idle. */
	protected static void settle() {
		waitFor(() -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(e -> e.getKey() != Thread.currentThread() && e.getKey().isAlive()
						// a thread just started shows no frames yet
						&& (e.getValue().length == 0 && !e.getKey().isDaemon() || java.util.Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("cn.aldelio")
								|| f.getClassName().startsWith("com.torderia"))))
				// a worker's last post may start more work
				&& shadowOf(Looper.getMainLooper()).isIdle());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static void click(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** Starts the launcher, agrees to the privacy policy and opens the main screen it starts. */
	protected MainActivity startApp() {
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		click(popup().getContentView(), R.id.agree);
		return startMain(splash);
	}

	protected static MainActivity startMain(Activity splash) {
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
		return main;
	}
}
