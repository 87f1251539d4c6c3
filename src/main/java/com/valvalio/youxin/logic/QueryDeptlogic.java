/*
 * Requests one level of the organisation tree, meaning departments and members under a department
 * or the top level, and turns the reply into OrgInfo entries. query stores the requesting user and
 * department id in fields and sends the POST. The base class later calls
 * dealWithDataAfterResponse, which reads those fields, so query must run before a response
 * arrives. Parsed results are both returned and queued to NetService.dataSaver as an OrgData, and
 * the AbsCallback gets them under the success id.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.content.Context;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Dept;
import com.valvalio.data.infos.OrgData;
import com.valvalio.data.infos.OrgInfo;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.HDept;
import com.valvalio.http.entity.HUserInfo;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.LL;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryDeptlogic extends BaseHttpRequest{
	
	private static final String TAG = QueryDeptlogic.class.getSimpleName();
	
	private UserInfo mUserInfo;
	private String mOgzId;
	private Context mContext;

	//默认使用post方式请求数据
	public QueryDeptlogic() {
        setRequestType(1);
    }
	
	public QueryDeptlogic query(UserInfo userInfo, final String subId,
			final Context context, final AbsCallback callback, final int sucessId, final int failedId){
		// These fields carry state from the request to the response handler, which builds OrgData
		// from them.
		mUserInfo = userInfo;
		mContext = context;
		mOgzId = subId;
		
		setUrl("http://" + ProtocolConst.HOST + ":7500/lowi?cmd=311");
		
		Map<String, String> map = new HashMap<String, String>();
        map.put("USR_REQ", userInfo.id);
        // With a null or empty subId, no DEPT_ID is sent.
        if (subId != null && (!subId.equals(""))) {
			map.put("DEPT_ID", subId);
		} 
        setPostParams(map);
        
        BaseHttpResponse bsp = new BaseHttpResponse() {

            @Override
            protected void onResponse(int responseCode, Object data) {
            	if(null != callback){
					callback.onResult(sucessId, data);
				}
            }
            
            @Override
            protected void onError(int error, String msg) {
            	if(null != callback){
					// Unlike the success path, the error path passes null and drops the error
					// message.
					callback.onResult(failedId, null);
				}
            }
            
		};
		setResponse(bsp);
		
		sendRequest();
		
		return this;
	}
	
	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);
		
		ArrayList<OrgInfo> orgzs = null;
		// A null or empty body returns null without queuing anything.
		if(result == null || result.equals("")){
				
		}else {
			JSONObject jsobj = null;
			String res = null;
			
			try {
				jsobj = new JSONObject(result);
				res = jsobj.get("RET").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Only a RET of "SUC" builds a list; a parse error leaves res null and the method
			// returns null.
			if (result != null && res!= null && res.equals("SUC")) { //json 不为空
				
				orgzs = new ArrayList<OrgInfo>();
				Gson gson = new Gson(); 
				String deptObject = null;
				// isNull is true both for an absent key and for a JSON null, so either case skips
				// departments.
				if(!jsobj.isNull("LST_DEPT")){
					try {
						deptObject = jsobj.get("LST_DEPT").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				ArrayList<HDept> depts = null;
				if(deptObject != null){
					depts = gson.fromJson(deptObject, 
						new TypeToken<ArrayList<HDept>>(){}.getType());
			        for (HDept dept : depts) { //部门
			        	Dept d = new Dept();
			        	d.setId(dept.getDEPT_ID());
			        	d.setName(dept.getDEPT_NAME());
			        	d.setIndex(dept.getDEPT_LIQ());
			        	OrgInfo orgz = new OrgInfo();
						orgz.setType(0);
						orgz.setDeptInfo(d);
						orgz.setIndex(d.getIndex());
						// Every department's parent is set to "0", whichever department was
						// requested.
						orgz.setParentDeptId("0");
						
						orgzs.add(orgz);
					}
				}
				
				String memObject = null;
				if(!jsobj.isNull("LST_M")){
					try {
						memObject = jsobj.get("LST_M").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if(memObject != null){
					ArrayList<HUserInfo> users = gson.fromJson(memObject, 
							new TypeToken<ArrayList<HUserInfo>>(){}.getType());
						
						for (HUserInfo u : users) {
					        UserInfo u1 = new UserInfo();
				        	u1.setId(u.getUSR_ID());
				        	u1.setName(u.getUSR_NAME());
				        	u1.setHeadID(u.getAVATAR());
				        	u1.setSex(u.getSEX());
				        	u1.setMood(u.getSIGN());
				        	u1.setDeptId(u.getDEPT_ID());
				        	u1.setDeptName(u.getDEPT_NAME());
				        	u1.setTelphone(u.getTEL());
				        	u1.setMobile(u.getMPHONE());
				        	u1.setEmail(u.getEMAIL());
				        	u1.setLoginName(u.getUSR_ACC());
				        	u1.setBirthday(u.getBIRTHDAY());
						
				        	OrgInfo orgz = new OrgInfo();
							orgz.setType(1);
							orgz.setUserInfo(u1);
							// The department id copied from the reply is replaced with "0" on the
							// stored user.
							orgz.getUserInfo().setDeptId("0");
							orgz.setIndex(u.getUSR_LIQ());
							orgzs.add(orgz);
						}
				}
				
				OrgData orgData = new OrgData();
				orgData.setOrgList(orgzs);
				// A null department id becomes "0"; an empty string stays empty.
				orgData.setPid(mOgzId == null? "0" : mOgzId);
				orgData.setSelf(mUserInfo);
				NetService.dataSaver.addPacket(orgData);
				
			}
		}
		
		// With RET "SUC" but neither list present, an empty list is returned and an empty OrgData
		// is still queued.
		return orgzs;
	}

}
