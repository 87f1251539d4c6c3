/*
 * Shows the candidates of the app's current task in a grid, lets the user filter them by text or
 * pinyin syllables and pick one, then returns the pick to the caller. On start, a DaoThread reads
 * the local cache and posts the rows to the UI handler. If the cache is empty, get() runs
 * QueryCandidates, which fetches JSON over HTTP, shows it and rewrites the cache on another
 * thread. Each keystroke runs getSearchUser, which queries the cache with a LIKE filter and
 * narrows pinyin hits with getPYSearchRegExp and pyMatches. searchList is the same list
 * VoteAdapter reads, so filling one fills the other.
 */
package com.valvalio.jsvote.activity;

import com.valvalio.data.trans.ProtocolConst;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.jsvote.adapter.VoteAdapter;
import com.valvalio.jsvote.dao.CandidateDao;
import com.valvalio.jsvote.entity.CandidateObj;
import com.valvalio.jsvote.entity.Consts;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.BaseActivity;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FloatToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class VoteActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private TextView title_name;
	private LinearLayout back,accept;
	private GridView gvCandidates;
	private EditText editSearch;
	private LinearLayout linearNoResult;
	private VoteAdapter searchAdapter;
	private CandidateDao candidateDao;
	public DataApplication app;
	CandidateObj currentCan;
	private String title="候选选项";
	/**
	 * The adapter reads and appends to this same instance, so clearing it here empties the grid.
	 */
	private ArrayList<CandidateObj> searchList = new ArrayList<CandidateObj>();
    private Button find;
    /**
     * Result code passed to setResult in finish(): it is 1000 unless accept was pressed with a
     * candidate chosen, which sets it to 1001.
     */
    int result=1000;
    /**
     * Created during field initialisation on the UI thread, so DaoThread can post list updates
     * back to it.
     */
    public Handler handler= new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vote);
		app = DataApplication.getInstance();
		candidateDao = CandidateDao.getDBProxy(this);
		initTop();
		initSearch();
		addListener();
		// Started last, after app and candidateDao are set, because the thread reads both.
		new DaoThread().start();
	}
	private void initTop() {
		title_name= (TextView) findViewById(R.id.title_name);
		title_name.setText(title);
		back = (LinearLayout) findViewById(R.id.back);
		accept = (LinearLayout) findViewById(R.id.accept);
		accept.setOnClickListener(this);
		// Accept stays hidden until a grid item is tapped for a task that is not yet voted on.
		accept.setVisibility(View.GONE);
		back.setOnClickListener(this);
	}
	private void initSearch() {
		editSearch = (EditText) findViewById(R.id.editText1);
		linearNoResult = (LinearLayout) findViewById(R.id.linearNoResult);
		gvCandidates = (GridView) findViewById(R.id.gv_choise);
		searchAdapter = new VoteAdapter(this, searchList);
		gvCandidates.setAdapter(searchAdapter);
		gvCandidates.setOnItemClickListener(this);
		find = (Button) findViewById(R.id.find);
		find.setOnClickListener(this);
	}
	private void addListener() {
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					getSearchUser(s.toString());
					linearNoResult.setVisibility(View.GONE);
					gvCandidates.setVisibility(View.VISIBLE);
					searchAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	private void getSearchUser(String condition) {
		if (condition == null)
			return;
		// addItem below appends to this same list, so clearing first replaces the old results
		// instead of extending them.
		searchList.clear();
		// 转义单引号，避免搜索内容破坏SQL语句
		String escaped = condition.replace("'", "''");
		// The text is matched as a substring of acc and name, and against sort_key through the
		// per-syllable pattern; for example, 'zhangs' split as 'zhang' and 's' gives sort_key like
		// '%zhang%s%%'.
		String selection = " task='"+app.concurrentTask.getTask_id()+"' and (acc like '%" + escaped + "%' or  name like '%" + escaped
				+ "%' or sort_key like '%" + getPYSearchRegExp(condition, "%").replace("'", "''") + "%' ) ";
		// Empty text lists every candidate of the task.
		if (condition.equals("")) {
			selection = " task='"+app.concurrentTask.getTask_id()+"' ";
		}
		List<CandidateObj> userInfoList = candidateDao.queryByCondition(selection);
		boolean show;
		CandidateObj candidate;
		for (CandidateObj info : userInfoList) {
			show = true;
			String sort_key = info.getSortKey();
			// 拼音搜索且sort_key含中文时，按拼音逐字匹配
			if (isPinYin(condition) && containCn(sort_key)) {
				// Spaces are removed before the query is turned into a per-syllable pattern.
				show = pyMatches(sort_key, condition.replaceAll(" ", ""));
			}
			if (show) {
				candidate = info;
				if (candidate != null) {
					searchAdapter.addItem(candidate);
				}
			}
		}
		// Uses the size before pinyin filtering, so rows dropped by pyMatches do not bring up the
		// no-result view.
		if (userInfoList.size() == 0) {
			gvCandidates.setVisibility(View.GONE);
			linearNoResult.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Splits the lowercased text into the longest runs that still prefix a pinyin table entry and
	 * appends exp after each run. Trace for 'zhangs' with exp '%', assuming 'z' through 'zhang'
	 * each prefix an entry and 'zhangs' does not: at i=5, 'zhang%' is closed and start moves to 5;
	 * at the last index, 's%' is added, giving 'zhang%s%'. If the first letter prefixes no entry,
	 * an empty run adds a leading exp. Empty input returns an empty string.
	 */
	public String getPYSearchRegExp(String str, String exp) {
		String s = str.toLowerCase();
		String regExp = "";
		int start = 0;
		boolean isFirstSpell;
		for (int i = 0; i < s.length(); i++) {
			String tmp = s.substring(start, i + 1);
			isFirstSpell = true;
			if (binSearch(tmp)) {
				isFirstSpell = false;
			}
			if (isFirstSpell) {
				regExp += s.substring(start, i) + exp;
				start = i;
			}
			if (i == s.length() - 1) {
				regExp += s.substring(start, i + 1) + exp;
			}
		}
		return regExp;
	}
	/**
	 * Needs Consts.pinyin sorted ascending. Returns true as soon as a probed entry starts with
	 * str. str is quoted before it goes into a regex.
	 */
	public boolean binSearch(String str) {
		int start = 0;
		int end = Consts.pinyin.length - 1;
		while (start <= end) {
			int mid = start + (end - start) / 2;
			// Quoting keeps regex metacharacters in the typed text literal, and the trailing
			// letter class lets a prefix match a longer syllable.
			if (Consts.pinyin[mid].matches(Pattern.quote(str) + "[a-zA-Z]*"))
				return true;
			else if (Consts.pinyin[mid].compareTo(str) < 0)
				start = mid + 1;
			else
				end = mid - 1;
		}

		return false;
	}
	/**
	 * Tests whether the query's syllable runs prefix consecutive words of the sort key. src is
	 * reduced to lowercase letters and single spaces, and des becomes a pattern such as
	 * 'zhang[a-zA-Z]* s[a-zA-Z]* '. Each window of as many words as the pattern has runs is joined
	 * with trailing spaces and matched whole, so 'li zhang san' matches at the window 'zhang san
	 * '. A null src returns false.
	 */
	public boolean pyMatches(String src, String des) {
		if (src != null) {
			src = src.replaceAll("[^ a-zA-Z]", "").toLowerCase().replaceAll("[ ]+", " ");
			des = getPYSearchRegExp(des, "[a-zA-Z]* ");
			String tmp[] = des.split("[ ]");
			String[] tmp1 = src.split("[ ]");

			// The loop bound keeps i + j inside tmp1 for every window.
			for (int i = 0; tmp.length + i <= tmp1.length; i++) {
				String str = "";
				for (int j = 0; j < tmp.length; j++) {
					str += tmp1[i + j] + " ";
				}
				if (str.matches(des)) {
					return true;
				}
			}

		}
		return false;
	}
	public boolean isNumeric(String str) {// 判断是否纯数字
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
	public boolean isPinYin(String str) {// 判断是否拼音
		Pattern pattern = Pattern.compile("[ a-zA-Z]*");
		return pattern.matcher(str).matches();
	}
	public boolean containCn(String str) {// 判断是否包含中文
		Pattern pattern = Pattern.compile("[\\u4e00-\\u9fa5]");
		return pattern.matcher(str).find();
	}
	@Override
	public void onClick(View v) {
		if(v == back){
			finish();
		}
		else if(v == accept){
			// Accept returns only when a candidate is set; otherwise result goes back to 1000 and
			// a toast asks for a choice.
			if(currentCan != null){
				result = 1001;
				finish();
			}
			else{
				result =1000;
				FloatToast.showShort("请选择候选人");
			}
		}
	}
	@Override
	public void finish() {
		// Every exit through finish() sends the current result code and currentCan, which may be
		// null.
		setResult(result,new Intent().putExtra("candidate", currentCan));
		super.finish();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(position);
		// Accept is offered only while the current task is not voted.
		if(app.concurrentTask.isVoted()){
			accept.setVisibility(View.GONE);
		}
		else{
			accept.setVisibility(View.VISIBLE);
		}
		// changeItem clears the previously tapped item before this one toggles. Tapping 3 and then
		// 3 again clears item 3 and toggles it back on, so it stays chosen. Tapping 3 and then 5
		// leaves only 5 chosen.
		searchAdapter.changeItem(position);
		currentCan = searchAdapter.getItem(position);
		if(currentCan.isChoused()){
			currentCan.setChoused(false);
		}
		else{
			currentCan.setChoused(true);
		}
		searchAdapter.notifyDataSetChanged();
		
	}
	
    /**
     * Asks the server for the current task's candidates; DaoThread calls this when the cache is
     * empty.
     */
    public  void get(){
    	new QueryCandidates().execute(new String[]{"http://" + ProtocolConst.HOST + ":8001/WebRl/rlServerAction.do?"
    			+ "method=rl_candidate_query&taskId="+app.concurrentTask.getTask_id()});
    }
/**
 * doInBackground returns the body of a 200 response, or null on any other status or exception.
 * onPostExecute, on the UI thread, replaces searchList with the parsed list and then rewrites the
 * task's cache rows on a plain thread.
 */
public class QueryCandidates extends AsyncTask<String, Integer, String> {
	@Override
	protected String doInBackground(String... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpRequest = new HttpGet(params[0]);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// In finally, so the client is shut down on every path, including the early return.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Gson gson = new Gson();
		// A null body leaves the current list as it is and shows no message.
		if (result != null) {
			try {
				System.out.println(result);
				final List<CandidateObj> candidateObjList = gson.fromJson(
						result, new TypeToken<List<CandidateObj>>() {
						}.getType());
				searchList.clear();
				searchList.addAll(candidateObjList);
				searchAdapter.notifyDataSetChanged();
				// The cache write runs off the UI thread, and its failures are only printed.
				new Thread() {
					@Override
					public void run() {
						try {
							candidateDao.delete(app.concurrentTask
									.getTask_id());
							candidateDao.save(candidateObjList,
									app.concurrentTask.getTask_id());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				e.printStackTrace();
				// This toast covers only parse and list-update failures; a failed request shows
				// nothing.
				FloatToast.showShort("获取数据失败");
			}
		}
	}
}
/**
 * Reads the cache on this thread and fills searchList and redraws on the UI handler.
 */
public class DaoThread extends Thread{
    @Override
    public void run() {
        try {
            // Copied into a final list so the posted Runnable can use it on the UI thread.
            final ArrayList<CandidateObj> cached = new ArrayList<CandidateObj>(candidateDao.findFriend(app.concurrentTask.getTask_id()));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    searchList.clear();
                    searchList.addAll(cached);
                    searchAdapter.notifyDataSetChanged();
                    // An empty cache triggers the network fetch; otherwise the cached rows are
                    // shown as they are.
                    if(searchList.size() == 0)
                    	get();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}



}
