/*
 * Lists the vote tasks for one voter account and opens DetailActivity for the tapped task. Each
 * onResume starts DaoThread, which loads cached tasks into the list on the UI thread and then
 * calls get(). It also reschedules task, so one 30-minute repeat of get() is pending, and onPause
 * removes that repeat. get() asks the server for tasks newer than the stored create_t value.
 * QueryTasks appends tasks not already listed, then in the background saves them and stores the
 * newest create time as the next starting point. The account comes from the "acc" intent extra and
 * falls back to voter_demo.
 */
package com.valvalio.jsvote.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.jsvote.adapter.TaskAdapter;
import com.valvalio.jsvote.dao.TaskDao;
import com.valvalio.jsvote.entity.TaskObj;
import com.valvalio.jsvote.util.DataHelper;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.BaseActivity;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FloatToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final String title = "会议列表";
	private LinearLayout back, accept;
	private TextView title_name;
	private ListView taskList;
	private TaskAdapter adapter;
	private ArrayList<TaskObj> taskData;

	private LinearLayout linearNoResult;

	private TaskDao taskDao;
	private DataHelper ddHelper;
	public DataApplication app;

	/**
	 * This account is sent as voterACC. It is the value used whenever the intent supplies none.
	 */
	private String acc = "voter_demo";

	public Handler handler = new Handler();
	/**
	 * Each run calls get() and reposts itself 30 * 60 * 1000 = 1,800,000 ms later. This repeats
	 * until removeCallbacks drops it.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			get();
			// 延时执行（30分钟）
			handler.postDelayed(this, 30 * 60 * 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		app = DataApplication.getInstance();
		initTop();
		init0();
		taskDao = TaskDao.getDBProxy(this);
		ddHelper = DataHelper.getInstance(this);

		getParameterByIntent();

		System.out.println("create");
	}

	private void initTop() {
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(title);
		back = (LinearLayout) findViewById(R.id.back);
		accept = (LinearLayout) findViewById(R.id.accept);
		accept.setVisibility(View.GONE);
		back.setOnClickListener(this);

		linearNoResult = (LinearLayout) findViewById(R.id.linearNoResult);
	}

	private void init0() {
		taskList = (ListView) findViewById(R.id.taskList);
		taskData = new ArrayList<TaskObj>();
		adapter = new TaskAdapter(this, taskData);
		taskList.setAdapter(adapter);
		taskList.setOnItemClickListener(this);
		taskList.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("resume");
		// Every resume reloads from the database, so changes made in DetailActivity show when the
		// user comes back.
		new DaoThread().start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the periodic refresh while the activity is not in the foreground.
		handler.removeCallbacks(task);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		TaskObj obj = adapter.getItem(arg2);
		// DetailActivity reads the task from app.concurrentTask, so this must be set before
		// startActivity.
		app.concurrentTask = obj;
		Intent it = new Intent(this, DetailActivity.class);
		it.putExtra("task", obj);
		startActivity(it);
	}

	public class DaoThread extends Thread {

		@Override
		public void run() {
			try {
				final ArrayList<TaskObj> found = new ArrayList<TaskObj>(taskDao.findFriend());
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Clearing before addAll replaces the list with the cache, so repeated
						// resumes do not stack copies.
						taskData.clear();
						taskData.addAll(found);
						if (taskData.size() != 0) {
							taskList.setVisibility(View.VISIBLE);
							linearNoResult.setVisibility(View.GONE);
						} else {
							taskList.setVisibility(View.GONE);
							linearNoResult.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
						get();
					}
				});

				// keep a single periodic poll across resumes
				handler.removeCallbacks(task);
				// Called from the worker thread, this queues on the handler's UI-thread queue. The
				// first periodic refresh comes 30 minutes after resume; the immediate one comes
				// from the posted runnable.
				handler.postDelayed(task, 30 * 60 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void get() {
		// Falls back to a fixed default timestamp until a create_t value has been stored.
		String time = ddHelper.getString("create_t", "20131001000000");
		new QueryTasks().execute("http://" + ProtocolConst.HOST + ":8001/WebRl/rlServerAction.do?method=rl_task_query&time="
				+ time + "&voterACC=" + acc);
	}

	/**
	 * Formats the current time as 14 digits, yyyyMMddHHmmss. For example, 3:05:09 pm ends in
	 * 150509.
	 */
	public static String getTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(new Date(new Date().getTime()));
	}

	public class QueryTasks extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... arg0) {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				System.out.println(arg0[0]);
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
			try {
				System.out.println("result:" + result);
				if (result != null) {
					final List<TaskObj> list = gson.fromJson(result,
							new TypeToken<List<TaskObj>>() {
							}.getType());
					for (int i = 0; i < list.size(); i++) {
						// List.contains compares with TaskObj's equals. A fetched task that equals
						// one already listed is not appended again.
						if (!taskData.contains(list.get(i)))
							taskData.add(list.get(i));
					}
					System.out.println("size:" + taskData.size());
					if (taskData.size() == 0) {
						taskList.setVisibility(View.GONE);
						linearNoResult.setVisibility(View.VISIBLE);
					} else {
						taskList.setVisibility(View.VISIBLE);
						linearNoResult.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// Saves the whole fetched list, then stores the database's largest create time
					// as create_t, so the next get asks only for newer tasks.
					new Thread() {
						@Override
						public void run() {
							try {
								taskDao.save(list);
								ddHelper.putString("create_t",
										taskDao.getMaxCreateT());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

				}
			} catch (Exception e) {
				e.printStackTrace();
				FloatToast.showShort("获取数据失败");
			}
		}
	}

	/**
	 * app.voteId takes the raw extra before the fallback, so it can be null while acc becomes
	 * voter_demo.
	 */
	public void getParameterByIntent() {
		try {
			acc = getIntent().getStringExtra("acc");
			app.voteId = acc;
			if(acc == null){
				acc = "voter_demo";
			}
		} catch (Exception e) {
			acc = "voter_demo";
			e.printStackTrace();
		}
	}
}
