/*
 * Shows the vote task held in the shared app.concurrentTask, lists its options and submits the
 * voter's choices. onCreate fills the header, then DaoThread reads the cached options off the UI
 * thread and posts them to the list; only for an unvoted task does that posted step call get(),
 * whose QueryOptions fetches the server's options and caches them. onActivityResult records a
 * picked candidate for app.concurrentOption in both chosen and result_list. The accept button
 * POSTs result_list as JSON through SendResult, which on success marks the task voted in memory
 * and in the database.
 */
package com.valvalio.jsvote.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.jsvote.adapter.OptionAdapter;
import com.valvalio.jsvote.dao.OptionDao;
import com.valvalio.jsvote.dao.TaskDao;
import com.valvalio.jsvote.entity.CandidateObj;
import com.valvalio.jsvote.entity.OptionObj;
import com.valvalio.jsvote.entity.ResultOptObj;
import com.valvalio.jsvote.entity.ResultsObj;
import com.valvalio.jsvote.util.DateFormatUtil;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.BaseActivity;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FloatToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String title = "投票详情";
	private TextView title_name;
	private LinearLayout back, accept;
	private ListView listView;
	private TextView text_title, text_time, text_name;
	private TextView layout_detail, text_detail;
	private ImageView iv_show;
	/**
	 * This is the list handed to the adapter. DaoThread appends the cached options to it and then
	 * notifies the adapter.
	 */
	private ArrayList<OptionObj> data;
	private OptionAdapter adapter;
	private ProgressDialog progressDialog = null;

	private OptionDao optionDao;
	private TaskDao taskDao;

	public DataApplication app;
	public Handler handler = new Handler();
	/**
	 * Holds the choices that SendResult submits. The accept check compares its size with
	 * adapter.getCount(), so it must hold at most one entry per option, which the chosen map
	 * enforces.
	 */
	public ArrayList<ResultOptObj> result_list;
	/**
	 * Maps an option id to the entry that currently stands for it in result_list. For example,
	 * picking candidate A and then B for option 5 removes A's entry when B is put, so result_list
	 * still holds one entry for that option.
	 */
	private HashMap<Object, ResultOptObj> chosen = new HashMap<Object, ResultOptObj>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		app = DataApplication.getInstance();
		initTop();
		taskDao = TaskDao.getDBProxy(this);
		optionDao = OptionDao.getDBProxy(this);

		// The dialog is created once. showWaitting and dismissWaitting both check isShowing, so
		// calling either one twice does nothing the second time.
		progressDialog = new ProgressDialog(this, R.style.waittingDialog);

		// Assumes app.concurrentTask was set before launch; MainActivity.onItemClick sets it.
		text_title.setText(app.concurrentTask.getSubject());
		text_name.setText(app.concurrentTask.getSponsor());
		text_time.setText(DateFormatUtil.getTime(app.concurrentTask
				.getValid_date()));
		// initTop already hid accept. This check shows it again only for a task not yet voted.
		if (app.concurrentTask.isVoted()) {
			accept.setVisibility(View.GONE);
		} else {
			accept.setVisibility(View.VISIBLE);
		}
		result_list = new ArrayList<ResultOptObj>();

		// Cached options load on a worker thread. The server request starts only from the runnable
		// that DaoThread posts back.
		new DaoThread().start();
	}

	private void showWaitting() {
		if (progressDialog != null && !progressDialog.isShowing()) {
			progressDialog.show();
			progressDialog.setContentView(R.layout.process_bar);
		}
	}

	private void dismissWaitting() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	private void initTop() {
		text_title = (TextView) findViewById(R.id.text_title);
		text_time = (TextView) findViewById(R.id.text_time);
		text_name = (TextView) findViewById(R.id.text_name);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(title);
		back = (LinearLayout) findViewById(R.id.back);
		accept = (LinearLayout) findViewById(R.id.accept);
		// Stays hidden until onCreate checks the task's voted flag.
		accept.setVisibility(View.GONE);
		accept.setOnClickListener(this);
		back.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.optionList);
		data = new ArrayList<OptionObj>();
		adapter = new OptionAdapter(this, data);
		listView.setAdapter(adapter);
		layout_detail = (TextView) findViewById(R.id.layout_detail);
		text_detail = (TextView) findViewById(R.id.text_detail);
		layout_detail.setOnClickListener(this);
		iv_show = (ImageView) findViewById(R.id.iv_show);
	}

	@Override
	public void finish() {
		// The dialog is dismissed before the activity finishes, so it is not left attached to a
		// closing window.
		dismissWaitting();
		super.finish();
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if(v == accept){
			// When abstain is "Y", the results are sent however many options have a choice, even
			// none. Otherwise every option must have one: with 3 options and 2 choices, 2 != 3, so
			// only the toast appears.
			if("Y".equals(app.concurrentTask.getAbstain())){
				showWaitting();
				new SendResult().execute("http://" + ProtocolConst.HOST + ":8001/WebRl/rlServerAction.do?method=rl_ins_res");
			}else{
				if(result_list.size() == adapter.getCount()){
					showWaitting();
					new SendResult().execute("http://" + ProtocolConst.HOST + ":8001/WebRl/rlServerAction.do?method=rl_ins_res");
				}else{
					FloatToast.showShort("还有未投票的选项，请投票");
				}
			}
		} else if (layout_detail == v) {
			// Toggles the description. Its text is reloaded from the task each time it opens.
			if (text_detail.getVisibility() == View.GONE) {
				text_detail.setText(app.concurrentTask.getContents());
				iv_show.setImageResource(R.drawable.detail_open);
				text_detail.setVisibility(View.VISIBLE);
			} else {
				iv_show.setImageResource(R.drawable.detail_closed);
				text_detail.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 1001 is handled. It is expected to carry the picked candidate in the
		// "candidate" extra.
		if (resultCode == 1001) {
			final CandidateObj obj = (CandidateObj) data
					.getSerializableExtra("candidate");
			if (obj != null) {
				System.out.println(obj.getCandidate_name());
				System.out.println("id"
						+ DataApplication.getInstance().concurrentOption
								.getOption_id());
				// Updates the in-memory option so the list shows the candidate at once, before the
				// background database write finishes.
				app.concurrentOption.setCan(obj.getCandidate_name());
				app.concurrentOption.setCan_id(obj.getCandidate_acc());
				adapter.notifyDataSetChanged();

				// The database update runs off the UI thread. If it fails, the error is only
				// logged and the in-memory choice stays.
				new Thread() {
					@Override
					public void run() {
						try {
							optionDao.update(obj.getCandidate_name(),
									obj.getCandidate_acc(),
									app.concurrentTask.getTask_id(),
									app.concurrentOption.getOption_id());

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}.start();
				ResultOptObj o = new ResultOptObj(app.concurrentOption.getOption_id(), obj.getCandidate_acc());
				// put returns the earlier choice for the same option id. Removing that entry keeps
				// result_list at one entry per option.
				ResultOptObj old = chosen.put(app.concurrentOption.getOption_id(), o);
				if (old != null) {
					result_list.remove(old);
				}
				result_list.add(o);
			}
		}
	}

	/**
	 * Requests the option list for the current task id. It is called only from DaoThread's posted
	 * runnable, and only when the task is unvoted.
	 */
	public void get() {
		new QueryOptions()
				.execute("http://" + ProtocolConst.HOST + ":8001/WebRl/rlServerAction.do?method=rl_option_query&taskId="
						+ app.concurrentTask.getTask_id());
	}

	/**
	 * doInBackground returns the body only on HTTP 200. Any other status or an exception gives
	 * null, and onPostExecute then does nothing and shows no toast. The finally block shuts down
	 * the client's connections on every path.
	 */
	public class QueryOptions extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet(arg0[0]);
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Gson gson = new Gson();
			if (result != null) {
				try {
					System.out.println("QueryOptions -- " + result);
					// Gson reads a JSON array into OptionObj items. A parse error lands in the
					// catch and shows the failure toast.
					final List<OptionObj> list = gson.fromJson(result,
							new TypeToken<List<OptionObj>>() {
							}.getType());
					adapter.addAll(list);
					adapter.notifyDataSetChanged();

					// The cache write runs on its own thread because onPostExecute runs on the UI
					// thread.
					new Thread() {
						@Override
						public void run() {
							try {
								optionDao.save(list);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

					}.start();
				} catch (Exception e) {
					e.printStackTrace();
					FloatToast.showShort("获取数据失败");
				}
			}

		}
	}

	/**
	 * Wraps the task id, result_list and app.voteId in a ResultsObj, serializes it with Gson and
	 * POSTs it as a JSON body.
	 */
	public class SendResult extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpPost httppost = new HttpPost(arg0[0]);
				httppost.addHeader("Content-Type", "application/json"); 
				httppost.addHeader("User-Agent", "imgfornote");
				
				Gson gson = new Gson();
				ResultsObj r = new ResultsObj();
				r.setTaskId(app.concurrentTask.getTask_id());
				// result_list is read on the background thread at the moment of sending.
				r.setOptions(result_list);
				r.setVoterId(app.voteId);
				String json_str = gson.toJson(r);
				httppost.setEntity(new StringEntity(json_str));
				System.out.println(json_str);
				// Execute HTTP Post Request
				HttpResponse httpResponse = httpClient.execute(httppost);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (Exception e) {
				e.printStackTrace();
				dismissWaitting();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Any 200 response counts as success, whatever the body says. A null result, from a
			// non-200 status or an exception, shows the failure toast.
			if (result != null) {
				try {
					System.out.println("===" + result);
					dismissWaitting();
					// The task is marked voted both in memory and through taskDao, so accept stays
					// hidden when the task is reopened.
					app.concurrentTask.setVoted(true);
					taskDao.setTaskCommited(app.concurrentTask.getTask_id());
					FloatToast.showShort("投票成功");
					accept.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
					dismissWaitting();
					FloatToast.showShort("提交数据失败");
				}
			} else {
				dismissWaitting();
				FloatToast.showShort("提交数据失败");
			}

		}
	}

	/**
	 * Copies the cached options for the task on this worker thread. It then posts through handler,
	 * which was created with the activity, so the list is changed on the UI thread.
	 */
	public class DaoThread extends Thread {

		@Override
		public void run() {
			try {
				final ArrayList<OptionObj> saved = new ArrayList<OptionObj>(
						optionDao.findFriend(app.concurrentTask.getTask_id()));
				handler.post(new Runnable() {
					@Override
					public void run() {
						data.addAll(saved);
						adapter.notifyDataSetChanged();
						// Voted tasks show only the cached options; only unvoted ones query the
						// server.
						if (!app.concurrentTask.isVoted()) {
							get();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
