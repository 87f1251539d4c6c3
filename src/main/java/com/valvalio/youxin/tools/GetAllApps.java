/*
 * Lists installed packages from PackageManager, filtered by a category constant. In most cases it
 * keeps only packages that have a launch intent. System apps are detected with FLAG_SYSTEM. The
 * third-party filter also keeps updated system apps, without checking for a launch intent.
 * FILTER_SDCARD_APP and unknown filter values return an empty list.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/** 
 * 获取手机安装的应用程序
 * 
 */
public class GetAllApps {

	/**
	 * 所有应用
	 */
	public static final int FILTER_ALL_APP = 0;
	/**
	 * 系统程序
	 */
	public static final int FILTER_SYSTEM_APP = 1;
	/**
	 * 第三方应有程序
	 */
	public static final int FILTER_THIRD_APP = 2;
	/**
	 * SD卡应用程序
	 */
	public static final int FILTER_SDCARD_APP = 3;
	/**
	 * Used only to get the PackageManager on each getAllApps call.
	 */
	private Context context = null;

	/**
	 * 构造方法，传递将要使用此类的Context
	 * 
	 * @param context
	 *            当前需要使用此方法的Context实例
	 */
	public GetAllApps(Context context) {
		this.context = context;
	}

	/**
	 * 此方法用于获取手机应用，可通过变量分类检索。
	 * 
	 * @param filter
	 *            用于分类筛选手机応用的类型，可将手机应用分成4大类
	 *            1>手机安装的所有应用。 2>手机安装的系统自带应用 3>从互联网下载安装的第三方应用 4>手机SD卡中的应用(暂未实现)
	 * @return 根据参数，返回对应分类的安装获取手机安装的应用
	 */
	public List<PackageInfo> getAllApps(int filter) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>(); // 保存过滤查到的AppInfo
		// list用于存储过滤的应用信息
		apps.clear();

		// 获取包管理器PackageManager 以便于获得所有应用程序安装包名和包数量
		PackageManager pManager = context.getPackageManager();
		// 获取到手机当前安装的应用程序
		List<PackageInfo> packlist = pManager.getInstalledPackages(0);
		// 依次扫描手机安装的应用程序，按filter区分系统程序和非系统程序
		for (int i = 0; i < packlist.size(); i++) {
			PackageInfo pak = packlist.get(i);
			String packageName = pak.applicationInfo.packageName;
			switch (filter) {

			// "所有应用"
			case FILTER_ALL_APP:
				if(!filterErrorPackage(pManager, packageName)){
					apps.add(pak);
				}
				break;
			// "系统程序"
			case FILTER_SYSTEM_APP:
				// 只保留系统程序
				if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) != 0) {
					if(!filterErrorPackage(pManager, packageName)){
						apps.add(pak);
					}
				}
				break;
			// "第三方应有程序"
			case FILTER_THIRD_APP:
				// 非系统程序
				if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
					if(!filterErrorPackage(pManager, packageName)){
						apps.add(pak);
					}
				} else if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) { // 本来是系统程序，被用户手动更新后，该系统程序也成为第三方应用程序了
					// Added without filterErrorPackage, so updated system apps are kept even with
					// no launch intent.
					apps.add(pak);
				}
				break;

			case FILTER_SDCARD_APP:
				// FIXME 所有安装在SD卡上的应用程序
				break;
			default:
				break;
			}
		}
		return apps;
	}
	
	/**
	 * 过滤掉无法启动的应用<br>
	 * 例如:bluetooth<br>
	 * 或者从异常的安装途径安装的应用<br>
	 * @param pManager
	 * @param packageName
	 * @return 没有启动Intent时返回true
	 */
	public boolean filterErrorPackage(PackageManager pManager,String packageName){
		boolean filter = false;
		Intent target = new Intent();
		// The Intent created above is replaced; getLaunchIntentForPackage returns null when the
		// package has no launchable activity.
		target = pManager.getLaunchIntentForPackage(packageName);
		if( null == target ){
			filter = true;
		}
		return filter;
	}
}
