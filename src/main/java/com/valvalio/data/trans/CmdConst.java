/*
 * Defines the one-byte command codes of a messaging protocol, covering sign-in, location checks,
 * file upload and download, account and group administration, and message types, along with string
 * and int code tables grouped in nested classes. Each failure code is one above its command: 0x04
 * becomes 0x05, and 0x50 becomes 0x51. Each download code is the matching upload code plus 0x40:
 * 0x08 becomes 0x48, and 0x10 becomes 0x50.
 */
package com.valvalio.data.trans;

public class CmdConst {

	public final static byte CMD_SIGNIN_REQ = 0x4B;
	/**
	 * CMD_SIGNIN and CMD_SIGNIN_QRY share the values 0x4C and 0x4D with CMD_TRANS_END_DOWN and its
	 * failure code, so one switch cannot have cases for both pairs and the meaning depends on
	 * context.
	 */
	public final static byte CMD_SIGNIN = 0x4C;
	public final static byte CMD_SIGNIN_QRY = 0x4D;
	
	public final static byte CMD_LBS_LOC_CHK = 0x7D;
	
	public final static byte CMD_TRANS_BEGIN_UPLOAD = 0x04;
	public final static byte CMD_TRANS_BEGIN_UPLOAD_FAIL = 0x05;
	public final static byte CMD_TRANS_STREAM_UPLOAD = 0x08;
	public final static byte CMD_TRANS_END_UPLOAD = 0x0C;
	public final static byte CMD_TRANS_END_UPLOAD_FAIL = 0x0D;
	public final static byte CMD_TRANS_REQ_UPLOAD = 0x10;
	public final static byte CMD_TRANS_REQ_UPLOAD_FAIL = 0x11;
	
	public final static byte CMD_TRANS_REQ_DOWN = 0x50;
	public final static byte CMD_TRANS_REQ_DOWN_FAIL = 0x51;
	public final static byte CMD_TRANS_BEGIN_DOWN = (byte) 0x44;
	public final static byte CMD_TRANS_BEGIN_DOWN_FAIL = (byte) 0x45;
	public final static byte CMD_TRANS_STREAM_DOWN = (byte) 0x48;
	public final static byte CMD_TRANS_END_DOWN = 0x4C;
	public final static byte CMD_TRANS_END_DOWN_FAIL = 0x4D;
	
	
	public final static byte CMD_SYS_LOGIN = 0x15;
	public final static byte CMD_SYS_INIT = 0x16;
	public final static byte CMD_SYS_GET_OFFLMSG = 0x17;
	public final static byte CMD_SYS_LOGOUT = 0x18;
	public final static byte CMD_SYS_NEW_FD_REQ = 0x19;
	public final static byte CMD_SYS_NEW_FD_ANS = 0x1A;
	public final static byte CMD_SYS_DEL_FD = 0x1B;
	public final static byte CMD_SYS_NEW_GP = 0x1C;
	public final static byte CMD_SYS_DEL_GP = 0x1D;
	public final static byte CMD_SYS_MOD_GP = 0x32;
	public final static byte CMD_SYS_NEW_GPM = 0x1E;
	public final static byte CMD_SYS_DEL_GPM = 0x1F;
	public final static byte CMD_SYS_MOD_GPM = 0x33;
	public final static byte CMD_SYS_QRY_GPLST = 0x20;
	public final static byte CMD_SYS_QRY_PERSON = 0x21;
	public final static byte CMD_SYS_MOD_PERSON = 0x28;
	public final static byte CMD_SYS_QRY_LST_DEPT = 0x22;
	public final static byte CMD_SYS_QRY_LST_BY_DEPT = 0x23;
	public final static byte CMD_SYS_QRY_ROOTLST = 0x24;
	public final static byte CMD_SYS_QRY_SUBLST_BY_DEPT = 0x25;
	public final static byte CMD_SYS_ACCESS = 0x2A;
	public final static byte CMD_SYS_AUTHOR = 0x2B;
	public final static byte CMD_SYS_JOIN_GP = 0x37;
	public final static byte CMD_SYS_KEEP_LIVE = 0x5A;

	public final static byte CMD_SYS_DGP_NEW = 0x3D;
	public final static byte CMD_SYS_DGP_MOD = 0x3E;
	public final static byte CMD_SYS_DGP_QRY_MLST = 0x3C;
	public final static byte CMD_SYS_DGPM_NEW = 0x3F;
	public final static byte CMD_SYS_DGPM_DEL = 0x40;
	public final static byte CMD_SYS_ONLINE = 0x46;
	
	
	public final static byte CMD_BUSI_SMS = 0x69;
	public final static byte CMD_BUSI_TEXT = 0x64;
	public final static byte CMD_BUSI_PIC = 0x6E;
	public final static byte CMD_BUSI_FILE = 0x73;
	public final static byte CMD_BUSI_FILE_PRE = 0x78;
	/**
	 * 0x82 is above Byte.MAX_VALUE, so the cast is required and the stored value is -126.
	 */
	public final static byte CMD_BUSI_FILE_TRANS = (byte) 0x82;
	
	
	/**
	 * A String keeps the leading zeros that a numeric type would drop.
	 */
	public final static String SERVER_ID = "00001";
	
	/**
	 * These nested classes are inner, not static, but their compile-time constants can still be
	 * read as CmdConst.MyStatus.MYSTATUS_INVISIBLE without any instance.
	 */
	public class MyStatus{
		public final static String MYSTATUS_INVISIBLE = "Y";
		public final static String MYSTATUS_PHONE_ONLINE = "B";
	}

	public class GroupRole{
		public final static String GROUP_MEMBER = "0";
		public final static String GROUP_ADMIN = "1";
		public final static String GROUP_OWNER = "2";
	}
	
	public class LmtPerSzTransfile {
		public final static int DEFAULT = 20;
		public final static int LIMIT_UPPER = 1024;
	}
	
	
	/**
	 * Three states combine two switches: 1 means both on, 0 means reporting without viewing, and 2
	 * means viewing without reporting.
	 */
	public class LmtPerLbs {
		public final static int OFF_REPORT_ON_VIEW = 2;
		public final static int ON_REPORT_OFF_VIEW = 0;
		public final static int ON_REPORT_ON_VIEW = 1;
	}
		
	
	public class LmtPerSms {
		public final static int ON = 1;
		public final static int OFF = 0;
	}
	
	public class LmtPerNumGp {
		public final static int ON = 1;
		public final static int OFF = 0;
	}
}
