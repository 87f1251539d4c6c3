// Stand-in for the app's servers, for tests and the start command; not the real server.
package com.valvalio.stub;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP :5000 IM frames, HTTP :7500 /qry /mod /lowi /third, HTTP :7000 files and /circles, HTTP :9977 version check.
 * Data come from stubs/seed.txt (fresh on each start); uploads go to a temp dir (or -Dstub.data).
 */
public class StubServer {
	static final Charset GBK = Charset.forName("GBK"), UTF8 = Charset.forName("UTF-8"), ISO = Charset.forName("ISO-8859-1");
	static final String SRV = "00001", SYS = "SYS00001";

	static class User {
		String id, acc, pwd, name, sex, sign, dept, tel, mobile, email, birthday, liq;
		int avatar, lmtGp;
		Set<String> friends = new LinkedHashSet<String>();
	}

	static class Dept {
		String id, parent, name, liq;
	}

	static class Grp {
		String id, name, note;
		// uid -> role ("2" owner, "1" admin, "0" member)
		Map<String, String> mem = new LinkedHashMap<String, String>();

		boolean disc() {
			return id.startsWith("D");
		}

		boolean admin(String uid) {
			String r = mem.get(uid);
			return r != null && !"0".equals(r);
		}
	}

	// a frame kept for a user until fetched by /lowi?cmd=305; type U/G/D or SYS
	static class Off {
		String to, obj, type;
		byte[] frame;

		Off(String to, String obj, String type, byte[] frame) {
			this.to = to;
			this.obj = obj;
			this.type = type;
			this.frame = frame;
		}
	}

	static class Pk {
		int flags, cmd, rnd;
		String from, to, sub;
		byte[] raw;

		int flow() {
			return flags & 0x1C;
		}
	}

	final String host;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	final Map<String, Grp> groups = new LinkedHashMap<String, Grp>();
	final List<Off> offline = new ArrayList<Off>();
	final Map<String, Session> online = new HashMap<String, Session>();
	final Set<Session> sessions = new HashSet<Session>();
	// "from>to" friend requests and "gid>uid" join requests waiting for an answer
	final Set<String> friendReqs = new HashSet<String>(), joinReqs = new HashSet<String>();
	String version = "1.0", versionNote = "", versionMust = "";
	int seq;
	/** keep-alives the clients sent */
	public volatile int keepAlives;
	File data;
	boolean tempData;
	ServerSocket tcp;
	final List<HttpServer> https = new ArrayList<HttpServer>();
	Timer timer;
	ExecutorService pool;
	final Gson gson = new Gson();
	public Services services;
	final RedEnvelopes red = new RedEnvelopes(this);

	StubServer(String host) {
		this.host = host;
	}

	public static StubServer start(String host) throws IOException {
		final StubServer s = new StubServer(host);
		// stub.seed: one or more seed files (split by the path separator), read in order
		for (String f : System.getProperty("stub.seed", "stubs/seed.txt").split(File.pathSeparator))
			s.load(new File(f));
		final IOException[] err = new IOException[1];
		// opened from a daemon thread, so every thread the listeners make is a daemon too
		Thread t = new Thread() {
			public void run() {
				try {
					s.open();
				} catch (IOException e) {
					err[0] = e;
				}
			}
		};
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (err[0] != null) {
			s.stop();
			throw err[0];
		}
		return s;
	}

	public static void main(String[] args) throws Exception {
		String h = args.length > 0 ? args[0] : "127.0.0.1";
		final StubServer s = start(h);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				s.stop();
			}
		});
		System.out.println("stub server on " + h + ": 5000 7500 7000 9977 8001");
		Thread.currentThread().join();
	}

	void open() throws IOException {
		String d = System.getProperty("stub.data");
		tempData = d == null;
		data = tempData ? File.createTempFile("stub", "") : new File(d);
		if (tempData) data.delete();
		data.mkdirs();
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r);
				t.setDaemon(true);
				return t;
			}
		});
		tcp = new ServerSocket();
		tcp.setReuseAddress(true);
		tcp.bind(new InetSocketAddress(host, 5000));
		new Thread() {
			public void run() {
				try {
					while (true) {
						Socket c = tcp.accept();
						try {
							Session se = new Session(c);
							synchronized (StubServer.this) {
								sessions.add(se);
							}
							se.start();
						} catch (IOException e) {
							c.close();
						}
					}
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}.start();
		Api api = new Api();
		http(7500, api, "/qry", "/mod", "/lowi", "/third");
		http(7000, new Files(), "/");
		https.get(https.size() - 1).createContext("/circles", new Tribe(this));
		http(9977, new Version(), "/");
		services = new Services(this);
		timer = new Timer(true);
		// the client's watchdog drops a link silent for 301 s
		timer.schedule(new TimerTask() {
			public void run() {
				keepAlive();
			}
		}, 60000, 60000);
	}

	/** keep-alive 90 (flow 8) to every online user */
	public synchronized void keepAlive() {
		for (Session s : new ArrayList<Session>(online.values()))
			s.send(frame(0x08, 90, 0, SRV, s.uid, null));
	}

	/** the link of an online user breaks (for tests); returns false if not online */
	public synchronized boolean drop(String uid) {
		Session s = on(uid);
		if (s != null) s.close();
		return s != null;
	}

	void http(int port, HttpHandler h, String... paths) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 50);
		for (String p : paths)
			s.createContext(p, h);
		s.setExecutor(pool);
		s.start();
		https.add(s);
	}

	public void stop() {
		try {
			if (tcp != null) tcp.close();
		} catch (IOException e) {
		}
		synchronized (this) {
			for (Session s : sessions)
				s.close();
		}
		for (HttpServer s : https)
			s.stop(0);
		if (timer != null) timer.cancel();
		if (pool != null) pool.shutdownNow();
		if (tempData && data != null) delete(data);
	}

	static void delete(File f) {
		File[] l = f.listFiles();
		if (l != null) for (File c : l)
			delete(c);
		f.delete();
	}

	// ---- seed ----

	void load(File f) throws IOException {
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), UTF8));
		try {
			for (String l = r.readLine(); l != null; l = r.readLine()) {
				l = l.trim();
				if (l.length() == 0 || l.startsWith("#")) continue;
				String[] a = l.split("\\|", -1);
				if ("user".equals(a[0])) {
					User u = new User();
					u.id = a[1];
					u.acc = a[2];
					u.pwd = a[3];
					u.name = a[4];
					u.sex = a[5];
					u.avatar = Integer.parseInt(a[6]);
					u.sign = a[7];
					u.dept = a[8];
					u.tel = a[9];
					u.mobile = a[10];
					u.email = a[11];
					u.birthday = a[12];
					u.lmtGp = Integer.parseInt(a[13]);
					u.liq = a[14];
					users.put(u.id, u);
				} else if ("dept".equals(a[0])) {
					Dept d = new Dept();
					d.id = a[1];
					d.parent = a[2];
					d.name = a[3];
					d.liq = a[4];
					depts.put(d.id, d);
				} else if ("friend".equals(a[0])) {
					users.get(a[1]).friends.add(a[2]);
					users.get(a[2]).friends.add(a[1]);
				} else if ("group".equals(a[0])) {
					Grp g = new Grp();
					g.id = a[1];
					g.name = a[2];
					g.note = a[3];
					for (String m : a[4].split(",")) {
						String[] x = m.split(":");
						g.mem.put(x[0], x[1]);
					}
					groups.put(g.id, g);
				} else if ("version".equals(a[0])) {
					version = a[1];
					versionNote = a[2];
					versionMust = a[3];
				}
			}
		} finally {
			r.close();
		}
	}

	// ---- TCP frames (protocol.md 1.2) ----

	static int now() {
		return (int) (System.currentTimeMillis() / 1000);
	}

	// a server frame: accType 16, msgTime now, no style block (server frames are never type 32 with a name)
	static byte[] frame(int flags, int cmd, int rnd, String from, String to, String sub) {
		ByteBuffer b = ByteBuffer.allocate(1024);
		b.putInt(0).put((byte) flags).put((byte) cmd).putInt(rnd).putInt(0);
		b.put(Arrays.copyOf(from.getBytes(UTF8), 10)).put(Arrays.copyOf(to.getBytes(UTF8), 10));
		b.put((byte) 16).putInt(now());
		if (sub != null) b.put(sub.getBytes(GBK));
		b.putInt(0, b.position() - 4);
		return Arrays.copyOf(b.array(), b.position());
	}

	static Pk parse(byte[] raw) {
		ByteBuffer b = ByteBuffer.wrap(raw);
		Pk p = new Pk();
		p.raw = raw;
		b.getInt();
		p.flags = b.get() & 0xFF;
		p.cmd = b.get() & 0xFF;
		p.rnd = b.getInt();
		b.getInt();
		p.from = id(b);
		p.to = id(b);
		b.get();
		b.getInt();
		// style block: subType, font, size, color(4), typeface, name
		if ((p.flags & 0xE0) == 0x20 && p.flow() != 4) {
			b.position(b.position() + 7);
			for (int i = 0; i < 2; i++) {
				int n = b.get() & 0xFF;
				b.position(b.position() + n);
			}
		}
		String s = new String(raw, b.position(), raw.length - b.position(), GBK);
		int e = s.length();
		// client acks carry trailing NULs
		while (e > 0 && s.charAt(e - 1) == 0)
			e--;
		p.sub = s.substring(0, e);
		return p;
	}

	static String id(ByteBuffer b) {
		byte[] a = new byte[10];
		b.get(a);
		int n = 0;
		while (n < 10 && a[n] != 0)
			n++;
		return new String(a, 0, n, UTF8);
	}

	class Session extends Thread {
		final Socket s;
		final OutputStream out;
		String uid, flag = "B", term = "\u0010";

		Session(Socket s) throws IOException {
			this.s = s;
			out = s.getOutputStream();
			setDaemon(true);
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				while (true) {
					int len = in.readInt();
					if (len < 35 || len > 65536) break;
					byte[] raw = new byte[len + 4];
					ByteBuffer.wrap(raw).putInt(len);
					in.readFully(raw, 4, len);
					Pk p;
					try {
						p = parse(raw);
					} catch (RuntimeException e) {
						continue;
					}
					synchronized (StubServer.this) {
						onFrame(this, p);
					}
				}
			} catch (IOException e) {
				// link closed
			} finally {
				close();
				synchronized (StubServer.this) {
					sessions.remove(this);
					leave(this);
				}
			}
		}

		synchronized boolean send(byte[] f) {
			try {
				out.write(f);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	User find(String login) {
		for (User u : users.values())
			if (u.acc.equals(login) || u.id.equals(login)) return u;
		return null;
	}

	Session on(String uid) {
		return online.get(uid);
	}

	// delivers a frame now or keeps it for /lowi?cmd=305
	void deliver(String uid, byte[] f, String obj, String type) {
		Session s = on(uid);
		if (s == null || !s.send(f)) offline.add(new Off(uid, obj, type, f));
	}

	void sys(String uid, byte[] f) {
		deliver(uid, f, SYS, "SYS");
	}

	void sendOnline(String uid, int flags, int cmd, String from, String sub) {
		Session s = on(uid);
		if (s != null) s.send(frame(flags, cmd, 0, from, uid, sub));
	}

	// group broadcast (flow 0x0C) to online members but one
	void bcast(Grp g, String except, int cmd, String sub) {
		for (String m : g.mem.keySet())
			if (!m.equals(except)) sendOnline(m, 0x0C, cmd, SRV, sub);
	}

	// status 70 flow 0x0C to online users who have uid as friend: "B\t\x10" online, "Z\t\x10" offline
	void status(String uid, String st, String term) {
		for (Session s : new ArrayList<Session>(online.values()))
			if (!s.uid.equals(uid) && users.get(s.uid).friends.contains(uid))
				s.send(frame(0x0C, 70, 0, uid, s.uid, st + "\t" + term));
	}

	void leave(Session se) {
		if (se.uid == null) return;
		if (online.get(se.uid) == se) {
			online.remove(se.uid);
			if (!"Y".equals(se.flag)) status(se.uid, "Z", se.term);
		}
		se.uid = null;
	}

	void onFrame(Session se, Pk p) {
		String[] f = p.sub.split("\t", -1);
		if (p.cmd == 21) {
			login(se, f);
			return;
		}
		String me = se.uid;
		if (me == null) return;
		User u = users.get(me);
		switch (p.cmd) {
		case 90:
			keepAlives++;
			se.send(frame(0x04, 90, 0, SRV, me, null));
			break;
		case 24:
			leave(se);
			se.close();
			break;
		case 40: {
			// pwd\tname\tmood\theadID\tsex\t\t\tdeptId\t\tmobile\temail\t
			if (f.length < 11 || !me.equals(p.from) || v(f[1], null) == null) {
				se.send(frame(0x04, 40, 0, SRV, me, "F\t资料有误"));
				break;
			}
			u.name = f[1];
			u.sign = v(f[2], u.sign);
			try {
				u.avatar = Integer.parseInt(f[3]);
			} catch (NumberFormatException e) {
			}
			u.sex = v(f[4], u.sex);
			if (depts.containsKey(f[7])) u.dept = f[7];
			u.mobile = v(f[9], u.mobile);
			u.email = v(f[10], u.email);
			se.send(frame(0x04, 40, 0, SRV, me, "S"));
			break;
		}
		case 26: {
			// answer to a friend request: target = requester, "S" or "F\tRefused"
			User r = users.get(p.to);
			if (r == null || !friendReqs.remove(r.id + ">" + me)) {
				se.send(frame(0x04, 26, 0, SRV, me, "F\t没有该请求"));
				break;
			}
			boolean yes = p.sub.startsWith("S");
			if (yes) {
				u.friends.add(r.id);
				r.friends.add(me);
			}
			sys(r.id, frame(0x08, 26, 0, me, r.id, yes ? "S" : "F\t" + (f.length > 1 ? f[1] : "")));
			se.send(frame(0x04, 26, 0, SRV, me, "S"));
			break;
		}
		case 55: {
			// join request gid\treason: goes to the group's owner and admins
			Grp g = groups.get(f[0]);
			if (g == null || g.disc() || g.mem.containsKey(me)) {
				se.send(frame(0x04, 55, 0, SRV, me, "F"));
				break;
			}
			joinReqs.add(g.id + ">" + me);
			for (String m : g.mem.keySet())
				if (g.admin(m)) sys(m, frame(0x08, 55, 0, me, m, g.id + "\t" + (f.length > 1 ? f[1] : "")));
			se.send(frame(0x04, 55, 0, SRV, me, "S"));
			break;
		}
		case 30: {
			// admin's answer gid\tuid\tN (accept) or gid\tuid\tR (refuse)
			Grp g = groups.get(f[0]);
			String uid = f.length > 1 ? f[1] : "";
			if (g == null || !g.admin(me) || !joinReqs.remove(g.id + ">" + uid)) {
				se.send(frame(0x04, 30, 0, SRV, me, "F\t"));
				break;
			}
			if (f.length > 2 && "N".equals(f[2])) {
				g.mem.put(uid, "0");
				se.send(frame(0x04, 30, 0, SRV, me, g.id + "\t" + uid + "\tS\t"));
				bcast(g, me, 30, g.id + "\t" + uid);
			} else {
				se.send(frame(0x04, 30, 0, SRV, me, g.id + "\t" + uid + "\tR"));
				sys(uid, frame(0x08, 30, 0, me, uid, g.id + "\t" + uid));
			}
			break;
		}
		case 100:
		case 115:
			chat(se, p);
			break;
		}
	}

	static String v(String s, String old) {
		return s == null || s.length() == 0 || "null".equals(s) ? old : s;
	}

	// login: name\tpwd\tB|Y\t\x10\tloginType\trelease\t
	void login(Session se, String[] f) {
		User u = f.length > 1 ? find(f[0]) : null;
		if (u == null || !u.pwd.equals(f[1])) {
			se.send(frame(0x04, 42, 0, SRV, "00000", "F\t帐号或密码错误"));
			return;
		}
		leave(se);
		Session old = online.get(u.id);
		if (old != null && old != se) {
			// the same account logs in elsewhere: the earlier link is forced offline (70 flow 8)
			old.send(frame(0x08, 70, 0, SRV, u.id, null));
			old.uid = null;
		}
		se.uid = u.id;
		se.flag = f.length > 2 && f[2].length() > 0 ? f[2] : "B";
		se.term = f.length > 3 ? f[3] : "\u0010";
		online.put(u.id, se);
		Dept d = depts.get(u.dept);
		se.send(frame(0x04, 42, 0, SRV, u.id, "S\t" + u.id + "\t" + u.name + "\t" + u.sign + "\t" + u.avatar + "\t" + u.sex
				+ "\t" + u.dept + "\t" + (d == null ? "" : d.name) + "\t" + u.mobile + "\t" + u.email + "\t" + u.lmtGp + "\t" + u.tel));
		if (!"Y".equals(se.flag)) status(u.id, se.flag, se.term);
	}

	void chat(Session se, Pk p) {
		String me = se.uid;
		byte[] f = p.raw.clone();
		ByteBuffer.wrap(f).putInt(35, now());
		if (p.flow() == 0x08) {
			if (!users.containsKey(p.to)) return;
			deliver(p.to, f, p.from, "U");
		} else if (p.flow() == 0x0C) {
			Grp g = groups.get(p.to);
			if (g == null || !g.mem.containsKey(me)) return;
			for (String m : g.mem.keySet())
				if (!m.equals(me)) deliver(m, f, g.id, g.disc() ? "D" : "G");
		} else {
			// flow 4: the client's ack of a delivered message
			return;
		}
		se.send(frame(0x24, p.cmd, p.rnd, p.from, p.to, null));
		Sms.answer(this, se, p);
	}

	// ---- HTTP :7500 (protocol.md 3.1-3.3) ----

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok() {
		return map("RET", "SUC");
	}

	static Map<String, Object> fal(String errno) {
		return map("RET", "FAL", "ERRNO", errno);
	}

	static Map<String, Object> lst(List<Object> l) {
		return map("RET", "SUC", "LST", l);
	}

	Map<String, Object> uj(User u) {
		Dept d = depts.get(u.dept);
		String dn = d == null ? "" : d.name;
		List<Object> ds = new ArrayList<Object>();
		ds.add(map("DEPT_ID", u.dept, "DEPT_NAME", dn));
		return map("USR_ID", u.id, "USR_NAME", u.name, "USR_ACC", u.acc, "AVATAR", u.avatar, "SEX", u.sex, "SIGN", u.sign,
				"DEPT_ID", u.dept, "DEPT_NAME", dn, "TEL", u.tel, "MPHONE", u.mobile, "BIRTHDAY", u.birthday,
				"EMAIL", u.email, "USR_LIQ", u.liq, "LST", ds);
	}

	Map<String, Object> gj(Grp g) {
		String owner = "";
		for (Map.Entry<String, String> e : g.mem.entrySet())
			if ("2".equals(e.getValue())) owner = e.getKey();
		User o = users.get(owner);
		return map("GP_ID", g.id, "GP_NAME", g.name, "GP_NOTE", g.note, "USR_ID", owner, "GPM_NAME", o == null ? "" : o.name,
				"GPM_NUM", String.valueOf(g.mem.size()));
	}

	String newId(String pre, int base) {
		String id;
		do
			id = pre + (base + ++seq);
		while (groups.containsKey(id));
		return id;
	}

	static String[] ids(String s) {
		return s == null ? new String[0] : s.split("\\|");
	}

	// cmd 305 with CHAT_OBJ or MSG_TYPE=SYS: the oldest NUM kept frames, as one binary stream
	byte[] stream(String to, String type, String obj, int num) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (Iterator<Off> it = offline.iterator(); it.hasNext() && num > 0;) {
			Off o = it.next();
			if (o.to.equals(to) && o.type.equals(type) && (obj == null || o.obj.equals(obj))) {
				b.write(o.frame, 0, o.frame.length);
				it.remove();
				num--;
			}
		}
		return b.toByteArray();
	}

	Object api(int cmd, Map<String, String> q) {
		if (cmd == 341) return red.op(q);
		User me = users.get(q.get("USR_REQ"));
		if (me == null) return fal("1");
		List<Object> l = new ArrayList<Object>();
		String uid = q.get("USR_ID");
		Grp g = groups.get(v(q.get("GP_ID"), v(q.get("DGP_ID"), "")));
		boolean gc = cmd == 308 || cmd >= 316 && cmd <= 320, dc = cmd == 309 || cmd >= 322 && cmd <= 324;
		if ((gc || dc) && (g == null || g.disc() != dc || !g.mem.containsKey(me.id))) return fal("3");
		switch (cmd) {
		case 301: {
			// online friends, or the one asked for
			Collection<String> c = uid != null && uid.length() > 0 ? Collections.singleton(uid) : me.friends;
			for (String id : c) {
				Session s = on(id);
				if (s != null && !"Y".equals(s.flag)) l.add(map("USR_ID", id, "TERM_T", "\u0001".equals(s.term) ? "A" : "B"));
			}
			return lst(l);
		}
		case 302:
			for (String id : me.friends)
				l.add(uj(users.get(id)));
			return lst(l);
		case 303:
		case 304:
			for (Grp x : groups.values())
				if (x.mem.containsKey(me.id) && x.disc() == (cmd == 304))
					l.add(cmd == 303 ? gj(x) : map("DGP_ID", x.id, "DGP_NAME", x.name));
			return lst(l);
		case 305: {
			String obj = q.get("CHAT_OBJ");
			int num = 1000;
			try {
				num = Integer.parseInt(q.get("NUM"));
			} catch (NumberFormatException e) {
			}
			if ("SYS".equals(q.get("MSG_TYPE"))) return stream(me.id, "SYS", null, num);
			if (obj != null && obj.length() > 0) return stream(me.id, v(q.get("OBJ_TYPE"), "U"), obj, num);
			// counts per chat
			Map<String, int[]> n = new LinkedHashMap<String, int[]>();
			for (Off o : offline)
				if (o.to.equals(me.id)) {
					String k = o.type + "\t" + o.obj;
					if (!n.containsKey(k)) n.put(k, new int[1]);
					n.get(k)[0]++;
				}
			for (Map.Entry<String, int[]> e : n.entrySet()) {
				String[] k = e.getKey().split("\t");
				boolean sys = "SYS".equals(k[0]);
				l.add(map("CHAT_OBJ", k[1], "OBJ_TYPE", sys ? "U" : k[0], "NUM", String.valueOf(e.getValue()[0]),
						"MSG_TYPE", sys ? "SYS" : "TEXT"));
			}
			return lst(l);
		}
		case 306: {
			String w = q.get("WILDCARDS");
			if (w != null) {
				w = w.trim().toLowerCase();
				if (w.length() > 0) for (User u : users.values())
					if (u.id.contains(w) || u.acc.toLowerCase().contains(w) || u.name.toLowerCase().contains(w)) l.add(uj(u));
				return lst(l);
			}
			User u = users.get(uid);
			if (u == null) return fal("2");
			l.add(uj(u));
			return lst(l);
		}
		case 308:
		case 309:
			for (Map.Entry<String, String> e : g.mem.entrySet()) {
				Map<String, Object> m = uj(users.get(e.getKey()));
				m.put("GPM_NAME", users.get(e.getKey()).name);
				m.put("GPM_ROLE", e.getValue());
				l.add(m);
			}
			return lst(l);
		case 310: {
			// START is 1-based, RANGE the page size; groups the requester is in are left out
			int start = 1, range = 20, i = 0;
			try {
				start = Integer.parseInt(q.get("START"));
				range = Integer.parseInt(q.get("RANGE"));
			} catch (NumberFormatException e) {
			}
			for (Grp x : groups.values())
				if (!x.disc() && !x.mem.containsKey(me.id) && ++i >= start && l.size() < range) l.add(gj(x));
			return lst(l);
		}
		case 311: {
			String pid = v(q.get("DEPT_ID"), "0");
			List<Object> m = new ArrayList<Object>();
			for (Dept d : depts.values())
				if (d.parent.equals(pid)) l.add(map("DEPT_ID", d.id, "DEPT_NAME", d.name, "DEPT_LIQ", d.liq));
			for (User u : users.values())
				if (u.dept.equals(pid)) m.add(uj(u));
			return map("RET", "SUC", "LST_DEPT", l, "LST_M", m);
		}
		case 312:
			if (q.containsKey("AVATAR")) try {
				me.avatar = Integer.parseInt(q.get("AVATAR"));
			} catch (NumberFormatException e) {
				return fal("2");
			}
			if (q.containsKey("USR_CODE")) {
				String acc = q.get("ACC");
				if (q.get("USR_CODE").length() == 0 || !(me.acc.equals(acc) || me.id.equals(acc))) return fal("2");
				me.pwd = q.get("USR_CODE");
			}
			if (q.containsKey("SIGN")) me.sign = q.get("SIGN");
			return ok();
		case 313: {
			// direct add; the other side gets a friend request (25 flow 8) it may answer with 26
			User u = users.get(uid);
			if (u == null || u == me) return fal("2");
			me.friends.add(u.id);
			if (!u.friends.contains(me.id)) {
				friendReqs.add(me.id + ">" + u.id);
				sys(u.id, frame(0x08, 25, 0, me.id, u.id, me.name + "|"));
			}
			return ok();
		}
		case 314: {
			User u = users.get(uid);
			if (u == null || !me.friends.remove(u.id)) return fal("2");
			if (u.friends.remove(me.id)) sendOnline(u.id, 0x08, 27, me.id, null);
			return ok();
		}
		case 315:
		case 321: {
			String name = q.get(cmd == 315 ? "GP_NAME" : "DGP_NAME");
			if (name == null || name.trim().length() == 0) return fal("2");
			if (cmd == 315 && me.lmtGp == 0) return fal("4");
			g = new Grp();
			g.id = cmd == 315 ? newId("", 20000) : newId("D", 30000);
			g.name = name;
			g.note = "";
			g.mem.put(me.id, "2");
			groups.put(g.id, g);
			return map("RET", "SUC", cmd == 315 ? "GP_ID" : "DGP_ID", g.id);
		}
		case 316:
			if ("2".equals(g.mem.get(me.id))) {
				groups.remove(g.id);
				bcast(g, me.id, 29, g.id);
				return ok();
			}
			uid = me.id;
			// fall through: quitting the group
		case 319:
		case 324: {
			if (uid == null || !g.mem.containsKey(uid)) return fal("2");
			if (!uid.equals(me.id) && !"2".equals(g.mem.get(me.id)) && (g.disc() || !g.admin(me.id))) return fal("5");
			String role = g.mem.remove(uid);
			if (g.mem.isEmpty()) groups.remove(g.id);
			else if ("2".equals(role) && !g.disc() && uid.equals(me.id)) {
				// the client lets an owner leave a group with members only to drop it
				groups.remove(g.id);
				bcast(g, me.id, 29, g.id);
				return ok();
			} else if ("2".equals(role)) g.mem.put(g.mem.keySet().iterator().next(), "2");
			if (!g.disc()) {
				bcast(g, me.id, 31, g.id + "\t" + uid);
				if (!uid.equals(me.id)) sendOnline(uid, 0x0C, 31, SRV, g.id + "\t" + uid);
			}
			return ok();
		}
		case 317:
			if (!g.admin(me.id)) return fal("5");
			g.note = v(q.get("GP_NOTE"), "");
			bcast(g, me.id, 50, g.id + "\t" + g.name + "\t" + g.note);
			return ok();
		case 318:
		case 323:
			if (cmd == 318 && !g.admin(me.id)) return fal("5");
			for (String id : ids(uid))
				if (users.containsKey(id) && !g.mem.containsKey(id)) {
					g.mem.put(id, "0");
					if (cmd == 318) bcast(g, me.id, 30, g.id + "\t" + id);
				}
			return ok();
		case 320: {
			String role = q.get("GPM_ROLE");
			if (!"2".equals(g.mem.get(me.id)) || uid == null || !g.mem.containsKey(uid) || role == null || !role.matches("[012]"))
				return fal("5");
			g.mem.put(uid, role);
			if ("2".equals(role) && !uid.equals(me.id)) g.mem.put(me.id, "0");
			bcast(g, me.id, 51, "ROLE\t" + g.id + "\t" + uid + "\t" + role);
			return ok();
		}
		case 322: {
			String name = q.get("DGP_NAME");
			if (name == null || name.trim().length() == 0) return fal("2");
			g.name = name;
			bcast(g, me.id, 62, g.id + "\t" + name);
			return ok();
		}
		}
		return null;
	}

	// ---- HTTP plumbing ----

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n > 0; n = in.read(buf))
			b.write(buf, 0, n);
		return b.toByteArray();
	}

	static void form(Map<String, String> m, String s) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}

	static void text(HttpExchange ex, int code, String s) throws IOException {
		reply(ex, code, "text/plain; charset=utf-8", s.getBytes(UTF8));
	}

	// query string plus a url-encoded body
	static Map<String, String> params(HttpExchange ex, byte[] body) {
		Map<String, String> m = new HashMap<String, String>();
		form(m, ex.getRequestURI().getRawQuery());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct == null || !ct.startsWith("multipart")) form(m, new String(body, ISO));
		return m;
	}

	class Api implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> q = params(ex, readAll(ex.getRequestBody()));
			Object r = null;
			try {
				int cmd = Integer.parseInt(q.get("cmd"));
				synchronized (StubServer.this) {
					r = api(cmd, q);
				}
			} catch (NumberFormatException e) {
			}
			if (r == null) text(ex, 404, "unknown cmd");
			else if (r instanceof byte[]) reply(ex, 200, "application/octet-stream", (byte[]) r);
			else reply(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(UTF8));
		}
	}

	// ---- HTTP :7000 files (protocol.md 4) ----

	// the first file part of a multipart body (name[0] gets its file name), else the body itself
	static byte[] filePart(String ct, byte[] body, String[] name) {
		int b = ct == null ? -1 : ct.indexOf("boundary=");
		if (b < 0) return body;
		String bd = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, ISO);
		for (int i = s.indexOf(bd); i >= 0;) {
			int h = s.indexOf("\r\n\r\n", i), n = h < 0 ? -1 : s.indexOf("\r\n" + bd, h + 4);
			if (n < 0) break;
			String head = s.substring(i, h);
			int fn = head.indexOf("filename=\"");
			if (fn >= 0) {
				name[0] = head.substring(fn + 10, head.indexOf('"', fn + 10));
				return s.substring(h + 4, n).getBytes(ISO);
			}
			i = n + 2;
		}
		return body;
	}

	class Files implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = new HashMap<String, String>();
			form(q, ex.getRequestURI().getRawQuery());
			boolean post = "POST".equals(ex.getRequestMethod());
			String[] name = new String[1];
			if (post) body = filePart(ex.getRequestHeaders().getFirst("Content-Type"), body, name);
			// picture/up|down?md5=N, voice/up|down?md5=N, fileserver/upload/image (part file name),
			// fileserver/image/N, fileserver/file/a/b/c/md5
			String key = null;
			if (path.startsWith("/picture/") || path.startsWith("/voice/"))
				key = path.substring(1, path.indexOf('/', 1)) + "/" + v(q.get("md5"), name[0]);
			else if (path.equals("/fileserver/upload/image")) key = "image/" + name[0];
			else if (path.startsWith("/fileserver/image/")) key = "image/" + path.substring(18);
			else if (path.startsWith("/fileserver/file/")) key = "file/" + path.substring(17);
			if (key == null || key.endsWith("/null") || key.endsWith("/") || key.contains("..")) {
				text(ex, 404, "not found");
				return;
			}
			File f = new File(data, key);
			if (post) {
				f.getParentFile().mkdirs();
				FileOutputStream o = new FileOutputStream(f);
				o.write(body);
				o.close();
				text(ex, 200, "1");
			} else if (f.isFile()) {
				FileInputStream in = new FileInputStream(f);
				byte[] b = readAll(in);
				in.close();
				reply(ex, 200, "application/octet-stream", b);
			} else text(ex, 404, "not found");
		}
	}

	// ---- HTTP :9977 version check ----

	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = num(x, i), r = num(y, i);
			if (p != r) return p > r;
		}
		return false;
	}

	static int num(String[] a, int i) {
		try {
			return i < a.length ? Integer.parseInt(a[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	class Version implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			Map<String, String> q = params(ex, readAll(ex.getRequestBody()));
			if (!ex.getRequestURI().getPath().equals("/versionInfo/versionAction.do") || !"checkForA".equals(q.get("action"))) {
				text(ex, 404, "not found");
				return;
			}
			// 1|version|size|content|must|type|url, or 0|message; the apk is served from the file server
			String apk = "apk/app_" + version + ".apk";
			if (newer(version, q.get("version")))
				text(ex, 200, "1|" + version + "|" + UpdatePackage.of(data, apk, version, versionNote).length() + "|" + versionNote + "|" + versionMust
						+ "|0|http://" + host + ":7000/fileserver/file/" + apk);
			else text(ex, 200, "0|已是最新版本");
		}
	}
}
