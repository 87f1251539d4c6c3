/*
 * Opens a web page in an embedded WebView under a title bar with back, forward and refresh
 * buttons. The left title text comes from the launching intent, the centre text follows each page
 * title the WebView reports, and the left container closes the screen.
 */
package com.valvalio.custom.adapter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.BaseActivity;

/**
 * 朋友圈分享链接的网页：extra "f" 为返回按钮文字，"r" 为网址
 */
public class FdTbWebViewActivity extends BaseActivity implements View.OnClickListener {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fd_web_view_layout);
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text)).setText(getIntent().getStringExtra("f"));
		// Declared final so the anonymous chrome client below can update it whenever a page
		// reports its title.
		final TextView title = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		findViewById(R.id.prev).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		findViewById(R.id.refresh).setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.meeting_content);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView rather than handing it
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String t) {
				title.setText(t);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("r"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		case R.id.prev:
			// Guarded so a tap with no history does nothing.
			if (mWebView.canGoBack())
				mWebView.goBack();
			break;
		case R.id.next:
			if (mWebView.canGoForward())
				mWebView.goForward();
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		}
	}
}
