package com.valvalio.youxin;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valvalio.stub.StubServer;
import com.valvalio.youxin.activity.SplashActivity;
import com.valvalio.youxin.tools.DataHelper;
import com.valvalio.youxin.tools.FloatToast;

/**
 * 测试中代替系统的部分: 按应用发出的 intent 创建服务和界面, 推进主线程, 记录提示.
 * 每个测试类在自己的 JVM 中运行 (pom 中 reuseForks=false), 应用的静态状态不跨类.
 */
public class AppHost {

	public interface Cond {
		boolean ok();
	}

	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Activity> activities = new ArrayList<Activity>();
	public final List<Service> services = new ArrayList<Service>();
	/** 应用之外的 intent (拨号, 浏览器, 系统设置...) */
	public final List<Intent> external = new ArrayList<Intent>();
	public final List<String> toasts = new ArrayList<String>();
	public StubServer server;
	/** 桩服务器与应用所用的地址 (youxin.host, 由 pom 设为 127.0.0.1) */
	public static final String HOST = System.getProperty("youxin.host", "127.0.0.1");

	/** 启动桩服务器; 可先存入登录信息 (name, password) */
	public AppHost(String name, String pwd) {
		try {
			server = StubServer.start(HOST);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		if (name != null) {
			DataHelper.getInstance(app).putString("name", name);
			DataHelper.getInstance(app).putString("password", pwd);
		}
	}

	/** 从启动器启动: SplashActivity */
	public AppHost launch() {
		start(new Intent(app, SplashActivity.class), null, -1);
		pump();
		return this;
	}

	public void stop() {
		server.stop();
	}

	private long last = System.currentTimeMillis();

	/** 主线程的时钟随真实时间推进, 并像系统一样跟随应用发出的 intent */
	public void pump() {
		long now = System.currentTimeMillis();
		// 分步推进并记下提示: 一步跨过 2 秒时, 提示会在同一步中出现又消失
		for (long d = Math.max(now - last, 1); d > 0; d -= 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(d, 100)));
			readToasts();
		}
		last = now;
		ShadowApplication sa = shadowOf(app);
		Intent i;
		while ((i = sa.getNextStartedService()) != null) {
			Class<?> c = resolve(i, true);
			if (c != null) {
				services.add((Service) Robolectric.buildService((Class<Service>) c, i).create()
						.startCommand(0, services.size() + 1).get());
			}
		}
		while ((i = sa.getNextStartedActivity()) != null) {
			ShadowActivity.IntentForResult r = top() == null ? null
					: shadowOf(top()).peekNextStartedActivityForResult();
			int req = -1;
			if (r != null && r.intent == i) {
				shadowOf(top()).getNextStartedActivityForResult();
				req = r.requestCode;
			}
			start(i, top(), req);
		}
		for (Activity a : new ArrayList<Activity>(activities)) {
			if (a.isFinishing()) {
				boolean wasTop = a == top();
				activities.remove(a);
				ActivityController<Activity> ac = controllers.remove(a);
				ac.pause().stop().destroy();
				Activity parent = parents.remove(a);
				Integer req = codes.remove(a);
				if (parent != null && req >= 0 && activities.contains(parent)) {
					shadowOf(parent).receiveResult(a.getIntent(), shadowOf(a).getResultCode(),
							shadowOf(a).getResultIntent());
				}
				if (wasTop && top() != null) {
					controllers.get(top()).restart().resume();
				}
			}
		}
		readToasts();
	}

	private final Map<Activity, ActivityController<Activity>> controllers = new HashMap<Activity, ActivityController<Activity>>();
	private final Map<Activity, Activity> parents = new HashMap<Activity, Activity>();
	private final Map<Activity, Integer> codes = new HashMap<Activity, Integer>();

	private void start(Intent i, Activity parent, int req) {
		Class<?> c = resolve(i, false);
		if (c == null) {
			external.add(i);
			return;
		}
		if (reuse(i, c)) {
			return;
		}
		if (parent != null && !parent.isFinishing()) {
			controllers.get(parent).pause().stop();
		}
		ActivityController<Activity> ac = Robolectric.buildActivity((Class<Activity>) c, i).setup();
		activities.add(ac.get());
		controllers.put(ac.get(), ac);
		parents.put(ac.get(), parent);
		codes.put(ac.get(), req);
	}

	private Class<?> resolve(Intent i, boolean service) {
		String name = null;
		if (i.getComponent() != null) {
			name = i.getComponent().getClassName();
		} else {
			ResolveInfo ri = service ? app.getPackageManager().resolveService(i, 0)
					: app.getPackageManager().resolveActivity(i, 0);
			if (ri != null && service && ri.serviceInfo != null
					&& app.getPackageName().equals(ri.serviceInfo.packageName)) {
				name = ri.serviceInfo.name;
			}
		}
		try {
			return name == null ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public Activity top() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 推进直到条件成立, 最多 ms 毫秒 (真实时间) */
	public boolean until(Cond c, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			pump();
			if (c.ok()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return c.ok();
	}

	/** 等到最上面的界面是 cls */
	public <T extends Activity> T waitFor(final Class<T> cls, long ms) {
		until(new Cond() {
			public boolean ok() {
				return cls.isInstance(top());
			}
		}, ms);
		if (!cls.isInstance(top())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " but " + screen(top()));
		}
		return cls.cast(top());
	}

	public boolean toasted(final String text, long ms) {
		return until(new Cond() {
			public boolean ok() {
				for (String t : toasts) {
					if (t.contains(text)) {
						return true;
					}
				}
				return false;
			}
		}, ms);
	}

	private ViewGroup hooked;

	private void readToasts() {
		CharSequence t = ShadowToast.getTextOfLatestToast();
		if (t != null && (toasts.isEmpty() || !toasts.get(toasts.size() - 1).equals(t.toString()))) {
			toasts.add(t.toString());
		}
		try {
			Field f = FloatToast.class.getDeclaredField("mInstance");
			f.setAccessible(true);
			Field l = FloatToast.class.getDeclaredField("mLayout");
			l.setAccessible(true);
			ViewGroup g = (ViewGroup) l.get(f.get(null));
			if (g != null && g != hooked) {
				// Robolectric 也给已移走的旧提示播放退出动画, 其结束会连带移走新提示: 在加入时记下
				hooked = g;
				g.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
					public void onChildViewAdded(View parent, View child) {
						toasts.add(texts(child));
					}

					public void onChildViewRemoved(View parent, View child) {
					}
				});
			}
			for (int k = 0; g != null && k < g.getChildCount(); k++) {
				String s = texts(g.getChildAt(k));
				if (!toasts.contains(s)) {
					toasts.add(s);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 可见的文字 */
	public static String texts(View v) {
		if (v == null || v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			return t == null ? "" : t.toString();
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int k = 0; k < g.getChildCount(); k++) {
				String s = texts(g.getChildAt(k));
				if (s.length() > 0) {
					sb.append(sb.length() > 0 ? " | " : "").append(s);
				}
			}
		}
		return sb.toString();
	}

	public static String screen(Activity a) {
		return a == null ? "(none)"
				: a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView());
	}

	public <T extends View> T view(int id) {
		return (T) top().findViewById(id);
	}

	/** 等到列表中出现可见文字含 text 的一行, 返回该行 (没有则 null) */
	public View row(final ListView lv, final String text, long ms) {
		final View[] r = new View[1];
		until(new Cond() {
			public boolean ok() {
				for (int k = 0; k < lv.getChildCount(); k++) {
					if (texts(lv.getChildAt(k)).contains(text)) {
						r[0] = lv.getChildAt(k);
						return true;
					}
				}
				return false;
			}
		}, ms);
		return r[0];
	}

	/** 点击列表的一行 */
	public void click(ListView lv, View row) {
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		pump();
	}

	/** 等到最上面界面中某个 ListView 有一行含 text, 返回该 ListView */
	public ListView listWith(final String text, long ms) {
		final ListView[] r = new ListView[1];
		until(new Cond() {
			public boolean ok() {
				r[0] = find(top().getWindow().getDecorView(), text);
				return r[0] != null;
			}
		}, ms);
		return r[0];
	}

	private static ListView find(View v, String text) {
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int k = 0; k < lv.getChildCount(); k++) {
				if (texts(lv.getChildAt(k)).contains(text)) {
					return lv;
				}
			}
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				ListView r = find(((ViewGroup) v).getChildAt(k), text);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
	/** 等到主界面, 换到 "发现" 标签页 (Robolectric 的 TabHost 不把标签和内容放进窗口), 点它的第 row 行 */
	public void leba(int row) {
		waitFor(com.valvalio.youxin.activity.RtxActivity.class, 20000);
		android.widget.TabHost th = view(android.R.id.tabhost);
		th.setCurrentTab(2);
		pump();
		android.widget.ListView l = (android.widget.ListView) th.getCurrentView().findViewById(R.id.leba_list);
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
		pump();
	}

	/** 主界面: 点"应用"标签, 再点第 row 行 */
	public void openLeba(int row) {
		Activity m = waitFor(com.valvalio.youxin.activity.RtxActivity.class, 20000);
		((android.widget.TabHost) m.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
		pump();
		ListView lv = (ListView) m.findViewById(R.id.leba_list);
		click(lv, lv.getChildAt(row));
	}

	/** 点主界面 (最上面的 RtxActivity) 的第 i 个标签, 返回该页的内容 */
	public View tab(int i) {
		android.widget.TabHost th = (android.widget.TabHost) top().findViewById(android.R.id.tabhost);
		th.getTabWidget().getChildTabViewAt(i).performClick();
		pump();
		return th.getCurrentView();
	}

	/** 点最近弹出的对话框里写着 text 的那个视图 */
	public void dialogClick(String text) {
		View v = withText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no \"" + text + "\" in the dialog");
		}
		v.performClick();
		pump();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			View r = withText(((ViewGroup) v).getChildAt(k), text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	/** 如系统: CLEAR_TOP|SINGLE_TOP 关掉已有界面之上的界面, 把 intent 交给它 */
	private boolean reuse(Intent i, Class<?> c) {
		int f = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		for (int k = activities.size() - 1; k >= 0 && (i.getFlags() & f) == f; k--) {
			if (activities.get(k).getClass() == c) {
				for (Activity a : activities.subList(k + 1, activities.size())) {
					a.finish();
				}
				controllers.get(activities.get(k)).newIntent(i);
				return true;
			}
		}
		return false;
	}

	/** 如另一个应用发来的 intent: 按清单找到界面并启动 */
	public Activity open(Intent i) {
		if (i.getComponent() == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(i, 0);
			if (ri == null) {
				throw new AssertionError("no activity for " + i);
			}
			i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		start(i, top(), -1);
		pump();
		return top();
	}

	/** 如用户拉动下拉列表: 下拉刷新, 或拉到底后上拉加载 */
	public void pull(View list, boolean down) {
		ListView lv = ((com.valvalio.youxin.widget.pullretofreshlistview.PullToRefreshBase<?>) list).getRefreshableView();
		// 先划到顶或底
		for (int k = 0; k < 100 && lv.canScrollList(down ? -1 : 1); k++) {
			lv.scrollListBy(down ? -lv.getHeight() / 2 : lv.getHeight() / 2);
			pump();
		}
		int h = list.getHeight(), a = down ? h / 10 : h * 9 / 10, b = h - a;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, a, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10, b, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10, b, 0));
		pump();
	}

	/** 应用外的界面 (相册, 相机, 裁剪...) 回复最后一个 external intent */
	public void reply(int resultCode, Intent data) {
		shadowOf(top()).receiveResult(external.get(external.size() - 1), resultCode, data);
		pump();
	}

	/** 设备相册 (MediaStore 的图片) 中的文件 */
	static final List<String> photos = new ArrayList<String>();

	/** 设备的相册: 一张 PNG 图片放进外部存储, 登记到 MediaStore, 返回路径 */
	public String photo(String name) {
		java.io.File f = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/" + name);
		f.getParentFile().mkdirs();
		try {
			javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", f);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
		if (photos.isEmpty()) {
			Robolectric.setupContentProvider(Photos.class, "media");
		}
		photos.add(f.getPath());
		return f.getPath();
	}

	public static class Photos extends android.content.ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id", "_data" });
			for (int k = 0; k < photos.size(); k++) {
				c.addRow(new Object[] { k + 1, photos.get(k) });
			}
			return c;
		}

		public String getType(android.net.Uri u) {
			return "image/png";
		}

		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
