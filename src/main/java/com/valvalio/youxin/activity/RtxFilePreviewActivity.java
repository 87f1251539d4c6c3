/*
 * Shows a chat file's name, size and sender, and moves the screen between three states: not
 * downloaded, downloading and downloaded. onCreate picks the starting state from the shared
 * download-state map or from the caller's fileState extra. The download button records the md5 in
 * that map and starts DownloadFileService, and the receiver then advances the state from
 * broadcasts that match this md5. Open and share hand the local path to app-chooser dialogs, and
 * forward passes the stored message for this md5 to FileSendToActivity.
 */
package com.valvalio.youxin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.service.DownloadFileService;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件预览：显示聊天中文件的名称、大小、作者；下载、打开、分享、转发
 */
public class RtxFilePreviewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Broadcast action the receiver listens for; it acts only on broadcasts that carry this file's
	 * md5.
	 */
	private static final String ACTION_DOWNLOAD_FILE = "com.valvalio.youxin.downloadfile.action";
	/**
	 * mPath is where the downloaded copy lives; the receiver checks it to tell a finished download
	 * from a progress report.
	 */
	private String mName, mMd5, mPath;
	private View mDownload, mOpen, mShare;
	private ProgressBar mProgress;
	private TextView mState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_preview);
		Intent it = getIntent();
		mName = it.getStringExtra("fileName");
		mMd5 = it.getStringExtra("fileMd5");
		// 本地文件名为 <md5>.<扩展名>
		mPath = FileUtils.SDCardRoot + ProtocolConst.FILEPREVIEW_PATH + File.separator + mMd5 + "."
				+ FileUtils.getExtensionName(mName);

		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text)).setText(it.getStringExtra("name"));
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text)).setText(R.string.title_file_preview);
		((TextView) findViewById(R.id.fileName)).setText(mName);
		((TextView) findViewById(R.id.len)).setText(sizeText(it.getStringExtra("fileSz")));
		((TextView) findViewById(R.id.sendName)).setText(it.getStringExtra("fileAuthor"));
		mDownload = findViewById(R.id.file_preview_download_srcfile);
		mOpen = findViewById(R.id.file_preview_open_srcfile);
		mShare = findViewById(R.id.file_preview_share_srcfile);
		mDownload.setOnClickListener(this);
		mOpen.setOnClickListener(this);
		mShare.setOnClickListener(this);
		findViewById(R.id.file_preview_transponder_srcfile).setOnClickListener(this);
		mProgress = (ProgressBar) findViewById(R.id.progress1);
		mState = (TextView) findViewById(R.id.downloadstate);
		// 下载中的文件在下载状态表里有记录
		if (DataApplication.downloadFileStateList.get(mMd5) != null)
			show(1);
		else
			show("open".equals(it.getStringExtra("fileState")) ? 2 : 0);
		// Registered here and unregistered in onDestroy, so the two calls stay paired over the
		// activity's lifetime.
		registerReceiver(mReceiver, new IntentFilter(ACTION_DOWNLOAD_FILE));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	// 0 未下载，1 下载中，2 已下载
	private void show(int state) {
		// Each control is visible in only one state, and open and share both show only when
		// downloaded; e.g. show(1) leaves only the progress bar visible.
		mDownload.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
		mProgress.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		mOpen.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		mShare.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
		mState.setText(state == 0 ? R.string.label_file_undownloaded
				: state == 1 ? R.string.label_file_downloading : R.string.label_file_downloaded);
	}

	/**
	 * Formats a byte count with 1024-based units and two decimals: 512 gives 512.00B, 1536 gives
	 * 1.50K, and 3145728 gives 3.00M. The size arrives as a string extra and is parsed as a float.
	 */
	private static String sizeText(String size) {
		float len = Float.parseFloat(size);
		DecimalFormat df = new DecimalFormat("##0.00");
		if (len < 1024)
			return df.format(len) + "B";
		if (len < 1048576)
			return df.format(len / 1024) + "K";
		return df.format(len / 1048576) + "M";
	}

	/**
	 * A failure shows a toast and returns the screen to not downloaded. Success with the local
	 * file present switches to downloaded. Otherwise the broadcast is a progress update, carrying
	 * an integer rate and an optional size text.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!mMd5.equals(intent.getStringExtra("md5")))
				return;
			if (!intent.getBooleanExtra("SUCC", false)) {
				FloatToast.showShort(R.string.label_file_download_fail);
				show(0);
			} else if (new File(mPath).exists()) {
				show(2);
			} else {
				mProgress.setProgress(Integer.parseInt(intent.getStringExtra("rate")));
				if (intent.getStringExtra("size") != null)
					mState.setText(intent.getStringExtra("size"));
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.custom_title_bar_normal_left_container:
			finish();
			break;
		case R.id.file_preview_download_srcfile:
			Intent it = getIntent();
			// Marks the md5 as downloading before the service starts, so reopening this screen
			// during the download lands in state 1 through the check in onCreate.
			DataApplication.downloadFileStateList.put(mMd5, 1);
			Intent s = new Intent(this, DownloadFileService.class);
			s.putExtra("filename", mName);
			s.putExtra("md5", mMd5);
			s.putExtra("ct", it.getStringExtra("fileCt"));
			s.putExtra("fp", it.getStringExtra("fileFp"));
			s.putExtra("size", it.getStringExtra("fileSz"));
			startService(s);
			show(1);
			break;
		case R.id.file_preview_open_srcfile:
			String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					FileUtils.getExtensionName(mName).toLowerCase());
			new ChooseAppDialog(this, 0, R.style.Dialog_No_Title, type == null ? "*/*" : type, mPath).show();
			break;
		case R.id.file_preview_share_srcfile:
			new ShareAppDialog(this, 0, R.style.Dialog_No_Title, mPath).show();
			break;
		case R.id.file_preview_transponder_srcfile:
			// 转发的内容是原文件消息
			Bundle b = new Bundle();
			b.putString("flagActivity", "filePreview");
			// Reads the message text from the shared downloadFileList entry for this md5.
			b.putString("content", DataApplication.downloadFileList.get(mMd5).getMsg());
			b.putString("filename", mName);
			b.putSerializable("userinfo", getIntent().getSerializableExtra("INFO"));
			Intent f = new Intent(this, FileSendToActivity.class);
			f.putExtras(b);
			startActivity(f);
			break;
		}
	}
}
