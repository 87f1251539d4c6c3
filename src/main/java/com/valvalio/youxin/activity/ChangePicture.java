/*
 * Shows the picture at the path in the "pic" extra, scaled to cover the screen, lets the user
 * rotate it in 90-degree steps, and can save the shown image back over the same path. Each rotate
 * or save runs on the handler: circle builds resizeBmp from the original bitmap, and saveImg
 * writes that result as JPEG. finish reports the outcome as the result code: CMD_SAVE with the
 * path, -1 on cancel or a load failure, CMD_FINISH otherwise.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.ImageDispose;

/**
 * @classDescription 图片缩放展示界面
 */
public class ChangePicture extends BaseActivity {
	public static final int CMD_FINISH=2013;
	public static final int CMD_SAVE=CMD_FINISH+1;
	private int displayWidth;
	private int displayHeight;
	private ImageView mImageView;
	private Bitmap bmp;
	private int degree = 0;
	private Button saveBtn;
	private Button cancel;
	private Button rotate;
	/* 保存到本地的图片地址 */
	String pic = "";
	/**
	 * Runnables posted here run on the main thread, where the ImageView may be updated.
	 */
	Handler handler = new Handler();
	Bitmap resizeBmp;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture);
		// 获取屏幕高度和宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		saveBtn = (Button) findViewById(R.id.send_btn);
		cancel = (Button) findViewById(R.id.cancel_btn);
		rotate = (Button) findViewById(R.id.rotate_btn);

		try {
			/* 获取图片全路径 */
			pic = getIntent().getStringExtra("pic");

			bmp = ImageDispose.readBitMap(pic, displayWidth, displayHeight);
			mImageView = (ImageView) findViewById(R.id.myImageView);
			saveBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.post(saveImg);
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					cmd=-1;
					finish();
				}
			});
			rotate.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handler.post(updateImg);
				}
			});
			// The first render uses degree 0 and leaves degree at 90, so the first rotate tap
			// turns the image a quarter.
			handler.post(updateImg);
		} catch (Exception e) {
			e.printStackTrace();
			cmd=-1;
			finish();
		}
	}
	@Override
	public void finish(){
		// Only a save attaches the path; every other exit sends just the code.
		if(cmd==CMD_SAVE){
			Intent it=new Intent();
			it.putExtra("pic", pic);
			setResult(cmd, it);
		}else{
			setResult(cmd);
		}
		super.finish();
	}
	/* 保持原始长宽缩放图片到屏幕尺寸 */
	private void circle() {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		float scaleWidth = ((float) displayWidth) / ((float) bmpWidth);
		float scaleHeight = ((float) displayHeight) / ((float) bmpHeight);
		// Using the larger factor fills the screen and may crop: a 540x1440 bitmap on a 1080x1920
		// screen gives factors 2 and about 1.33, so it is scaled by 2 to 1080x2880.
		float scale = Math.max(scaleWidth, scaleHeight);
		/* 得到适合图片的尺寸 */
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		/* 实现图片的旋转 */
		matrix.postRotate(degree);
		// Each render starts from the unrotated original, so degree holds the total angle for the
		// next render rather than a step.
		degree = degree + 90;
		resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix,
				true);
		mImageView.setImageBitmap(resizeBmp);
	}

	private Runnable updateImg = new Runnable() {
		@Override
		public void run() {
			circle();
		}
	};
	private Runnable saveImg = new Runnable() {
		@Override
		public void run() {
			// Overwrites the file at pic with the bitmap now shown, at JPEG quality 50, before
			// finishing with CMD_SAVE.
			FileUtils.saveBitmapToJpg(resizeBmp, pic, 50);
			cmd=CMD_SAVE;
			finish();
		}
	};
	/**
	 * The result sent when the screen closes without a save or cancel, for example through the
	 * back key.
	 */
	int cmd=CMD_FINISH;
}
