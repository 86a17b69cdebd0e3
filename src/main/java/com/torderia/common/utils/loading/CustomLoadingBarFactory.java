package com.torderia.common.utils.loading;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.dyhdyh.widget.loading.factory.LoadingFactory;

/**
 * The inline loading view: a spinning progress bar.
 */
public class CustomLoadingBarFactory implements LoadingFactory {

	@Override
	public View onCreateView(ViewGroup parent) {
		return new ProgressBar(parent.getContext());
	}
}
