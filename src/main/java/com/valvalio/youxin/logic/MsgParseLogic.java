/*
 * Turns a raw chat message string into a list of MsgCoreInfo entries, each holding an integer type
 * under key 0 and that type's fields under other keys, and renders such a list back into a short
 * display string. parse appends to the caller's list. It either reads one whole-message tag whose
 * type starts the string (4, 3 or 100), or splits the string on "/>" and reads each fragment as a
 * text (0), image (1) or emoticon (2) piece. toPrintString walks the list in order and builds the
 * display text, stopping early at the first file, audio or type-5 entry.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.infos.MsgCoreInfo;
import com.valvalio.youxin.tools.CommonUtil;

import java.util.ArrayList;

/**
 * 消息解析
 * */
public class MsgParseLogic {

	/**
	 * 将消息解析为消息对象
	 * @param msg
	 * @param cores
	 * */
	public static void parse(String msg, ArrayList<MsgCoreInfo> cores) {
		// Input that is null or lacks either '<' or '>' returns at once and adds nothing to cores.
		if (msg == null || !msg.contains("<") || !msg.contains(">")) {
			return;
		}
		//xml不带/>
		if (msg.startsWith("<T=\"4\"")) {
			// Each value is read by finding the attribute marker and then the next quote; ns + 4
			// skips the four characters of FN=", so for FN="a.amr" the value is a.amr. The result
			// is one entry with type 4, FN under key 5 and TL under key 13.
			int ns = msg.indexOf("FN=\"", 1);
			int es = msg.indexOf("\"", ns + 4);
			if (ns == -1 || es == -1) {
				return;
			}
			String fn = msg.substring(ns + 4, es);
			ns = msg.indexOf("TL=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			String tl = msg.substring(ns + 4, es);
			
			MsgCoreInfo m = new MsgCoreInfo();
			m.mObjs.append(0, 4);
			m.mObjs.append(5, fn);
			m.mObjs.append(13, tl);
			
			cores.add(m);
			return;
		} else if (msg.startsWith("<T=\"3\"")) {
			// Only the FN lookup is checked here; the other attributes are stored under keys 6 to
			// 12, and FP under key 2.
			int ns = msg.indexOf("FN=\"", 1);
			int es = msg.indexOf("\"", ns + 4);
			if (ns == -1 || es == -1) {
				return;
			}
			String fn = msg.substring(ns + 4, es);
			
			MsgCoreInfo m = new MsgCoreInfo();
			m.mObjs.append(0, 3);
			m.mObjs.append(5, fn);
			
			ns = msg.indexOf("FN_MD5=\"", 1);
			es = msg.indexOf("\"", ns + 8);
			String fnMd5 = msg.substring(ns + 8, es);
			m.mObjs.append(6, fnMd5);
			
			ns = msg.indexOf("AUTHOR=\"", 1);
			es = msg.indexOf("\"", ns + 8);
			String author = msg.substring(ns + 8, es);
			m.mObjs.append(7, author);
			
			ns = msg.indexOf("CT=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			String ct = msg.substring(ns + 4, es);
			m.mObjs.append(8, ct);
			
			ns = msg.indexOf("MT=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			String mt = msg.substring(ns + 4, es);
			m.mObjs.append(9, mt);
			
			ns = msg.indexOf("SZ=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			String sz = msg.substring(ns + 4, es);
			m.mObjs.append(10, sz);
			
			ns = msg.indexOf("FORMAT=\"", 1);
			es = msg.indexOf("\"", ns + 8);
			String format = msg.substring(ns + 8, es);
			m.mObjs.append(11, format);
			
			ns = msg.indexOf("HOST=\"", 1);
			es = msg.indexOf("\"", ns + 6);
			String host = msg.substring(ns + 6, es);
			m.mObjs.append(12, host);
			
			ns = msg.indexOf("FP=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			String fp = msg.substring(ns + 4, es);
			m.mObjs.append(2, fp);
			
			cores.add(m);
			return;
		} else if (msg.startsWith("<T=\"100\"")) {
			// Both FN and FP must be present, or no entry is added.
			int ns = msg.indexOf("FN=\"", 1);
			int es = msg.indexOf("\"", ns + 4);
			if (ns == -1 || es == -1) {
				return;
			}
			String fn = msg.substring(ns + 4, es);
			
			ns = msg.indexOf("FP=\"", 1);
			es = msg.indexOf("\"", ns + 4);
			if (ns == -1 || es == -1) {
				return;
			}
			String fp = msg.substring(ns + 4, es);
			
			MsgCoreInfo m = new MsgCoreInfo();
			m.mObjs.append(0, 100);
			m.mObjs.append(5, fn);
			m.mObjs.append(2, fp);
			
			cores.add(m);
			return;
		}
		
		//如果按标签/>分割
		String[] sp = msg.split("/>");
		
		// A message such as <T="0" CD="hi"/><T="2" IDX="3"/> splits into <T="0" CD="hi" and <T="2"
		// IDX="3", which yields a text entry and then an emoticon entry; fragments with any other
		// prefix are skipped.
		for (String s : sp) {
			s = s.trim();
			if (s.startsWith("<T=\"2\"")) {
				int ns = s.indexOf("IDX=\"", 1);
				int es = s.indexOf("\"", ns + 5);
				if (ns == -1 || es == -1) {
					// Returning here ends the whole parse, so entries from earlier fragments stay
					// in cores but later fragments are never read.
					return;
				}
				String idx = s.substring(ns + 5, es);
				
				MsgCoreInfo m = new MsgCoreInfo();
				m.mObjs.append(0, 2);
				m.mObjs.append(3, idx);
				
				cores.add(m);
			} else if (s.startsWith("<T=\"1\"")) {
				int ns = s.indexOf("FP=\"", 1);
				int es = s.indexOf("\"", ns + 4);
				if (ns == -1 || es == -1) {
					return;
				}
				String fp = s.substring(ns + 4, es);
				
				MsgCoreInfo m = new MsgCoreInfo();
				m.mObjs.append(0, 1);
				m.mObjs.append(2, fp);
				
				cores.add(m);
			} else if (s.startsWith("<T=\"0\"")) {
				int ns = s.indexOf("CD=\"", 1);
				int es = s.indexOf("\"", ns + 4);
				if (ns == -1 || es == -1) {
					return;
				}
				String cd = s.substring(ns + 4, es);
				
				MsgCoreInfo m = new MsgCoreInfo();
				m.mObjs.append(0, 0);
				m.mObjs.append(1, cd);
				
				cores.add(m);
			}
		}
		
	}
	
	/**
	 * 消息对象转为可打印字符串
	 * */
	public static String toPrintString(ArrayList<MsgCoreInfo> cs) {
		// Returns null, not an empty string, for a null or empty list.
		if (cs == null || cs.size() == 0) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		for (MsgCoreInfo c : cs) {
			// Key 0 holds the boxed int type set by parse, so the cast matches what parse stores.
			switch ((Integer)c.mObjs.get(0)) {
			case 0: // 文字
				sb.append(CommonUtil.filterXml((String)c.mObjs.get(1)));
				break;
			case 1: // 图片
				sb.append("[图片]");
				break;
			case 2: // 表情
				String ix = (String)c.mObjs.get(3);
				sb.append("<img src='" + ix + "'>");
				break;
			case 3://文件
				sb.append("[文件]");
				// File, audio and type-5 entries end the output immediately, dropping any entries
				// after them.
				return sb.toString();
			case 4://音频
				sb.append("[音频]");
				return sb.toString();
			case 5:
				sb.append(c.mObjs.get(5));
				return sb.toString();
			// Type 100 entries from parse land here and add nothing to the output.
			default:
				break;
			}
		}
		
		return sb.toString();
	}
	
}
