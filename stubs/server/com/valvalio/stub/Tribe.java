// Stand-in for the app's friend-tribe service (:7000 /circles/...), part of StubServer; not the real server.
package com.valvalio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.*;

/**
 * Friend tribe posts and comments (protocol.md 3.5): /circles/message and /circles/discuss with
 * action=publish|query|delete. Replies carry RESULT ("S", or "F" on failure). Posts and comments
 * come newest first; SIDX names the last one the client holds ("0" for the newest page).
 */
class Tribe implements HttpHandler {
	static class Post {
		String mid, uid, uname, content, type, imgpath, url, discription;
		long time;
	}

	static class Comment {
		String cid, mid, uid, muid, uname, content;
		long time;
	}

	final StubServer s;
	// newest last
	final List<Post> posts = new ArrayList<Post>();
	final List<Comment> comments = new ArrayList<Comment>();
	int seq;

	Tribe(StubServer s) {
		this.s = s;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StubServer.params(ex, StubServer.readAll(ex.getRequestBody()));
		String path = ex.getRequestURI().getPath(), a = q.get("action");
		Object r = null;
		synchronized (s) {
			if (path.equals("/circles/message")) r = message(a, q);
			else if (path.equals("/circles/discuss")) r = discuss(a, q);
		}
		if (r == null) StubServer.text(ex, 404, "unknown action");
		else StubServer.reply(ex, 200, "application/json; charset=utf-8", s.gson.toJson(r).getBytes(StubServer.UTF8));
	}

	static Map<String, Object> fail() {
		return StubServer.map("RESULT", "F");
	}

	// newest first, older than SIDX ("0": from the newest), at most NUM; ids grow with time
	static <T> List<T> page(List<T> all, List<String> ids, String sidx, String num) {
		List<T> l = new ArrayList<T>();
		int n = RedEnvelopes.num(StubServer.v(num, "8")), before = RedEnvelopes.num(StubServer.v(sidx, "0"));
		for (int i = all.size() - 1; i >= 0 && l.size() < n; i--)
			if (before <= 0 || RedEnvelopes.num(ids.get(i)) < before) l.add(all.get(i));
		return l;
	}

	Object message(String a, Map<String, String> q) {
		StubServer.User u = s.users.get(q.get("UID"));
		if (!"query".equals(a) && !"publish".equals(a) && !"delete".equals(a)) return null;
		if (u == null) return fail();
		if ("publish".equals(a)) {
			Post p = new Post();
			p.type = StubServer.v(q.get("TYPE"), "0");
			p.content = StubServer.v(q.get("CONTENT"), "");
			p.imgpath = StubServer.v(q.get("IMG"), null);
			p.url = StubServer.v(q.get("URL"), null);
			p.discription = StubServer.v(q.get("DISCRIPTION"), null);
			// a text post needs text, an image post images, a url post its url
			boolean ok = "0".equals(p.type) ? p.content.length() > 0 : "1".equals(p.type) ? p.imgpath != null : "2".equals(p.type) && p.url != null;
			if (!ok) return fail();
			p.mid = "" + (++seq);
			p.uid = u.id;
			p.uname = StubServer.v(q.get("NAME"), u.name);
			p.time = System.currentTimeMillis();
			posts.add(p);
			return StubServer.map("RESULT", "S", "MID", p.mid);
		}
		if ("delete".equals(a)) {
			Post p = find(q.get("MID"));
			if (p == null || !p.uid.equals(u.id)) return fail();
			posts.remove(p);
			for (Iterator<Comment> it = comments.iterator(); it.hasNext();)
				if (it.next().mid.equals(p.mid)) it.remove();
			return StubServer.map("RESULT", "S");
		}
		// the home feed (FID sent) holds one's own and one's friends' posts; without FID, one user's
		List<Post> mine = new ArrayList<Post>();
		List<String> ids = new ArrayList<String>();
		for (Post p : posts)
			if (p.uid.equals(u.id) || q.containsKey("FID") && u.friends.contains(p.uid)) {
				mine.add(p);
				ids.add(p.mid);
			}
		return StubServer.map("RESULT", "S", "LST", page(mine, ids, q.get("SIDX"), q.get("NUM")));
	}

	Post find(String mid) {
		for (Post p : posts)
			if (p.mid.equals(mid)) return p;
		return null;
	}

	Object discuss(String a, Map<String, String> q) {
		StubServer.User u = s.users.get(q.get("UID"));
		Post p = find(q.get("MID"));
		if (!"query".equals(a) && !"publish".equals(a) && !"delete".equals(a)) return null;
		if (u == null || p == null || !p.uid.equals(q.get("MUID"))) return fail();
		if ("publish".equals(a)) {
			Comment c = new Comment();
			c.content = StubServer.v(q.get("CONTENT"), "");
			if (c.content.length() == 0) return fail();
			c.cid = "" + (++seq);
			c.mid = p.mid;
			c.muid = p.uid;
			c.uid = u.id;
			c.uname = StubServer.v(q.get("NAME"), u.name);
			c.time = System.currentTimeMillis();
			comments.add(c);
			return StubServer.map("RESULT", "S", "PID", c.cid);
		}
		List<Comment> cs = new ArrayList<Comment>();
		List<String> ids = new ArrayList<String>();
		for (Comment c : comments)
			if (c.mid.equals(p.mid)) {
				cs.add(c);
				ids.add(c.cid);
			}
		if ("query".equals(a)) return StubServer.map("RESULT", "S", "LST", page(cs, ids, q.get("SIDX"), q.get("NUM")));
		// one's own comment only
		for (Comment c : cs)
			if (c.cid.equals(q.get("PID")) && c.uid.equals(u.id)) {
				comments.remove(c);
				return StubServer.map("RESULT", "S");
			}
		return fail();
	}
}
