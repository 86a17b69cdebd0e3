/*
 * Opens the idiom-chain screen inside the main screen. It then checks its counters, the fill
 * popup's boxes, the result and award popups and the bean budget against the test server. link()
 * opens the fill popup, types one character into each box after the fixed first one, submits, and
 * returns whichever popup then shows.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.fragment.main.LinkFragment;

import com.torderia.common.utils.MyUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The idiom-chain screen, hosted by the main screen, and its reward videos. */
public class LinkTest extends AppTestBase {
	MainActivity main;
	View screen;

	@Before
	public void start() {
		main = startApp();
		// commitNow attaches the fragment at once, so its views exist before settle lets its loads
		// finish.
		main.getFragmentManager().beginTransaction().replace(R.id.fragment_container, new LinkFragment()).commitNow();
		settle();
		screen = main.findViewById(R.id.fragment_container);
	}

	View link(String words) {
		click(screen, R.id.link);
		View fill = popup().getContentView();
		// Only three boxes exist, so a word longer than three characters runs past the array.
		int[] boxes = {R.id.word_2, R.id.word_3, R.id.word_4};
		for (int i = 0; i < words.length(); i++) {
			((EditText) fill.findViewById(boxes[i])).setText(words.substring(i, i + 1));
		}
		click(fill, R.id.link_chengyu);
		return popup().getContentView();
	}

	@Test
	public void panelsShowTheUsersFiguresAndTheCurrentLink() {
		assertEquals("接龙:0次", text(screen, R.id.user_link_count));
		assertEquals("成功接龙:0次", text(screen, R.id.user_succ_link_count));
		assertEquals("成功率：0%", text(screen, R.id.user_rate));
		assertEquals("全国排名：1", text(screen, R.id.user_rank));
		// The user starts with three beans.
		assertEquals("x 3", text(screen, R.id.link_bean));
		assertEquals("一", text(screen, R.id.now_word_1));
		assertEquals("1号接龙 第1次", text(screen, R.id.link_sequence));
	}

	@Test
	public void aFullIdiomLinksAndNextReloadsThePanels() {
		click(screen, R.id.link);
		View fill = popup().getContentView();
		assertEquals("一", text(fill, R.id.word_1));
		assertEquals("第1个接龙成语", text(fill, R.id.sequence));
		EditText word2 = fill.findViewById(R.id.word_2);
		word2.setText("二心");
		// A box keeps only the last character typed and then moves focus to the next box.
		assertEquals("心", word2.getText().toString());
		assertTrue(fill.findViewById(R.id.word_3).isFocused());
		((EditText) fill.findViewById(R.id.word_3)).setText("一");
		click(fill, R.id.link_chengyu);
		assertEquals("请填写完整的成语", ShadowToast.getTextOfLatestToast());
		// With the fourth box empty, a toast refuses the link and the fill popup stays open.
		assertTrue(popup().isShowing());

		((EditText) fill.findViewById(R.id.word_4)).setText("意");
		click(fill, R.id.link_chengyu);
		assertEquals("接龙成功", ShadowToast.getTextOfLatestToast());
		click(popup().getContentView(), R.id.next);
		assertFalse(popup().isShowing());
		assertEquals("一心一意", text(screen, R.id.last_word_1) + text(screen, R.id.last_word_2)
				+ text(screen, R.id.last_word_3) + text(screen, R.id.last_word_4));
		// The next link starts with the last character of the idiom just linked.
		assertEquals("意", text(screen, R.id.now_word_1));
		assertEquals("1号接龙 第2次", text(screen, R.id.link_sequence));
	}

	@Test
	public void aFailedLinkReloadsThePanelsAndNoBeansRefuseTheRequest() {
		link("二三四");
		assertEquals("接龙失败", ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());
		assertEquals("接龙:1次", text(screen, R.id.user_link_count));
		// Opening the fill popup spends a bean even when the link fails: 3 before, 2 after.
		assertEquals("x 2", text(screen, R.id.link_bean));
		assertEquals("一", text(screen, R.id.now_word_1));

		click(screen, R.id.link);
		click(popup().getContentView(), R.id.close);
		click(screen, R.id.link);
		click(popup().getContentView(), R.id.close);
		// The two openings closed unanswered above spent the last two beans. The next tap
		// therefore only toasts, and the latest popup is still this one.
		PopupWindow fill = popup();
		click(screen, R.id.link);
		assertEquals("接龙豆不足", ShadowToast.getTextOfLatestToast());
		assertEquals(fill, popup());
	}

	@Test
	public void theAwardVideoPaysTheLinkAwardWithABannerOnlyWhenAdsAreNotLimited() {
		// A limit of 1 lets the award video play, with a banner in the award popup. A limit of 0
		// pays the same 200 coins with no banner.
		MyUtils.setLocalParam("limit", "1");
		click(link("心一意"), R.id.get_award);
		View award = popup().getContentView();
		assertEquals("+  200", text(award, R.id.coin_quantity));
		assertEquals(1, ((ViewGroup) award.findViewById(R.id.ad_container)).getChildCount());
		click(award, R.id.next);
		assertEquals("意", text(screen, R.id.now_word_1));

		MyUtils.setLocalParam("limit", "0");
		click(link("气风发"), R.id.get_award);
		award = popup().getContentView();
		assertEquals("+  200", text(award, R.id.coin_quantity));
		assertEquals(0, ((ViewGroup) award.findViewById(R.id.ad_container)).getChildCount());
	}

	@Test
	public void theBeanVideoAddsABeanAndIsHiddenWhenAdsAreLimited() {
		click(screen, R.id.add_bean);
		// With the default limit the bean-video button is gone.
		assertEquals(View.GONE, popup().getContentView().findViewById(R.id.get_video_bean).getVisibility());
		click(popup().getContentView(), R.id.close);

		MyUtils.setLocalParam("limit", "1");
		click(screen, R.id.add_bean);
		click(popup().getContentView(), R.id.get_video_bean);
		assertEquals("获得1个接龙豆", ShadowToast.getTextOfLatestToast());
		assertFalse(popup().isShowing());
		// Three beans plus the one from the video.
		assertEquals("x 4", text(screen, R.id.link_bean));
	}
}
