/*
 * Drives level 1 through the real screens. fill taps answer-pad characters by their text, cell
 * reads the nine-column board, and each test checks what the board, the counters and the popups
 * show once the app's calls to the test server settle.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.aldelio.chengyu.activity.main.MainActivity;
import cn.aldelio.chengyu.activity.main.SplashActivity;

import com.torderia.common.utils.MyUtils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The game tab: playing a level on the board and its answer pad. */
public class GameTest extends AppTestBase {
	// level 1's blanks in board order (row by row): 一[心]一意, 意[气][风]发, 发[扬]光[大]
	static final String LEVEL_1 = "心气风扬大";

	MainActivity main;

	@Before
	public void start() {
		main = startApp();
	}

	/**
	 * For each character in order, taps the first visible pad cell showing it. A used cell is
	 * invisible, so a repeated character picks its next copy, and a character with no visible cell
	 * is skipped silently.
	 */
	static void fill(MainActivity main, String words) {
		ViewGroup pad = main.findViewById(R.id.require_words_layout);
		for (char word : words.toCharArray()) {
			for (int i = 0; i < pad.getChildCount(); i++) {
				TextView cell = (TextView) pad.getChildAt(i);
				if (cell.getVisibility() == View.VISIBLE && cell.getText().toString().equals(String.valueOf(word))) {
					cell.performClick();
					break;
				}
			}
		}
		settle();
	}

	/**
	 * Children are laid out row by row, nine wide, so (3, 1) is child 12.
	 */
	TextView cell(int x, int y) {
		return (TextView) ((ViewGroup) main.findViewById(R.id.chengyu_layout)).getChildAt(y * 9 + x);
	}

	@Test
	public void playsALevelToThePassPopupAndTakesItsAward() {
		assertEquals("一", cell(0, 0).getText().toString());
		assertEquals("", cell(1, 0).getText().toString());
		// A board cell outside the level's idioms is present but invisible.
		assertEquals(View.INVISIBLE, cell(8, 8).getVisibility());

		fill(main, LEVEL_1.substring(0, 1));
		// the first step starts the clock: 100 ticks of 10 ms make a second
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("用时：00:01.00", text(main, R.id.user_cost_time));
		fill(main, LEVEL_1.substring(1));
		// Five pad taps, one per blank, give five steps.
		assertEquals("步数：5", text(main, R.id.user_ex_count));

		View pass = popup().getContentView();
		assertTrue(popup().isShowing());
		assertEquals("一心一意", text(pass, R.id.tv_chengyu_1));
		assertEquals("发扬光大", text(pass, R.id.tv_chengyu_3));
		assertEquals("步数：5", text(pass, R.id.user_ex_count));
		assertEquals("用时：00:01.00", text(pass, R.id.user_cost_time));

		click(pass, R.id.tv_chengyu_2);
		View desc = popup().getContentView();
		assertEquals("成语：意气风发(yì qì fēng fā)", text(desc, R.id.chengyu));
		click(desc, R.id.collect);
		// The collect view's tag turns to 1 once the idiom is collected.
		assertEquals(1, desc.findViewById(R.id.collect).getTag());

		click(pass, R.id.get_award);
		assertEquals("领取到奖励金币：100", ShadowToast.getTextOfLatestToast());
		click(pass, R.id.next);
		assertEquals("累计通关：1关", text(main, R.id.tv_pass_count));
		// The balance shows the 100 coins the award toast reported, and cell (1, 1) now holds a
		// character of the next level.
		assertEquals("100", text(main, R.id.balance));
		assertEquals("画", cell(1, 1).getText().toString());
	}

	@Test
	public void theLevelShowsItsBestRecordToTheNextPlayer() {
		fill(main, LEVEL_1);
		String first = "玩家" + MyUtils.getLocalParam("userID");
		// A blank user ID makes the next splash load the app as another player.
		MyUtils.setLocalParam("userID", "");
		main = startMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(first, text(main, R.id.top_user_title));
		assertEquals("步数：5", text(main, R.id.top_ex_count));
		// The record's time is zero because the fill never advanced the clock: settle only idles
		// the main looper, and idling runs no delayed ticks.
		assertEquals("用时：00:00.00", text(main, R.id.top_cost_time));
		assertTrue(((ImageView) main.findViewById(R.id.top_user_icon)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void leavingTheScreenMidLevelStopsTheClock() {
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		fill(other.get(), "心");
		TextView time = other.get().findViewById(R.id.user_cost_time);
		// Destroying the screen must cancel its pending ticks, so a second of looper time then
		// leaves the text unchanged.
		other.pause().stop().destroy();
		String shown = time.getText().toString();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(shown, time.getText().toString());
	}

	@Test
	public void anAwardTheServerCannotGiveShowsNothing() {
		fill(main, LEVEL_1);
		server.stop();
		click(popup().getContentView(), R.id.get_award);
		// With the server gone the award call fails, and no toast is shown at all.
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void boardMarksWrongFillsEmptiesCellsAndEndsOnlyWhenAllAreRight() {
		PopupWindow before = popup();
		// 气 and 心 swapped: both marked wrong, the level goes on
		fill(main, "气心风扬大");
		int wrong = ((ColorDrawable) cell(1, 0).getBackground()).getColor();
		assertEquals(wrong, ((ColorDrawable) cell(3, 1).getBackground()).getColor());
		// (3, 2) took its right character 风, so its background differs from the wrong color shared
		// by (1, 0) and (3, 1).
		assertTrue(wrong != ((ColorDrawable) cell(3, 2).getBackground()).getColor());
		assertEquals(before, popup());

		// tapping a filled blank empties it and gives its character back to the pad
		cell(1, 0).performClick();
		cell(3, 1).performClick();
		assertEquals("", cell(1, 0).getText().toString());
		fill(main, "气");
		assertEquals("气", cell(3, 1).getText().toString());
		fill(main, "心");
		// Seven steps: the five first taps and two refills. Emptying a blank adds none.
		assertEquals("步数：7", text(main, R.id.user_ex_count));
		assertTrue(popup() != before && popup().isShowing());
	}

	@Test
	public void redoReloadsTheLevelAndAFailedPassShowsTheAlert() {
		fill(main, "心气");
		// The redo view finds itself by its own id, so click taps it directly.
		click(main.findViewById(R.id.redo), R.id.redo);
		assertEquals("步数：0", text(main, R.id.user_ex_count));
		assertEquals("", cell(1, 0).getText().toString());

		fill(main, "心气风扬");
		// The server stops before the last blank, so submitting the finished level fails: an alert
		// shows and no pass popup opens.
		server.stop();
		fill(main, "大");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(popup() != null && popup().isShowing());
	}
}
