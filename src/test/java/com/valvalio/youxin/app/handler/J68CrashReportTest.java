/*
 * Installs a SecurityManager that blocks System.exit and records the attempt, then throws from a
 * new thread. The team client must receive a chat packet from 10001 to 90001 carrying the
 * exception line. After the join, the exit attempt must have been recorded. tearDown restores the
 * previous manager before stopping the host.
 */
package com.valvalio.youxin.app.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.security.Permission;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.youxin.AppHost;
import com.valvalio.youxin.PeerClient;
import com.valvalio.youxin.activity.RtxActivity;

/**
 * J68 崩溃报告: 登录后某个线程抛出未捕获的异常, AppHandler 把异常栈作为聊天文字发给团队帐号 90001,
 * 3 秒后结束进程. 这里拦下 System.exit, 测试的 JVM 不退出.
 */
@RunWith(RobolectricTestRunner.class)
public class J68CrashReportTest {

	private AppHost host;
	/**
	 * Holds the manager in place before the test, restored in tearDown.
	 */
	private SecurityManager old;

	@After
	public void tearDown() {
		// Restoring first lets later code exit normally again. old may be null if no manager was
		// set.
		System.setSecurityManager(old);
		host.stop();
	}

	@Test
	public void crashIsReportedToTeamAccount() throws Exception {
		host = new AppHost("zhangsan", "123456");
		// The team client logs in before launch, so it is connected when the report is sent.
		PeerClient team = new PeerClient(AppHost.HOST, "team", "team90001");
		host.launch();
		host.waitFor(RtxActivity.class, 20000);
		// A one-element array lets the anonymous manager set a flag that the test thread reads.
		final boolean[] exited = new boolean[1];
		old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// The empty check allows every other permission, so only exit is affected.
			public void checkPermission(Permission p) {
			}

			// Records the exit and throws, so System.exit ends in an exception and the test JVM
			// keeps running.
			public void checkExit(int status) {
				exited[0] = true;
				throw new SecurityException("exit " + status);
			}
		});
		// The thread's exception is not caught anywhere in it, so it goes to the
		// uncaught-exception handler.
		Thread t = new Thread("worker") {
			public void run() {
				throw new IllegalStateException("列表为空");
			}
		};
		t.start();
		DataPacket p = team.next(100, 5000);
		assertNotNull(p);
		assertEquals("10001", p.getOriginId());
		assertEquals("90001", p.getTargetId());
		// The body must contain the exception's toString, which is class name, colon, space, then
		// the message.
		assertTrue(p.getSubField(), p.getSubField().contains("java.lang.IllegalStateException: 列表为空"));
		// Waits up to 5 s, enough to cover the 3 s delay before the exit call, then checks it was
		// attempted.
		t.join(5000);
		assertTrue(exited[0]);
	}
}
