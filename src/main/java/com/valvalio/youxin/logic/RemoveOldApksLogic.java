/*
 * Deletes .apk files in the .YOUXIN folder on external storage whose embedded version is lower
 * than the installed versionName, working in an AsyncTask. The mIsRemoving flag makes a call
 * ignored while a run is in progress; onPostExecute clears it once the task finishes.
 * compareVersions does the numeric, component-wise version comparison used by the file filter.
 */
package com.valvalio.youxin.logic;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.valvalio.youxin.activity.DataApplication;
import com.valvalio.youxin.tools.FileUtils;

import java.io.File;
import java.io.FileFilter;

public class RemoveOldApksLogic {

	private boolean mIsRemoving = false;

	public void removeOld() {
		if (!mIsRemoving) {
			mIsRemoving = true;
			// The version is read once on the calling thread and captured for the background
			// filter.
			final String curVersion = getCurVersion();
			AsyncTask<Integer, Integer, Integer> task = new AsyncTask<Integer, Integer, Integer>() {
				@Override
				protected Integer doInBackground(Integer... params) {
					File dir = new File(FileUtils.SDCardRoot + ".YOUXIN");
					File[] fs = dir.listFiles(new FileFilter() {
						@Override
						public boolean accept(File file) {
							boolean matched = false;
							try {
								String name = file.getName();
								if (name.endsWith(".apk")) {
									// the version follows a 7-character prefix in the file name
									String vs = name.substring(7,
											name.length() - 4);
									// For example "xxxxxxx1.2.apk" gives vs "1.2"; against "1.3"
									// this compares below zero, so the file is deleted.
									if (compareVersions(vs, curVersion) < 0) {
										matched = true;
									}
								}
							} catch (Exception e) {
							}
							return matched;
						}
					});
					// listFiles returns null when the folder is missing or unreadable.
					if (fs != null) {
						for (File file : fs) {
							if (file != null && file.exists()) {
								file.delete();
							}
						}
					}
					return 0;
				}

				@Override
				protected void onPostExecute(Integer result) {
					mIsRemoving = false;
				}
			};
			task.execute(0);
		}
	}

	/**
	 * Returns "" when the package lookup fails.
	 */
	public String getCurVersion() {
		PackageInfo pi = null;
		String versionName = "";
		try {
			pi = DataApplication
					.getInstance()
					.getPackageManager()
					.getPackageInfo(
							DataApplication.getInstance().getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public boolean isRemoving() {
		return mIsRemoving;
	}

	/**
	 * Compares numerically component by component, treating missing parts as 0: "1.2" equals
	 * "1.2.0", and "1.10" is greater than "1.9".
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			int x = i < pa.length ? Integer.parseInt(pa[i]) : 0;
			int y = i < pb.length ? Integer.parseInt(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}
}
