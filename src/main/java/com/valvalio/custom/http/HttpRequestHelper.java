/*
 * Static pass-through that hands a request to ThreadPoolUtils.execute when it is sent and to
 * ThreadPoolUtils.remove when it is canceled.
 */
package com.valvalio.custom.http;

import com.valvalio.youxin.tools.ThreadPoolUtils;

public class HttpRequestHelper {

	public HttpRequestHelper() {
	}

	public static void sendRequest(BaseHttpRequest request) {
		ThreadPoolUtils.execute(request);
	}

	public static void removeRequest(BaseHttpRequest request) {
		ThreadPoolUtils.remove(request);
	}
	
}
