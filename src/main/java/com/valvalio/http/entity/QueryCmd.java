/*
 * Sends a numbered query command to the server as a blocking HTTP form POST and returns the
 * response body text.
 */
package com.valvalio.http.entity;

import com.valvalio.youxin.tools.HttpClientHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步查询指令 /qry?cmd=N
 */
public class QueryCmd {
	/**
	 * 以表单方式提交参数，返回应答的JSON文本；状态码非200时返回null
	 */
	public static String queryQry(int cmd, Map<String, String> params) throws Exception {
		List<BasicNameValuePair> formparams = new ArrayList<BasicNameValuePair>();
		// params must not be null; an empty map posts an empty form.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(HttpConst.HTTP_URL_QRY + "?cmd=" + cmd);
		post.setEntity(new UrlEncodedFormEntity(formparams, "UTF-8"));
		HttpResponse res = HttpClientHelper.getHttpClient().execute(post);
		// The body is read before the status check, so the entity is consumed for every status;
		// network and I/O failures propagate to the caller.
		String result = EntityUtils.toString(res.getEntity(), "UTF-8");
		return res.getStatusLine().getStatusCode() == 200 ? result : null;
	}
}
