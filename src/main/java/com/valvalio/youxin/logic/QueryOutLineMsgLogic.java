package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.http.entity.ChatNumber;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.LL;
import com.valvalio.youxin.tools.TimeUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 离线消息通知
 */
public class QueryOutLineMsgLogic extends BaseHttpRequest {
	private static final String TAG = QueryOutLineMsgLogic.class
			.getSimpleName();

	public QueryOutLineMsgLogic() {
		setRequestType(1);
	}

	public QueryOutLineMsgLogic query(String self_id, final AbsCallback callback, final int sucessId,
                                      final int failedId) {
		setUrl("http://" + ProtocolConst.HOST + ":7500/lowi?cmd=305");

		Map<String, String> map = new HashMap<String, String>();
		map.put("USR_REQ", self_id);
		map.put("MSG_TYPE", "TEXT");
		map.put("TERM_T", "B");
		setPostParams(map);

		BaseHttpResponse bsp = new BaseHttpResponse() {
			@Override
			protected void onResponse(int responseCode, Object data) {
				if(callback != null) {
					callback.onResult(sucessId, data);
				}
			}

			@Override
			protected void onError(int error, String msg) {
				if(callback != null) {
					callback.onResult(failedId, null);
				}
			}
		};
		super.setResponse(bsp);
		super.sendRequest();
		return this;
	}

	@Override
	protected Object dealWithDataAfterResponse(String result) {
		LL.d(TAG, "dealWithDataAfterResponse -- result = " + result);

		ArrayList<ChatNumber> chatNum = null;
		Gson gson = new Gson();
		String chatNumObject;
		try {
			chatNumObject = new JSONObject(result).get("LST").toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		chatNum = gson.fromJson(chatNumObject,
				new TypeToken<ArrayList<ChatNumber>>() {
				}.getType());

		updateOutlineMsgNums(chatNum);
		return chatNum == null ? null : chatNum;
	}

	private void updateOutlineMsgNums(ArrayList<ChatNumber> obj) {

		ArrayList<Bean> near_list = DataApplication.near_list;
		for (Bean b : near_list) {
			if (b != null) {
				b.setUrgencyMsgNo(0);
			}
		}
		Bean bean;
		int xl;
		boolean hasUpdate = false;
		for (int i = 0; i < obj.size(); i++) {
			ChatNumber o = obj.get(i);
            if(!"SYS".equals(o.getMSG_TYPE())){
                xl = Integer.parseInt(o.getNUM());
                bean = null;
                String strObjType = o.getOBJ_TYPE();
                boolean bIsExist=false;
                String key = o.getCHAT_OBJ();
                int index=0;
                for(Bean tmpBean:near_list){
                    System.out.println(tmpBean.id);
                    if (((tmpBean.getType() == 1) && "U".equals(strObjType))
                            || ((tmpBean.getType() == 2) && "G".equals(strObjType))
                            || ((tmpBean.getType() == 3) && "D".equals(strObjType))) {
                        if ((key != null)
                                && key.equals(tmpBean.id)) {
                            bIsExist = true;
                            bean = tmpBean;
                            break;
                        }
                    }
                    index++;
                }
                if(!bIsExist){
                    if (("U".equals(o.getOBJ_TYPE()))) {
                        if (DataApplication.all_user
                                .containsKey(o.getCHAT_OBJ())) {
                            bean = DataApplication.all_user
                                    .get(o.getCHAT_OBJ());
                        } else {
                            bean = new UserInfo();
                            bean.setId(o.getCHAT_OBJ());
                            bean.setName(o.getCHAT_OBJ());
                            CmdHelper.queryRecentUserInfo(o.getCHAT_OBJ()); // 查询该user的详情
                        }
                        bean.setType(1);
                    } else if ("G".equals(o.getOBJ_TYPE())) {
                        if (DataApplication.all_group.containsKey(o
                                .getCHAT_OBJ())) {
                            bean = DataApplication.all_group
                                    .get(o.getCHAT_OBJ());
                        } else {
                            bean = new Group();
                            bean.setId(o.getCHAT_OBJ());
                            bean.setName(o.getCHAT_OBJ());
                        }
                        bean.setType(2);

                    } else if ("D".equals(o.getOBJ_TYPE())) {
                        if (DataApplication.all_group.containsKey(o
                                .getCHAT_OBJ())) {
                            bean = DataApplication.all_group
                                    .get(o.getCHAT_OBJ());
                        } else {
                            bean = new Group();
                            bean.setId(o.getCHAT_OBJ());
                            bean.setName(o.getCHAT_OBJ());
                            ((Group) bean)
                                    .setTemp(true);
                        }
                        bean.setType(3);
                    }
                }

                if (bean != null) {
                    bean.setUrgencyMsgNo(xl);
                    bean.setTime(TimeUtil.getTime());
                    if(!bIsExist){
                        near_list.add(bean);
                    }
                    hasUpdate = true;
                }
            }
		}
		if (hasUpdate) {
			UnReadMsgSignLogic.notifyIncUnRead();
		}
	}
}
