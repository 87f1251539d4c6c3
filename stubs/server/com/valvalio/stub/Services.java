// Stand-in for the app's phone-conference, check-in, meeting-file, weather, present and vote services, for tests and the start command; not the real servers.
package com.valvalio.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * HTTP :7000 /sms/conference, /CheckIn/checkin, /meeting/files, /weather/query, /present/list;
 * HTTP :8001 /WebRl/rlServerAction.do (vote). Data from the seed lines meetingfile, present, weather,
 * votetask, voteoption, votecand (stubs/seed.txt); what users send is kept in the public lists.
 */
public class Services implements HttpHandler {
	final StubServer s;
	final List<String[]> files = new ArrayList<String[]>(), presents = new ArrayList<String[]>(), weather = new ArrayList<String[]>(),
			tasks = new ArrayList<String[]>(), options = new ArrayList<String[]>(), cands = new ArrayList<String[]>();
	/** conferences set up: the form fields sent, plus ID and USR_ID (the host) */
	public final List<Map<String, String>> conferences = new ArrayList<Map<String, String>>();
	/** check-ins: user id, yyyy-MM-dd, HH:mm:ss */
	public final List<String[]> checkins = new ArrayList<String[]>();
	/** ballots: task id, voter login, option id, candidate login */
	public final List<String[]> ballots = new ArrayList<String[]>();

	Services(StubServer s) throws IOException {
		this.s = s;
		for (String f : System.getProperty("stub.seed", "stubs/seed.txt").split(File.pathSeparator)) {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StubServer.UTF8));
			try {
				for (String l = r.readLine(); l != null; l = r.readLine()) {
					String[] a = l.trim().split("\\|", -1);
					List<String[]> to = "meetingfile".equals(a[0]) ? files : "present".equals(a[0]) ? presents : "weather".equals(a[0]) ? weather
							: "votetask".equals(a[0]) ? tasks : "voteoption".equals(a[0]) ? options : "votecand".equals(a[0]) ? cands : null;
					if (to != null) to.add(a);
				}
			} finally {
				r.close();
			}
		}
		for (HttpServer h : s.https)
			if (h.getAddress().getPort() == 7000) for (String p : new String[] { "/sms/conference", "/CheckIn/checkin", "/meeting/files", "/weather/query", "/present/list" })
				h.createContext(p, this);
		s.http(8001, this, "/WebRl/rlServerAction.do");
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		StubServer.form(q, ex.getRequestURI().getRawQuery());
		byte[] body = StubServer.readAll(ex.getRequestBody());
		String p = ex.getRequestURI().getPath();
		Object r;
		synchronized (s) {
			if (p.startsWith("/WebRl/")) r = vote(q.get("method"), q, new String(body, StubServer.UTF8));
			else if (p.equals("/CheckIn/checkin")) r = checkin(q.get("userId"));
			else {
				StubServer.form(q, new String(body, StubServer.ISO));
				r = p.equals("/sms/conference") ? conference(q) : list(p, s.users.get(q.get("UID")));
			}
		}
		if (r instanceof Integer) StubServer.text(ex, (Integer) r, "bad request");
		else if (r instanceof String) StubServer.reply(ex, 200, "text/html; charset=utf-8", ((String) r).getBytes(StubServer.UTF8));
		else StubServer.reply(ex, 200, "application/json; charset=utf-8", s.gson.toJson(r).getBytes(StubServer.UTF8));
	}

	static String now(String f) {
		return new SimpleDateFormat(f, Locale.CHINA).format(new Date());
	}

	// ---- 电话会议: 主叫的电话 Account 须是某用户的电话, Participants 为主叫手机和所选号码 ----

	Object conference(Map<String, String> q) {
		StubServer.User host = null;
		for (StubServer.User u : s.users.values())
			if (u.tel.length() > 0 && u.tel.equals(q.get("Account"))) host = u;
		String[] nums = StubServer.v(q.get("Participants"), "").split(",");
		int max = StubServer.num(new String[] { StubServer.v(q.get("MaxParticipants"), "") }, 0);
		boolean ok = host != null && nums.length >= 2 && nums.length <= max;
		for (String n : nums)
			ok &= n.matches("\\+?[0-9-]+");
		if (!ok) return StubServer.fal("2");
		Map<String, String> c = new LinkedHashMap<String, String>(q);
		c.put("ID", String.valueOf(conferences.size() + 1));
		c.put("USR_ID", host.id);
		// The call is only stored in conferences, where tests can read it back, and the reply is a
		// fixed success code with the new ID; no phone call is set up, which a real conference
		// service exists to do.
		conferences.add(c);
		return StubServer.map("RET", "1100", "ID", c.get("ID"));
	}

	// ---- 签到页 (salt 只是占位, 不校验) ----

	Object checkin(String uid) {
		StubServer.User u = s.users.get(uid);
		if (u == null) return 404;
		String day = now("yyyy-MM-dd"), at = null;
		StringBuilder b = new StringBuilder();
		for (String[] c : checkins)
			if (c[1].equals(day)) {
				if (c[0].equals(uid)) at = c[2];
				b.append("<li>").append(s.users.get(c[0]).name).append(' ').append(c[2]).append("</li>");
			}
		String msg = "今天已签到 " + at;
		if (at == null) {
			String[] c = { uid, day, now("HH:mm:ss") };
			checkins.add(c);
			b.append("<li>").append(u.name).append(' ').append(c[2]).append("</li>");
			msg = "签到成功 " + c[2];
		}
		return "<html><head><meta charset=\"utf-8\"><title>签到</title></head><body><h3>" + u.name + " " + msg + "</h3><p>" + day
				+ " 已签到:</p><ul>" + b + "</ul></body></html>";
	}

	// ---- 会议文件, 天气, 礼品: POST UID, 回复 {"RET":"SUC",...} ----

	Object list(String p, StubServer.User u) {
		if (u == null) return StubServer.fal("1");
		List<Object> l = new ArrayList<Object>();
		if (p.equals("/weather/query")) {
			String city = weather.isEmpty() ? "" : weather.get(0)[1];
			for (String[] w : weather) {
				Calendar c = Calendar.getInstance();
				// Each date is today plus the day offset in the seed row's third field, so the
				// rows are seeded values, not a real forecast.
				c.add(Calendar.DATE, StubServer.num(w, 2));
				l.add(StubServer.map("DATE", new SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(c.getTime()), "WEATHER", w[3], "TEMP", w[4],
						"HUMIDITY", w[5], "WIND", w[6]));
			}
			return StubServer.map("RET", "SUC", "CITY", city, "LST", l);
		}
		for (String[] f : p.equals("/meeting/files") ? files : presents)
			l.add(StubServer.map("NAME", f[1], "DES", f[2], "URL", ""));
		return StubServer.lst(l);
	}

	// ---- 投票 :8001 ----

	String[] task(String id) {
		for (String[] t : tasks)
			if (t[1].equals(id)) return t;
		return null;
	}

	static boolean voter(String[] t, String acc) {
		return t[8].length() == 0 || Arrays.asList(t[8].split(",")).contains(acc);
	}

	Object vote(String method, Map<String, String> q, String body) {
		List<Object> l = new ArrayList<Object>();
		String tid = q.get("taskId");
		if ("rl_task_query".equals(method)) {
			// 创建时间晚于 time 且本人可投的任务
			String time = StubServer.v(q.get("time"), "");
			for (String[] t : tasks)
				if (t[7].compareTo(time) > 0 && voter(t, q.get("voterACC")))
					l.add(StubServer.map("task_id", t[1], "subject", t[2], "contents", t[3], "valid_date", t[4], "sponsor", t[5], "abstain", t[6],
							"create_t", t[7]));
		} else if ("rl_option_query".equals(method)) {
			for (String[] o : options)
				if (o[1].equals(tid)) l.add(StubServer.map("option_id", o[2], "option_contents", o[3], "task_id", o[1]));
		} else if ("rl_candidate_query".equals(method)) {
			for (String[] c : cands) {
				StubServer.User u = s.find(c[2]);
				if (c[1].equals(tid) && u != null)
					l.add(StubServer.map("candidate_acc", u.acc, "candidate_name", u.name, "candidate_id", u.id, "task_id", tid));
			}
		} else if ("rl_ins_res".equals(method)) {
			return result(body);
		} else return 404;
		return l;
	}

	// {"taskId","voterId","options":[{"optionId","candidateIds":"acc,acc"}]}
	Object result(String body) {
		try {
			return result(JsonParser.parseString(body).getAsJsonObject());
		} catch (RuntimeException e) {
			return 400;
		}
	}

	Object result(JsonObject o) {
		String tid = str(o, "taskId"), acc = str(o, "voterId");
		String[] t = task(tid);
		if (t == null || !voter(t, acc) || t[4].compareTo(now("yyyyMMddHHmmss")) < 0) return 400;
		for (String[] b : ballots)
			if (b[0].equals(tid) && b[1].equals(acc)) return 409;
		List<String[]> add = new ArrayList<String[]>();
		Set<String> opts = new HashSet<String>();
		if (o.has("options") && o.get("options").isJsonArray()) for (JsonElement e : o.getAsJsonArray("options")) {
			String opt = str(e.getAsJsonObject(), "optionId");
			boolean known = false;
			for (String[] x : options)
				known |= x[1].equals(tid) && x[2].equals(opt);
			if (!known || !opts.add(opt)) return 400;
			for (String c : str(e.getAsJsonObject(), "candidateIds").split(",")) {
				boolean cand = false;
				for (String[] x : cands)
					cand |= x[1].equals(tid) && x[2].equals(c);
				if (!cand) return 400;
				add.add(new String[] { tid, acc, opt, c });
			}
		}
		// 不许弃权时每个选项都要投
		int n = 0;
		for (String[] x : options)
			if (x[1].equals(tid)) n++;
		if (!"Y".equals(t[6]) && opts.size() < n) return 400;
		ballots.addAll(add);
		return StubServer.ok();
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}
}
