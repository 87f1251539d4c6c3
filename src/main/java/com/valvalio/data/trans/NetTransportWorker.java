/*
 * Keeps a client socket session running and turns the packets it receives into updates for the
 * rest of the app. It waits until a connected selector and channel have been supplied and the
 * state is 2. It then reads frames made of a four-byte length and a body, turns each frame into a
 * DataPacket and dispatches it by command code. The handlers update the shared lists held in
 * DataApplication (users, groups and the recent-contact list), queue records on the DataSaver or
 * MessageSaver, and report results through RtxBaseActivity messages, broadcasts and the home
 * Handler; both savers must be set through their setters before packets arrive. Outgoing bytes go
 * through writeBuf, and acknowledgements of received chat messages are queued on
 * NetService.messageWorker. A ThreadChannel runnable watches the time since the last received
 * packet and forces close-and-reconnect cycles, while close() drops the connection and, for a
 * logged-in user, hands reconnection to NetService.connectionWorker.
 */
package com.valvalio.data.trans;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.valvalio.custom.intent.ReceiveInfoListener;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.GroupData;
import com.valvalio.data.infos.Signer;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.infos.UserInfoData;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.activity.RtxGroupActivity;
import com.valvalio.youxin.activity.RtxPeopleCardActivity;
import com.valvalio.youxin.logic.SoundAndVibrateLogic;
import com.valvalio.youxin.logic.UnReadMsgSignLogic;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.ByteConvert;
import com.valvalio.youxin.tools.FileUtils;
import com.valvalio.youxin.tools.IOUtil;
import com.valvalio.youxin.tools.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The thread's own monitor gates the read loop: run() and running() both synchronize on this
 * object, and wakeUp() and reconnect() synchronize on it to notify.
 */
public class NetTransportWorker extends Thread {
	static {
		// Runs once when the class is loaded. It sets a process-wide system property so that Java
		// networking prefers IPv4 addresses over IPv6.
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	/**
	 * Supplied from outside through setSelector and setSc before the state is set to 2. close()
	 * closes both and sets them back to null.
	 */
	protected Selector selector = null;
	protected SocketChannel sc = null;
	// 新建群组默认名
	protected String tmpNewGroupName = "讨论组";
	/**
	 * A value of 2 lets run() enter the read loop and lets writeBuf send. close() sets it to 1,
	 * which makes run() wait and makes writeBuf return false without writing.
	 */
	protected byte state = 1;
	protected static final int BSIZE = 32;
	/**
	 * Receives only the friend-request system message built in dealSysAddfd, sent with what 8203.
	 */
	private Handler HomeReceMessage;

	/**
	 * Keeps run() looping; setOnWork(false) clears it together with setting mDone.
	 */
	protected boolean onWork;
	protected ByteArrayOutputStream readByte;
	protected DataOutputStream readData;
	/**
	 * Listeners are asked in order of registration. Vector's methods are synchronized, so screens
	 * can add or remove listeners while this thread walks the list by index.
	 */
	protected Vector<ReceiveInfoListener> listeners;
	/**
	 * Holds incoming chat messages that no listener accepted; they are marked unread before being
	 * added. The queue is concurrent so other threads can drain it while this thread adds to it.
	 */
	public Queue<MessageInfo> receiveQueue;
	protected ArrayList<Signer> signers;
	protected MessageSaver messageSaver;
	private DataSaver dataSaver;
	private UserInfoDao userInfoDao;
	private GroupDao groupDao;
	/**
	 * Milliseconds of silence (301 s) before the watcher forces a reconnect. The check runs only
	 * every 2 minutes: with the last packet at 0 s, checks at 0, 120, 240 and 360 s mean the first
	 * one past the limit comes at 360 s.
	 */
	private static final int OK_TIMEOUT = 301000;

	/**
	 * Guards mReconnecting, so that only one rereconnect cycle runs at a time and reconnectAndWait
	 * can wait for it to end.
	 */
	private Object mReconnectLock = new Object();
	private boolean mReconnecting;
	private boolean mDone;
	/**
	 * Turns on the silence check in ThreadChannel; running() sets it to true and close() sets it
	 * to false when the user is not logged in.
	 */
	private boolean mWaitForOK;
	/**
	 * SystemClock.elapsedRealtime() of the last received packet, or of the start of the current
	 * connection.
	 */
	private long mLastActive;
	private ThreadChannel threadChannel;

	/**
	 * The state starts at 1, so run() waits until setState(2) is followed by wakeUp() or
	 * reconnect(). The savers and the channel are not set here.
	 */
	public NetTransportWorker(Handler HomeReceMessage) {
		this.HomeReceMessage = HomeReceMessage;
		onWork = true;
		readByte = new ByteArrayOutputStream();
		readData = new DataOutputStream(readByte);
		listeners = new Vector<ReceiveInfoListener>();
		receiveQueue = new ConcurrentLinkedQueue<MessageInfo>();
		userInfoDao = UserInfoDao.getDBProxy(DataApplication.getInstance());
		groupDao = GroupDao.getDBProxy(DataApplication.getInstance());
	}

	/**
	 * Adds the listener only when it is not already present, so a listener registered twice is
	 * still offered each message once.
	 */
	public void addReceiveInfoListener(ReceiveInfoListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeReceiveInfoListener(ReceiveInfoListener listener) {
		if (listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * Offers the message to each listener in order and stops at the first one that returns true.
	 * dealText treats false as "nobody displayed it": it then marks the message unread, queues it
	 * and updates the recent-contact unread state.
	 */
	private boolean receive(MessageInfo mi) {
		boolean success = false;
		for (int i = 0; i < listeners.size(); i++) {
			ReceiveInfoListener listener = listeners.get(i);
			if (listener.receive(mi)) {
				success = true;
				break;
			}
		}
		return success;
	}

	/**
	 * Works like the message version but for delivery receipts. Its result is not used by
	 * dealText.
	 */
	private boolean receive(MessageInfoReceipt mir) {
		boolean success = false;
		for (int i = 0; i < listeners.size(); i++) {
			ReceiveInfoListener listener = listeners.get(i);
			if (listener.receiveReceipt(mir)) {
				success = true;
				break;
			}
		}
		return success;
	}

	@Override
	synchronized public void run() {
		// The loop ends only when onWork is false and the thread has been woken from wait().
		while (onWork) {
			if (state == 2) {
				System.out.println("==1===nettrans running");
				// running() returns only after an error or after close() has closed and cleared
				// the selector; the loop then sees state 1 and waits.
				running();
			} else {
				try {
					System.out.println("==2===nettrans wait");
					// Waits without a timeout while holding nothing else. Only wakeUp() or
					// reconnect() end the wait; setState(2) on its own does not.
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

	// 通讯逻辑的类
	synchronized private void running() {
		try {
			// The time is reset at the start of every connection, so the silence timeout counts
			// from the new connection and not from the last packet of the previous one.
			mLastActive = SystemClock.elapsedRealtime();
			// Starts the watcher thread only when none is running.
			dealSysKeepLive();


			mWaitForOK = true;

			DataPacket dp = null;
			// select() blocks until a key is ready. It returns 0 when woken with nothing ready,
			// and the loop also stops once close() sets the selector to null, so either case ends
			// running().
			while (selector != null && (selector.select() > 0)) {// 监听多路连接
				// 处理得到的通讯通道的信息
				for (SelectionKey sk : selector.selectedKeys()) {
					try {
						// Removing the key from the selected set means the next select() reports
						// it only when new data has arrived.
						selector.selectedKeys().remove(sk);
						// Returns null when the key is not readable or the length header is
						// outside 1..1024.
						dp = readDataPacket(sk);

						if (dp != null) {// 有可读数据(用于接收服务器数据)
							// Every packet that parses, including keep-alive packets, counts as
							// activity for the silence timeout.
							mLastActive = SystemClock.elapsedRealtime();

							// Codes that no case matches are read and then dropped without any
							// effect.
							switch (dp.getCmdCode()) {
							// Does nothing beyond logging; the activity time was already refreshed
							// above.
							case 90:
								System.out.println("CMD_SYS_KEEP_LIVE");
								break;
							case 42:
								dealSysLogin(dp);
								break;
							case 25:
								dealSysAddfd(dp);
								break;
							case 27:
								dealSysDelfd(dp);
								break;
							case 26:
								dealSysAddfdAns(dp);
								break;
							case 28:
								dealSysAddgp(dp);
								break;
							case 29:
								dealSysDelgp(dp);
								break;
							case 30:
								dealSysNewGPM(dp);
								break;
							case 61:
								dealSysAddDisgp(dp);
								break;
							case 62:
								dealSysModDisgp(dp);
								break;
							case 63:
								dealSysNewDisGPM(dp);
								break;
							case 55:
								dealSysJoinGP(dp);
								break;
							case 31:
								dealSysDelgpmem(dp);
								break;
							case 64:
								dealSysDeldisgpmem(dp);
								break;
							case 70:
								dealSysBroFdstat(dp);
								break;
							
							// 消息接收
							case 100:
							case 115:
								// Both codes go to dealText, which chooses one-to-one, group or
								// receipt handling from the packet's type and flow.
								dealText(dp);
								break;

							case 125:
								dealLbsChk(dp);
								break;
				
							case 105: // 短信接收
								receiveSMS(dp);
								break;
							
							
							
							case 40:
								dealModPerson(dp);
								break;
							case 51:
								dealModGPM(dp);
								break;
							case 50:
								dealModGP(dp);
								break;
							case 76:
								dealSingin(dp);
								break;
							}
						}
					} catch (IOException e) {
						// An IOException comes from read() on end of stream or after 30 s without
						// a complete frame. The key is cancelled and its channel closed, then
						// close() resets the state and may start reconnection, and running()
						// returns so that run() waits.
						e.printStackTrace();
						selector.selectedKeys().remove(sk);
						if (sk != null) {
							sk.cancel();
							sk.channel().close();
						}
						close();
						return;
					} catch (ArrayIndexOutOfBoundsException e) {
						// This is usually raised by a handler indexing a tab-split field that is
						// not there. The UI is told with code 901 and the loop carries on with the
						// next key on the same connection.
						e.printStackTrace();
						RtxBaseActivity.sendMessage(901,
								"服务器返回信息错误");
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, including one raised by select() itself, also ends the connection
			// through close().
			e.printStackTrace();
			close();
		}
	}

	/**
	 * Blocks until exactly byteCount bytes have been appended to byteBuffer. Each pass reads only
	 * the bytes still missing. End of stream throws IOException at once, as does 30 s passing
	 * since the start.
	 */
	private void read(SocketChannel sc, int byteCount, ByteBuffer byteBuffer)
			throws IOException {
		int e = 0;
		long start = System.currentTimeMillis();
		while (e < byteCount) {
			// Each buffer is sized to the bytes still missing, so a read can never consume bytes
			// of the next frame. Example: 10 bytes wanted and 6 arrive, so the next pass allocates
			// 4.
			ByteBuffer bs = ByteBuffer.allocate(byteCount - e);
			int ch;
			// After the put, bs has no space left, so the next read returns 0 and the inner loop
			// ends. When no data is ready, read also returns 0 on a selector-registered channel,
			// and the outer loop retries at once with a new buffer.
			while ((ch = sc.read(bs)) > 0) {
				e += ch;
				bs.flip();
				byteBuffer.put(bs);
			}
			// A negative count means the peer closed the stream; the frame can never be completed.
			if (ch < 0) {
				throw new IOException();
			}
			// The 30 s limit counts from the start of this call, not from the last byte received.
			if (System.currentTimeMillis() - start > 30000) {
				System.out.println("================read data time out 。");
				// This extra read only logs whether the peer has also closed; the IOException is
				// thrown either way.
				int ret = sc.read(bs);
				if (ret < 0) {
					System.out.println("================read -1 。");
				}
				throw new IOException();
			}
		}
	}

	/**
	 * Frames are a four-byte length followed by that many body bytes. The returned packet is built
	 * from the header and body together.
	 */
	public final DataPacket readDataPacket(SelectionKey selectionKey)
			throws IOException {
		DataPacket packet = null;
		if (selectionKey.isReadable()) {
			SocketChannel sc = ((SocketChannel) selectionKey.channel());
			ByteBuffer buff = ByteBuffer.allocate(4);
			this.read(sc, 4, buff);
			// clear() only resets the position; array() still returns all four header bytes.
			buff.clear();
			byte[] bs = buff.array();
			int len = (int) ByteConvert.bytesToUint(bs);
			// Accepts body lengths from 1 to 1024. For 0, negative values or anything larger, null
			// is returned after only the header has been consumed.
			if (len <= 1024 && len > 0) {
				// The buffer holds the header and the body, so byteToObject receives the whole
				// frame. Example: len 100 gives a 104-byte buffer with the header at bytes 0 to 3
				// and the body at bytes 4 to 103.
				ByteBuffer bb = ByteBuffer.allocate(len + 4);
				bb.clear();
				bb.put(bs);
				this.read(sc, len, bb);
				packet = IOUtil.byteToObject(bb);
			}
		}

		return packet;
	}

	/**
	 * Writes only while state is 2, until the whole buffer is sent.
	 */
	protected final boolean writeBuf(byte[] buf) throws IOException {
		// Anything else, including a closed or null channel, returns false without writing.
		if (sc != null && sc.isConnected() && (state == 2)) {
			// 将byte[]传换为缓冲区
			ByteBuffer buffer = ByteBuffer.wrap(buf);
			// 可传输的byte个数
			int length = buffer.remaining();
			// 执行传输
			int realLength = 0;
			// write may send only part of the buffer, so it is called until nothing remains.
			while (buffer.hasRemaining()) {
				realLength += sc.write(buffer);
			}
			// The loop ends only after every byte has gone out, so a return without an exception
			// reports true.
			if (realLength == length) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes when the command is 42, when the user has not logged in yet, or when the user is
	 * logged in and online. A logged-in user who is offline gets code 903 and false. The plain
	 * writeBuf still requires state 2.
	 */
	public final boolean writeBuf(byte[] buf, byte cmd) throws Exception {
		boolean writeSuccess = false;
		if (cmd == 42
				|| !DataApplication.self.isLogin()
				|| DataApplication.self.isOnline()) {
			writeSuccess = writeBuf(buf);
		} else {
			Message msg = Message.obtain();
			msg.what = 903;
			RtxBaseActivity.sendMessage(msg);
		}
		return writeSuccess;
	}

	/**
	 * close() runs first, outside the monitor; closing the selector makes running() return and
	 * release the monitor. Only then can the synchronized notify run, waking run() from wait().
	 */
	public void reconnect() {
		close();
		synchronized (this) {
			notify();
		}
	}

	public boolean isConnected() {
		// A local copy keeps the null check and isConnected() on the same object even if close()
		// sets sc to null meanwhile.
		SocketChannel channel = sc;
		return channel != null && channel.isConnected();
	}

	// 处理接受登录信息
	private void dealSysLogin(DataPacket packet) {
		// 查看返回状态S：登陆成功、F：登陆失败
		String sf = packet.getSubField();
		// A reply starting with S marks the user logged in and online before any fields are
		// parsed, so both flags are set even if the field list turns out short.
		if (sf.startsWith("S")) {
			DataApplication.self.setId(packet.getTargetId());// 回复的目标即本用户ID
			DataApplication.self.setOnline(true);// 当前用户登录成功
			DataApplication.self.setLogin(true);
			// S\tid\t姓名\t签名\t头像\t性别\t部门ID\t部门\t手机\t邮箱\t建群权限\t电话
			String[] sp = sf.split("\t", -1);
			// split with -1 keeps trailing empty fields, so 12 fields are present even when the
			// last one is empty. A non-numeric head or group-limit field throws
			// NumberFormatException, which reaches the general handler in running() and closes the
			// connection.
			if (sp.length > 11) {
				UserInfo s = DataApplication.self;
				s.setName(sp[2]);
				s.setMood(sp[3]);
				s.setHeadID(Integer.parseInt(sp[4]));
				s.setSex(sp[5]);
				s.setDeptId(sp[6]);
				s.setDeptName(sp[7]);
				s.setMobile(sp[8]);
				s.setEmail(sp[9]);
				s.setLmtPerNumGp(Integer.parseInt(sp[10]));
				s.setTelphone(sp[11]);
			}
			// The id is saved first. deltaT is then set to the server time in seconds times 1000
			// minus the local clock in ms: a server value of 5000 s and a local 4,998,000 ms give
			// 2000 ms.
			RtxBaseActivity.dataHelper.putString("id",
					DataApplication.self.getId());

			// 获取服务器时间差
			RtxBaseActivity.deltaT = Long.valueOf(packet.getMsgTime()) * 1000
					- new Date().getTime();

			// A local record for this account is queued only the first time it logs in on this
			// device; later logins leave the stored record unchanged.
			UserInfo bean = userInfoDao.findSelf(DataApplication.self.getId());
			if (bean == null) {
				UserInfoData data = new UserInfoData();
				data.setUserInfo(DataApplication.self);//设置账号
				data.setSelfId(DataApplication.self.getId());//设置账号ID
				data.setStatus(300);
				dataSaver.addPacket(data);
			}
			// The broadcast carries the updated self object, so receivers get the parsed profile
			// fields.
			Intent i = new Intent();
			i.setAction("com.valvalio.youxin.loginSuc");
			i.putExtra("login_sc_user", DataApplication.self);
			DataApplication.getInstance().sendBroadcast(i);
		} else if (sf.startsWith("F")) {
			// 登陆失败，关闭连接
			sf.split("\t", -1);
			// close() starts reconnection only while self.isLogin() is still true; otherwise it
			// just turns off the silence check.
			close();// 关闭连接

			Intent i = new Intent();
			i.setAction("com.valvalio.youxin.loginFal");
			DataApplication.getInstance().sendBroadcast(i);
		}
	}

	// 用户修改个人信息的回复信息处理
	private void dealModPerson(DataPacket packet) {
		String sf = packet.getSubField();

		if (sf.startsWith("S")) {
			RtxBaseActivity.sendEmptyMessage(404);

		} else if (sf.startsWith("F")) {
			// Field 1 holds the failure text. A reply without a tab throws
			// ArrayIndexOutOfBoundsException, which running() catches and reports as code 901.
			String userInfo = sf.split("\t", -1)[1];
			RtxBaseActivity.sendMessage(405,
					userInfo);
		}
	}

	// 群成员角色修改回复
	private void dealModGPM(DataPacket packet) {
		String sf = packet.getSubField();
		if (sf == null) {
			return;
		}

		// Flow 0x04 only forwards S or F to the screens. Flow 0x0c is the only branch that changes
		// stored data.
		if (packet.getFlow() == 0x04) {
			// 修改群成员角色
			if (sf.startsWith("S")) {
				RtxBaseActivity.sendEmptyMessage(406);
			} else if (sf.startsWith("F")) {
				String part = sf.split("\t", -1)[1];
				RtxBaseActivity.sendMessage(407, part);
			}
		} else if (packet.getFlow() == 0x0c) {
			// Expected format: ROLE, group id, user id and new role, separated by tabs. A GPM
			// prefix stores nothing but still sends code 406 below.
			if (sf.startsWith("ROLE") || sf.startsWith("GPM")) {
				String flag = sf.split("\t", -1)[0];
				if ("ROLE".equals(flag)) {
					String groupID = sf.split("\t", -1)[1];
					String userID = sf.split("\t", -1)[2];
					String userRole = sf.split("\t", -1)[3];
					// The role is stored only for a member already known locally; unknown members
					// are skipped without error.
					UserInfo userInfo = groupDao
							.findGroupMem(groupID,
									DataApplication.self.getId(), userID);
					if (userInfo != null) {
						Group aGroup = new Group(groupID);
						userInfo.setRole(userRole);
						//更新群相关的数据
						GroupData groupData = new GroupData();
						groupData.setGroup(aGroup);
						groupData.setMember(userInfo);
						groupData.setSelfId(DataApplication.self.getId());
						groupData.setStatus(406);
						dataSaver.addPacket(groupData);
					}
				}
				// Sent for both prefixes, after the optional save.
				RtxBaseActivity.sendEmptyMessage(406);
			}
		}
	}

	// 修改讨论组名回复
	private void dealSysModDisgp(DataPacket packet) {
		String sf = packet.getSubField();
		if (sf == null) {
			return;
		}
		// Flow 0x04 is the answer to this user's own rename; 0x0c updates the stored group and
		// then notifies the screens.
		if (packet.getFlow() == 0x04) {
			if (sf.startsWith("S")) {
				RtxBaseActivity.sendEmptyMessage(8005);
			} else if (sf.startsWith("F")) {
				String res = sf.split("\t", -1)[1];
				RtxBaseActivity.sendMessage(
						8006, res);
			}

		} else if (packet.getFlow() == 0x0c) {
			// 讨论组改名广播
			String groupId = sf.split("\t", -1)[0];
			String changename = sf.split("\t", -1)[1];

			// A group not stored for this user is not saved, but code 8005 is still sent.
			Group g = groupDao.findGroup(DataApplication.self.getId(), groupId);
			if (g != null) {
				g.setName(changename);
				//更新群的数据
				GroupData groupData = new GroupData();
				groupData.setGroup(g);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(8005);
				dataSaver.addPacket(groupData);
			}

			Message msg = Message.obtain();
			msg.what = 8005;
			msg.obj = sf;
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 修改群简介回复
	private void dealModGP(DataPacket packet) {
		String sf = packet.getSubField();
		if (sf == null) {
			return;
		}
		if (packet.getFlow() == 0x04) {
			if (sf.startsWith("S")) {
				RtxBaseActivity
						.sendEmptyMessage(408);
			} else if (sf.startsWith("F")) {
				String res = sf.split("\t", -1)[1];
				RtxBaseActivity.sendMessage(
						409, res);
			}

		} else if (packet.getFlow() == 0x0c) {
			// 群简介修改广播：群id在第0段，群简介在第2段
			String groupId = sf.split("\t", -1)[0];
			String notice = sf.split("\t", -1)[2];

			// Only a group found in storage is saved; the screen message is sent either way with
			// the raw subfield.
			Group g = groupDao.findGroup(DataApplication.self.getId(), groupId);
			if (g != null) {
				g.setNotice(notice);
				//更新群的数据
				GroupData groupData = new GroupData();
				groupData.setGroup(g);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(408);
				dataSaver.addPacket(groupData);
			}

			Message msg = Message.obtain();
			msg.what = 408;
			msg.obj = sf;
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 收到添加好友的请求
	private void dealSysAddfd(DataPacket packet) {
		// 收到加好友请求
		if (packet.getFlow() == 0x08) {
			String res;
			// An absent subfield becomes "无". That has no "|", so the whole text is used as the
			// reason and the sender id as the name.
			if (packet.getSubField() == null) {
				res = "无";
			} else {
				res = packet.getSubField();
			}
			String sendId = packet.getOriginId();// 发送者ID
			
			String receiveId = packet.getTargetId();

			String msg = "";
			try {
				if (res == null) {
					res = "";
					msg = "用户[" + sendId + "]请求加您为好友:" + res;
				} else {
					// Splits at the first "|": "Tom|hi" gives the name Tom and the note hi. With
					// no "|", sep is -1, so substring(0) keeps the whole text as the note and the
					// sender id serves as the name.
					int sep = res.indexOf("|");
					String name = sep < 0 ? sendId : res.substring(0, sep);// 发送者name
					String reason = res.substring(sep + 1,
							res.length());// 附言
					msg = "用户[" + name + "]请求加您为好友:" + reason;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Request notices are stored as a message from the fixed id SYS00001 with message type
			// 4. sysType 312 and sysUid record the request kind and the requesting user.
			MessageInfo info = new MessageInfo("SYS00001", "系统消息", receiveId,
					DataApplication.self.getName(), msg, TimeUtil
							.getTime(packet.getMsgTime()),
					DataApplication.self.getId(), true, (byte) 0);
			info.setSelfInfo(false);
			info.setUin(sendId);
			info.setMsgType(4);
			info.setSysType(312);
			info.setSysUid(sendId);
			info.setIsread(false);
			messageSaver.addPacket(info);

			// Only this handler also notifies the home Handler; dealSysJoinGP builds a similar
			// notice without it.
			Message homeMsg = Message.obtain();
			homeMsg.obj = info;
			homeMsg.what = 8203;
			HomeReceMessage.sendMessage(homeMsg);

			boolean bIsExist = false;
			String strSys = "SYS00001";
			int index = 0;
			// Looks for the single type-4 SYS00001 entry. If it exists, the loop calls
			// receiveMsgNoPP on it and updates its text and time, then stops; otherwise a new
			// entry is added below.
			for (Bean tmpBean : DataApplication.near_list) {
				// 查找near_list中的系统消息项
				System.out.println(tmpBean.id);
				if (4 == tmpBean.getType()
						&& strSys.equals(tmpBean.id)) {
					bIsExist = true;
					// 将未读数加一
					tmpBean.receiveMsgNoPP();
					tmpBean.setLast_msg(info.getMsg());
					tmpBean.setTime(info.getTime());
					break;
				} else {
					index++;
				}
			}
			if (bIsExist == false) {
				Bean bb = new UserInfo();
				// 放入near_list集合中
				bb.setId("SYS00001");
				bb.setName("系统消息");
				bb.setType(4);
				bb.receiveMsgNoPP();
				bb.setLast_msg(info.getMsg());
				bb.setTime(info.getTime());
				DataApplication.near_list.add(bb);
			}
			// updateNearList matches entries by message type and id and updates the matching entry
			// in place.
			updateNearList(info);
			UnReadMsgSignLogic.notifyIncUnRead();
		}
		// app服务器确认
		else if (packet.getFlow() == 0x04) {
			String sub = packet.getSubField();
			if (sub != null && sub.startsWith("S")) {
				RtxBaseActivity.sendEmptyMessage(313);
			} else {
				RtxBaseActivity.sendEmptyMessage(421);
			}
		}
	}

	// 添加好友请求回复
	private void dealSysAddfdAns(DataPacket packet) {
		String sub = packet.getSubField();
		Message msg = Message.obtain();
		// 对方通过添加好友
		if (packet.getFlow() == 0x08) {
			// On S, a bare UserInfo holding only the originator's id is put into all_user and
			// handed to the screens with code 314. Any other reply sends the originator id with
			// code 315.
			if (sub.startsWith("S")) {
				UserInfo in = new UserInfo();
				in.setId(packet.getOriginId());
				DataApplication.all_user.put(in.getId(), in);
				msg.what = 314;
				msg.obj = in;
				RtxBaseActivity.sendMessage(msg);
			} else {
				msg.what = 315;
				msg.obj = packet.getOriginId();
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (packet.getFlow() == 0x04 && sub.startsWith("S")) {
			// 服务器转发消息给发送方，消息提示收到请求
			msg.what = 316;
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 删除好友请求
	private void dealSysDelfd(DataPacket packet) //删除朋友
	{
		// In both branches the friend is removed from all_user and near_list, and a status-2
		// record is queued with only the friend's id.
		String sub = packet.getSubField();
		Message msg = Message.obtain();
		UserInfoData data = new UserInfoData();
		UserInfo friend = new UserInfo();

		// Flow 0x08 means the other user removed this one, so the originator id identifies the
		// friend.
		if (packet.getFlow() == 0x08) {
			String oid = packet.getOriginId();
			msg.what = 310;

			DataApplication.all_user.remove(oid);
			String strID = oid;
			int index = 0;
			// The entry is removed by index and the loop breaks at once, so iteration never
			// continues over the changed list.
			for (Bean tmpBean : DataApplication.near_list) {
				// 从near_list中移除该好友
				System.out.println(tmpBean.id);
				if (1 == tmpBean.getType()
						&& strID.equals(tmpBean.id)) {
					DataApplication.near_list.remove(index);
					break;
				} else {
					index++;
				}
			}
			friend.setId(oid);
			data.setSelfId(DataApplication.self.getId());
			data.setUserInfo(friend);
			data.setStatus(2);
			dataSaver.addPacket(data);

			msg.obj = DataApplication.all_user;
			RtxBaseActivity.sendMessage(msg);
		} else if (packet.getFlow() == 0x04) {
			// 服务器转发消息给发送方
			if (sub.startsWith("S")) {
				// The reply does not name the removed friend, so the id is taken from
				// RtxPeopleCardActivity.mCurDelFriendId. That field must still hold the friend
				// whose removal was requested.
				String tid = RtxPeopleCardActivity.mCurDelFriendId;
				msg.what = 310;

				DataApplication.all_user.remove(tid);

				String strID = tid;
				int index = 0;

				for (Bean tmpBean : DataApplication.near_list) {
					// 从near_list中移除该好友
					System.out.println(tmpBean.id);
					if (1 == tmpBean.getType()
							&& strID.equals(tmpBean.id)) {
						DataApplication.near_list.remove(index);
						break;
					} else {
						index++;
					}
				}
				friend.setId(tid);
				data.setSelfId(DataApplication.self.getId());
				data.setUserInfo(friend);
				data.setStatus(2);
				dataSaver.addPacket(data);

				msg.obj = DataApplication.all_user;
				RtxBaseActivity.sendMessage(msg);
			} else {
				// A failed removal changes no local data.
				RtxBaseActivity.sendEmptyMessage(311);
			}
		}
	}

	private void dealSysAddDisgp(DataPacket packet)//创建讨论组回复
	{
		String sub = packet.getSubField();
		// A null or empty reply is ignored, and no screen is told.
		if(sub == null || "".equals(sub))
		{
			return;
		}else{
			Message msg = Message.obtain();
			if(sub.startsWith("S"))
			{
				// A success reply carries the new group id in field 1.
				String gid = sub.split("\t", -1)[1];
				// The name comes from tmpNewGroupName, so setTmpNewGroupName must be called before
				// the request is sent.
				Group p = new Group(gid, tmpNewGroupName, "");
				p.setTemp(true);
				p.setNotice("讨论组");			
				// Marked temporary with type 3, which separates these groups from the ordinary
				// ones made in dealSysAddgp.
				p.setType(3);
				DataApplication.all_group.put(gid, p);
				msg.what= 8001;
				msg.obj= p;
				
				GroupData groupData = new GroupData();
				groupData.setGroup(p);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(8001);
				dataSaver.addPacket(groupData);				
				
				//创建讨论组成功，更新列表
				Message msg2 = Message.obtain();
				// The full group map is sent with code 8002 before the code 8001 message below
				// goes out.
				msg2.obj=DataApplication.all_group;
				msg2.what=8002;
				RtxBaseActivity.sendMessage(msg2);
				
			}else{
				// Failure replies carry the text in field 1 and use the same code 318 as failed
				// ordinary group creation.
				msg.what= 318;
				String notice = sub.split("\t", -1)[1];
				msg.obj = notice;

			}
			RtxBaseActivity.sendMessage(msg);
									
		}
	}
	
	// 创建群回复
	private void dealSysAddgp(DataPacket packet) {
		String sub = packet.getSubField();
		// Like dealSysAddDisgp, except that the group keeps its default temp flag and type, and
		// only one screen message is sent.
		if (sub == null || "".equals(sub)) {
			return;
		} else {
			Message msg = Message.obtain();

			if (sub.startsWith("S")) {
				String gid = sub.split("\t", -1)[1];
				Group p = new Group(gid, tmpNewGroupName, "");
				DataApplication.all_group.put(gid, p);
				msg.what = 317;
				msg.obj = p;
				
				GroupData groupData = new GroupData();
				groupData.setGroup(p);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(317);
				dataSaver.addPacket(groupData);
			} else {
				msg.what = 318;
				String notice = sub.split("\t", -1)[1];
				msg.obj = notice;
			}
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 解散群回复及广播信息
	private void dealSysDelgp(DataPacket packet) {
		String sub = packet.getSubField();
		// Flow 0x04 answers this user's own request and only notifies. Flow 0x0c carries a group
		// removal made elsewhere.
		if (packet.getFlow() == 0x04) {
			if (sub == null || "".equals(sub)) {
				return;
			} else {
				Message msg = Message.obtain();
				if (sub.startsWith("S")) {
					msg.what = 319;
				} else {
					msg.what = 320;
					String notice = sub.split("\t", -1)[1];
					msg.obj = notice;
				}
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (packet.getFlow() == 0x0c) {
			if (sub != null && !"".equals(sub)) {
				Message msg = Message.obtain();
				msg.what = 321;
				// Field 0 is the group id. A record with status 321 is queued, but the group stays
				// in all_group.
				msg.obj = sub.split("\t", -1)[0];
				
				GroupData groupData = new GroupData();
				Group g = new Group(sub.split("\t", -1)[0]);
				groupData.setGroup(g);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(321);
				dataSaver.addPacket(groupData);
				
				RtxBaseActivity.sendMessage(msg);
			}
		}
	}

	// 服务器群广播新添加的成员 ,添加讨论组成员
	private void dealSysNewDisGPM(DataPacket packet) {
		String sub = packet.getSubField();
		// Both fields are split out before the flow is checked, so every flow needs at least one
		// tab in the subfield.
		String gid = sub.split("\t", -1)[0];
		String uid = sub.split("\t", -1)[1];
		if (packet.getFlow() == 0x04) {
			// 邀请好友回复：第0段为群id，第1段为成员id

			if (sub.endsWith("S\t\t")) {
				// Success is recognised by a trailing "S\t\t", as in "D12\tu7\tS\t\t", and failure
				// by a leading "F\t\t".
				GroupData groupData = new GroupData();
				Group group = new Group(gid);
				UserInfo member = new UserInfo();// 被邀请人
				member.setId(uid);// 被邀请人的id
				groupData.setGroup(group);
				groupData.setMember(member);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(8002);
				dataSaver.addPacket(groupData);
				RtxBaseActivity.sendEmptyMessage(8002);

			} else if (sub.startsWith("F\t\t")) {
				RtxBaseActivity.sendEmptyMessage(8003);
			}
		} else if (packet.getFlow() == 0x0c) {
			// On 0x0c the member is stored under a group marked temporary with type 3.
			Message msg = Message.obtain();
			msg.what = 8004;
			msg.obj = sub;

			GroupData groupData = new GroupData();
			Group group = new Group(gid);
			UserInfo member = new UserInfo();// 被邀请人
			member.setId(uid);
			group.setTemp(true);//设置讨论组属性为true
			group.setType(3);//设置类型为讨论组
			// The name is taken from all_group when the group is already known there.
			Group known = DataApplication.all_group.get(gid);
			// A group not in all_group is stored without a name.
			if (known != null) {
				group.setName(known.getName());//获得讨论组名
			}
			groupData.setGroup(group);
			groupData.setMember(member);
			groupData.setSelfId(DataApplication.self.getId());
			groupData.setStatus(8004);
			dataSaver.addPacket(groupData);

			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 服务器群广播新添加的成员
	private void dealSysNewGPM(DataPacket packet) {
		String sub = packet.getSubField();
		// Same layout as dealSysNewDisGPM, with the ordinary group codes and no temporary marking.
		String gid = sub.split("\t", -1)[0];
		String uid = sub.split("\t", -1)[1];
		if (packet.getFlow() == 0x04) {
			// 邀请好友回复：第0段为群id，第1段为成员id

			if (sub.endsWith("S\t\t")) {
				GroupData groupData = new GroupData();
				Group group = new Group(gid);
				UserInfo member = new UserInfo();// 被邀请人
				member.setId(uid);
				groupData.setGroup(group);
				groupData.setMember(member);
				groupData.setSelfId(DataApplication.self.getId());
				groupData.setStatus(325);
				dataSaver.addPacket(groupData);
				RtxBaseActivity
						.sendEmptyMessage(325);

			} else if (sub.startsWith("F\t\t")) {
				RtxBaseActivity
						.sendEmptyMessage(326);
			}
		} else if (packet.getFlow() == 0x0c) {
			Message msg = Message.obtain();
			msg.what = 327;
			msg.obj = sub;

			GroupData groupData = new GroupData();
			Group group = new Group(gid);
			UserInfo member = new UserInfo();// 新成员
			member.setId(uid);
			groupData.setGroup(group);
			groupData.setMember(member);
			groupData.setSelfId(DataApplication.self.getId());
			groupData.setStatus(327);
			dataSaver.addPacket(groupData);

			RtxBaseActivity.sendMessage(msg);
		} else if (packet.getFlow() == 0x08) {
			// Flow 0x08 reports a rejected join request. Removing the group from addingGroups
			// clears the pending request, and its name is used when it was pending; otherwise the
			// text is built from the raw ids.
			Message msg = Message.obtain();
			msg.what = 422;
			String[] info = sub.split("\t", -1);
			Group g = DataApplication.addingGroups.remove(info[0]);
			if (g != null) {
				msg.obj = "群[" + g.getName() + "]的管理员拒绝你的入群请求";
			} else {
				msg.obj = "群[" + info[0] + "]的管理员["
						+ packet.getOriginId() + "]拒绝了[" + info[1]
						+ "]的入群请求";
			}
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 用户申请加入群接收回复
	private void dealSysJoinGP(DataPacket packet) {
		String sub = packet.getSubField();
		if (packet.getFlow() == 0x04) {
			if (sub.startsWith("S")) {
				RtxBaseActivity.sendEmptyMessage(411);
			} else if (sub.startsWith("F")) {
				RtxBaseActivity.sendEmptyMessage(412);
			}
		} else if (packet.getFlow() == 0x08) {
			// Flow 0x08 is another user's request to join group gid. It becomes a SYS00001 notice
			// like a friend request, with sysType 413 and the group id.
			String sendId = packet.getOriginId();
			// 根据第一个\t截取群id
			String gid = sub.split("\t", -1)[0];
			// "无" is kept when the subfield has no second field; the split then throws and the
			// exception is swallowed.
			String reason = "无";
			try {
				reason = sub.split("\t", -1)[1];
			} catch (Exception e) {
			}
			String receiveId = packet.getTargetId();
			String msg = "用户[" + sendId + "]请求加入群[" + gid + "]:" + reason;
			MessageInfo info = new MessageInfo("SYS00001", "系统消息", receiveId,
					DataApplication.self.getName(), msg, TimeUtil
							.getTime(packet.getMsgTime()),
					DataApplication.self.getId(), true, (byte) 0);
			info.setSelfInfo(false);
			info.setUin(sendId);
			info.setMsgType(4);
			info.setSysType(413);
			info.setSysGid(gid);
			info.setSysUid(sendId);
			info.setIsread(false);
			// The notice is stored first; the recent-contact entry is then updated exactly as in
			// dealSysAddfd.
			messageSaver.addPacket(info);

			boolean bIsExist = false;
			String strSys = "SYS00001";
			int index = 0;
			// 更新单封列表数据
			for (Bean tmpBean : DataApplication.near_list) {
				// 查找near_list中的系统消息项
				System.out.println(tmpBean.id);
				if (4 == tmpBean.getType()
						&& strSys.equals(tmpBean.id)) {
					bIsExist = true;
					tmpBean.receiveMsgNoPP();
					tmpBean.setLast_msg(info.getMsg());
					tmpBean.setTime(info.getTime());
					break;
				} else {
					index++;
				}
			}

			if (bIsExist == false) {
				Bean bb = new UserInfo();
				bb.setId("SYS00001");
				bb.setName("系统消息");
				bb.setType(4);
				bb.receiveMsgNoPP();
				bb.setLast_msg(info.getMsg());
				bb.setTime(info.getTime());
				DataApplication.near_list.add(bb);
			}
			updateNearList(info);
			UnReadMsgSignLogic.notifyIncUnRead();
		}

	}

	// 删除群成员
	private void dealSysDelgpmem(DataPacket packet) {
		String sub = packet.getSubField();
		// Flow 0x04 only reports success or failure. Flow 0x0c queues a record for the removed
		// member.
		if (packet.getFlow() == 0x04) {
			if (sub == null || "".equals(sub)) {
				return;
			} else {
				Message msg = Message.obtain();

				// Only a reply starting with S counts as success.
				if (sub.startsWith("S")) {
					msg.what = 322;
				} else {
					msg.what = 323;
					String notice = sub.split("\t", -1)[1];
					msg.obj = notice;
				}
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (packet.getFlow() == 0x0c) {
			Message msg = Message.obtain();
			msg.what = 324;
			msg.obj = sub;

			// Field 0 is the group id and field 1 the removed member's id.
			String gid = sub.split("\t", -1)[0];
			String uid = sub.split("\t", -1)[1];
			Group group = new Group(gid);
			GroupData groupData = new GroupData();
			groupData.setGroup(group);
			groupData.setSelfId(DataApplication.self.getId());
			UserInfo member = new UserInfo();
			member.setId(uid);
			groupData.setMember(member);
			// When the removed member is this user, the group is also dropped from all_group and
			// the record gets status 324 instead of 322.
			if (DataApplication.self.getId().equals(uid)) {
				// 自己被移出群
				groupData.setStatus(324);
				DataApplication.all_group.remove(gid);
			} else {
				groupData.setStatus(322);
			}
			dataSaver.addPacket(groupData);

			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 删除讨论组成员

	private void dealSysDeldisgpmem(DataPacket packet) {
		String sub = packet.getSubField();
		// Only the reply to this user's own request is handled; S gives 8401, and anything else
		// that is not empty gives 8402.
		if (packet.getFlow() == 0x04) {
			if (sub == null || "".equals(sub)) {
				return;
			} else {
				Message msg = Message.obtain();
				if (sub.startsWith("S")) {
					msg.what = 8401;
				} else {
					msg.what = 8402;
				}
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (packet.getFlow() == 0x0c) {

		}
	}

	private void dealSysBroFdstat(DataPacket packet) {// 广播用户登录注销
		String sf = packet.getSubField();
		Message msg = Message.obtain();
		if (packet.getFlow() == 0x04) {
			// 服务器已转发消息给请求方
			if (sf != null && sf.startsWith("S")) {
				// Only a reply starting with S is reported; other replies are dropped.
				msg.what = 911;
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (packet.getFlow() == 0x0c) {
			// Flow 0x0c reports a status change of the user in the originator id. Users missing
			// from all_user are ignored in both sub-branches.
			String id = packet.getOriginId();
			// split without -1 drops trailing empty fields, so "Z\t" gives one element and goes to
			// the single-field branch.
			String[] s = sf == null ? new String[0] : sf.split("\t");
			if (s.length > 1) {
				if (DataApplication.all_user.get(id) != null) {
					// Field 0 containing Z means offline. Otherwise the user is online, with
					// status A when field 1 equals ProtocolConst.pctype decoded as GBK, and B when
					// it does not.
					if (s[0].contains("Z")) {// 判断登录标志位
						DataApplication.all_user.get(id).setOnline(false);// 用户离线
						DataApplication.all_user.get(id).setStatus("Z");// 用户登录注销状态
						msg.obj = id;
						msg.what = 309;
					} else {
						DataApplication.all_user.get(id).setOnline(true);
						String type = "";
						try {
							// 获取用户登陆类型
							type = new String(ProtocolConst.pctype, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (s[1].equals(type)) {
							DataApplication.all_user.get(id).setStatus("A");
						} else {
							DataApplication.all_user.get(id).setStatus("B");// 用户在线状态
						}
						msg.obj = id;
						msg.what = 308;
					}
					RtxBaseActivity.sendMessage(msg);
				}
			} else {
				// A missing subfield counts as Z. Z or Y means offline; anything else means online
				// with status B, since with one field there is no type to compare.
				String status;

				if (sf == null) {
					status = "Z";
				} else {
					status = sf.trim();
				}

				if (DataApplication.all_user.get(id) != null) {
					if (status.contains("Z") || status.contains("Y")) {
						DataApplication.all_user.get(id).setOnline(false);
						DataApplication.all_user.get(id).setStatus("Z");
						msg.obj = id;
						msg.what = 308;
					} else {
						DataApplication.all_user.get(id).setOnline(true);
						String type = "";
						try {
							type = new String(ProtocolConst.pctype, "GBK");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						if (s.length > 1 && s[1].equals(type)) {
							DataApplication.all_user.get(id).setStatus("A");
						} else {
							DataApplication.all_user.get(id).setStatus("B");
						}
						msg.obj = id;
						msg.what = 309;
					}
					// In this branch msg.obj ends up as the whole user map rather than the id set
					// just above.
					msg.obj = DataApplication.all_user;
					RtxBaseActivity.sendMessage(msg);
				}
			}
		} else if (packet.getFlow() == 0x08) {
			// Login is cleared before close(), so close() turns off the silence check instead of
			// asking the connection worker to reconnect.
			DataApplication.self.setLogin(false);
			DataApplication.self.setOnline(false);
			close();
			RtxBaseActivity.sendEmptyMessage(502);
		}
	}

	// 接收信息（普通消息SMS/语音）
	private void dealText(DataPacket packet) {
		// 获得一个消息的内容，分别为flow，名字，发送时间，发送者id，消息主体
		String name = packet.getName();
		byte msgSubType = packet.getSubType();
		String msg = packet.getSubField();
		// Trimmed text is written back so that the packet and the stored message carry the same
		// text.
		if (msg != null) {
			msg = msg.trim();
			packet.setSubField(msg);
		}
		boolean isGpMsg = false;// 判断是否为群聊

		// 单聊消息
		if (packet.getType() == 32
				&& packet.getFlow() == 0x08) {
			// Type 32 with flow 0x08 is a one-to-one message forwarded by the server. It is
			// acknowledged before it is stored or shown.
			isGpMsg = false;
			String sendId = packet.getOriginId();// 发送者id
			String receiveId = packet.getTargetId();
			
			// 服务器转发给用户的消息
			ackToServer(packet);
			// 构造消息内容
			MessageInfo info = new MessageInfo(sendId, name, receiveId,
					DataApplication.self.getName(), msg, TimeUtil
							.getTime(packet.getMsgTime()),
					DataApplication.self.getId(), true, packet.getSubType());
			info.setSelfInfo(false);
			info.setUin(sendId);
			info.setMsgType(1);
			// The sender's head id is filled in only when the sender is stored as a contact of
			// this user.
			UserInfo friend = userInfoDao.find(DataApplication.self.getId(),
					sendId);
			if (friend != null) {
				info.setSendHeadid(friend.getHeadID());
			}
			messageSaver.addPacket(info);// 增加
			// When a listener shows the message, it stays read, is not queued, and no unread
			// notice is raised; updateNearList still runs below.
			if (!receive(info)) {
				info.setIsread(false);
				receiveQueue.add(info);

				boolean bIsExist = false;
				int index = 0;
				for (Bean tmpBean : DataApplication.near_list) {
					System.out.println(tmpBean.id);
					if (info.getMsgType() == tmpBean.getType()
							&& sendId.equals(tmpBean.id)) {
						bIsExist = true;
						tmpBean.receiveMsgNoPP();
						break;
					} else {
						index++;
					}
				}

				if (bIsExist == false) {
					// Reusing the all_user object puts the same Bean into the contact map and the
					// recent list.
					Bean bb = DataApplication.all_user.get(sendId);
					if (bb != null) {
						DataApplication.all_user.get(sendId).receiveMsgNoPP();
						bb.setMsgSubType(msgSubType);
					} else {
						bb = new UserInfo();
						bb.setId(sendId);
						bb.setName(info.getSendName());
						bb.setType(info.getMsgType());
						bb.receiveMsgNoPP();
						bb.setMsgSubType(msgSubType);
					}
					bb.setLast_msg(msg);
					bb.setTime(info.getTime());
					DataApplication.near_list.add(bb);
				}
				UnReadMsgSignLogic.notifyIncUnRead();
			}
			// Runs in both cases and updates or adds the entry matched by type and sender.
			updateNearList(info);
		} else if ((packet.getType() == 32 || packet.getType() == 64)
				&& packet.getFlow() == 0x0c) {// 群消息
			// Type 32 or 64 with flow 0x0c is a group message. The target id is the group and the
			// originator is the member who sent it.
			isGpMsg = true;
			String oid = packet.getOriginId();// 群成员id
			String gid = packet.getTargetId();// 群ID
			
			ackToServer(packet);
			// A group unknown in all_group is shown under its raw id.
			Group p = DataApplication.all_group.get(gid);
			String rname = gid;
			if (p != null) {
				rname = p.getName();

			}
			MessageInfo info = new MessageInfo(oid, name, gid, rname, msg,
					RtxGroupActivity.getTime(packet.getMsgTime()),
					DataApplication.self.getId(), true, packet.getSubType());
			// Group ids starting with D are stored as type 3 and all others as type 2.
			if (gid.startsWith("D")) {
				info.setMsgType(3);

			} else {
				info.setMsgType(2);
			}
			info.setSelfInfo(false);
			info.setUin(gid);
			UserInfo friend = userInfoDao.find(DataApplication.self.getId(),
					oid);
			if (friend != null) {
				info.setSendHeadid(friend.getHeadID());
			}
			messageSaver.addPacket(info);// 增加
			if (!receive(info)) {
				// 更新near_list单封列表的未读数
				info.setIsread(false);
				receiveQueue.add(info);

				boolean bIsExist = false;
				int index = 0;
				for (Bean tmpBean : DataApplication.near_list) {
					System.out.println(tmpBean.id);
					if (info.getMsgType() == tmpBean.getType()
							&& gid.equals(tmpBean.id)) {
						bIsExist = true;
						tmpBean.receiveMsgNoPP();
						break;
					} else {
						index++;
					}
				}

				// 群没在单封列表中找到 ，则添加到单封列表中
				if (bIsExist == false) {
					// An entry reused from all_group keeps its own type field; only the counter,
					// sub-type, text and time are set here.
					Bean bb = DataApplication.all_group.get(gid);
					if (bb != null) {
						bb.receiveMsgNoPP();
						bb.setMsgSubType(msgSubType);
						if (gid.startsWith("D")) {
							info.setMsgType(3);

						} else {
							info.setMsgType(2);
						}
					} else {
						bb = new Group();
						bb.setId(gid);
						bb.setName(info.getReceiveName());
						bb.setType(info.getMsgType());
						bb.receiveMsgNoPP();
						bb.setMsgSubType(msgSubType);
					}
					bb.setLast_msg(msg);
					bb.setTime(info.getTime());
					DataApplication.near_list.add(bb);
				}
				UnReadMsgSignLogic.notifyIncUnRead();
			}
			updateNearList(info);
		} else if (packet.getType() == 32 && packet.getFlow() == 0x04) {
			// 消息回执
			String sendId = packet.getOriginId();// 发送者id
			// Type 32 with flow 0x04 is a delivery receipt. Listeners match it by sender, receiver
			// and random number.
			String receiveId = packet.getTargetId();
			int randmomNum = packet.getRandomNum();
			MessageInfoReceipt mir = new MessageInfoReceipt(sendId, receiveId,
					randmomNum);
			receive(mir);
			// Returning here skips the sound notice below. Both chat branches reach it, and so
			// does a packet that matches none of the branches.
			return;

		}
		// 通用提示声音
		SoundAndVibrateLogic.notice(isGpMsg);
	}

	public ArrayList<Bean> getNear_list() {
		// Returns the shared list itself, so callers change the same list the handlers update.
		return DataApplication.near_list;
	}

	private void dealSingin(DataPacket dp)// 签到
	{
		String sub = dp.getSubField();
		Message msg = Message.obtain();
		// A null subfield counts as failure, code 416.
		if (sub != null && sub.startsWith("S")) {
			msg.what = 415;
		} else {
			msg.what = 416;
		}

		RtxBaseActivity.sendMessage(msg);
	}

	private void dealLbsChk(DataPacket dp) {
		byte flow = dp.getFlow();
		Message msg = Message.obtain();
		// Flow 0 forwards the requesting user's id with code 906 unless self's lmtPerLbs equals 2.
		// Flow 0x04 hands the whole packet over with code 907. Other flows are ignored.
		if (flow == 0) {
			if (DataApplication.self.getLmtPerLbs() != 0x2) {
				String originId = dp.getOriginId();
				msg.what = 906;
				msg.obj = originId;
				RtxBaseActivity.sendMessage(msg);
			}
		} else if (flow == 0x04) {

			msg.what = 907;
			msg.obj = dp;
			RtxBaseActivity.sendMessage(msg);
		}
	}

	// 短信接收
	private void receiveSMS(DataPacket dp) {
		String sub = dp.getSubField();

		Message msg = Message.obtain();
		// Success needs the subfield to end with "\tS\t\t"; anything else, null included, gives
		// code 426. Both codes carry the raw subfield.
		if (sub != null && sub.endsWith("\tS\t\t")) {
			msg.what = 425;
			msg.obj = sub;
			RtxBaseActivity.sendMessage(msg);
		} else {
			msg.what = 426;
			msg.obj = sub;
			RtxBaseActivity.sendMessage(msg);
		}
	}

	private void dealSysKeepLive() {
		// Only one watcher runs at a time; ThreadChannel sets this field back to null when it
		// exits, so the next connection can start another.
		if (threadChannel == null) {
			threadChannel = new ThreadChannel();
			new Thread(threadChannel).start();
		}
	}

	synchronized public void wakeUp() {

		// notify needs this object's monitor, so the call blocks while running() holds it and only
		// completes once run() is in wait().
		notify();

	}

	public void close() {
		// The state drops first, so writeBuf refuses to send while the channel is still being
		// closed.
		state = 1;
		if (DataApplication.self != null) {
			DataApplication.self.setOnline(false);
		}
		try {
			if (sc != null) {
				// The socket and then the channel are closed; the selector is closed next, which
				// makes a select() blocked in running() return.
				sc.socket().close();
				sc.close();
				sc = null;
			}
			if (selector != null) {
				selector.close();
				selector = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		System.out.println("===== re connect net");
		// A logged-in user gets a new connection attempt: the connection worker is set to state 1
		// and woken. Otherwise the silence check is turned off so that the watcher stops forcing
		// reconnects.
		if (DataApplication.self.isLogin()) {
			NetService.connectionWorker
					.setState((byte) 1);
			NetService.con.wakeUpConnectionWorker();
		} else {
			mWaitForOK = false;
		}
	}

	public String getTmpNewGroupName() {
		return tmpNewGroupName;
	}

	public void setTmpNewGroupName(String tmpNewGroupName) {
		this.tmpNewGroupName = tmpNewGroupName;
	}

	public MessageSaver getMessageSaver() {
		return messageSaver;
	}

	public void setMessageSaver(MessageSaver messageSaver) {
		this.messageSaver = messageSaver;
	}

	/**
	 * Does not notify. After setting 2, call wakeUp() so that run() leaves wait().
	 */
	public void setState(byte state) {
		this.state = state;
	}

	public void setOnWork(boolean onWork) {
		this.onWork = onWork;
		// mDone stops the ThreadChannel loop and any rereconnect or reconnectAndWait loop. run()
		// notices onWork only after it is woken.
		mDone = !onWork;
	}

	public boolean isOnWork() {
		return onWork;
	}

	public Selector getSelector() {
		return selector;
	}

	public void setSelector(Selector selector) {
		this.selector = selector;
	}

	public SocketChannel getSc() {
		return sc;
	}

	public void setSc(SocketChannel sc) {
		this.sc = sc;
	}

	public void setDataSaver(DataSaver dataSaver) {
		this.dataSaver = dataSaver;
	}

	class MakePicRunnable implements Runnable {

		private File file;
		/**
		 * The constructor always replaces this default with the dir it is given.
		 */
		String dir = ".YOUXIN" + File.separator + DataApplication.self.getId();
		String fName = "";
		private ArrayList<DataPacket> list;

		public MakePicRunnable(ArrayList<DataPacket> list, String dir,
				String fName) {
			this.list = list;
			this.fName = fName;
			this.dir = dir;
		}

		@Override
		public void run() {
			if (list != null) {
				RandomAccessFile rf = null;
				try {
					FileUtils.createSDDir(".YOUXIN");
					FileUtils.createSDDir(dir);
					if (FileUtils.isFileExist(fName, dir)) {
					} else {
						file = FileUtils.createSDFile(fName, dir);
					}
					// Mode "rw" writes from offset 0 over any existing bytes, without truncating
					// the file first.
					rf = new RandomAccessFile(file, "rw");
					// The picture bytes of each packet are written one after another in list
					// order.
					for (int i = 0; i < list.size(); i++) {
						DataPacket p = list.get(i);
						byte[] pic = p.getPic();
						rf.write(pic);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				} finally {
					// The file is closed even when a write fails.
					if (rf != null) {
						try {
							rf.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	private void reconnectAndWait() {
		// When another thread is already reconnecting, rereconnect returns at once, and the loop
		// below waits for that thread to finish.
		rereconnect();

		// The flag is checked again after every wake-up, and mDone ends the wait early.
		while (!mDone) {
			synchronized (mReconnectLock) {
				if (mReconnecting) {
					try {
						mReconnectLock.wait();
					} catch (InterruptedException e) {
					}
				} else {
					break;
				}
			}
		}
	}
	
	public void rereconnect() {
		long sleepTime = 3000;
		// The flag is claimed under the lock, so a second caller returns at once instead of
		// running a parallel cycle.
		synchronized (mReconnectLock) {
			if (mReconnecting) {
				return;
			}
			mReconnecting = true;
		}
		while (!mDone) {
			try {
				try {
					// The cycle closes, sleeps 3 s, closes again and leaves the loop. close() is
					// what asks the connection worker to reconnect a logged-in user.
					close();
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
				}
				close();
				break;
			} catch (Exception e1) {
				e1.printStackTrace();
				// The pause grows threefold after each exception and goes back to 3 s once it
				// passes 27,000 ms, giving 3 s, 9 s, 27 s, then 3 s again.
				sleepTime *= 3;

				if (sleepTime > 9 * 3 * 1e3) {
					sleepTime = 3 * 1000;// 恢复设定
				}
			}
		}
		synchronized (mReconnectLock) {
			mReconnecting = false;
			// Wakes one thread waiting in reconnectAndWait, which then sees the flag cleared and
			// returns.
			mReconnectLock.notify();
		}
	}
	
	public boolean ismWaitForOK() {
		return mWaitForOK;
	}

	public void setmWaitForOK(boolean mWaitForOK) {
		this.mWaitForOK = mWaitForOK;
	}

	public class ThreadChannel implements Runnable {
		
		@Override
		public void run() {
			while (!mDone) {
				try {
					// mLastActive is refreshed only by running(). If no new connection has started
					// by the next check two minutes later, the check fires again.
					if (mWaitForOK) {
						long now = SystemClock.elapsedRealtime();
						if (now - mLastActive > OK_TIMEOUT) {
							Message msg = Message.obtain();
							msg.what = 423;
							RtxBaseActivity.sendMessage(msg);

							// The screens get code 423 before the reconnect cycle runs on this
							// watcher thread.
							reconnectAndWait();
						}
					}
					// An interrupt or any other exception in this sleep also leads to a reconnect
					// cycle, unless the worker is shutting down.
					Thread.sleep(2 * 60 * 1000);
				} catch (Exception e) {
					if (!mDone) {
						reconnectAndWait();
					}
				}
			}
			// Clearing the field lets dealSysKeepLive start a new watcher on a later connection.
			threadChannel = null;
		}

	}

	/**
	 * 更新近期联系人列表，不存在时添加
	 * 
	 * @param info
	 */
	public void updateNearList(MessageInfo info) {
		// Types 1 and 4 are matched by sender id, and types 2 and 3 by receiver id, which is the
		// group id.
		int type = info.getMsgType();
		ArrayList<Bean> list = DataApplication.near_list;

		int index = 0;
		for (Bean bean : list) {
			if (type == 1 || type == 4) {
				if (type == bean.getType() && bean.getId() != null
						&& bean.getId().equals(info.getSendId())) {
					// 更新
					bean.setTime(info.getTime());
					bean.setLast_msg(info.getMsg());
					bean.setMsgSubType(info.getSubType());
					// The count is written back unchanged; callers that want it raised call
					// receiveMsgNoPP themselves.
					bean.setReceiveMsgNo(bean.getReceiveMsgNo());
					return;
				}
			} else if (type == 2 || type == 3) {
				if (type == bean.getType() && bean.getId() != null
						&& bean.getId().equals(info.getReceiveID())) {
					// 更新
					bean.setTime(info.getTime());
					bean.setLast_msg(info.getMsg());
					bean.setMsgSubType(info.getSubType());
					bean.setReceiveMsgNo(bean.getReceiveMsgNo());
					return;
				}
			}
			index++;
		}
		// 不存在列表中
		Bean bb = null;
		// A missing entry is created with receiveMsgNoPP called once, including when a listener
		// has already shown the message.
		if (type == 1 || type == 4) {
			bb = new UserInfo();
			bb.setId(info.getSendId());
			bb.setName(info.getSendName());
		} else if (type == 2 || type == 3) {
			// A group entry created here is marked not temporary, even for type 3.
			bb = new Group();
			((Group) bb).setTemp(false);
			bb.setId(info.getReceiveID());
			bb.setName(info.getReceiveName());
		}
		bb.setType(type);
		bb.receiveMsgNoPP();
		bb.setTime(info.getTime());
		bb.setLast_msg(info.getMsg());
		bb.setMsgSubType(info.getSubType());
		list.add(bb);
	}

	/**
	 * 确认收到服务器包
	 * 
	 * @param packet
	 */
	public void ackToServer(DataPacket packet) {
		// The acknowledgement copies the flags, command code and ids of the received packet and
		// has an empty subfield.
		DataPacket dp = new DataPacket(packet.getCmdFlags(), packet
				.getCmdCode(), packet.getOriginId(), packet.getTargetId(), "");

		// Flow 0x08 and flow 0x0c both copy the random number, set flags 0x24 and use the message
		// time as the pack index. For 0x0c the target becomes this user's id instead of the group.
		// Other flows keep the original flags.
		if (packet.getFlow() == 0x08) {
			dp.setRandomNum(packet.getRandomNum());
			dp.setCmdFlags((byte) 0x24);
			dp.setPackIndex(packet.getMsgTime());
		} else if (packet.getFlow() == 0x0c) {
			// 设置随机数
			dp.setRandomNum(packet.getRandomNum());
			dp.setTargetId(DataApplication.self.id);
			dp.setCmdFlags((byte) 0x24);
			dp.setPackIndex(packet.getMsgTime());
		}
		// The acknowledgement is queued on the message worker instead of being written here.
		NetService.messageWorker.addPacket(new SendDataPacket(dp));
	}	
}
