/*
 * Process-wide application object that keeps the signed-in user and shared in-memory caches in
 * static fields, so any screen can read them. On startup it registers itself for getInstance and
 * loads the current user from stored preferences and the local database. It then runs the app's
 * init logic.
 */
package com.valvalio.youxin.activity;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valvalio.data.infos.Bean;
import com.valvalio.data.infos.FileInfo;
import com.valvalio.data.infos.Group;
import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.MessageInfo;
import com.valvalio.data.trans.UserInfoDao;
import com.valvalio.jsvote.entity.OptionObj;
import com.valvalio.jsvote.entity.TaskObj;
import com.valvalio.youxin.logic.InItLogic;
import com.valvalio.youxin.tools.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 单例供数据的临时保存供不同界面调用
 * 
 */
public class DataApplication extends Application {

	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static DataApplication application;

	// 附近人
	public static ArrayList<Bean> near_list = new ArrayList<Bean>();
	// 所有用户
	public static HashMap<String, UserInfo> all_user = new HashMap<String, UserInfo>();
	// 所有群组
	public static HashMap<String, Group> all_group = new HashMap<String, Group>();
	// 添加群组中的所有群组
	public static Map<String, Group> addingGroups = new HashMap<String, Group>();
	// 添加好友临时查询中的所有用户
	public static Map<String, UserInfo> queryFriends = new HashMap<String, UserInfo>();
	// 暂存下载文件列表
	public static HashMap<String, MessageInfo> downloadFileList = new HashMap<String, MessageInfo>();
	// 文件下载状态
	public static HashMap<String, Integer> downloadFileStateList = new HashMap<String, Integer>();
	// 文件信息
	public static HashMap<String, FileInfo> all_fileInfo = new HashMap<String, FileInfo>();

	/**
	 * Current user, filled in at startup; other screens read its id, for example when creating a
	 * discussion or group.
	 */
	public static UserInfo self;
	public static String token="";
	public static String access_ip="";
	public static String access_port="";
	public boolean show = false;
	public String shareFileName = "";
	// js用
	public TaskObj concurrentTask;
	public OptionObj concurrentOption;
	public String voteId;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Must come first, because fillUserInfo and the init logic both use this reference.
		application = this;

		fillUserInfo();
		
		InItLogic.init(application);
	}
	
	/**
	 * Leaves self non-null in every branch: an empty stored id or a missing database row both give
	 * a blank UserInfo.
	 */
	private void fillUserInfo(){
		String id = DataHelper.getInstance(application).getString("id", "");
		if("".equals(id)){
			self = new UserInfo();
		}else{
			self = UserInfoDao.getDBProxy(application).findSelf(id);
			if(self == null){
				self = new UserInfo();
			}
		}
		
	}

	public static DataApplication getInstance() {
		return application;
	}
	
	 /**
	  * Returns the versionName of this app's own package, or an empty string if the lookup throws
	  * NameNotFoundException.
	  */
	 public static String getVersion() {  
		  try {  
		    PackageManager manager = DataApplication.getInstance().getPackageManager();  
		    PackageInfo info = manager.getPackageInfo(  
		      "com.valvalio.youxin", 0);  
		    String version = info.versionName; 
		    return version;
		  } catch (PackageManager.NameNotFoundException e) {  
		   e.printStackTrace();  
		   return "";
		  }  
		 } 

}
