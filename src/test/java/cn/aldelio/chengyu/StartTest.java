/*
 * Runs the app's start under Robolectric against a local test server: a first start through
 * startApp and a repeat start, the exit button, a failed config load retried once a new server
 * runs, and a pause and resume while the config loads. settle lets posted work run before each
 * check.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;

import com.torderia.common.utils.MyUtils;

import standin.server.AppServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: splash, privacy popup, registration, base config, main screen with a level. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartAgreesRegistersAndOpensTheGame() {
		// startApp takes the whole first start to the main screen; the checks below read what it
		// left in local params and on screen.
		MainActivity main = startApp();

		assertEquals("true", MyUtils.getLocalParam("agree_private"));
		String userID = MyUtils.getLocalParam("userID");
		assertNotNull(userID);
		assertNotNull(MyUtils.getLocalParam("token"));
		assertEquals("0", MyUtils.getLocalParam("limit"));
		assertEquals("累计通关：0关", ((TextView) main.findViewById(R.id.tv_pass_count)).getText().toString());
		assertEquals("0", ((TextView) main.findViewById(R.id.balance)).getText().toString());

		// a second start skips the popup and the registration
		PopupWindow privacy = popup();
		// A new splash on the same local params: since popup() still returns the window saved
		// above, this start showed no privacy popup of its own.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		assertSame(privacy, popup());
		startMain(splash);
		assertEquals(userID, MyUtils.getLocalParam("userID"));
	}

	@Test
	public void exitInThePrivacyPopupEndsTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		click(popup().getContentView(), R.id.exit);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverDownShowsTheFailureAlert() {
		// Stopped before agree is clicked, so the base config load that follows it fails.
		server.stop();
		org.robolectric.Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		settle();
		click(popup().getContentView(), R.id.agree);

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
				.startsWith("加载必要的基础配置信息失败"));
		assertTrue(MyUtils.getLocalParam("userID") == null);

		// 重试 loads again, here from a server that is up
		server = new AppServer();
		// The new server's address goes into the app.server property before the retry, so the
		// reload reaches it and not the stopped one.
		System.setProperty("app.server", server.start());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		startMain(splash);
	}

	@Test
	public void resumingWhileTheConfigLoadsOpensTheMainScreenOnce() {
		org.robolectric.Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		settle();
		popup().getContentView().findViewById(R.id.agree).performClick();
		// Resuming mid-load must open the main screen once: the first call below finds a started
		// activity, the second finds none.
		splash.pause().resume();
		settle();
		assertNotNull(org.robolectric.Shadows.shadowOf(splash.get()).getNextStartedActivity());
		assertNull(org.robolectric.Shadows.shadowOf(splash.get()).getNextStartedActivity());
	}
}
