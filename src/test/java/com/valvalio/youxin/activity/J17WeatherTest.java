/*
 * Checks the weather screen from row 1 of the discovery page. Once the content is visible, it
 * checks the city, today's weather, the wind and the next day's weather. text reads a TextView's
 * string by id and is also used by the meeting-files and gifts tests.
 */
package com.valvalio.youxin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.TextView;

import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J17 发现页第1行 天气: 城市和今天起四天的天气, 取自服务器 */
@RunWith(RobolectricTestRunner.class)
public class J17WeatherTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void showsCityAndFourDays() {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(1);
		final WeatherActivity w = host.waitFor(WeatherActivity.class, 5000);
		// The content view only becomes VISIBLE after the data arrives, so the fields are read
		// after that.
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return w.findViewById(R.id.weather_content).getVisibility() == View.VISIBLE;
			}
		}, 10000));
		assertEquals("北京", text(w, R.id.city_text));
		assertEquals("晴", text(w, R.id.today_weather));
		assertEquals("风力：北风3级", text(w, R.id.fengli));
		assertEquals("阴", text(w, R.id.nextday_tianqi));
		// The date varies from day to day, so only its month character is checked.
		assertTrue(text(w, R.id.tomorrow_date).contains("月"));
	}

	/**
	 * A view with the id that is not a TextView throws ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
