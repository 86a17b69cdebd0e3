/*
 * Calls WXEntryActivity's share and login methods, hands the intent that sendReq started back to a
 * new WXEntryActivity, and checks the resulting toast and analytics log line. answer lets a test
 * replace the response's extras, so one share can be answered with a chosen error code.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;
import cn.aldelio.chengyu.wxapi.WXEntryActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** WeChat share and WXEntryActivity.weixinLogin, answered by the WeChat stand-in. */
public class WeChatTest extends AppTestBase {
	MainActivity main;

	@Before
	public void start() {
		main = startApp();
	}

	/** Lets what reached WeChat come back to WXEntryActivity, with the answer's extras changed by the caller. */
	static WXEntryActivity answer(Intent changes) {
		// The intent sendReq started for the last request; putExtras then overwrites any key the
		// caller set, such as the error code.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull(intent);
		if (changes != null) {
			intent.putExtras(changes);
		}
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
		settle();
		// Each handled answer must leave WXEntryActivity finishing.
		assertTrue(entry.isFinishing());
		return entry;
	}

	static boolean logged(String event) {
		// True only if a log line under the tag analytics equals the event exactly.
		return ShadowLog.getLogsForTag("analytics").stream().anyMatch(l -> l.msg.equals(event));
	}

	@Test
	public void sharesReachWeChatAndToastSuccess() {
		WXEntryActivity.shareWeb(SplashActivity.weixinAPI, main, R.drawable.ic_launcher, "http://127.0.0.1/", "标题", "内容", false, "shareF1", null);
		assertEquals("标题", answer(null).getIntent().getStringExtra("title"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		// The flag false shares to 微信好友 and true, below, to 微信朋友圈, as the logged events show.
		assertTrue(logged("event shareSuccess 微信好友"));

		ShadowToast.reset();
		WXEntryActivity.shareText(SplashActivity.weixinAPI, main, R.drawable.ic_launcher, "文字", "标题", "内容", true, "shareC2");
		assertEquals("标题", answer(null).getIntent().getStringExtra("title"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(logged("event shareSuccess 微信朋友圈"));

		ShadowToast.reset();
		WXEntryActivity.shareImage(SplashActivity.weixinAPI, main, R.drawable.ic_launcher, new byte[] {1, 2, 3}, "标题", "内容", false, "shareF3");
		assertEquals("标题", answer(null).getIntent().getStringExtra("title"));
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareFailuresAndUnknownAnswersToastTheirResult() {
		String[] toasts = {"分享取消！", "授权失败！", "分享失败！"};
		// Paired by index with toasts: cancel gives 分享取消, auth denied gives 授权失败, and -1, neither
		// named code, gives 分享失败.
		int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, -1};
		for (int i = 0; i < codes.length; i++) {
			WXEntryActivity.shareText(SplashActivity.weixinAPI, main, R.drawable.ic_launcher, "文字", "标题", "内容", false, "shareF");
			answer(new Intent().putExtra(BaseResp.EXTRA_ERR_CODE, codes[i]));
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(logged("event shareCancel 微信好友"));
		assertTrue(logged("event shareFail 微信好友"));

		WXEntryActivity.shareText(SplashActivity.weixinAPI, main, R.drawable.ic_launcher, "文字", "标题", "内容", false, "other");
		// With the last argument other instead of a share tag like shareF, the same success answer
		// toasts the error message.
		answer(null);
		assertEquals("发生错误，请重试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weixinLoginsAnswerIsRoutedToTheBinding() {
		WXEntryActivity.weixinLogin(SplashActivity.weixinAPI);
		// The login answer carries a code instead of a title, and WXEntryActivity passes it on to
		// the binding, which toasts success.
		answer(null);
		assertEquals("微信绑定成功", ShadowToast.getTextOfLatestToast());
	}
}
