package com.valvalio.custom.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.R;

/** J09/J10 所依的规则: 会话行缺号码或邮箱时只提示; 只有手机时直接拨打; 已处理的系统消息不再显示按钮 */
@RunWith(RobolectricTestRunner.class)
public class J09RowRulesTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private View row(UserInfo u) {
		u.setType(1);
		List<Bean> l = new ArrayList<Bean>();
		l.add(u);
		RecentListAdapter a = new RecentListAdapter(activity, activity.getLayoutInflater(), l,
				activity.getResources(), "10001");
		return a.getView(0, null, new FrameLayout(activity));
	}

	@Test
	public void missingFieldsOnlyToast() {
		UserInfo u = new UserInfo();
		u.setId("10009");
		View row = row(u);
		row.findViewById(R.id.item_conversation_list_right_btn_1).performClick();
		assertTrue(AppHost.texts(floatToasts()).contains(activity.getString(R.string.toast_email_is_null)));
		row.findViewById(R.id.item_conversation_list_right_btn_2).performClick();
		assertTrue(AppHost.texts(floatToasts()).contains(activity.getString(R.string.toast_has_no_number)));
		row.findViewById(R.id.item_conversation_list_right_btn_3).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void onlyMobileCallsAtOnce() {
		UserInfo u = new UserInfo();
		u.setId("10009");
		u.setMobile("13900000009");
		row(u).findViewById(R.id.item_conversation_list_right_btn_2).performClick();
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000009", call.getDataString());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void handledRequestHasNoButtons() {
		MessageInfo m = new MessageInfo("SYS00001", "系统消息", "10001", "张三", "用户[赵六]请求加您为好友:",
				"2024-01-01 10:00:00", "10001", true, (byte) 0);
		m.setSysType(312);
		m.setSysUid("10004");
		m.setIsread(true);
		List<MessageInfo> l = new ArrayList<MessageInfo>();
		l.add(m);
		View row = new SystemMsgAdapter(activity, activity, l).getView(0, null, new FrameLayout(activity));
		assertEquals("赵六", AppHost.texts(row.findViewById(R.id.name)));
		assertEquals(View.GONE, row.findViewById(R.id.ok).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.cancel).getVisibility());
		assertEquals(activity.getString(R.string.label_system_msg_done), AppHost.texts(row.findViewById(R.id.des)));
	}

	/** FloatToast 显示中的文字 */
	private static View floatToasts() {
		try {
			java.lang.reflect.Field f = com.valvalio.youxin.tools.FloatToast.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			java.lang.reflect.Field l = com.valvalio.youxin.tools.FloatToast.class.getDeclaredField("mLayout");
			l.setAccessible(true);
			return (View) l.get(f.get(null));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
