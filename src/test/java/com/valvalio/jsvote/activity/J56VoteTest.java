package com.valvalio.jsvote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.valvalio.jsvote.dao.TaskDao;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J56 投票: 任务详情的每个选项按拼音找候选人选定, 提交后 "投票成功", 服务器记下选票 */
@RunWith(RobolectricTestRunner.class)
public class J56VoteTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void votesEachOptionAndSubmits() {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(3);
		MainActivity m = host.waitFor(MainActivity.class, 5000);
		final ListView tasks = (ListView) m.findViewById(R.id.taskList);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return tasks.getAdapter().getCount() == 2;
			}
		}, 10000));
		tasks.performItemClick(null, 0, 0);
		host.pump();
		DetailActivity d = host.waitFor(DetailActivity.class, 5000);
		final ListView opts = (ListView) d.findViewById(R.id.optionList);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return opts.getAdapter().getCount() == 2;
			}
		}, 10000));
		// 第一个选项先选赵六, 再改选王五: 只投改选后的一票
		pick(opts, 0, "zhao", "赵六");
		pick(opts, 0, "ww", "王五");
		pick(opts, 1, "赵", "赵六");
		assertEquals("年度优秀员工 | 王五", AppHost.texts(opts.getAdapter().getView(0, null, opts)));
		host.view(R.id.accept).performClick();
		assertTrue(host.toasted("投票成功", 10000));
		assertTrue(TaskDao.getDBProxy(host.app).findFriend().get(0).isVoted());
		String b = "";
		for (String[] x : host.server.services.ballots)
			b += String.join("|", x) + ";";
		assertEquals("T1|zhangsan|O1|wangwu;T1|zhangsan|O2|zhaoliu;", b);
	}

	/** 点选项的投票按钮, 在候选人页输入 key 搜索, 选唯一的结果 name 并确定 */
	private void pick(ListView opts, int row, final String key, String name) {
		opts.getAdapter().getView(row, null, opts).findViewById(R.id.vote_btn).performClick();
		host.pump();
		VoteActivity v = host.waitFor(VoteActivity.class, 5000);
		final GridView g = (GridView) v.findViewById(R.id.gv_choise);
		// 候选人先从服务器取来, 再存入 candidate.db 供搜索
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return g.getAdapter().getCount() == 3;
			}
		}, 10000));
		final EditText e = (EditText) v.findViewById(R.id.editText1);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				e.setText(key);
				return g.getAdapter().getCount() == 1;
			}
		}, 10000));
		assertEquals(name, AppHost.texts(g.getAdapter().getView(0, null, g)));
		g.performItemClick(null, 0, 0);
		v.findViewById(R.id.accept).performClick();
		host.pump();
	}
}
