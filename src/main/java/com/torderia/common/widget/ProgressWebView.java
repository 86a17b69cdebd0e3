package com.torderia.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar across its top that follows the page's loading.
 */
public class ProgressWebView extends WebView {
	private final ProgressBar progressBar;
	private WebChromeClient chromeClient;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressBar);
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				if (chromeClient != null) {
					chromeClient.onProgressChanged(view, newProgress);
				}
			}
		});
	}

	/**
	 * The given client still hears the progress; the bar follows it first.
	 */
	@Override
	public void setWebChromeClient(WebChromeClient client) {
		chromeClient = client;
	}
}
