package com.valvalio.jsvote.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ListView;

import com.valvalio.jsvote.entity.TaskObj;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;

/** J56 的检查: 不许弃权的任务还有选项没投时不提交 */
@RunWith(RobolectricTestRunner.class)
public class J56UnvotedOptionTest {

	private AppHost host;

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void refusedWhileAnOptionIsUnvoted() {
		host = new AppHost(null, null);
		TaskObj t = new TaskObj();
		t.setTask_id("T1");
		t.setAbstain("N");
		DataApplication.getInstance().concurrentTask = t;
		final DetailActivity d = Robolectric.buildActivity(DetailActivity.class).setup().get();
		assertTrue(host.until(new AppHost.Cond() {
			public boolean ok() {
				return ((ListView) d.findViewById(R.id.optionList)).getAdapter().getCount() == 2;
			}
		}, 10000));
		// 先推进一次, 免得下一次推进跨过提示的 2 秒
		host.pump();
		d.findViewById(R.id.accept).performClick();
		assertTrue(host.toasted("还有未投票的选项，请投票", 5000));
		assertEquals(0, host.server.services.ballots.size());
	}
}
