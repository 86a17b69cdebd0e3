/*
 * Runs one puzzle level. init lays the section's four-character idioms onto 81 cells, hands the
 * hidden characters, shuffled, to the answer pad, and selects the first blank. Pad taps and cell
 * taps update the shared per-cell arrays, then refresh repaints every cell from them. When no
 * unfilled blank remains, check marks wrong fills, or, if all fills are right, locks the board and
 * posts the result on a worker thread, reporting back through ResultListener.
 */
package com.torderia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import cn.aldelio.chengyu.activity.BaseActivity;

import com.torderia.common.utils.dataloader.DataLoaderGame;
import com.torderia.common.utils.task.TaskDelegator;
import com.torderia.common.utils.task.TaskUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 9 x 9 idiom board. Blanks are selected in board order (row by row); the answer pad fills
 * the selected one.
 */
public class ChengYuGridView extends GridLayout {

	static final int GIVEN = 0xFFF5DEB3;
	static final int BLANK = 0xFFBDBDBD;
	static final int SELECTED = 0xFFFFC107;
	static final int FILLED = 0xFFB3E5FC;
	static final int WRONG = 0xFFFF8A80;

	public interface ResultListener {
		void onAnswer();

		/**
		 * Must return a map with the keys exCount and costTime; check sends both as strings.
		 */
		HashMap<String, Integer> onFinish();

		void onSuccess();

		void onFail(String message);
	}

	private BaseActivity activity;
	private ChengYuRequireWordsGridView requireWordsGridView;
	private ResultListener listener;
	private int sectionID;

	// One entry per cell (index = row * 9 + column): its character, whether it is a blank, the
	// current fill, the pad index the fill came from, and whether the fill was found wrong.
	private String[] answer = new String[81];
	private boolean[] hidden = new boolean[81];
	private String[] fill = new String[81];
	private int[] padIndex = new int[81];
	private boolean[] wrong = new boolean[81];
	private int selected = -1;
	/**
	 * Set once a correct board is submitted; all taps are ignored after that.
	 */
	private boolean finished = false;

	public ChengYuGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(9);
		for (int i = 0; i < 81; i++) {
			TextView cell = newCell(context);
			cell.setTag(i);
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCellClick((Integer) v.getTag());
				}

			});
			addView(cell);
		}
		refresh();
	}

	static TextView newCell(Context context) {
		// 34 dp in pixels; e.g. a density of 2.0 gives 68 px square cells.
		int size = (int) (34 * context.getResources().getDisplayMetrics().density);
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		params.width = size;
		params.height = size;
		params.setMargins(1, 1, 1, 1);
		TextView cell = new TextView(context);
		cell.setLayoutParams(params);
		cell.setGravity(Gravity.CENTER);
		cell.setTextSize(18);
		cell.setTextColor(0xFF333333);
		cell.setBackgroundColor(BLANK);
		return cell;
	}

	public void init(JSONObject sectionData, BaseActivity activity, ChengYuRequireWordsGridView requireWordsGridView, ResultListener listener) {
		this.activity = activity;
		this.requireWordsGridView = requireWordsGridView;
		this.listener = listener;
		// Fresh arrays for each level; padIndex is kept, but it is only read for cells whose fill
		// is set.
		answer = new String[81];
		hidden = new boolean[81];
		fill = new String[81];
		wrong = new boolean[81];
		finished = false;

		try {
			sectionID = sectionData.getInt("sectionID");
			JSONArray chengyuList = sectionData.getJSONArray("chengyuList");
			for (int i = 0; i < chengyuList.length(); i++) {
				JSONObject item = chengyuList.getJSONObject(i);
				String word = item.getJSONObject("chengyuData").getString("word");
				// E.g. x 2, y 3 is cell 29. Direction 0 runs right with step 1, and any other
				// value runs down with step 9, so a vertical word fills cells 29, 38, 47 and 56.
				int start = item.getInt("y") * 9 + item.getInt("x");
				int step = item.getInt("direction") == 0 ? 1 : 9;
				for (int k = 0; k < 4; k++) {
					answer[start + k * step] = word.substring(k, k + 1);
				}
				JSONArray hide = item.getJSONArray("hide");
				for (int k = 0; k < hide.length(); k++) {
					// hide lists positions within the word: [1, 3] on that vertical word hides
					// cells 38 and 56.
					hidden[start + hide.getInt(k) * step] = true;
				}
			}
		} catch (JSONException e) {
			// Parsing stops at the first bad field, keeping what was already placed.
			e.printStackTrace();
		}

		ArrayList<String> words = new ArrayList<String>();
		for (int i = 0; i < 81; i++) {
			if (hidden[i]) {
				words.add(answer[i]);
			}
		}
		Collections.shuffle(words);
		requireWordsGridView.setWords(words, this);

		selected = -1;
		selectNext();
		refresh();
	}

	public int getSectionID() {
		return sectionID;
	}

	/** A pad character was tapped: it fills the selected blank. */
	void onWordClick(int index, String word) {
		if (finished || selected < 0) {
			return;
		}
		fill[selected] = word;
		padIndex[selected] = index;
		// Hides the used pad character; onCellClick shows it again when the fill is cleared.
		requireWordsGridView.showWord(index, false);
		listener.onAnswer();
		selectNext();
		if (selected < 0) {
			check();
		}
		refresh();
	}

	private void onCellClick(int i) {
		if (finished || !hidden[i]) {
			return;
		}
		// Tapping a filled blank returns its character to the pad and clears its wrong mark before
		// selecting it.
		if (fill[i] != null) {
			requireWordsGridView.showWord(padIndex[i], true);
			fill[i] = null;
			wrong[i] = false;
		}
		selected = i;
		refresh();
	}

	/** Selects the next unfilled blank after the selected one, wrapping; -1 when none is left. */
	private void selectNext() {
		int from = selected;
		selected = -1;
		for (int k = 1; k <= 81; k++) {
			// k runs from 1 to 81, so every cell is tried once, the selected one last; e.g. from
			// 80, cell 0 comes first.
			int i = (from + k) % 81;
			if (hidden[i] && fill[i] == null) {
				selected = i;
				return;
			}
		}
	}

	private void check() {
		boolean right = true;
		for (int i = 0; i < 81; i++) {
			wrong[i] = hidden[i] && !answer[i].equals(fill[i]);
			right = right && !wrong[i];
		}
		if (!right) {
			// Wrong cells stay filled and marked; with nothing selected, the player must tap one
			// to refill it.
			return;
		}

		finished = true;
		final HashMap<String, Integer> result = listener.onFinish();
		TaskUtil.loadingTask(activity, new TaskDelegator() {

			@Override
			public void processTask() {
				final JSONObject ret = new DataLoaderGame().passSection(activity, sectionID + "", result.get("exCount") + "", result.get("costTime") + "");
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// A null reply from a failed request falls through to the generic message.
						if (ret != null && ret.optInt("status") == 1) {
							listener.onSuccess();
						} else if (ret != null && ret.has("message")) {
							listener.onFail(ret.optString("message"));
						} else {
							listener.onFail("通关提交失败，请重试");
						}
					}

				});
			}
		});
	}

	private void refresh() {
		for (int i = 0; i < 81; i++) {
			TextView cell = (TextView) getChildAt(i);
			cell.setVisibility(answer[i] == null ? View.INVISIBLE : View.VISIBLE);
			cell.setText(hidden[i] ? fill[i] : answer[i]);
			if (!hidden[i]) {
				cell.setBackgroundColor(GIVEN);
			} else if (i == selected) {
				cell.setBackgroundColor(SELECTED);
			} else if (fill[i] == null) {
				cell.setBackgroundColor(BLANK);
			} else {
				cell.setBackgroundColor(wrong[i] ? WRONG : FILLED);
			}
		}
	}
}
