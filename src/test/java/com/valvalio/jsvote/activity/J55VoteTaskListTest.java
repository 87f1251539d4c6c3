package com.valvalio.jsvote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.jsvote.dao.TaskDao;
import com.valvalio.jsvote.util.DataHelper;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J55 投票任务列表: 发现页第3行, 从投票服务器取本人可投的任务, 存入 task.db 并记下最新创建时间 */
@RunWith(RobolectricTestRunner.class)
public class J55VoteTaskListTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void listsAndCachesTasks() {
		host = new AppHost("zhangsan", "123456").launch();
		host.leba(3);
		MainActivity a = host.waitFor(MainActivity.class, 5000);
		final ListView l = (ListView) a.findViewById(R.id.taskList);
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return l.getAdapter().getCount() == 2 && "20240201090000".equals(DataHelper.getInstance(host.app).getString("create_t", null));
			}
		}, 10000));
		assertEquals("优秀员工评选 | 发起人 : 张三 | 截止时间 : 2099-12-31 23:59", AppHost.texts(l.getAdapter().getView(0, null, l)));
		assertEquals(2, TaskDao.getDBProxy(host.app).findFriend().size());
	}
}
