/*
 * Requests one page of the user's groups from the server and converts the JSON reply into a map of
 * Group objects keyed by group id. query sets the POST parameters, URL and a response handler,
 * then sends. The handler relays results to the caller's AbsCallback under the success or failure
 * id it was given. dealWithDataAfterResponse parses the body when the base class delivers it.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Group;
import com.valvalio.http.entity.HGroup;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryAllGroupsLogic extends BaseHttpRequest{
	
	private static final String TAG = QueryAllGroupsLogic.class.getSimpleName();
	
	//默认使用post方式请求数据
	public QueryAllGroupsLogic() {
        setRequestType(1);
    }
	
	public QueryAllGroupsLogic query(final DataApplication app, 
			String selfId, int start, int range, 
			final AbsCallback callback, final int successId, final int failedId){
		
		// START and RANGE select the page, and USR_REQ names the requesting user.
		Map<String, String> map = new HashMap<String, String>();
        map.put("START", String.valueOf(start));
        map.put("RANGE", String.valueOf(range));
        map.put("USR_REQ", selfId);
        setPostParams(map);
        
        setUrl("http://" + ProtocolConst.HOST + ":7500/qry?cmd=310");
        
        // A missing callback makes both outcomes silently ignored; errors pass the error text, not
        // null.
        BaseHttpResponse bsp = new BaseHttpResponse() {

            @Override
            protected void onResponse(int responseCode, Object data) {
            	if(null != callback){
					callback.onResult(successId, data);
				}
            }
            
            @Override
            protected void onError(int error, String msg) {
            	if(null != callback){
					callback.onResult(failedId, msg);
				}
            }
            
		};
		setResponse(bsp);
		
		sendRequest();
		
		// Returns this so the caller can keep the request object.
		return this;
	}
	
	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		
		Gson gson = new Gson(); 
		JSONObject jsobj = null;
		String jsonObject = null;
		String res = null;
		
		try {
			jsobj = new JSONObject(result);
			// org.json get throws when a key is absent, so a reply without LST leaves res null and
			// the method returns null.
			jsonObject = jsobj.get("LST").toString();
			res = jsobj.get("RET").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Map<String, Group> gps = null;
		if (jsobj != null && jsonObject != null && res!= null && res.equals("SUC")) { //json 不为空
        	
        	ArrayList<HGroup> groups = gson.fromJson(jsonObject, 
        			new TypeToken<ArrayList<HGroup>>(){}.getType());
        	
        	gps = new HashMap<String, Group>();
        	for (int i = 0; groups != null && i < groups.size(); i++) { //群组
        		HGroup g = groups.get(i);
        		Group p = new Group();
        		p.setId(g.GP_ID);
        		p.setName(g.GP_NAME);
        		p.setNotice(g.getGP_NOTE());
        		// Ids beginning with "D" are marked temporary with type 3; all others are type 2.
        		if(g.getGP_ID().startsWith("D")){
        			p.setTemp(true);
        			p.setType(3);
        		}else {
        			p.setTemp(false);
        			p.setType(2);
        		}
        		p.setAdminId(g.getUSR_ID());
        		p.setAdminName(g.getGPM_NAME());
        		p.setGrouperNum(g.getGPM_NUM());
        		// Groups sharing an id overwrite each other, so the last one in the list wins.
        		gps.put(p.getId(), p);
			}
        		
        }
		
		return gps;
	}

}
