/*
 * Deletes a shared message on the server, then removes the local copy. del saves the message and
 * posts its owner id and message id, with results mapped to the caller's ids.
 * dealWithDataAfterResponse checks RESULT and deletes from the database unless the reply is "F" or
 * cannot be read.
 */
package com.valvalio.youxin.logic;

import com.valvalio.data.trans.ProtocolConst;
import android.util.Log;

import com.valvalio.custom.http.BaseHttpRequest;
import com.valvalio.custom.http.BaseHttpResponse;
import com.valvalio.data.infos.ShareMessage;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.DatabaseManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除分享
 */
public class DelShareMsgLogic extends BaseHttpRequest {

    /**
     * Saved by del so the parsing step knows which message to remove.
     */
    private ShareMessage mSm;

    public DelShareMsgLogic() {
        setRequestType(1);
    }


    public void del(final ShareMessage sm, final AbsCallback c, final int sId, final int fId) {
        mSm = sm;

        Map<String, String> map = new HashMap<String, String>();
        // UID here is taken from the message itself, while the local delete below uses the
        // signed-in user's id.
        map.put("UID", sm.getUid());
        map.put("MID", sm.getMid());
        setPostParams(map);

        setUrl("http://" + ProtocolConst.HOST + ":7000/circles/message?action=delete");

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

            // An explicit "F" result, a parse error or a missing RESULT returns null and
            // leaves the message in the local database.
            if (res.equals("F"))
                return null;


        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        //删除数据库
        DatabaseManager.getInstance().delShareMsg(DataApplication.self.getId(),mSm);

        return true;
    }

}
