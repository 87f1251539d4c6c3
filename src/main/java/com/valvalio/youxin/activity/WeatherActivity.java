/*
 * Fetches the city and a list of daily forecasts from the weather endpoint and fills the layout
 * when the response arrives. The first list entry fills today's block, including humidity and
 * wind, and up to three further entries fill the rows in DAYS in order. The loading bar is hidden
 * on both success and error. The content area is shown only after a non-empty list has been
 * rendered.
 */
package com.valvalio.youxin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FloatToast;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 天气：从服务器取城市和今天起四天的天气
 */
public class WeatherActivity extends BaseActivity {
	// 明天、后天、大后天：日期、天气、气温
	private static final int[][] DAYS = {
			{ R.id.tomorrow_date, R.id.tomorrow_tianqi, R.id.tomorrow_qiweng },
			{ R.id.afterday_date, R.id.afterday_tianqi, R.id.afterday_qiweng },
			{ R.id.nextday_date, R.id.nextday_tianqi, R.id.nextday_qiweng } };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_layout);
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text)).setText(R.string.mainactivity_tab_leba);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text)).setText(R.string.weather_title);
		// Reuses the query helper from MeetingFilesActivity; the callback reads data as a
		// JSONObject with the keys CITY and LST.
		MeetingFilesActivity.query("http://" + ProtocolConst.HOST + ":7000/weather/query", new BaseHttpResponse() {
			@Override
			protected void onResponse(int code, Object data) {
				findViewById(R.id.weather_loading_bar).setVisibility(View.GONE);
				JSONObject o = (JSONObject) data;
				JSONArray lst = o.optJSONArray("LST");
				if (lst == null || lst.length() == 0) {
					FloatToast.showShort(R.string.toast_get_weather_failed);
					return;
				}
				setText(R.id.city_text, o.optString("CITY"));
				JSONObject d = lst.optJSONObject(0);
				setText(R.id.today, d.optString("DATE"));
				setText(R.id.today_weather, d.optString("WEATHER"));
				setText(R.id.qiweng, d.optString("TEMP"));
				setText(R.id.shidu, "湿度：" + d.optString("HUMIDITY"));
				setText(R.id.fengli, "风力：" + d.optString("WIND"));
				// Stops when either the list or the three rows run out: a five-entry list fills
				// all three rows and ignores its last entry, and a two-entry list fills only the
				// first row.
				for (int i = 1; i < lst.length() && i <= DAYS.length; i++) {
					d = lst.optJSONObject(i);
					setText(DAYS[i - 1][0], d.optString("DATE"));
					setText(DAYS[i - 1][1], d.optString("WEATHER"));
					setText(DAYS[i - 1][2], d.optString("TEMP"));
				}
				findViewById(R.id.weather_content).setVisibility(View.VISIBLE);
			}

			@Override
			protected void onError(int error, String msg) {
				findViewById(R.id.weather_loading_bar).setVisibility(View.GONE);
				FloatToast.showShort(R.string.toast_get_weather_failed);
			}
		});
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}
}
