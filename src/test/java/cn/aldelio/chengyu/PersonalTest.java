/*
 * Checks the personal tab: the user's page and rank row, Weixin login through WXEntryActivity, the
 * privacy popup and the collected-record popup. Each test starts the app and opens the tab with
 * personal(). List rows are read by asking the adapters for views directly, so no layout pass is
 * needed.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.torderia.common.utils.MyUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The personal tab: the user's page, WeChat login, the privacy link and the collected record. */
public class PersonalTest extends AppTestBase {

	/**
	 * Settles after the tap so the tab's loads from the server are shown before the caller reads
	 * them.
	 */
	static void personal(MainActivity main) {
		main.findViewById(R.id.rb_personal).performClick();
		settle();
	}

	static View rank(MainActivity main) {
		ListView list = main.findViewById(R.id.list);
		// Builds row 0 from the adapter instead of reading a laid-out child.
		return list.getAdapter().getView(0, null, list);
	}

	static String cell(GridView grid, int i) {
		View v = grid.getAdapter().getView(i, null, grid);
		// Joins the four pinyin fields and then the four characters, e.g. yīxīnyīyì一心一意.
		return text(v, R.id.pinyin_1) + text(v, R.id.pinyin_2) + text(v, R.id.pinyin_3) + text(v, R.id.pinyin_4)
				+ text(v, R.id.word_1) + text(v, R.id.word_2) + text(v, R.id.word_3) + text(v, R.id.word_4);
	}

	/** Taps login and lets the WeChat stand-in's answer, changed by the caller, reach WXEntryActivity. */
	static WXEntryActivity login(MainActivity main, Intent answer) {
		main.findViewById(R.id.btn_login).performClick();
		// The login tap starts an activity. Its intent is taken, the caller's extras are merged
		// in, and it then starts WXEntryActivity in place of the login answer.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		if (answer != null) {
			intent.putExtras(answer);
		}
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		settle();
		return entry;
	}

	@Test
	public void pageShowsUserRankAndCountsAndReloadsOnResume() {
		MainActivity game = startApp();
		// A second main screen stays on the personal tab while the first one plays level 1.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		personal(main);
		String nickname = "玩家" + MyUtils.getLocalParam("userID");
		assertEquals(nickname, text(main, R.id.user_title));
		assertTrue(((ImageView) main.findViewById(R.id.user_icon)).getDrawable() instanceof BitmapDrawable);
		assertEquals("0个成语", text(main, R.id.chengyu_appear));
		assertEquals("0个成语", text(main, R.id.chengyu_collected));
		assertEquals(nickname, text(rank(main), R.id.user_title));
		assertEquals("0关", text(rank(main), R.id.pass_count));

		// pass level 1 and collect one of its idioms on the other screen, then come back
		GameTest.fill(game, GameTest.LEVEL_1);
		click(popup().getContentView(), R.id.tv_chengyu_2);
		click(popup().getContentView(), R.id.collect);
		// Pausing and resuming reloads the page: level 1 brings three idioms, one of them
		// collected, and one pass.
		controller.pause().resume();
		settle();
		assertEquals("3个成语", text(main, R.id.chengyu_appear));
		assertEquals("1个成语", text(main, R.id.chengyu_collected));
		assertEquals("1关", text(rank(main), R.id.pass_count));

		// a reload that fails keeps what the page shows
		server.stop();
		controller.pause().resume();
		settle();
		assertEquals("1关", text(rank(main), R.id.pass_count));
	}

	@Test
	public void loginBindsWeixin() {
		MainActivity main = startApp();
		personal(main);
		WXEntryActivity entry = login(main, null);
		assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}

	@Test
	public void loginShowsTheServersMessageOrTheRetryHint() {
		MainActivity main = startApp();
		personal(main);
		// A cancel code gives the retry hint. An empty code gets the server's binding error, and a
		// blank token makes the server report that the user does not exist.
		login(main, new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL));
		assertEquals("登录失败！请重试！", ShadowToast.getTextOfLatestToast());
		login(main, new Intent().putExtra(BaseResp.EXTRA_CODE, ""));
		assertEquals("绑定异常", ShadowToast.getTextOfLatestToast());
		MyUtils.setLocalParam("token", "");
		login(main, null);
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void privacyLinkAgreesOrExits() {
		MainActivity main = startApp();
		personal(main);
		// Clearing the stored agreement makes the privacy link show its popup. Agreeing stores
		// "true" and closes the popup.
		MyUtils.setLocalParam("agree_private", "");
		main.findViewById(R.id.tv_private).performClick();
		assertTrue(popup().isShowing());
		click(popup().getContentView(), R.id.agree);
		assertFalse(popup().isShowing());
		assertEquals("true", MyUtils.getLocalParam("agree_private"));

		main.findViewById(R.id.tv_private).performClick();
		click(popup().getContentView(), R.id.exit);
		assertTrue(main.isFinishing());
	}

	@Test
	public void collectedRecordPagesTypesAndCollects() {
		MainActivity main = startApp();
		GameTest.fill(main, GameTest.LEVEL_1);
		personal(main);
		main.findViewById(R.id.collected_record).performClick();
		settle();
		View record = popup().getContentView();
		GridView grid = record.findViewById(R.id.list);
		assertEquals("收藏成语", text(record, R.id.title));
		assertEquals(0, grid.getAdapter().getCount());

		click(record, R.id.change);
		assertEquals("通关成语", text(record, R.id.title));
		assertEquals(3, grid.getAdapter().getCount());
		// Passing level 1 stored its three idioms, and the list starts at page 0.
		assertEquals("yīxīnyīyì一心一意", cell(grid, 0));
		// prev on page 0 stays there: next then reaches the empty page 1 and prev comes back
		click(record, R.id.prev);
		assertEquals(3, grid.getAdapter().getCount());
		click(record, R.id.next);
		assertEquals(0, grid.getAdapter().getCount());
		click(record, R.id.prev);
		assertEquals(3, grid.getAdapter().getCount());

		// Tapping the second row opens the description of 意气风发. Collecting it sets the tag to 1,
		// and after change it heads the collected list.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
		View desc = popup().getContentView();
		assertEquals("成语：意气风发(yì qì fēng fā)", text(desc, R.id.chengyu));
		click(desc, R.id.collect);
		assertEquals(1, desc.findViewById(R.id.collect).getTag());
		click(record, R.id.change);
		assertEquals("收藏成语", text(record, R.id.title));
		assertEquals("yìqìfēngfā意气风发", cell(grid, 0));
	}
}
