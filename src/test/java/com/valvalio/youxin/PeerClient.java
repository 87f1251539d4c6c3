package com.valvalio.youxin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.valvalio.data.trans.DataPacket;
import com.valvalio.data.trans.SendDataPacket;
import com.valvalio.youxin.tools.IOUtil;

/** 测试中的另一个客户端: 用应用自己的帧编码登录桩服务器, 收发帧 */
public class PeerClient {

	private final Socket socket;
	private final BlockingQueue<DataPacket> in = new LinkedBlockingQueue<DataPacket>();
	public String id;

	public PeerClient(String host, String name, String pwd) throws IOException {
		socket = new Socket(host, 5000);
		Thread t = new Thread() {
			public void run() {
				try {
					DataInputStream din = new DataInputStream(socket.getInputStream());
					while (true) {
						int len = din.readInt();
						byte[] b = new byte[len + 4];
						ByteBuffer.wrap(b).putInt(len);
						din.readFully(b, 4, len);
						in.add(IOUtil.byteToObject(ByteBuffer.wrap(b)));
					}
				} catch (IOException e) {
					// 连接关闭
				}
			}
		};
		t.setDaemon(true);
		t.start();
		send(new DataPacket((byte) 0, (byte) 21, "00000", "00001", name + "\t" + pwd + "\tB\t" + '\u0010' + "\t0\t15"));
		DataPacket r = next(42, 5000);
		if (r == null || !r.getSubField().startsWith("S")) {
			throw new IOException("login refused");
		}
		id = r.getTargetId();
	}

	public void send(DataPacket dp) throws IOException {
		ByteBuffer bb = new SendDataPacket(dp).getBufferData();
		OutputStream out = socket.getOutputStream();
		out.write(bb.array());
		out.flush();
	}

	/** 一对一文字消息, 与 RtxChatActivity 发出的相同 */
	public void sendText(String to, String text) throws IOException {
		DataPacket dp = new DataPacket((byte) 0x28, (byte) 100, id, to, "<T=\"0\" CD=\"" + text + "\"/>");
		dp.setAccType((byte) 0x11);
		dp.setRandomNum((int) (Math.random() * 100000));
		send(dp);
	}

	/** 等待某个命令的下一帧, 跳过其他帧 */
	public DataPacket next(int cmd, long ms) {
		long end = System.currentTimeMillis() + ms;
		try {
			while (System.currentTimeMillis() < end) {
				DataPacket p = in.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
				if (p != null && (p.getCmdCode() & 0xff) == cmd) {
					return p;
				}
			}
		} catch (InterruptedException e) {
			// 超时
		}
		return null;
	}

	public void close() throws IOException {
		socket.close();
	}

	/** 像应用一样向 HTTP 接口 (:7500) 提交表单 (键, 值, 键, 值...), 返回回复 */
	public static String post(String path, String... kv) throws IOException {
		StringBuilder b = new StringBuilder();
		for (int k = 0; k < kv.length; k += 2) {
			b.append(k > 0 ? "&" : "").append(kv[k]).append('=').append(URLEncoder.encode(kv[k + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + AppHost.HOST + ":7500" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes("UTF-8"));
		java.util.Scanner sc = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return sc.hasNext() ? sc.next() : "";
	}
}
