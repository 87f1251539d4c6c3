/*
 * Helpers around the signed-in user and user lookups. The self ID and name are read from
 * RtxBaseActivity.dataHelper under the keys "id" and "name", defaulting to "". queryUser hands a
 * query to QueryUserLogic and forwards a result with id 410 to RtxBaseActivity as a Message.
 * queryRecentUserInfo runs on ThreadPoolUtils, calls QueryCmd with CMD_SYS_QRY_USR, parses the
 * JSON reply, and copies the first returned user onto the matching entry of
 * DataApplication.near_list, handing UserInfo entries to NetService.messageSaver.
 */
package com.valvalio.http.entity;

import android.os.Message;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;
import com.valvalio.youxin.logic.AbsCallback;
import com.valvalio.youxin.logic.QueryUserLogic;
import com.valvalio.youxin.service.NetService;
import com.valvalio.youxin.tools.ThreadPoolUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CmdHelper
{
    /**
     * 返回本人ID
     * @return 本人ID
     */
    public static String getSelfID()
    {
        return RtxBaseActivity.dataHelper.getString("id", "");
    }
    
    /**
     * 返回本人姓名
     * @return 本人姓名
     */
    public static String getSelfName()
    {
        return RtxBaseActivity.dataHelper.getString("name", "");
    }
    
    /**
     * 查询用户的详细信息
     * @param user_id
     */
    public static void queryUser(String user_id)
    {
        // The self ID goes in as the requester; 410 and -1 are passed to QueryUserLogic as given,
        // and the callback below reacts only to the 410 id.
        new QueryUserLogic().query(getSelfID(), user_id, new AbsCallback()
        {
            
            @Override
            protected void onResult(int id, Object data)
            {
                // Results with any other id are dropped without notice.
                if (id == 410)
                {
                    // 返回用户信息
                    Message m = Message.obtain();
                    m.what = 410;
                    m.obj = data;
                    // m.what carries the same 410 so the receiving handler can tell this reply
                    // apart from other messages.
                    RtxBaseActivity.sendMessage(m);
                }
            }
        }, 410, -1);
    }
    
    public static void queryRecentUserInfo(final String user_id)
    {
        // The whole lookup runs on a pool thread so the caller does not wait on it; every failure
        // inside is caught and printed, so the caller gets neither a result nor an error back.
        ThreadPoolUtils.execute(new Runnable()
        {
            public void run()
            {
                try
                {
                    // 设置请求参数
                    Map<String, String> map = new HashMap<String, String>();
                    String usr_req = CmdHelper.getSelfID();
                    map.put("USR_REQ", usr_req);
                    map.put("USR_ID", user_id);
                    
                    String result = QueryCmd.queryQry(HttpConst.CMD_SYS_QRY_USR, map);
                    // A null or empty reply ends the task and leaves near_list unchanged.
                    if (result == null || result.equals("")) return;
                    
                    JSONObject jsobj = new JSONObject(result);
                    // 验证返回值
                    String res = jsobj.get("RET").toString();
                    // The reply must carry RET equal to "SUC"; a reply without a RET key makes get
                    // throw, which ends in the catch below.
                    if (res == null || !res.equals("SUC")) return;
                    
                    Gson gson = new Gson();
                    String msg = null;
                    // 获得信息内容
                    if (!jsobj.isNull("LST"))
                    {
                        msg = jsobj.get("LST").toString();
                    }
                    if (msg == null) return;
                    // 将json数组串转为对象列表
                    ArrayList<HUserInfo> users = gson.fromJson(msg, new TypeToken<ArrayList<HUserInfo>>()
                    {
                    }.getType());
                    // Only the first user in the list is used; an empty list ends the task.
                    if (users.size() <= 0) return;
                    
                    HUserInfo hu = users.get(0);
                    String strUserID = hu.getUSR_ID();
                    
                    // 查找要保存的用户信息
                    Bean u = null;
                    for (Bean tmpBean : DataApplication.near_list)
                    {
                        System.out.println(tmpBean.id);
                        // A match needs type 1 and an equal id; the loop stops at the first match,
                        // so if two entries share the id only the earlier one is updated.
                        if (strUserID != null && 1 == tmpBean.getType() && strUserID.equals(tmpBean.id))
                        {
                            u = tmpBean;
                            break;
                        }
                    }
                    if (u == null) return;
                    
                    // 设置头像和姓名
                    u.setHeadID(hu.getAVATAR());
                    u.setName(hu.getUSR_NAME());
                    
                    // Only UserInfo entries get the extra contact fields and are passed to
                    // messageSaver; other Bean types keep just the new head ID and name, which are
                    // not saved here.
                    if (u instanceof UserInfo)
                    {
                        ((UserInfo)u).setHeadID(hu.AVATAR);
                        ((UserInfo)u).setMobile(hu.MPHONE);
                        ((UserInfo)u).setEmail(hu.EMAIL);
                        ((UserInfo)u).setTelphone(hu.TEL);
                        ((UserInfo)u).setMood(hu.SIGN);
                        ((UserInfo)u).setDeptName(hu.DEPT_NAME);
                        ((UserInfo)u).setSex(hu.SEX);
                        NetService.messageSaver.addPacket((UserInfo)u);
                    }
                }
                
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        
    }
    
}
