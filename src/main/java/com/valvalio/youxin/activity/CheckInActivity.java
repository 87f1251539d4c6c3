/*
 * Opens a check-in web page in a WebView, built from the URI the intent was started with plus the
 * current user's id. JavaScript is enabled and links stay in the WebView. A loading overlay shows
 * when progress reports 0 and hides at 100.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.youxin.R;

public class CheckInActivity extends BaseActivity {
	private View loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		
		View backBtn = findViewById(R.id.custom_title_bar_normal_left_container);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView textViewTabPerson = (TextView) findViewById(R.id.custom_title_bar_normal_left_text);
		textViewTabPerson.setText("设置");

		TextView textViewCenter = (TextView) findViewById(R.id.custom_title_bar_normal_center_text);
		textViewCenter.setText("签到");

		Intent intent=getIntent();
		String requestUrlString = intent.getData().toString();
		String userId = DataApplication.self.getId().toString();
		Log.v(toString(), "request: "+requestUrlString);
		// Parameters are appended with no separator, so the incoming URI must already end with "?"
		// or "&".
		requestUrlString += "userId="+userId+"&salt=SALT_PLACEHOLDER";
		WebView webView=(WebView) this.findViewById(R.id.checkIn);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(requestUrlString);
		// A plain WebViewClient keeps link navigation inside this view instead of handing it to a
		// browser.
		webView.setWebViewClient(new WebViewClient());

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 0) {
					// 开启等待进度框
					showProgressBar();
				}
				if (newProgress == 100) {
					// 关闭等待进度框
					dismissProgressBar();
				}
			}
		});
	}
	
	@Override 
	public void finish(){
		super.finish();
	}

	private void showProgressBar() {
		// The overlay is looked up on first use and cached; dismissProgressBar does nothing until
		// it has been shown once.
		if (loadingView == null) {
			  loadingView=findViewById(R.id.checkin_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) loadingView.findViewById(R.id.loadingBar);
		progressBar.setClickable(false);
		loadingView.setTag(progressBar);
	}

	private void dismissProgressBar() {
		if (loadingView != null) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	
	
}
