/*
 * Fetches offline messages over HTTP, decodes them into MessageInfo objects and posts the result
 * to the UI, and builds acknowledgements for received packets. queryForStream reads the response
 * body as a run of frames, each a 4-byte length prefix followed by that many bytes. It rebuilds
 * each frame with its prefix, turns it into a DataPacket through IOUtil.byteToObject, and hands it
 * to dealText. dealText keeps only packets matching two type/flow combinations and also queues
 * them to NetService.messageSaver. The static 4-byte buf is shared by every call for holding the
 * prefix.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.os.Message;
import android.util.Log;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.activity.RtxChatActivity;
import com.valvalio.youxin.activity.RtxGroupActivity;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.ByteConvert;
import com.valvalio.youxin.tools.HttpClientHelper;
import com.valvalio.youxin.tools.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

/**
 * 消息离线处理
 * */

public class OutlineMsgHelper {
	/**
	 * Holds the current frame's length prefix; it is overwritten on every frame and copied into
	 * the rebuilt frame buffer.
	 */
	static byte[] buf = new byte[4];

	/**
	 * 从服务器获取离线的单聊组聊消息
	 * 
	 * @param cmd
	 *            命令字
	 * @param params
	 *            请求参数
	 * */
	public void queryForStream(int cmd,
			Map<String, String> params) {

		InputStream is = null;
		try {
			List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
			Set<Map.Entry<String, String>> set = params.entrySet();
			for (Map.Entry<String, String> entry : set) {
				formparams.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}

			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,
					"UTF-8");
			// The command code travels in the query string, while the params map is sent as a
			// UTF-8 form body.
			HttpPost httppost = new HttpPost("http://" + ProtocolConst.HOST + ":7500/lowi?cmd=" + cmd);
			
			
			httppost.setEntity(entity);

			HttpResponse httpResponse = HttpClientHelper.getHttpClient()
					.execute(httppost);

			List<MessageInfo> mesgs = new ArrayList<MessageInfo>();
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				is = httpResponse.getEntity().getContent();
				// getContentLength returns -1 when the length is unknown; the loop then never runs
				// and an empty list is still posted.
				long count = httpResponse.getEntity().getContentLength();
				int index = 0;
				Log.d("", "dev -- outline -- contentLength -- " + count);
				while (index < count) {
					// read may return fewer than 4 bytes at end of stream, which ends the loop.
					int prefixLen = read(is, buf, 4);
					if (prefixLen < 4) {
						break;
					}
					index += prefixLen;
					int packet_len = (int) ByteConvert.bytesToUint(buf);
					Log.d("", "dev -- outline -- packet_len -- " + packet_len);
					// A length over 1024 skips the whole frame body. A length not positive skips
					// only the prefix, and the next 4 bytes are then read as a new prefix.
					if(packet_len > 1024 || packet_len <=0){
						if (packet_len > 1024) {
							index += skip(is, packet_len);
						}
						continue;
					}
					// 组包
					ByteBuffer bb = ByteBuffer.allocate(packet_len + 4);
					// For a prefix giving 200, the buffer is 204 bytes: the prefix first, then the
					// body, so byteToObject sees the whole frame.
					bb.clear();
					bb.put(buf);

					byte[] content = new byte[packet_len];
					// index advances by the bytes actually read, which can fall short of
					// packet_len at end of stream.
					index += read(is, content, packet_len);
					bb.put(content);

					MessageInfo tempInfo = dealText(IOUtil.byteToObject(bb));
					
					if(tempInfo != null){
						Log.d("", "dev -- outline -- msg -- " + tempInfo.getMsg());
						mesgs.add(tempInfo);
					}
				}

				// The collected list is always posted with what 8717 on a 200 response, even when
				// no frame produced a message.
				Message m = Message.obtain();
				m.obj = mesgs;
				m.what = 8717;
				RtxBaseActivity.sendMessage(m);
			} else {
				// Any non-200 status aborts the request and posts what 8718 with no object, as
				// does any exception below.
				httppost.abort();
				Message m = Message.obtain();
				m.what = 8718;
				RtxBaseActivity.sendMessage(m);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = Message.obtain();
			m.what = 8718;
			RtxBaseActivity.sendMessage(m);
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
	 * 读取服务器返回的指定个字节数的数据
	 * 
	 * @param length
	 *            指定要读取的字节数
	 * */
	private int read(InputStream is, byte[] buffer, int length)
			throws IOException {
		// Loops because one InputStream.read may return only part of the request, and returns the
		// number of bytes actually filled, which is less than length only if the stream ends.
		int index = 0;
		int mLen = 0;
		while (index < length) {
			mLen = is.read(buffer, index, length - index);
			if (mLen <= 0) {
				break;
			}
			index += mLen;
		}

		return index;
	}

	/**
	 * 跳过指定个字节数的数据，返回实际跳过的字节数
	 * */
	private int skip(InputStream is, int length) throws IOException {
		// Reads in chunks of at most 1024 bytes; skipping 2500 bytes reads 1024, 1024 and then
		// 452.
		byte[] tmp = new byte[1024];
		int index = 0;
		while (index < length) {
			int n = is.read(tmp, 0, Math.min(tmp.length, length - index));
			if (n <= 0) {
				break;
			}
			index += n;
		}
		return index;
	}

	/**
	 * 将得到的原始消息转为消息头对象
	 * */
	private MessageInfo dealText(DataPacket packet) {
		String name = packet.getName();
		String msg = packet.getSubField();
		if (msg != null) {
			msg = msg.trim();
			packet.setSubField(msg);
		}
		MessageInfo info = null;
		// The flow-8 case records the sender as uin and marks the message type 1, with the local
		// user's name and id as receiver.
		if (packet.getType() == 32 && packet.getFlow() == 8) {
			String sendId = packet.getOriginId();
			String receiveId = packet.getTargetId();
			info = new MessageInfo(sendId, name, receiveId,
					CmdHelper.getSelfName(), msg,
					RtxChatActivity.getTime(packet.getMsgTime()),
					CmdHelper.getSelfID(), true, packet.getSubType());
			info.setSelfInfo(false);
			info.setUin(sendId);
			info.setMsgType(1);
			NetService.messageSaver.addPacket(info);
		} else if ((packet.getType() == 32 || packet.getType() == 64)
				&& (packet.getFlow() == 12)) {
			// The flow-12 case (type 32 or 64) keys the message by the target id, so uin holds the
			// group id rather than the sender.
			String oid = packet.getOriginId();
			String gid = packet.getTargetId();

			info = new MessageInfo(oid, name, gid, gid, msg,
					RtxGroupActivity.getTime(packet.getMsgTime()),
					CmdHelper.getSelfID(), true, packet.getSubType());
			// Target ids starting with "D" get message type 3; all others get type 2.
			if (gid.startsWith("D")) {
				info.setMsgType(3);
			} else {
				info.setMsgType(2);
			}
			info.setSelfInfo(false);
			info.setUin(gid);
			NetService.messageSaver.addPacket(info);
		}
		// Packets matching neither case return null, which queryForStream drops.
		return info;
	}

	/**
	 * 向服务器发送已接收消息的应答
	 * 
	 * @param packet
	 *            需要应答服务器的消息
	 * */
	public void ackToServer(DataPacket packet) {
		// The reply copies the original's flags, command code and both ids, with an empty body.
		DataPacket dp = new DataPacket(packet.getCmdFlags(),
				packet.getCmdCode(), packet.getOriginId(), packet.getTargetId(),
				"");

		if (packet.getFlow() == 8) {
			dp.setRandomNum(packet.getRandomNum());
			dp.setCmdFlags((byte) 36);
			dp.setPackIndex(packet.getMsgTime());
		} else if (packet.getFlow() == 12) {
			dp.setRandomNum(packet.getRandomNum());
			// For flow 12 the target id is replaced with the local user's id; packets of any other
			// flow keep the copied flags and no random number or pack index.
			dp.setTargetId(CmdHelper.getSelfID());
			dp.setCmdFlags((byte) 36);
			dp.setPackIndex(packet.getMsgTime());
		}

		// The acknowledgement is only queued on NetService.messageWorker; sending happens there.
		NetService.messageWorker.addPacket(new SendDataPacket(dp));
	}
}
