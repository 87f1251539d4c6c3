// Stand-in for the app's servers: the answer to an urgent ("SMS") chat message; not the real server.
package com.valvalio.stub;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat message (cmd 100) with subType 0x80 is relayed as usual and also goes out as a text
 * message to the receivers' mobile numbers. The sender gets cmd 105 (0x69): "to\tmobiles\tS\t"
 * when at least one receiver has a number, else "to\t\tF\t" (the client checks the "\tS\t" end).
 */
class Sms {

	static void answer(StubServer s, StubServer.Session se, StubServer.Pk p) {
		// subType is the first byte of the style block, after the 39-byte header
		if (p.raw.length < 40 || (p.raw[39] & 0xFF) != 0x80) return;
		List<String> to = new ArrayList<String>();
		if (p.flow() == 0x08) to.add(p.to);
		else if (s.groups.containsKey(p.to)) to.addAll(s.groups.get(p.to).mem.keySet());
		StringBuilder m = new StringBuilder();
		for (String id : to) {
			StubServer.User u = s.users.get(id);
			if (u != null && !id.equals(se.uid) && u.mobile.length() > 0) m.append(m.length() > 0 ? "," : "").append(u.mobile);
		}
		se.send(StubServer.frame(0x04, 105, p.rnd, StubServer.SRV, se.uid, p.to + "\t" + m + "\t" + (m.length() > 0 ? "S" : "F") + "\t"));
	}
}
