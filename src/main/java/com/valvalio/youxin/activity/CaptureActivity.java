/*
 * Scans a QR code from the camera preview. The camera is opened and started when the preview
 * surface is created and released when it is destroyed; each preview frame goes to a zxing
 * QRCodeReader, and the first frame that decodes ends the screen with the text as its result.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valvalio.youxin.R;

/**
 * 扫一扫：相机预览帧用zxing解二维码，解出后以"result"返回
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	private Camera camera;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		TextView back = (TextView) findViewById(R.id.scan_btn_left);
		// The back button's text comes from the intent extra "f".
		back.setText(getIntent().getStringExtra("f"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Any failure while opening or starting the camera closes the screen.
			camera = Camera.open();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size s = cam.getParameters().getPreviewSize();
		try {
			// Uses the whole frame's luminance; the display rotation set above does not rotate the
			// frame data.
			Result r = reader.decode(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, s.width, s.height, 0, 0, s.width, s.height, false))));
			// Stops further frames so the result is set and finish called only once.
			cam.setPreviewCallback(null);
			setResult(RESULT_OK, new Intent().putExtra("result", r.getText()));
			finish();
		} catch (Exception e) {
			// 这一帧没有可识别的二维码，等下一帧
		}
	}
}
