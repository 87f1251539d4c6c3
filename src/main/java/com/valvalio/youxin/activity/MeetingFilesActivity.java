/*
 * Lists meeting files fetched from the server: query posts the user's id, and on success each LST
 * entry becomes a row showing NAME over DES. Tapping a row with a non-empty URL hands it to
 * whatever app views that URL. Subclasses change the title and address by overriding getTitleRes
 * and getUrl and reuse the rest.
 */
package com.valvalio.youxin.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.custom.http.HttpRequestHelper;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.FloatToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议文件：从服务器取列表（名称、说明），点击有URL的一项用系统打开
 */
public class MeetingFilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Row data shared by the adapter and onItemClick; index i holds the map for list position i.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meetingfileslayout);
		View left = findViewById(R.id.custom_title_bar_normal_left_container);
		left.setVisibility(View.VISIBLE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.custom_title_bar_normal_left_text)).setText(R.string.mainactivity_tab_leba);
		((TextView) findViewById(R.id.custom_title_bar_normal_center_text)).setText(getTitleRes());
		final ListView lv = (ListView) findViewById(R.id.meeting_content);
		lv.setOnItemClickListener(this);
		query(getUrl(), new BaseHttpResponse() {
			@Override
			protected void onResponse(int code, Object data) {
				// data is the JSONObject passed on by dealWithDataAfterResponse; a missing LST
				// array gives an empty list and the no-result toast.
				JSONArray lst = ((JSONObject) data).optJSONArray("LST");
				for (int i = 0; lst != null && i < lst.length(); i++) {
					JSONObject o = lst.optJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("NAME", o.optString("NAME"));
					m.put("DES", o.optString("DES"));
					// optString yields "" for a missing key, so rows without a URL are not opened.
					m.put("URL", o.optString("URL"));
					list.add(m);
				}
				if (list.isEmpty())
					FloatToast.showShort(R.string.tip_loading_no_result);
				// The adapter is built after the loop, so the full list appears at once.
				lv.setAdapter(new SimpleAdapter(MeetingFilesActivity.this, list, android.R.layout.simple_list_item_2,
						new String[] { "NAME", "DES" }, new int[] { android.R.id.text1, android.R.id.text2 }));
			}

			@Override
			protected void onError(int error, String msg) {
				FloatToast.showShort(R.string.tip_loading_failed);
			}
		});
	}

	protected int getTitleRes() {
		return R.string.label_leba_meeting;
	}

	protected String getUrl() {
		// Port 7000 on the host from ProtocolConst.
		return "http://" + ProtocolConst.HOST + ":7000/meeting/files";
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = list.get(position).get("URL");
		if (url.length() > 0)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * POST本人UID到url；回复RET为SUC时把整个JSON对象交给resp，否则resp.onError
	 */
	static void query(String url, BaseHttpResponse resp) {
		Map<String, String> map = new HashMap<String, String>();
		// The only parameter sent is the signed-in user's id under UID.
		map.put("UID", DataApplication.self.getId());
		BaseHttpRequest req = new BaseHttpRequest(BaseHttpRequest.HTTP_REQUEST_TYPE_POST, url, map) {
			@Override
			protected Object dealWithDataAfterResponse(String data) {
				try {
					JSONObject o = new JSONObject(data);
					// Non-JSON text is treated the same as a failed RET.
					return "SUC".equals(o.optString("RET")) ? o : null;
				} catch (JSONException e) {
					return null;
				}
			}
		};
		req.setResponse(resp);
		HttpRequestHelper.sendRequest(req);
	}
}
