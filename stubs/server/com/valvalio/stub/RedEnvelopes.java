// Stand-in for the app's red-envelope service (/third?cmd=341), part of StubServer; not the real server.
package com.valvalio.stub;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Red envelopes (protocol.md 3.4): the operation is told by the fields sent. An envelope is split
 * at random into packages of at least the minimum; on sending, a T="100" chat item goes into each
 * target group or discussion (or, for departments, to each of their users); each receiver grabs once.
 */
class RedEnvelopes {
	static class Pack {
		int amount;
		String uid, time = "";
	}

	static class Env {
		String id, from, type, objs, content, range, time, objName;
		int num, total;
		boolean sent;
		Set<String> to = new LinkedHashSet<String>();
		List<Pack> packs = new ArrayList<Pack>();
	}

	final StubServer s;
	final Map<String, Env> envs = new LinkedHashMap<String, Env>();
	final Random rnd = new Random();
	int seq;

	RedEnvelopes(StubServer s) {
		this.s = s;
	}

	static String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static int num(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	Object op(Map<String, String> q) {
		String req = q.get("USR_REQ"), uid = q.get("USR_ID"), eid = q.get("EVENT_ID");
		Env e = eid == null ? null : envs.get(eid);
		if (req == null) {
			StubServer.User u = s.users.get(uid);
			if (u == null) return StubServer.fal("1");
			return eid == null ? mine(u) : grab(u, e);
		}
		StubServer.User me = s.users.get(req);
		if (me == null) return StubServer.fal("1");
		if (q.containsKey("OBJ_TYPE")) return create(me, q);
		if (eid == null) {
			List<Object> l = new ArrayList<Object>();
			for (Env x : envs.values())
				if (x.from.equals(me.id)) l.add(StubServer.map("EVENT_ID", x.id, "OBJ_TYPE", x.type, "OBJ_ID", x.objs, "CONTENT", x.content,
						"PACKAGE_NUM", "" + x.num, "TOTAL_MONEY", "" + x.total, "RANGE", x.range, "IF_SEND", x.sent ? "1" : "0",
						"EVENT_TIME", x.time));
			return StubServer.lst(l);
		}
		if (e == null || !e.from.equals(me.id) && !e.to.contains(me.id)) return StubServer.fal("2");
		if (q.containsKey("IF_SEND")) return e.from.equals(me.id) ? send(me, e) : StubServer.fal("5");
		List<Object> l = new ArrayList<Object>();
		for (Pack p : e.packs)
			l.add(StubServer.map("USR_NAME", p.uid == null ? "" : s.users.get(p.uid).name, "AMOUNT", "" + p.amount, "TIMET", p.time));
		return StubServer.map("RET", "SUC", "LST", l, "EVENT_TIME", e.time, "PACKAGE_NUM", "" + e.num, "TOTAL_MONEY", "" + e.total,
				"OBJ_NAME", e.objName);
	}

	// OBJ_TYPE G: groups or discussions the sender is in; D: departments (with their sub-departments)
	Object create(StubServer.User me, Map<String, String> q) {
		Env e = new Env();
		e.type = q.get("OBJ_TYPE");
		e.objs = StubServer.v(q.get("OBJ_ID"), "");
		e.num = num(StubServer.v(q.get("PACKAGE_NUM"), ""));
		e.total = num(StubServer.v(q.get("TOTAL_MONEY"), ""));
		e.range = StubServer.v(q.get("RANGE"), "1|" + e.total);
		int min = Math.max(num(e.range.split("\\|")[0]), 1);
		if (e.num < 1 || e.total < e.num * min || e.objs.length() == 0) return StubServer.fal("2");
		List<String> names = new ArrayList<String>();
		for (String id : StubServer.ids(e.objs)) {
			if ("G".equals(e.type)) {
				StubServer.Grp g = s.groups.get(id);
				if (g == null || !g.mem.containsKey(me.id)) return StubServer.fal("3");
				e.to.addAll(g.mem.keySet());
				names.add(g.name);
			} else if ("D".equals(e.type) && s.depts.containsKey(id)) {
				for (StubServer.User u : s.users.values())
					if (under(u.dept, id)) e.to.add(u.id);
				names.add(s.depts.get(id).name);
			} else return StubServer.fal("3");
		}
		e.id = "" + (++seq);
		e.from = me.id;
		e.content = StubServer.v(q.get("CONTENT"), "");
		e.time = time();
		e.objName = names.toString().replaceAll("[\\[\\]]", "");
		// each package gets the minimum, the rest is cut at n-1 random points
		int rest = e.total - e.num * min;
		int[] cut = new int[e.num + 1];
		for (int i = 1; i < e.num; i++)
			cut[i] = rnd.nextInt(rest + 1);
		cut[e.num] = rest;
		Arrays.sort(cut);
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < e.num; i++) {
			Pack p = new Pack();
			p.amount = min + cut[i + 1] - cut[i];
			e.packs.add(p);
			l.add(StubServer.map("USR_NAME", "", "AMOUNT", "" + p.amount, "TIMET", ""));
		}
		envs.put(e.id, e);
		return StubServer.map("RET", "SUC", "EVENT_ID", e.id, "LST", l);
	}

	boolean under(String dept, String top) {
		for (String d = dept; d != null; d = s.depts.containsKey(d) ? s.depts.get(d).parent : null)
			if (d.equals(top)) return true;
		return false;
	}

	// the T="100" item: into each group or discussion, or one-to-one to each department user
	Object send(StubServer.User me, Env e) {
		if (e.sent) return StubServer.fal("4");
		e.sent = true;
		String body = "<T=\"100\" FN=\"红包\" FP=\"EVENT_ID=" + e.id + "\"/>";
		for (String id : StubServer.ids(e.objs)) {
			StubServer.Grp g = s.groups.get(id);
			if ("G".equals(e.type) && g != null) {
				byte[] f = chat(0x2C, me, g.id, g.disc() ? 19 : 18, body);
				for (String m : g.mem.keySet())
					s.deliver(m, f, g.id, g.disc() ? "D" : "G");
			}
		}
		if ("D".equals(e.type)) for (String m : e.to)
			if (!m.equals(me.id)) s.deliver(m, chat(0x28, me, m, 17, body), me.id, "U");
		return StubServer.ok();
	}

	Object grab(StubServer.User u, Env e) {
		if (e == null || !e.sent || !e.to.contains(u.id)) return StubServer.fal("2");
		List<Pack> free = new ArrayList<Pack>();
		for (Pack p : e.packs) {
			if (u.id.equals(p.uid)) return StubServer.map("RET", "FAL", "ERROR", "3");
			if (p.uid == null) free.add(p);
		}
		if (free.isEmpty()) return StubServer.map("RET", "FAL", "ERROR", "5");
		Pack p = free.get(rnd.nextInt(free.size()));
		p.uid = u.id;
		p.time = time();
		return StubServer.map("RET", "SUC", "AMOUNT", "" + p.amount, "CONTENT", e.content);
	}

	Object mine(StubServer.User u) {
		List<Object> l = new ArrayList<Object>();
		for (Env e : envs.values())
			for (Pack p : e.packs)
				if (u.id.equals(p.uid)) l.add(StubServer.map("USR_NAME", s.users.get(e.from).name, "EVENT_ID", e.id, "OBJ_TYPE", e.type,
						"OBJ_ID", e.objs, "CONTENT", e.content, "PACKAGE_NUM", "" + e.num, "TOTAL_MONEY", "" + e.total, "RANGE", e.range,
						"AMOUNT", "" + p.amount, "EVENT_TIME", e.time));
		return StubServer.lst(l);
	}

	// a chat frame as a client sends it (protocol.md 1.2, 1.9): type 32 with the style block and the sender's name
	static byte[] chat(int flags, StubServer.User from, String to, int acc, String body) {
		ByteBuffer b = ByteBuffer.allocate(1024);
		byte[] tf = "宋体".getBytes(StubServer.GBK), nm = from.name.getBytes(StubServer.GBK);
		b.putInt(0).put((byte) flags).put((byte) 100).putInt(new Random().nextInt()).putInt(0);
		b.put(Arrays.copyOf(from.id.getBytes(StubServer.UTF8), 10)).put(Arrays.copyOf(to.getBytes(StubServer.UTF8), 10));
		b.put((byte) acc).putInt(StubServer.now());
		b.put((byte) 0).put((byte) 0).put((byte) 9).putInt(0).put((byte) tf.length).put(tf).put((byte) nm.length).put(nm);
		b.put(body.getBytes(StubServer.GBK));
		b.putInt(0, b.position() - 4);
		return Arrays.copyOf(b.array(), b.position());
	}
}
