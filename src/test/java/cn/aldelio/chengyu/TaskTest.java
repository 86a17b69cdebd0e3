/*
 * Opens the task tab after one level award is claimed, then checks each row's progress, the toasts
 * for claiming a reached and an unreached task, and the claimed row's look. It also checks that
 * the list is empty once the test server is stopped.
 */
package cn.aldelio.chengyu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import cn.aldelio.chengyu.activity.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The task tab: progress against the level awards taken, and claiming a reached task. */
public class TaskTest extends AppTestBase {

	@Test
	public void reachedTaskIsClaimedAndOthersTellTheyAreNotReached() {
		MainActivity main = startApp();
		// Fills level 1 with GameTest's helper and takes the award from the popup that follows, so
		// the award count is 1 before the tab opens.
		GameTest.fill(main, GameTest.LEVEL_1);
		click(popup().getContentView(), R.id.get_award);
		((RadioButton) main.findViewById(R.id.rb_task)).performClick();
		settle();

		assertEquals("累计领取通关奖励：1次", text(main, R.id.total_get_award_count));
		ListView list = main.findViewById(R.id.list);
		View first = list.getChildAt(0);
		assertEquals("累计领取1次通关奖励", text(first, R.id.title));
		assertEquals("x 500", text(first, R.id.award));
		// With one award taken, a target of 1 reads 1/1 and 100, and the second row's target of 2
		// reads 1/2 and 50.
		assertEquals("1/1", text(first, R.id.progress));
		assertEquals(100, ((ProgressBar) first.findViewById(R.id.progress_bar)).getProgress());
		View second = list.getChildAt(1);
		assertEquals("1/2", text(second, R.id.progress));
		assertEquals(50, ((ProgressBar) second.findViewById(R.id.progress_bar)).getProgress());

		click(second, R.id.get_award);
		assertEquals("成就未达成，成就达成后可领取", ShadowToast.getTextOfLatestToast());
		click(first, R.id.get_award);
		assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
		first = list.getChildAt(0);
		assertEquals("奖励已领取", text(first, R.id.get_award));
		assertEquals(R.drawable.task_btn_bg_gray, shadowOf(first.findViewById(R.id.get_award).getBackground()).getCreatedFromResId());
		// the claimed row's view reused for a task not reached yet
		assertEquals("未达成", text(list.getAdapter().getView(1, first, list), R.id.get_award));

		// with the server gone the tab opens empty
		server.stop();
		((RadioButton) main.findViewById(R.id.rb_main)).performClick();
		((RadioButton) main.findViewById(R.id.rb_task)).performClick();
		settle();
		// Leaving for the main tab and coming back is what reloads the tasks, here from the
		// stopped server.
		assertEquals(0, ((ListView) main.findViewById(R.id.list)).getCount());
	}
}
