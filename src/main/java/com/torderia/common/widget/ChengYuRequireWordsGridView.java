package com.torderia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import java.util.List;

/**
 * The answer pad: the level's hidden characters. A tap hands the character to the board; a used
 * character stays hidden until the board gives it back.
 */
public class ChengYuRequireWordsGridView extends GridLayout {

	public ChengYuRequireWordsGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setColumnCount(9);
	}

	void setWords(List<String> words, final ChengYuGridView board) {
		removeAllViews();
		for (int i = 0; i < words.size(); i++) {
			TextView cell = ChengYuGridView.newCell(getContext());
			cell.setText(words.get(i));
			cell.setTag(i);
			cell.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (v.getVisibility() == View.VISIBLE) {
						board.onWordClick((Integer) v.getTag(), ((TextView) v).getText().toString());
					}
				}

			});
			addView(cell);
		}
	}

	void showWord(int index, boolean show) {
		getChildAt(index).setVisibility(show ? View.VISIBLE : View.INVISIBLE);
	}
}
