/*
 * Runs the app under Robolectric for up to 30 seconds and prints each new screen that comes to the
 * top. When start.user is set, it types the credentials once on the login screen and presses
 * login. It stops after the first non-login screen whose class name starts with Rtx has been
 * pumped for 3 more seconds, or at the login screen when no user is given. Before stopping the
 * host, it prints every toast shown.
 */
package com.valvalio.youxin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;

import com.valvalio.youxin.activity.LoginActivity;

/**
 * 启动命令 (README): 在 Robolectric 中从启动器启动应用, 连接 127.0.0.1 上的桩服务器,
 * 打印到达的每个界面. 给出 -Dstart.user 和 -Dstart.pwd 时在登录页输入并登录.
 * 不在普通测试中运行.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		AppHost host = new AppHost(null, null).launch();
		String user = System.getProperty("start.user");
		Activity shown = null;
		long end = System.currentTimeMillis() + 30000;
		boolean typed = false;
		while (System.currentTimeMillis() < end) {
			host.pump();
			Activity top = host.top();
			if (top != shown && top != null) {
				shown = top;
				host.pump();
				System.out.println("== " + AppHost.screen(top));
			}
			// The typed flag keeps it from typing again if the login screen stays on top after a
			// refused login.
			if (top instanceof LoginActivity && user != null && !typed) {
				typed = true;
				((EditText) top.findViewById(R.id.login_edit_account)).setText(user);
				((EditText) top.findViewById(R.id.login_edit_pwd)).setText(System.getProperty("start.pwd", ""));
				top.findViewById(R.id.login_btn_login).performClick();
			}
			if (top != null && !(top instanceof LoginActivity) && top.getClass().getSimpleName().startsWith("Rtx")) {
				// Busy-pumps for 3 seconds, then prints the same screen again so later changes
				// show.
				long stop = System.currentTimeMillis() + 3000;
				while (System.currentTimeMillis() < stop) {
					host.pump();
				}
				System.out.println("== " + AppHost.screen(top));
				break;
			}
			if (top instanceof LoginActivity && user == null) {
				break;
			}
		}
		for (String t : host.toasts) {
			System.out.println("toast: " + t);
		}
		host.stop();
	}
}
