/*
 * Downloads offline system messages over HTTP as a stream of length-prefixed packets. Friend
 * requests and group-join requests become system chat records, and the single system entry in the
 * recent-contacts list is updated. queryForStream reads each header into the shared four-byte buf,
 * reads the body with read and hands the rebuilt packet to dealSys; oversized bodies are consumed
 * with skip. When the stream ends, one unread notification is raised if any packet was kept.
 */
package com.valvalio.youxin.logic;

import android.util.Log;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.http.entity.HttpConst;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.ByteConvert;
import com.valvalio.youxin.tools.HttpClientHelper;
import com.valvalio.youxin.tools.IOUtil;
import com.valvalio.youxin.tools.TimeUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 系统离线消息处理（好友请求、入群申请）
 */
public class SystemOutlineMsgHelper {

	/**
	 * Header buffer reused for every packet; it is an instance field, so one instance should run
	 * one query at a time.
	 */
	private byte[] buf = new byte[4];

	/**
	 * 从服务器获取离线的系统消息，存入消息记录和近期列表
	 * 
	 * @param cmd
	 *            命令字
	 * @param params
	 *            请求参数
	 */
	public void queryForStream(int cmd, Map<String, String> params) {
		InputStream is = null;
		try {
			List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			HttpPost httppost = new HttpPost(HttpConst.HTTP_URL_LOWI + "?cmd=" + cmd);
			httppost.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
			HttpResponse httpResponse = HttpClientHelper.getHttpClient().execute(httppost);
			// Any status other than 200 aborts the request and returns without touching messages
			// or the unread count.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				httppost.abort();
				return;
			}
			is = httpResponse.getEntity().getContent();
			long count = httpResponse.getEntity().getContentLength();
			// index counts the bytes consumed against the declared content length, so the loop
			// ends when the body is used up or a header comes back short.
			int index = 0;
			int num = 0;
			// 包格式：4字节长度 + 内容
			while (index < count) {
				int headLen = read(is, buf, 4);
				if (headLen < 4) {
					break;
				}
				index += headLen;
				// The length is the big-endian unsigned value of the four header bytes.
				int packet_len = (int) ByteConvert.bytesToUint(buf);
				// Bodies over 1024 bytes are read and discarded so that the next header stays
				// aligned; e.g. a header of 2000 skips 2000 bytes and continues. A zero length has
				// no body and moves straight to the next header.
				if (packet_len > 1024 || packet_len <= 0) {
					if (packet_len > 1024) {
						index += skip(is, packet_len);
					}
					continue;
				}
				// The deserialiser receives the four header bytes followed by the body, so a
				// 100-byte body becomes a 104-byte buffer.
				ByteBuffer bb = ByteBuffer.allocate(packet_len + 4);
				bb.put(buf);
				byte[] content = new byte[packet_len];
				index += read(is, content, packet_len);
				bb.put(content);
				if (dealSys(IOUtil.byteToObject(bb))) {
					num++;
				}
			}
			Log.d("", "dev -- sys outline -- num -- " + num);
			if (num > 0) {
				UnReadMsgSignLogic.notifyIncUnRead();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Loops because one InputStream.read may return fewer bytes than asked. It returns the count
	 * actually read, which is short only at end of stream.
	 */
	private int read(InputStream is, byte[] buffer, int length) throws IOException {
		int index = 0;
		while (index < length) {
			int mLen = is.read(buffer, index, length - index);
			if (mLen <= 0) {
				break;
			}
			index += mLen;
		}
		return index;
	}

	/**
	 * Discards length bytes in chunks of at most 1024 through read and returns how many were
	 * consumed; e.g. 2500 is read as 1024, 1024 and 452.
	 */
	private int skip(InputStream is, int length) throws IOException {
		byte[] scratch = new byte[1024];
		int index = 0;
		while (index < length) {
			int mLen = read(is, scratch, Math.min(scratch.length, length - index));
			if (mLen <= 0) {
				break;
			}
			index += mLen;
		}
		return index;
	}

	/**
	 * 25:请求加好友(312)  55:申请入群(413)，其余丢弃
	 */
	private boolean dealSys(DataPacket packet) {
		// Only packets with flow 0x08 are handled; a null packet or any other flow is not counted.
		if (packet == null || packet.getFlow() != 0x08) {
			return false;
		}
		String sub = packet.getSubField() == null ? "" : packet.getSubField().trim();
		String sendId = packet.getOriginId();
		String msg;
		String gid = null;
		int sysType;
		if (packet.getCmdCode() == 25) {
			// For friend requests the subfield may carry "id|text": "1001|hi" names user 1001 with
			// the message hi. A subfield without a bar names the sender id and uses the whole
			// subfield as the text.
			int i = sub.indexOf("|");
			msg = i < 0 ? "用户[" + sendId + "]请求加您为好友:" + sub
					: "用户[" + sub.substring(0, i) + "]请求加您为好友:" + sub.substring(i + 1);
			sysType = 312;
		} else if (packet.getCmdCode() == 55) {
			// The -1 limit keeps trailing empty fields, so "g1\t" yields two parts and an empty
			// message; a subfield with no tab falls back to 无.
			String[] s = sub.split("\t", -1);
			gid = s[0];
			msg = "用户[" + sendId + "]请求加入群[" + gid + "]:" + (s.length > 1 ? s[1] : "无");
			sysType = 413;
		} else {
			return false;
		}
		// The record is filed under the fixed system id and marked unread, with msgType 4 and a
		// sysType of 312 or 413 depending on the command.
		MessageInfo info = new MessageInfo("SYS00001", "系统消息", packet.getTargetId(),
				DataApplication.self.getName(), msg, TimeUtil.getTime(packet.getMsgTime()),
				DataApplication.self.getId(), true, (byte) 0);
		info.setSelfInfo(false);
		info.setUin(sendId);
		info.setMsgType(4);
		info.setSysType(sysType);
		info.setSysUid(sendId);
		if (gid != null) {
			info.setSysGid(gid);
		}
		info.setIsread(false);
		NetService.messageSaver.addPacket(info);

		// 近期列表中的系统消息项，未读数加一
		for (Bean b : DataApplication.near_list) {
			if (4 == b.getType() && "SYS00001".equals(b.id)) {
				b.receiveMsgNoPP();
				b.setLast_msg(msg);
				b.setTime(info.getTime());
				return true;
			}
		}
		// Reached only when near_list has no system entry yet, so this method adds at most one
		// entry with the system id.
		Bean bb = new UserInfo();
		bb.setId("SYS00001");
		bb.setName("系统消息");
		bb.setType(4);
		bb.receiveMsgNoPP();
		bb.setLast_msg(msg);
		bb.setTime(info.getTime());
		DataApplication.near_list.add(bb);
		return true;
	}
}
