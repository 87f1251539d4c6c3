/*
 * Holds the core values of one message in a sparse map keyed by the ID constants below. A caller
 * stores and reads each value using the matching key.
 */
package com.valvalio.data.infos;

import android.util.SparseArray;

/** 
 * @description: “消息”涉及到的核心对象类
 */
public class MsgCoreInfo {
	//ID
	public static final int ID_TYPE = 0;//类型
	public static final int ID_CD = 1;//消息编号(GUID)
	public static final int ID_FP = 2;//服务器下载后的缓存地址
	public static final int ID_IDX = 3;//当前分包的索引
	
	public static final int ID_ST = 4;//消息状态（0：新建；1：服务器收到；2：已送达对方；3：已读，4：下载失败；5：上传失败；6：上传成功；7：再次上传成功；8：下载成功；9：失效；）
	public static final int ID_FN = 5;//文件名称/位置
	public static final int ID_FN_MD5 = 6;//本地文件MD5名称
	public static final int ID_AUTHOR = 7;//文件作者
	public static final int ID_CT = 8;//<Content>
	public static final int ID_MT = 9;//消息类型（参见0x1xx）
	public static final int ID_SZ = 10;//发送的文件数据总大小
	
	public static final int ID_FORMAT = 11;//格式区分(text字段使用:0 表情；1 文字)
	public static final int ID_HOST = 12;
	public static final int ID_TL = 13;
	public static final int ID_ORGID = 14;//组织结构编号
	public static final int ID_OPT = 15;
    public static final int ID_WT = 16;
    public static final int ID_CHK = 17;
    
	/** 核心内容的缓存映射 */
	public SparseArray<Object> mObjs = new SparseArray<Object>();
	
}
