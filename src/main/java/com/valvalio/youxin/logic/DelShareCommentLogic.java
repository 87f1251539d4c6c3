/*
 * Deletes one comment on a shared message on the server, then from the local database when the
 * server reply allows it. del saves the comment and posts the signed-in user, message owner,
 * message id and comment id. dealWithDataAfterResponse reads RESULT and performs the local delete.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareComment;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除分享评论
 */
public class DelShareCommentLogic extends BaseHttpRequest {

    /**
     * Set by del and read while parsing the reply. A second del on the same instance before the
     * reply arrives replaces it.
     */
    private ShareComment mSc;

    public DelShareCommentLogic() {
        setRequestType(1);
    }


    public void del(final ShareComment sc,ShareMessage sm, final AbsCallback c, final int sId, final int fId) {
        mSc = sc;

        Map<String, String> map = new HashMap<String, String>();
        map.put("UID", DataApplication.self.getId());
        // MUID is the owner of the message, while UID is the signed-in user, so the two can
        // differ.
        map.put("MUID", sm.getUid());
        map.put("MID", sm.getMid());
        map.put("PID",sc.getCid());

        setPostParams(map);

        setUrl("http://" + ProtocolConst.HOST + ":7000/circles/discuss?action=delete");

        BaseHttpResponse bsp = new BaseHttpResponse() {
            @Override
            protected void onResponse(int responseCode, Object data) {
                if (c != null)
                    c.onResult(sId, data);
            }

            @Override
            protected void onError(int error, String msg) {
                if (c != null)
                    c.onResult(fId, msg);
            }
        };
        setResponse(bsp);
        sendRequest();
    }

    @Override
    protected Object dealWithDataAfterResponse(String data) {

        Log.d("DelShareCommentLogic", "dealWithDataAfterResponse -- " + data);

        JSONObject jsonObj = null;
        String res = null;

        try {
            jsonObj = new JSONObject(data);
            res = jsonObj.get("RESULT").toString();

            // An explicit "F" result, a parse error or a missing RESULT returns null, so the
            // local delete runs only when the server reply is readable and not "F".
            if (res.equals("F"))
                return null;


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        //删除数据库
        DatabaseManager.getInstance().delShareComment(DataApplication.self.getId(),mSc);

        // Any RESULT other than "F" counts as success, and Boolean true is returned as the parsed
        // result.
        return true;
    }

}
