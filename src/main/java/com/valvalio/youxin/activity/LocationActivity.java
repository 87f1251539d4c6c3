/*
 * Picks the device's most recent last-known position, looks up an address for it, and shows the
 * address, coordinates and a drawn placeholder map. Send saves that picture to shared storage and
 * returns a LocationInfo to the caller; back just closes. When no position is known the screen
 * stays empty and send only shows a toast.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvalio.data.infos.LocationInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.FloatToast;

import java.io.File;
import java.util.List;

/**
 * 定位：取设备最后已知的位置，画一张标有坐标的示意图（没有地图服务）。
 * 发送时把图存为 .YOUXIN/location/locationmap.jpeg，并以"LocationInfo"返回位置
 */
public class LocationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Null when no position was found; onClick uses that to refuse sending.
	 */
	private LocationInfo mInfo;
	private Bitmap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locate);
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(this);
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text)).setText(R.string.label_back);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text)).setText("位置");
		View right = findViewById(R.id.custom_title_bar_normal_right_container);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		((TextView) findViewById(R.id.custom_title_bar_normal_right_text)).setText(R.string.label_send);

		Location loc = lastLocation();
		if (loc == null) {
			FloatToast.showShort(R.string.toast_get_location_falied);
			return;
		}
		String la = String.valueOf(loc.getLatitude());
		String lo = String.valueOf(loc.getLongitude());
		String address = "";
		try {
			// At most one address is requested; any geocoder failure or empty answer leaves
			// address as "".
			List<Address> l = new Geocoder(this).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
			if (l != null && !l.isEmpty())
				address = l.get(0).getAddressLine(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mInfo = new LocationInfo(address, la, lo);
		((TextView) findViewById(R.id.gloc)).setText(address);
		((TextView) findViewById(R.id.glat)).setText("纬度:" + la);
		((TextView) findViewById(R.id.glng)).setText("经度:" + lo);
		mMap = drawMap(la, lo);
		((ImageView) findViewById(R.id.bmapsView)).setImageBitmap(mMap);
	}

	// 各个已开启的定位源中最新的一次位置
	private Location lastLocation() {
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked; the newest fix by getTime wins, and null is returned
		// when none has a fix.
		for (String p : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(p);
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}

	// 示意图：网格，中心红点，下方写坐标
	private Bitmap drawMap(String la, String lo) {
		Bitmap bmp = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		c.drawColor(0xffeef0e6);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(0xffc8c8c8);
		// On the 480 by 320 picture: vertical lines at x = 40, 80 … 440 (11 lines), and horizontal
		// lines only while i < 320, at y = 40 … 280 (7 lines).
		for (int i = 40; i < 480; i += 40) {
			c.drawLine(i, 0, i, 320, p);
			if (i < 320)
				c.drawLine(0, i, 480, i, p);
		}
		p.setColor(0xffe53935);
		// The dot sits at the centre with radius 10; the text baseline is 20 px above the bottom
		// edge.
		c.drawCircle(240, 160, 10, p);
		p.setColor(0xff333333);
		p.setTextSize(22);
		c.drawText(la + ", " + lo, 20, 300, p);
		return bmp;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.custom_title_bar_normal_right_container) {
			if (mInfo == null) {
				FloatToast.showShort(R.string.toast_get_location_falied);
				return;
			}
			// The directory is made before the JPEG is written at quality 90.
			FileUtils.createSDDirs(ProtocolConst.LOCATION_PATH);
			FileUtils.saveBitmapToJpg(mMap, FileUtils.SDCardRoot + ProtocolConst.LOCATION_PATH + File.separator + "locationmap.jpeg", 90);
			setResult(RESULT_OK, new Intent().putExtra("LocationInfo", mInfo));
		}
		// Reached for the back button and after a successful send; a send without a position
		// returns above and keeps the screen open.
		finish();
	}
}
