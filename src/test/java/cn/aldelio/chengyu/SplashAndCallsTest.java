/*
 * Runs the splash screen through its permission and ad paths, then calls data loaders and the
 * interstitial ad delegate directly. agree() builds the splash and accepts the privacy popup,
 * which each splash test needs first. tap() checks an alert button's label before pressing it, so
 * a changed label fails the test instead of pressing the wrong button.
 */
package cn.aldelio.chengyu;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.view.View;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.ad.AdDelegaterGDT;
import com.torderia.common.utils.dataloader.DataLoaderAccount;
import com.torderia.common.utils.dataloader.DataLoaderCoreAward;
import com.torderia.common.utils.dataloader.DataLoaderUser;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The splash ad, the permission alert, and the public calls no screen makes yet. */
public class SplashAndCallsTest extends AppTestBase {
	static final String[] PERMISSION = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * Kept as a controller so tests can pause and resume the same splash.
	 */
	ActivityController<SplashActivity> splash;

	void agree() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup();
		settle();
		click(popup().getContentView(), R.id.agree);
	}

	static void tap(int button, String text) {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(text, alert.getButton(button).getText().toString());
		alert.getButton(button).performClick();
		settle();
	}

	@Test
	public void limitOneShowsTheSplashAdWhoseNoFillOpensTheMainScreen() {
		// The server's limit of 1 turns the splash ad on. An ad that fails to fill still opens the
		// main screen, and the skip view stays visible.
		server.setLimit("1");
		shadowOf(app()).grantPermissions(PERMISSION);
		agree();
		startMain(splash.get());
		assertEquals(View.VISIBLE, splash.get().findViewById(R.id.skip_view).getVisibility());
	}

	@Test
	public void permissionAlertAsksFiveTimesThenSendsToSettingsAndLoadsOnceGranted() {
		agree();
		for (int i = 0; i < 5; i++) {
			tap(BUTTON_POSITIVE, "开始授权");
			assertArrayEquals(PERMISSION, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions);
			// Robolectric does not answer permission requests, so the result with request code
			// 1024 is delivered by hand. The resume then shows the alert again.
			splash.get().onRequestPermissionsResult(1024, PERMISSION, new int[] {PackageManager.PERMISSION_DENIED});
			splash.pause().resume();
			settle();
		}
		// While permission is denied nothing is loaded, so no user ID is stored.
		assertNull(MyUtils.getLocalParam("userID"));
		// After five denials the alert's button changes, and it sends the user to this app's
		// details settings page.
		tap(BUTTON_POSITIVE, "去授权");
		Intent settings = shadowOf(splash.get()).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:cn.aldelio.chengyu", settings.getDataString());

		shadowOf(app()).grantPermissions(PERMISSION);
		// Granting and then resuming lets the splash load and start the main screen.
		splash.get().onRequestPermissionsResult(1024, PERMISSION, new int[] {PackageManager.PERMISSION_GRANTED});
		splash.pause().resume();
		settle();
		startMain(splash.get());
	}

	@Test
	public void exitInThePermissionAlertEndsTheApp() {
		agree();
		tap(BUTTON_NEGATIVE, "退出应用");
		assertTrue(splash.get().isFinishing());
	}

	@Test
	public void dataLoaderCallsNoScreenMakesYet() throws Exception {
		MainActivity main = startApp();
		DataLoaderCoreAward award = new DataLoaderCoreAward();
		// Each award follows the same order: the video marks it done, status reads 1, taking it
		// pays, and status turns 2. bindWeixin is called before the bind award is taken.
		assertEquals(1, award.dailyAwardVideoDone(main, "GDT").getInt("status"));
		assertEquals(1, award.getDailyAwardStatus(main).getInt("status"));
		assertEquals(1000, award.getDailyAward(main).getInt("awardQuantity"));
		assertEquals(2, award.getDailyAwardStatus(main).getInt("status"));
		assertEquals(1, award.bindPubAwardVideoDone(main, "GDT").getInt("status"));
		assertEquals(1, award.getBindPubAwardStatus(main).getInt("status"));
		DataLoaderUser user = new DataLoaderUser();
		user.bindWeixin(main, "code");
		assertEquals(2000, award.getBindPubAward(main).getInt("awardQuantity"));
		assertEquals(2, award.getBindPubAwardStatus(main).getInt("status"));

		JSONArray coins = new DataLoaderAccount().getCoinList(main, "0", "10").getJSONArray("list");
		// The newest entry comes first: a balance of 3000, the sum of the 1000 and 2000 awards
		// taken above, followed by the 1000 daily award.
		assertEquals(3000, coins.getJSONObject(0).getInt("coin"));
		assertEquals(1000, coins.getJSONObject(1).getInt("quantity"));

		assertEquals(1, user.feedback(main, "很好玩").getInt("status"));
		assertEquals(0, user.getInviteList(main).getJSONArray("list").length());
		assertEquals(0, user.getCommentStatus(main).getInt("status"));
		// The evidence upload takes a real file, so an 8x8 JPEG is written to the cache dir.
		File image = new File(app().getCacheDir(), "comment.jpg");
		try (FileOutputStream out = new FileOutputStream(image)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertEquals(1, user.addCommentEvidence(main, image).getInt("status"));
		assertEquals(1, user.getCommentStatus(main).getInt("status"));
		// After removeUser, the server answers later calls by saying the user does not exist.
		assertEquals(1, user.removeUser(main).getInt("status"));
		assertEquals("用户不存在", user.getCommentStatus(main).getString("message"));
	}

	@Test
	public void interstitialLoadsOpensAndClosesOnTheAdStandIn() {
		List<String> events = new ArrayList<>();
		// A dynamic proxy records the name of each listener method the delegate calls.
		UnifiedInterstitialADListener listener = (UnifiedInterstitialADListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {UnifiedInterstitialADListener.class}, (proxy, method, args) -> {
					events.add(method.getName());
					return null;
				});
		// A bare activity hosts the delegate, and its two other arguments are null.
		AdDelegaterGDT gdt = new AdDelegaterGDT(Robolectric.buildActivity(Activity.class).setup().get(), null, null);
		gdt.initInsertAD(listener);
		settle();
		gdt.showInsertAD();
		settle();
		gdt.destroyInsertAD();
		// Showing after destroyInsertAD adds no event, so the list ends at onADClosed.
		gdt.showInsertAD();
		settle();
		assertEquals(Arrays.asList("onADReceive", "onADOpened", "onADClosed"), events);
	}
}
