/*
 * Holds the client's fixed values: server host names, the host:port strings and HTTP URLs built
 * from them, local folder names, a database file name, preference keys, broadcast action strings
 * and the integer command and result codes. Most are compile-time constants. ip, HOST2, the two
 * byte arrays and every string built from HOST or FileUtils.SDCardRoot are computed once, when the
 * class is initialized. The codes are grouped by feature in comment blocks, but the file does not
 * list them in numeric order, so check the whole file before choosing a new value.
 */
package com.valvalio.data.trans;

import com.valvalio.youxin.tools.FileUtils;

import java.io.File;

/**
 * Has only static members. The nested classes are inner classes, which may still declare static
 * final fields as long as each is a primitive or String constant.
 */
public class ProtocolConst {

	// ip 和端口
	public static final String ip = System.getProperty("youxin.host", "203.0.113.10");

	// 第二台服务器
	public static final String HOST2 = System.getProperty("youxin.host2", "203.0.113.55");

	/**
	 * HOST is fixed when ProtocolConst is first initialized, so youxin.host must be set before any
	 * code touches this class. Every host:port string and URL below follows HOST, including the
	 * one on port 9977. HOST2 feeds none of them.
	 */
	public static final String HOST = ip;

	/**
	 * A bare port number. It is separate from the 7000 and 9977 written into the strings below and
	 * from FILE_PORT.
	 */
	public static final int port = 5000;

	/**
	 * Declared as a char, not a byte, although its value 0x10 equals the single element of
	 * androidtype.
	 */
	public static final char phonetype = 0x10;

	/**
	 * final fixes only the array reference, so a write such as pctype[0] = 2 changes the value
	 * every reader sees.
	 */
	public static final byte[] pctype = { 0x01 };

	public static final byte[] androidtype = { 0x10 };

	/** begin **/

	// 文件服务器
	public static final String FD_TB_IP = HOST + ":7000";

	// 语音服务器IP和端口
	public static final String VOICE_IP = HOST + ":7000";

	// 图片 服务器IP和端口
	public static final String FILE_IP = HOST + ":7000";

	// 更新服务
	public static final String UPDATE_IP = HOST + ":9977";

	/**
	 * The four host:port strings above share one value. The URL constants below are built from the
	 * same HOST, read from the system property youxin.host.
	 */
	public static final String HEAD_IP = HOST + ":7000";

	/**
	 * No URL in this class uses this port; each one embeds 7000 or 9977.
	 */
	public static final int FILE_PORT = 6000;

	// 头像源文件下载url
	public static final String HEAD_DOWNLOAD_URL = "http://" + HOST + ":7000/fileserver/image/";

	// 头像源文件上传url
	public static final String HEAD_UPLOAD_URL = "http://" + HOST + ":7000/fileserver/upload/image";

	// 图片下载新地址
	public static final String PICTURE_DOWNLOAD = "http://" + HOST + ":7000/picture/down";

	// 图片上传新地址
	public static final String PICTURE_UPLOAD = "http://" + HOST + ":7000/picture/up";

	// 文件下载新地址
	public static final String FILE_DOWNLOAD_URL = "http://" + HOST + ":7000/fileserver/file/";

	// 语音下载新地址
	public static final String VOICE_DOWNLOAD = "http://" + HOST + ":7000/voice/down";

	// 语音上传新地址
	public static final String VOICE_UPLOAD = "http://" + HOST + ":7000/voice/up";

	// 版本更新地址
	public static final String UPDATE_HOST = "http://" + HOST + ":9977/versionInfo/versionAction.do?action=checkForA";

	/**
	 * An absolute folder under FileUtils.SDCardRoot. It ends with a separator, so a file name can
	 * be appended directly. Whether a separator appears between the root and .YOUXIN depends on
	 * how SDCardRoot ends.
	 */
	public static final String SHARE_DIR = FileUtils.SDCardRoot +

	".YOUXIN" + File.separator + "share" + File.separator;

	/** end **/
	public static final String HEAD_PATH = ".YOUXIN" + File.separator + "head";

	/**
	 * Like HEAD_PATH and the folders that follow, this is a relative path with no root and no
	 * trailing separator. A caller must add both, e.g. root + VOICE_PATH + File.separator + name.
	 */
	public static final String VOICE_PATH = ".YOUXIN" + File.separator + "voice";

	/** 图片文件路径 **/
	public static final String PAINT_PATH = ".YOUXIN" + File.separator + "paint";

	/** 地图文件路径 **/
	public static final String LOCATION_PATH = ".YOUXIN" + File.separator + "location";

	/** 拍照文件路径 **/
	public static final String PHOTO_PATH = ".YOUXIN" + File.separator + "photo";

	/** 文件查看路径 **/
	public static final String FILEPREVIEW_PATH = ".YOUXIN" + File.separator + "file";

	// 设置信息 start
	public static final String databaseName = "RTX.db";

	/**
	 * 登陆成功的用户数据键
	 **/
	public static final String DATA_LOGIN_SUC_USER = "login_sc_user";

	// 图片操作CODE常量
	public class Photo {
		/**
		 * The codes 0 to 4 are all distinct, so one result handler can branch on them. A new code
		 * needs a value not already used here.
		 */
		public static final int IMAGE_REQUEST_CODE = 0;
		public static final int CAMERA_REQUEST_CODE = 1;
		public static final int RESULT_REQUEST_CODE = 2;
		public static final int LOCATION_REQUEST_CODE = 3;
		public static final int PAINT_REQUEST_CODE = 4;

	}

	// 组织架构部门或成员
	public class OrgDept {

		/**
		 * 0 and 1 mark an organisation entry as a department or as a member.
		 */
		public static final int orgDept = 0;
		public static final int orgMem = 1;
	}

	// 连接状态
	public class State {

		/**
		 * Byte values 1 to 3; 0 is not assigned to any state here.
		 */
		public static final byte connect = 1;
		public static final byte running = 2;
		public static final byte connected = 3;
	}

	// 文件属性
	public class FileProperty {
		public static final String FACE = "M";
	}

	// 下载与更新广播
	public static final String DOWNLOAD_ACTION = "com.valvalio.youxin.download.action";
	/**
	 * Action strings match only on exact text, so a sender and its receiver should both use these
	 * constants rather than retyped literals.
	 */
	public static final String UPDATE_INFO_ACTION = "com.valvalio.youxin.update.action";
	public static final String DOWNLOAD_FILE_ACTION = "com.valvalio.youxin.downloadfile.action";
	// 登陆成功 失败
	public static final String ACTION_LOGIN_FAL = "com.valvalio.youxin.loginFal";
	public static final String ACTION_LOGIN_SUC = "com.valvalio.youxin.loginSuc";

	/**
	 * Each key string equals its field name. Renaming a field leaves the stored key unchanged;
	 * only editing the string changes it.
	 */
	public class Setting {

		public static final String db_background = "db_background";
		public static final String db_discusslistnumber = "db_discusslistnumber";
		public static final String db_grouplistnumber = "db_grouplistnumber";
		public static final String db_myinfo_background = "db_myinfo_background";
		public static final String db_phone = "db_phone";
		public static final String db_sound_setting = "db_sound_setting";
	}

	// 设置信息 end

	/** begin send命令值定义 ***/
	// 用户登录
	public static final int CMD_LOGIN = 299;
	// 终端注册
	public static final int CMD_REGISTER = 303;
	// 用户注销
	public static final int CMD_LOGOUT_SUCESS = 302;
	// 更新用户所在区域
	public static final int CMD_UPDATE_POS = 298;
	// 用户离线
	public static final int CMD_OFFLINE = 903;
	// 终端位置查询请求
	public static final int CMD_LOC_REQ = 906;
	// 终端位置查询响应
	public static final int CMD_LOC_ACK = 907;
	// 清空通知
	public static final int CMD_CLEAR_NOTIFY = 908;
	// 连接超时
	public static final int CMD_CONNECT_TIMEOUT = 913;
	// 上线状态修改
	public static final int CMD_SYS_MOD_STAT_ONLINE = 911;
	// 创建网络服务
	public static final int CREATED_NETSERVICE = 503;
	// 加载历史命令
	public static final int LOAD_HISTORY_SUCC = 504;
	public static final int LOAD_HISTORY_FAIL = 505;

	/** begin 通讯录部分命令 **/
	// 获取组织架构成功或失败
	public static final int CMD_ROOT_ORG_SUCC = 431;
	/**
	 * CMD_UPDATE_SEARCH also has the value 431, so one switch cannot use both as case labels,
	 * because duplicate case constants do not compile.
	 */
	public static final int CMD_ORG_LIST_SUCC = 432;
	public static final int CMD_ORG_LIST_FAIL = 433;

	/** end 通讯录部分命令 **/

	/** begin for sign **/
	// 签到查询成功
	public static final int CMD_SIGN_QRY_SUCC = 417;

	/** end for sign **/

	/** begin 状态命令定义 **/
	public static final int CMD_REF_PERSON_SUCCESS = 410;
	/**
	 * The failure code 427 does not sit next to its success code 410.
	 */
	public static final int CMD_REF_PERSON_FAILD = 427;

	public static final int CMD_SENDSMS_SUCC = 425;
	public static final int CMD_SENDSMS_FAIL = 426;

	/** end 状态命令定义 **/
	/** begin CMD 定义 **/
	// 有信登录成功
	public static final int CMD_LOGIN_SUCESS = 300;
	/**
	 * Login results follow the usual pairing here: success then failure on consecutive numbers,
	 * 300 and 301. Some later groups are declared in descending order, such as 310 and 311, or 325
	 * to 327.
	 */
	public static final int CMD_LOGIN_FAILD = 301;
	public static final int CMD_PASSWORD_NOT_SAME = 400;
	/*************** begin 多终端登陆相关信息 *****************/

	// 修改信息
	public static final int CMD_UPDATE_RECEIVE_INFO = 401;
	public static final int CMD_UPDATE_RECEIVE_INFO_FROM_GROUP = 402;
	public static final int CMD_RECEIVE_INFO_ON_MAIN = 403;

	/*************** end 多终端登陆相关信息 *****************/
	public static final int CMD_FACE_DOWN_SUCC = 899;

	/*******************begin for 强制下线命令 ****************************/
	public static final int CMD_OFF_LINE_FORCE = 502;
	/*******************end for 强制下线命令 ****************************/

	// 查询 显示图片
	public static final int CMD_UPDATE_SEARCH = 431;

	public static final int CMD_SHOW_PIC = 430;

	// 同步用户信息结果返回
	public static final int CMD_GET_ALL_LIST_SUCESS = 306;
	/**
	 * 8002 equals CMD_ADD_DIS_GPM_SUCCESS, so the same limit on switch case labels applies.
	 */
	public static final int CMD_GET_ALL_LIST_SUCESS2 = 8002;
	public static final int CMD_GET_ALL_LIST_FAILD = 307;

	// 用户在线 or 离线
	public static final int CMD_HAS_USER_ONLINE = 308;
	public static final int CMD_HAS_USER_OFFLINE = 309;

	/** 好友相关操作 **/
	public static final int CMD_ADD_FRD_REQ = 312;
	public static final int CMD_ADD_FRD_ACK = 313;
	public static final int CMD_ADD_FRDANS_SUCESS = 314;
	public static final int CMD_ADD_FRDANS_FAILD = 315;

	public static final int CMD_ADD_FRDANS_ACK = 316;
	public static final int CMD_ADD_GROUP_SUCESS = 317;
	public static final int CMD_ADD_GROUP_FAILD = 318;

	public static final int CMD_DEL_GROUP_SUCESS = 319;
	public static final int CMD_DEL_GROUP_FAILD = 320;
	/** begin 我的好友删除 **/
	// 删除好友
	public static final int CMD_DEL_FRD_FAILD = 311;
	public static final int CMD_DEL_FRD_SUCESS = 310;
	/** end 我的好友删除 **/

	/** begin 用户信息修改 **/
	// 修改用户信息成功
	public static final int CMD_MOD_PERSON_SUCCESS = 404;
	public static final int CMD_MOD_PERSON_FAILD = 405;
	/** end 用户信息修改 **/

	/** begin 信息提示部分 **/
	// 显示系统信息
	public static final int CMD_SYSTEM_INFO = 900;

	// 系统内部错误
	public static final int CMD_SYSTEM_ERROR = 901;

	// 更新用户UI
	public static final int CMD_UPDATE_UI = 902;

	public static final int CMD_RECV_TEXT = 909;
	public static final int CMD_GET_ALL_GROUPER_SUCESS = 328;
	public static final int CMD_GET_ALL_GROUPER_FAILD = 329;

	/** end 信息提示部分 **/

	/**
	 * 强制修改部分
	 **/
	// 切换帐号
	public static final int CMD_CHANGE_ACCOUNTS = 999;
	// 修改头像
	public static final int CMD_CHANGE_HEADER = 904;
	// 修改心情
	public static final int CMD_CHANGE_MOOD = 905;

	/* begin 群组 */

	// 成功添加组
	public static final int CMD_ADD_Dis_GROUP_SUCESS = 8001;

	/**
	 * 8001 to 8006 form one block of group codes, and 8002 inside it is shared as noted above.
	 */
	public static final int CMD_ADD_DIS_GPM_SUCCESS = 8002;
	public static final int CMD_ADD_DIS_GPM_FAILD = 8003;
	public static final int CMD_ADD_DIS_GPM_BROADCAST = 8004;

	public static final int CMD_MOD_DGP_SUCCESS = 8005;
	public static final int CMD_MOD_DGP_FAILD = 8006;

	/* end 群组 */

	public static final int CMD_ADD_GPM_BROADCAST = 327;
	public static final int CMD_ADD_GPM_FAILD = 326;
	public static final int CMD_ADD_GPM_SUCCESS = 325;
	// 群组

	// 删除群组广播
	public static final int CMD_DEL_GROUP_BROADCAST = 321;
	public static final int CMD_DEL_GROUPER_SUCESS = 322;
	// 删除成员回报
	public static final int CMD_DEL_GROUPER_FAILD = 323;
	// 删除成员广播
	public static final int CMD_DEL_GROUPER_NOTICE = 324;

	public static final int CMD_MOD_GP_SUCCESS = 408;
	public static final int CMD_MOD_GP_FAILD = 409;
	public static final int CMD_MOD_GPM_SUCCESS = 406;
	public static final int CMD_MOD_GPM_FAILD = 407;

	public static final int CMD_JOIN_GP_SUCCESS = 411;
	public static final int CMD_JOIN_GP_FAILD = 412;
	public static final int CMD_JOIN_GP_NOTICE = 413;
	// 讨论组删除人员
	public static final int CMD_DEL_DisGROUPER_SUCESS = 8401;
	public static final int CMD_DEL_DisGROUPER_FAILD = 8402;
	// 修改群组信息
	public static final int CMD_CHANGE_GP_MOOD = 910;
	// 连接异常
	public static final int CMD_CONNECT_EXCEPTION = 423;
	// 连接正常
	public static final int CMD_CONNECTED = 424;
	// 退出讨论组
	public static final int CMD_EXIT_DISCUSSION = 912;
	// 退出普通群组
	public static final int CMD_EXIT_GROUP = 914;

	// 添加好友请求反馈
	public static final int CMD_ADD_FRD_ACK_FAILD = 421;
	// 跟新查询所需要的坐标
	public static final int CMD_UPDATE_RECENTER = 332;
	// 初始化查询所需要的坐标
	public static final int CMD_INIT_RECENTER = 331;
	// 群组广播信息
	public static final int CMD_ADD_GPM_NOTICE = 422;
	// ***************************员工考勤命令 begin ********************//
	public static final int CMD_SIGNIN_SUCC = 415;// 考勤成功
	public static final int CMD_SIGNIN_FAIL = 416;
	// ***************************员工考勤命令 end ********************//
	public static final int CMD_MODIFY_ADMIN_RESULT = 1000;// 修改讨论组管理员成功
	// ***************************用户信息修改 begin ********************//

	public static final int CMD_CHANGE_NAME = 8101;

	// ***************************用户信息修改 end ********************//

	// ********************添加好友************************/
	public static final int CMD_User_HomeReceMessage = 8201;// 个人号添加好友申请
	/**
	 * 8201 to 8203 are a block separate from the friend codes 312 to 316 declared earlier.
	 */
	public static final int CMD_Group_HomeReceMessage = 8202;// 群组号申请信息
	public static final int CMD_AddFriend_Rec = 8203;// 添加好友回报
}
