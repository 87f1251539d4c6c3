/*
 * Sends one multipart/form-data POST: text fields first, then a single file part streamed from
 * disk, then the closing boundary. The body is fully written and its stream closed before the
 * response code is read. The connection is released in the outer finally.
 */
package com.valvalio.youxin.tools;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * multipart/form-data 方式上传文件
 */
public class HttpUploader {
	private static final String BOUNDARY = "---------7d4a6d158c9";

	/**
	 * 先写文本参数，再写文件；服务器返回200时为true
	 */
	public static boolean post(String url, Map<String, String> params, FormFile file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// getOutputStream connects, so every request property must be set before this line.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append("--").append(BOUNDARY).append("\r\n")
						.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
						.append(e.getValue()).append("\r\n");
			}
		}
		// The file part's headers go into the same buffer as the text fields, so a single UTF-8
		// write sends them all before the raw file bytes.
		sb.append("--").append(BOUNDARY).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(file.parameterName)
				.append("\"; filename=\"").append(file.filename).append("\"\r\n")
				.append("Content-Type: ").append(file.contentType).append("\r\n\r\n");
		try {
			try {
				out.write(sb.toString().getBytes("UTF-8"));
				InputStream in = new FileInputStream(file.file);
				try {
					byte[] buf = new byte[4096];
					int len;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
				} finally {
					in.close();
				}
				// The CRLF ends the file data, and the boundary followed by two dashes ends the
				// body.
				out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
				out.flush();
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			return code == 200;
		} finally {
			conn.disconnect();
		}
	}
}
