/*
 * Sends client commands to the server and exposes the worker threads that carry the traffic. Each
 * command method builds a DataPacket from a flag byte, a command code, the logged-in user's id
 * from DataApplication.self and a target id. It may then set a tab-separated sub-field, wrap the
 * packet in a SendDataPacket and write it synchronously through sendDataToServer. The return value
 * is whether that write reported success; nothing waits for a reply. Incoming data is not read
 * here: listeners are registered on the transport worker, and received messages come from its
 * receive queue. addPacket hands packets to the message worker instead, and the wake methods nudge
 * the three workers.
 */
package com.valvalio.data.trans;

import com.valvalio.custom.intent.ReceiveInfoListener;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.activity.RtxBaseActivity;

import java.io.IOException;
import java.util.Queue;

public class Communication {

    /**
     * The transport worker performs every write and owns the receive queue and listeners; in this
     * class the message and connection workers are used only through the getters, addPacket and
     * the wake methods.
     */
    private NetTransportWorker transportWorker;
    private MessageWorker messageWorker;
    private ConnectionWorker connectionWorker;
    private MessageSaver messageSaver;

    public DataApplication application;
    
    /**
     * Only stored and read back through the accessor pair at the end of the class; nothing in this
     * class acts on it.
     */
    private boolean isActivityRunning=false;

    public Communication(NetTransportWorker transportWorker, ConnectionWorker connectionWorker,
            MessageWorker messageWorker, MessageSaver messageSaver) {
        this.transportWorker = transportWorker;
        this.messageWorker = messageWorker;
        this.connectionWorker = connectionWorker;
        this.messageSaver = messageSaver;
        // The application singleton is fetched once at construction and kept in a public field.
        application = DataApplication.getInstance();
    }

    public NetTransportWorker getTransportWorker() {
        return transportWorker;
    }

    public MessageWorker getMessageWorker() {
        return messageWorker;
    }

    /**
     * Registration is delegated to the transport worker; this class keeps no listener state of its
     * own.
     */
    public void addReceiveInfoListener(ReceiveInfoListener listener) {
        transportWorker.addReceiveInfoListener(listener);
    }

    public void removeReceiveInfoListener(ReceiveInfoListener listener) {
        transportWorker.removeReceiveInfoListener(listener);
    }

    public void reconnect() {
        // notify must be called while holding the worker object's monitor or it throws
        // IllegalMonitorStateException; it wakes at most one thread blocked in wait on that same
        // object and does nothing if none is waiting.
        synchronized (transportWorker) {
            transportWorker.notify();
        }
    }

    public boolean sendDataToServer(SendDataPacket request) {
        boolean success = false;
        try {
            // array() hands over the whole backing array of the buffer, not just the bytes between
            // position and limit. The result of writeBuf becomes the return value; any exception,
            // checked or unchecked, is printed and turns into false.
            success = transportWorker.writeBuf(request.getBufferData().array(), (byte) 42);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    public Queue<MessageInfo> getReceivePackets() {
        // Returns the worker's own queue object, so callers that poll or clear it change what the
        // worker holds.
        return transportWorker.receiveQueue;
    }

    public void addPacket(SendDataPacket packet) {
        // Unlike the command methods below, this does not write immediately; the packet is passed
        // to the message worker.
        messageWorker.addPacket(packet);
    }

    public void wakeUp() {
        messageWorker.wakeUp();
    }

    public void wakeUpTransportWorker() {
        // Only the untimed WAITING state triggers wakeUp; a worker that is running, blocked or in
        // TIMED_WAITING is left alone. The state check and the wake are separate steps, so the
        // thread can change state in between.
        if (transportWorker.getState() == Thread.State.WAITING) {
            transportWorker.wakeUp();
        }
    }

    public void wakeUpConnectionWorker() {
        // Same state-gated wake as the transport worker, applied to the connection worker.
        if (connectionWorker.getState() == Thread.State.WAITING) {
            connectionWorker.wakeUp();
        }
    }

    // 用户登录
    public boolean loginAgain() {
        // The sub-field holds login name, password, status flag, the control character U+0010,
        // login type and Android release, separated by tabs. The five-argument constructor then
        // appends a final tab unless the command code equals 100.
        boolean send = false;
        // The stored status is a drawable resource id saved as a string and parsed with
        // Integer.parseInt, so it must be a decimal integer. st_android maps to B,
        // status_invisible maps to Y, and any other id or a missing value maps to B.
        String status = RtxBaseActivity.dataHelper.getString("status", null);
        String statusFlag = null;
        if (status != null) {
            switch (Integer.parseInt(status)) {
            case R.drawable.st_android:
                statusFlag = "B";
                break;
            case R.drawable.status_invisible:
                statusFlag = "Y";
                break;

            default:
                statusFlag = "B";
                break;
            }
        }else {
			statusFlag = "B";
		}
        String sysVersion = android.os.Build.VERSION.RELEASE;
        // Login type falls back to 0 when nothing is stored.
        String loginType = RtxBaseActivity.dataHelper.getString("login_type", "0");
        // DataApplication.self must be set before this call. It is read outside sendDataToServer's
        // try block, so a null user throws instead of returning false, as in every command method
        // below that reads self.
        UserInfo info = DataApplication.self;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_LOGIN, "00000", "00001", info.getLoginName() + "\t"
                + info.getPwd() + "\t" + statusFlag + "\t" + '\u0010' + "\t" + loginType+ "\t" + sysVersion);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 取得所有用户列表
    public boolean getAllList() {
        boolean send = false;
        // No sub-field is set, so subField stays null and adds no bytes in countMsgLen.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_INIT, DataApplication.self.getId(), "00001");
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 客户端开启信息确认
    public boolean sysReady() {
        boolean send = false;
        // Sends the offline-message command with no sub-field; true only means the request was
        // written.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_GET_OFFLMSG, DataApplication.self.getId(), "00001");
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 客户端注销登录
    public boolean logout() {
        boolean send = false;
        UserInfo info = DataApplication.self;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_LOGOUT, info.getId(), "00001");
        // setSubField appends a tab unless the code is 100, so the sub-field becomes U+0010
        // followed by a tab.
        request.setSubField("\u0010");
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;
        return send;
    }

    // 修改个人信息
    public boolean modPerson(UserInfo info) {
        boolean send = false;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_MOD_PERSON, info.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();

        // Positions are fixed: the empty slots after sex and after department keep later fields at
        // their places, so dropping a tab shifts mobile and email. A null String is appended as
        // the text null. With the tab that setSubField adds, the result ends in two tabs.
        stringBuilder.append(info.getPwd()).append("\t").append(info.getName()).append("\t").append(info.getMood()).append("\t")
                .append(info.getHeadID()).append("\t").append(info.getSex()).append("\t").append("\t").append("\t")
                .append(info.getDeptId()).append("\t").append("\t").append(info.getMobile()).append("\t")
                .append(info.getEmail()).append("\t");
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 修改群内成员信息
    public boolean modGPM(String id, UserInfo info, String oper) {
        boolean send = false;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_MOD_GPM, DataApplication.self.getId(), "00001");
        // The builder starts with the operation name. GPM adds group id, member id, member name
        // and three tabs; ROLE adds group id, member id and role; any other value sends the
        // operation name alone.
        StringBuilder stringBuilder = new StringBuilder(oper);
        if ("GPM".equals(oper)) {
            stringBuilder.append("\t").append(id).append("\t").append(info.getId()).append("\t").append(info.getName()).append("\t").append("\t").append("\t");
        } else if ("ROLE".equals(oper)) {
            stringBuilder.append("\t").append(id).append("\t").append(info.getId()).append("\t").append(info.getRole());
        }
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 修改群信息
    public boolean modGP(Group ginfo) {
        boolean send = false;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_MOD_GP, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Group id, name and notice are joined by tabs. For example 12, Team and Hi give
        // 12\tTeam\tHi\t once setSubField adds its tab.
        stringBuilder.append(ginfo.getId()).append("\t").append(ginfo.getName()).append("\t").append(ginfo.getNotice());

        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    public boolean modDGP(Group ginfo) {
        boolean send = false;
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DGP_MOD, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Same layout as modGP without the notice field, sent under the DGP modify code.
        stringBuilder.append(ginfo.getId()).append("\t").append(ginfo.getName());

        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    public boolean addFriend(String sid, String reason) {
        boolean send = false;
        // Unlike most requests here, the target id is the other user's id rather than 00001, and
        // the reason travels as the sub-field with a tab appended.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_NEW_FD_REQ, DataApplication.self.getId(), sid);
        request.setSubField(reason);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 回应添加好友请求
    public boolean addFriendANS(String id, String subField) {
        boolean send = false;
        // The caller's sub-field goes through the five-argument constructor, which appends a tab
        // unless the code is 100; the target is the id passed in.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_NEW_FD_ANS, DataApplication.self.getId(), id, subField);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 删除好友
    public boolean delFriend(String sid) {
        boolean send = false;
        UserInfo info = DataApplication.self;
        // No sub-field is set, so only the target id names the friend.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DEL_FD, info.getId(), sid);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //创建临时群请求
    public boolean addDisGroup(String name) {
    	boolean send = false;
        // The group name becomes the sub-field through the five-argument constructor, which
        // appends a tab.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DGP_NEW, DataApplication.self.getId(), "00001",name);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //添加临时组成员
    public boolean addDisGrouper(String secId, String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DGPM_NEW, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Group id, member id and the marker N, the same layout addGrouper uses under its own
        // code.
        stringBuilder.append(secId).append("\t").append(sId).append("\t").append("N");
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 添加/修改组
    public boolean addGroup(String name) {
    	boolean send = false;
        // The name goes in as the sub-field with a trailing tab; the target stays 00001.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_NEW_GP, DataApplication.self.getId(), "00001",name);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 删除组
    public boolean delGroup(String id) {
    	boolean send = false;
    	UserInfo info = DataApplication.self;
        // The group id to delete travels in the sub-field, not in the target id, which stays
        // 00001.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DEL_GP, info.getId(), "00001",id);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    // 添加组成员
    public boolean addGrouper(String secId, String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_NEW_GPM, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Group id, member id and the marker N. For example 7 and 9 give 7\t9\tN\t after
        // setSubField adds its tab.
        stringBuilder.append(secId).append("\t").append(sId).append("\t").append("N");
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }
    //拒绝组成员
    public boolean refuseGrouper(String gid, String sId) {
    	boolean send = false;
    	// Same command code as addGrouper; only the marker R and an extra tab differ, so the
    	// sub-field ends in two tabs after setSubField.
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_NEW_GPM, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(gid).append("\t").append(sId).append("\t").append("R").append("\t");
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }
    //申请加入群
    public boolean joinGP(String gid, String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_JOIN_GP, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();

        // Group id and user id only, with no marker letter.
        stringBuilder.append(gid).append("\t").append(sId);
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //删除组成员
    public boolean delGrouper(String gid, String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DEL_GPM, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Same gid/sId layout as joinGP under the delete-member code; delDGrouper below differs
        // only in its command code.
        stringBuilder.append(gid).append("\t").append(sId);
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //删除临时组成员
    public boolean delDGrouper(String gid, String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DGPM_DEL, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Identical to delGrouper apart from CMD_SYS_DGPM_DEL.
        stringBuilder.append(gid).append("\t").append(sId);
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //查询企业用户
    public boolean getUser(String did) {

    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_QRY_PERSON, DataApplication.self.getId(), "00001");
        // All three person queries share CMD_SYS_QRY_PERSON and differ by the leading letter: A
        // followed by a department id here, S followed by text in queryUser and getUserByUserInfo.
        request.setSubField("A\t"+did);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;
        return send;
    }
    
    //查询用户
    public boolean queryUser(String str) {

    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_QRY_PERSON, DataApplication.self.getId(), "00001");
        // S followed by a tab and the search text; setSubField then adds the closing tab.
        request.setSubField("S\t"+str);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;
        return send;
    }
    //查询用户
    public boolean getUserByUserInfo(String id) {

    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_QRY_PERSON, DataApplication.self.getId(), "00001");
        // Builds exactly the same packet as queryUser; only the parameter name differs.
        request.setSubField("S\t"+id);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;
        return send;
    }

    //发送文件预确认消息
    public boolean filePre(String tid, String name, String length, String dpLen) {
    	boolean send = false;
    	// Flag byte 32 gives type 32 in initFlag, so this packet takes the 44-byte branch of
    	// countMsgLen and its font fields appear in toString. The sub-field is file name, length
    	// and dpLen as passed, tab-separated, and the target is tid.
    	DataPacket request = new DataPacket((byte) 32, CmdConst.CMD_BUSI_FILE_PRE, DataApplication.self.getId(), tid);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name).append("\t").append(length).append("\t").append(dpLen);
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //部门查询下级部门
    public boolean deptSubList(String id) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_QRY_SUBLST_BY_DEPT, DataApplication.self.getId(), "00001");
        // The department id is the whole sub-field, with a tab appended.
        request.setSubField(id);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;

        return send;
    }

    //部门查询根目录
    public boolean deptRootList() {
    	boolean send = false;
    	// No sub-field, so only the header is sent.
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_QRY_ROOTLST, DataApplication.self.getId(), "00001");
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket))
            send = true;
        return send;
    }

    //发送签到请求
    public boolean signInReq(String gid) {
    	boolean send = false;
        // Flag byte 76 is 0x4C, which initFlag splits into pack 0, flow 12 and type 64. The code
        // is the literal 100, the value that setSubField checks, so this sub-field is sent without
        // the trailing tab that other requests get.
        DataPacket request = new DataPacket((byte) 76, (byte) 100, DataApplication.self.getId(),gid);
        // The sub-field starts with the token Sign_in and a space, followed by text naming the
        // current user as the initiator.
        request.setSubField("Sign_in 由"+DataApplication.self.getName()+"发起的签到");
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }
    
    //发送签到信息
    public boolean signIn(String gid, String sub) {
    	boolean send = false;
        // Flags 64 give type 64 with pack and flow 0; the caller's sub-field gets a tab appended
        // unless CMD_SIGNIN equals 100.
        DataPacket request = new DataPacket((byte) 64, CmdConst.CMD_SIGNIN, DataApplication.self.getId(),gid);
        request.setSubField(sub);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }

        return send;
    }

    //查询签到信息
    public boolean signQry(String id) {
    	boolean send = false;
        // The id goes in as the target; no sub-field is set.
        DataPacket request = new DataPacket((byte) 64, CmdConst.CMD_SIGNIN_QRY, DataApplication.self.getId(), id);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }

        return send;
    }

    //发送位置请求
    public boolean locReq(String id) {
    	boolean send = false;
        // The request and its answer in locAck share CMD_LBS_LOC_CHK and differ only in flags, 0
        // here and 4 there.
        DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_LBS_LOC_CHK, DataApplication.self.getId(), id);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }
    //应答位置请求
    public boolean locAck(String id, String locInfo) {
    	boolean send = false;
    	// Flags 4 give flow 4 with type and pack 0; the location text is the sub-field.
    	DataPacket request = new DataPacket((byte) 4, CmdConst.CMD_LBS_LOC_CHK, DataApplication.self.getId(), id);
        request.setSubField(locInfo);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }

    public boolean modStatus(String status) {
    	boolean send = false;
    	// The status text becomes the sub-field through the five-argument constructor.
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_ONLINE, DataApplication.self.getId(), "00001",status);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }

    public boolean sendSMS(String gp, String sId, String uName, String uMobile, String msg) {
    	boolean send = false;
    	// Flag byte -128 is 0x80; masked with 0xe0 and cast back to byte it stays -128, so type is
    	// -128 and pack and flow are 0. The code is the literal 105.
    	DataPacket request = new DataPacket((byte) -128, (byte) 105, DataApplication.self.getId(), "00001");
        StringBuilder stringBuilder = new StringBuilder();
        // Group, id, name, mobile and message text in that order; a tab inside the message would
        // add an extra field.
        stringBuilder.append(gp).append("\t").append(sId).append("\t").append(uName).append("\t").append(uMobile).append("\t")
                .append(msg);
        request.setSubField(stringBuilder.toString());
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }

    //获取临时组成员
    public boolean getTempGroupers(String sId) {
    	boolean send = false;
    	DataPacket request = new DataPacket((byte) 0, CmdConst.CMD_SYS_DGP_QRY_MLST, DataApplication.self.getId(), "00001");
    	// The group id is the whole sub-field.
    	request.setSubField(sId);
        SendDataPacket sendPacket = new SendDataPacket(request);
        if (sendDataToServer(sendPacket)) {
            send = true;
        }
        return send;
    }

    //查询定位信息
    public boolean locationQry() {
        // Sends nothing and always reports failure.
        return false;
    }

    // 获取一个新的SessionId（根据时间生成）
    public String newSessionID() {
        // Current time in milliseconds as a decimal string, so two calls within the same
        // millisecond return equal ids.
        String s = String.valueOf(System.currentTimeMillis());

        return s;
    }

    public MessageSaver getMessageSaver() {
        return messageSaver;
    }

	public boolean isActivityRunning() {
		return isActivityRunning;
	}

	public void setActivityRunning(boolean isActivityRunning) {
		this.isActivityRunning = isActivityRunning;
	}

    public ConnectionWorker getConnectionWorker() {
        return connectionWorker;
    }

}
