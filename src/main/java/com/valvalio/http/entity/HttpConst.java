/*
 * Constants for talking to the server over HTTP: endpoint URLs built from ProtocolConst.HOST, plus
 * integer request and reply codes. Request codes such as CMD_SYS_QRY_USR are passed to
 * QueryCmd.queryQry, as CmdHelper does. The codes in the 87xx range pair with a request as its
 * success or failure reply, for instance 8701 and 8702 for request 301.
 */
package com.valvalio.http.entity;

import com.valvalio.data.trans.ProtocolConst;

public class HttpConst {
	// 服务器参数
    public final static String  HTTP_URL_QRY         = "http://" + ProtocolConst.HOST + ":7500/qry";
    public final static String  HTTP_URL_MOD         = "http://" + ProtocolConst.HOST + ":7500/mod";
    public final static String  HTTP_URL_LOWI        = "http://" + ProtocolConst.HOST + ":7500/lowi";
    public final static String  HTTP_URL_RD			 = "http://" + ProtocolConst.HOST + ":7500/third";
    /**
     * 会议转短信接口
     */
    public final static String HTTP_URL_TM = "http://" + ProtocolConst.HOST + ":7000/sms/conference";
    /**
     * Host and port 7500 only, with no scheme or path.
     */
    public final static String IP = ProtocolConst.HOST + ":7500";
    // 指令号
    public final static int CMD_RED_CREATE=341;                          //创建红包
	public final static int CMD_SYS_QRY_ONLINE = 301;                    //查询签到状态
    public final static int S_QRY_ONLINE_S=8701;                         //查询签到状态成功回执
    public final static int S_QRY_ONLINE_F=8702;                         //查询签到状态失败回执
    public final static int CMD_SYS_QRY_USR_CONTACT = 302;               //查询最近会话列表
    public final static int CMD_SYS_QRY_USR_CONTACT_S = 8703;           //查询最近会话列表成功
    public final static int CMD_SYS_QRY_USR_CONTACT_F = 8704;           //查询最近会话列表失败
    public final static int CMD_SYS_QRY_USR_GP_LST = 303;                //查询群聊列表
    public final static int CMD_SYS_QRY_USR_GP_LST_S = 8705;            //查询群聊列表成功
    public final static int CMD_SYS_QRY_USR_GP_LST_F = 8706;            //查询群聊列表失败  
    public final static int CMD_SYS_QRY_USR_DGP_LST = 304;               //查询用户动态群列表
    public final static int CMD_SYS_QRY_USR_DGP_LST_S = 8707;           //查询用户动态群列表成功 
    public final static int CMD_SYS_QRY_USR_DGP_LST_F = 8708;           //查询用户动态群列表失败
    public final static int CMD_SYS_QRY_OLMSG = 305;                     //查询离线消息
    public final static int CMD_SYS_QRY_OLMSG_NUM_S = 8715;             //查询离线消息(消息数目)成功
    public final static int CMD_SYS_QRY_OLMSG_NUM_F = 8716;             //查询离线消息(消息数目)失败
    
    
    /**
     * Codes 306 to 311 are query requests that have no matching success or failure codes in this
     * class.
     */
    public final static int CMD_SYS_QRY_USR = 306;                        //获取用户信息
    public final static int CMD_SYS_QRY_USR_ROLE = 307;                   //查询用户角色
    public final static int CMD_SYS_QRY_GPM_LST = 308;                    //查询群成员列表
    public final static int CMD_SYS_QRY_DGPM_LST = 309;                   //查询动态群成员
	public final static int CMD_SYS_QRY_GP_LST = 310;                     //查询群聊
	public final static int CMD_SYS_QRY_DEPT = 311;                       //查询部门
	
	/**
	 * Codes 312 to 324 are modify requests, distinct from the query codes above; none has reply
	 * codes in this class.
	 */
	public final static int CMD_SYS_MOD_USR = 312;                        //修改用户信息
	public final static int CMD_SYS_MOD_NEW_CONTACT = 313;                //新增常用联系人
	public final static int CMD_SYS_MOD_DEL_CONTACT = 314;                //删除常用联系人
	public final static int CMD_SYS_MOD_NEW_GP = 315;                     //创建群聊
	public final static int CMD_SYS_MOD_DEL_GP = 316;                     //删除群聊或退出群聊
	public final static int CMD_SYS_MOD_GP = 317;                         //修改群聊信息
	public final static int CMD_SYS_MOD_NEW_GPM = 318;                    //增加群聊成员
	public final static int CMD_SYS_MOD_DEL_GPM = 319;                    //删除群聊成员
	public final static int CMD_SYS_MOD_GPM = 320;                        //修改群聊成员
	public final static int CMD_SYS_MOD_NEW_DGP = 321;                    //创建动态群聊
	public final static int CMD_SYS_MOD_DGP = 322;                        //修改动态群聊
	public final static int CMD_SYS_MOD_NEW_DGPM = 323;                   //增加动态群聊成员
	public final static int CMD_SYS_MOD_DEL_DGPM = 324;                   //删除动态群聊成员
	
	/**
	 * No constants use 8709 or 8710, so the reply codes jump from 8708 to 8711.
	 */
	public final static int CMD_SYS_QRY_ROOT_DEPT_S = 8711;						//查询根组织结构成功回执
	public final static int CMD_SYS_QRY_ROOT_DEPT_F = 8712;						//查询根组织结构失败回执
	public final static int CMD_SYS_QRY_SUB_DEPT_S = 8713;						//查询子组织结构成功回执
	public final static int CMD_SYS_QRY_SUB_DEPT_F = 8714;						//查询子组织结构失败回执
	
	/**
	 * These two report fetching the offline messages themselves, beside 8715 and 8716, which
	 * report only their count.
	 */
	public final static int CMD_GET_OUTLINE_MSG=8717;                          //取离线消息成功
	public final static int CMD_GET_OUTLINE_MSG_F=8718;                        //取离线消息失败
}
