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
}
