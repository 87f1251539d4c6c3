/*
 * Builds an HTTP POST, sends it on a worker thread and hands the outcome to a BaseHttpResponse. A
 * caller sets the URL, the method and either form pairs or a JSON body. sendRequest then marks the
 * request active and queues it through HttpRequestHelper, and the pool later calls run, which goes
 * through doTask to post. The volatile flags mIsRequesting and mIsCanceled are shared between the
 * caller's thread and the worker, so cancel can stop the flow between steps. Subclasses may
 * override dealWithDataAfterResponse to turn the body into a result object.
 */
package com.valvalio.custom.http;

import com.valvalio.youxin.tools.HttpClientHelper;
import com.valvalio.youxin.tools.LL;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BaseHttpRequest implements Runnable{

	private static final String TAG = BaseHttpRequest.class.getSimpleName();
	/**
	 * Chooses which body post builds. Whichever of setPostParams or setmJsonString was called last
	 * decides, so setting JSON and then a map sends the map as a form.
	 */
	private int ParamsType =HTTP_PARAMS_TYPE_KEYVALUE;
	private int mMethod;
	private String mUrl;
	private String mJsonString;
	private Map<String, String> mKeyValueData;
	/**
	 * Both flags are written by the worker and by cancel from another thread, hence volatile.
	 */
	private volatile boolean mIsRequesting;
	private volatile boolean mIsCanceled;

	private BaseHttpResponse mResponse;

	public static final int HTTP_REQUEST_TYPE_GET = 0;
	public static final int HTTP_REQUEST_TYPE_POST = 1;
	public static final int HTTP_PARAMS_TYPE_KEYVALUE = 0;
	public static final int HTTP_PARAMS_TYPE_JSON = 1;


	public BaseHttpRequest(){}

	public BaseHttpRequest(int requestType, String url,
						   Map<String, String> postData) {
		mMethod = requestType;
		mUrl = url;
		mKeyValueData = postData;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setRequestType(int type) {
		mMethod = type;
	}

	public void setPostParams(Map<String, String> postData) {
		ParamsType = HTTP_PARAMS_TYPE_KEYVALUE;
		mKeyValueData = postData;
	}
	/**
	 * Marks the request canceled so post stops at its next check, and takes it out of the pool if
	 * it has not started. It also releases the response so that any callbacks already queued are
	 * dropped.
	 */
	public void cancel() {
		mIsCanceled = true;
		mIsRequesting = false;
		HttpRequestHelper.removeRequest(this);
		if (mResponse != null && mResponse.isReleased() == false)
			mResponse.release();
	}

	/**
	 * Any method value other than GET takes the POST path.
	 */
	public void doTask() {
		if (mMethod == HTTP_REQUEST_TYPE_GET)
			get();
		else
			post();
	}

	private void get() {
	}
	
	private void post() {
		try {
			if (mIsCanceled)
				return;
			// A null or empty URL throws here, and the catch below turns that into error(-1,
			// message).
			if(mUrl==null||mUrl.equals("")){
				throw new RuntimeException("url can not be NULL !");
			}
			HttpClient httpClient = HttpClientHelper.getHttpClient();
			HttpPost post = new HttpPost(mUrl);
			LL.d(TAG, "post -- url = " + mUrl);
			if(ParamsType==HTTP_PARAMS_TYPE_KEYVALUE){
				List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
				// With a null or empty map no entity is set, so the POST goes out without a body.
				if (mKeyValueData != null && !mKeyValueData.isEmpty()) {
					BasicNameValuePair pair;
					Set<String> keys = mKeyValueData.keySet();
                    String value;
					for (String key : keys) {
						value = mKeyValueData.get(key);
						// Null map values are sent as empty strings, e.g. {a=null} encodes as a=.
						if (value == null)
							value = "";
						pair = new BasicNameValuePair(key, value);
						params.add(pair);
					}
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
							params, "UTF-8");
					post.setEntity(entity);
				}
			}else if(ParamsType==HTTP_PARAMS_TYPE_JSON){
		        post.addHeader("Content-Type","application/json");
		        post.setEntity(new StringEntity(mJsonString, "UTF-8"));
			}
			// Cancellation is checked again before and after each blocking step, so a canceled
			// request reports nothing.
			if (mIsCanceled)
				return;
			HttpResponse res = httpClient.execute(post);
			// If the request was canceled during execute, abort releases the connection instead of
			// reading the body.
			if (mIsCanceled) {
				post.abort();
				return;
			}
			int code = res.getStatusLine().getStatusCode();
			String resData = EntityUtils.toString(res.getEntity(), "UTF-8");
			if (mIsCanceled)
				return;
			if (resData != null) {
				// Only status 200 goes through dealWithDataAfterResponse, and a null result from
				// it is reported as error(200, null).
				if (code == 200) {
					Object retData = dealWithDataAfterResponse(resData);
					if (retData != null) {
						if (mResponse != null) {
							mResponse.response(code, retData);
							mIsRequesting = false;
						}
					} else {
						if (mResponse != null) {
							mResponse.error(code, null);
							mIsRequesting = false;
						}
					}
				} else {
					// For any status other than 200, the raw body is passed on as the error
					// message.
					post.abort();
					if (mResponse != null) {
						mResponse.error(code, resData);
						mIsRequesting = false;
					}
				}
			} else {
				if (mResponse != null) {
					mResponse.error(code, null);
					mIsRequesting = false;
				}
			}
		} catch (Exception e) {
			// Any exception becomes error(-1, message), including the empty-URL check. On every
			// callback path, mIsRequesting is cleared only when a response object is set.
			e.printStackTrace();
			if (mResponse != null) {
				mResponse.error(-1, e.getMessage());
				mIsRequesting = false;
			}
		}
	}

	public void setResponse(BaseHttpResponse response) {
		mResponse = response;
	}
	
	/**
	 * The default passes the body through unchanged. Overrides return a parsed object, or null to
	 * report an error.
	 */
	protected Object dealWithDataAfterResponse(String data) {
		return data;
	}

	public boolean isRequesting() {
		return mIsRequesting;
	}

	protected void setIsRequesting(boolean isRequesting) {
		mIsRequesting = isRequesting;
	}

	@Override
	public void run() {
		doTask();
	}

	/**
	 * Resets the canceled flag, so the same request object can be sent again after cancel.
	 */
	protected void sendRequest() {
		mIsRequesting = true;
		mIsCanceled = false;
		HttpRequestHelper.sendRequest(this);
	}

	public void setmJsonString(String mJsonString) {
		ParamsType = HTTP_PARAMS_TYPE_JSON;
		this.mJsonString = mJsonString;
	}
	
}
