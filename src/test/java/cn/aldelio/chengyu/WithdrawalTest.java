/*
 * Starts the app before each test, then drives the game tab's popups by clicking views and reading
 * popup() and toasts. bindAndEarn binds the account and collects awards through the app's own data
 * loaders against the test server, so the balance and binding checks see server state. resId reads
 * which drawable a view shows.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.fragment.main.MainFragment;

import com.torderia.common.utils.MyUtils;
import com.torderia.common.utils.dataloader.DataLoaderCoreAward;
import com.torderia.common.utils.dataloader.DataLoaderUser;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The game tab's balance, withdrawal, records, account binding popup, music and marquee. */
public class WithdrawalTest extends AppTestBase {
	MainActivity main;

	@Before
	public void start() {
		main = startApp();
	}

	/** Binds the account and earns 3000 coins through the app's award calls. */
	void bindAndEarn() {
		new DataLoaderUser().bindWeixin(main, "code");
		new DataLoaderCoreAward().dailyAwardVideoDone(main, "gdt");
		new DataLoaderCoreAward().getDailyAward(main);
		new DataLoaderCoreAward().bindPubAwardVideoDone(main, "gdt");
		new DataLoaderCoreAward().getBindPubAward(main);
	}

	/**
	 * Returns the content of the popup that the balance withdrawal button opens.
	 */
	View openWithdrawal() {
		click(main.findViewById(R.id.balance_withdrawal), R.id.balance_withdrawal);
		return popup().getContentView();
	}

	static int resId(View view) {
		// ImageViews are judged by their image and other views by their background, each by the
		// resource id it was created from.
		return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void withdrawalOpensBindingThenShowsTheServersRefusalThenSucceeds() {
		View w = openWithdrawal();
		assertEquals("金币余额：0", text(w, R.id.balance));
		click(w, R.id.withdrawal_to_wx);
		View desc = popup().getContentView();
		assertEquals("绑定状态：未绑定", text(desc, R.id.status));
		click(desc, R.id.withdrawal);
		// While unbound, withdrawing opens the binding description, and its withdrawal button
		// closes that popup.
		assertFalse(popup().isShowing());

		bindAndEarn();
		click(w, R.id.withdrawal_10000);
		assertEquals(R.drawable.main_bg_withdrawal_quantity_selected, resId(w.findViewById(R.id.withdrawal_10000)));
		assertEquals(R.drawable.main_bg_withdrawal_quantity_unselected, resId(w.findViewById(R.id.withdrawal_3000)));
		click(w, R.id.withdrawal_to_wx);
		// With 3000 coins earned, picking 10000 is refused as 金币不足, while 3000 below succeeds.
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		click(w, R.id.withdrawal_3000);
		click(w, R.id.withdrawal_to_wx);
		assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recordPopupListsTheWithdrawal() {
		bindAndEarn();
		View w = openWithdrawal();
		// No amount is picked here, yet the record reads 提现3000金币, so 3000 is the amount the popup
		// starts with.
		click(w, R.id.withdrawal_to_wx);
		click(w, R.id.withdrawal_record);
		ListView list = popup().getContentView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("审核中", text(row, R.id.status));
		assertEquals("提现3000金币", text(row, R.id.message));
		// Only the leading digits of the time are checked, since it depends on the clock.
		assertTrue(text(row, R.id.time).startsWith("20"));
	}

	@Test
	public void bindingPopupSavesTheCodeOpensWechatAndRefreshesTheStatus() {
		click(openWithdrawal(), R.id.withdrawal_to_wx);
		View desc = popup().getContentView();

		click(desc, R.id.save_qr);
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "wx_pub_qr.jpg").length() > 0);
		assertEquals("二维码已保存，请去微信扫码关注", ShadowToast.getTextOfLatestToast());

		click(desc, R.id.go_to_wx);
		// Until the package manager knows a launcher activity for the chat app, going there toasts
		// that it is not installed; once one is registered, the click starts it.
		assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
		ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(wx);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(wx, filter);
		click(desc, R.id.go_to_wx);
		assertEquals(wx, shadowOf(main).getNextStartedActivity().getComponent());

		new DataLoaderUser().bindWeixin(main, "code");
		// Refreshing after the server-side binding shows the account as bound.
		click(desc, R.id.refresh_status);
		assertEquals("绑定状态：已绑定", text(desc, R.id.status));
	}

	@Test
	public void voiceButtonSwitchesTheIconAndKeepsTheChoice() {
		ImageView voice = main.findViewById(R.id.voice);
		assertEquals(R.drawable.main_icon_voice_on, resId(voice));
		voice.performClick();
		// The choice is kept in the local param voice_switch, which a new MainActivity reads to
		// show the off icon.
		assertEquals("off", MyUtils.getLocalParam("voice_switch"));
		assertEquals(R.drawable.main_icon_voice_off, resId(voice));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		voice = again.findViewById(R.id.voice);
		assertEquals(R.drawable.main_icon_voice_off, resId(voice));
		voice.performClick();
		assertEquals("on", MyUtils.getLocalParam("voice_switch"));
		assertEquals(R.drawable.main_icon_voice_on, resId(voice));
	}

	@Test
	public void marqueeLoadsWithoutAnError() {
		((MainFragment) main.getFragmentManager().findFragmentById(R.id.fragment_container)).loadMarqueeData();
		settle();
		// No toast at all means the marquee load raised no error toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
