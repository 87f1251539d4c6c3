/*
 * Checks for an app update. onStartCommand passes the "version" extra to a worker thread, which
 * posts it to the server's version action, splits the pipe-delimited reply and broadcasts an
 * UpdateInfo with a hasNew flag under the action "com.valvalio.youxin.update.action". A failed
 * request is broadcast with hasNew false and content "DISCONNECT". The thread stops the service
 * when it finishes.
 */
package com.valvalio.youxin.service;

import com.valvalio.data.trans.ProtocolConst;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.valvalio.data.infos.UpdateInfo;
import com.valvalio.http.entity.CmdHelper;
import com.valvalio.youxin.tools.HttpDownloader;

import java.net.URI;

public class UpdateService extends Service
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent throws here and stops only this start request.
		try {
			String version=intent.getStringExtra("version");
			new Thread(new UpdateInfoThread(version)).start(); 
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf(startId);
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	class UpdateInfoThread implements Runnable
	{
		/**
		 * The constructor always overwrites this default, even with null.
		 */
		private String version = "1.0";
		public UpdateInfoThread(String versionName)
		{
			version = versionName;
		} 
		
		public void run()
		{
			String getInfoUrl = "http://" + ProtocolConst.HOST + ":9977/versionInfo/versionAction.do?"
					+ "action=checkForA" + "&" + "name=" + CmdHelper.getSelfName();
			HttpDownloader httpDownloader = new HttpDownloader();
			try
			{
				URI getUri = new URI(getInfoUrl);
				String result = httpDownloader.getPost(getUri, "version", version);
				// The -1 limit keeps trailing empty fields, so "1|a|b|c||" gives six entries
				// rather than four.
				String[] datas = result.split("\\|",-1);
				// Fields 1 to 3 are required; a shorter reply throws and ends in the DISCONNECT
				// broadcast. Fields 4 to 6 are read in separate try blocks, so a missing one is
				// skipped and the broadcast still goes out.
				if("1".equals(datas[0]))
				{
					// 有更新
					UpdateInfo uinfo = new UpdateInfo(datas[1], datas[2], datas[3]);
					try
					{
						uinfo.setMust("must".equals(datas[4]));
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						uinfo.setType(datas[5]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					try
					{
						uinfo.setDownloadUrl(datas[6]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.valvalio.youxin.update.action");
					intent.putExtra("updateInfo", uinfo);
					intent.putExtra("hasNew",true);
					sendBroadcast(intent);
				}
				else
				{
					// 无更新
					Intent intent = new Intent();
					UpdateInfo uinfo = new UpdateInfo("0", "0", "");
					try
					{
						// An optional message in field 1; without it the content stays unset.
						uinfo.setContent(datas[1]);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					intent.setAction("com.valvalio.youxin.update.action");
					intent.putExtra("hasNew",false);
					intent.putExtra("updateInfo", uinfo);
					sendBroadcast(intent);
				}
			}
			catch(Exception e)
			{
				// Reached on a bad URI, a network error or a reply too short for the update case.
				e.printStackTrace();
				// 连接失败
				Intent intent = new Intent();
				UpdateInfo uinfo = new UpdateInfo("0", "0", "");
				try
				{
					uinfo.setContent("DISCONNECT");
				}
				catch(Exception e2)
				{
					e2.printStackTrace();
				}
				intent.setAction("com.valvalio.youxin.update.action");
				intent.putExtra("hasNew",false);
				intent.putExtra("updateInfo", uinfo);
				sendBroadcast(intent);
			}
			// stopSelf() with no id stops the service even if another start request's thread is
			// still running.
			stopSelf();
		}
	}

}
