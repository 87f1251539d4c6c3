/*
 * Dialog that shows two fixed share targets in a four-column grid. When the tapped target's app
 * can be launched, it shares the file path given to the constructor through ShareSDK. ShareSDK
 * reports each outcome to the PlatformActionListener methods, which post a Message to mHandler.
 * handleMessage then reads arg1 (1 success, 2 failure, 3 cancel) and shows a toast with the stored
 * context. The constructor builds the list and adapter before any click can arrive. Static helpers
 * query the package manager for send and view handlers, and two init methods fill the static TEST_
 * fields.
 */
package com.valvalio.youxin.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.valvalio.data.infos.AppsItemInfo;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.GetAllApps;
import com.mob.tools.network.NetworkHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享功能的dialog
 * */

public class ShareAppDialog  extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener ,PlatformActionListener, Handler.Callback{
	/**
	 * File name appended to the ShareSDK cache directory by initImagePath.
	 */
	private static final String FILE_NAME = "pic_lovely_cats.jpg";


	private GridView appGridView = null;
	private Button  mCancleBtn;
	List<AppsItemInfo> list = null; //显示的应用列表
	private PackageManager pManager;
	private GetAllApps AllApps = null;
	private baseAdapter adapter = null;
	private int filter = 0;      //过滤用的
	private Context context = null;	
	/**
	 * Per-instance path that shareQQ and shareWX use for this dialog.
	 */
	private String mFilePath;
	private String  mfilePathString;


	//MOB分享
	// 初始化图片地址
	public static  String TEST_IMAGE;
	// 初始化网络地址
	public static String  TEST_IMAGE_URL;
	// 初始化文本分享内容
	public static HashMap<Integer,String> TEST_TEXT;

	//在UI和其他线程间通讯
	private static final int MSG_TOAST = 1;
	/**
	 * handleMessage switches only on arg1, so every callback uses what=2. The cancel path reuses
	 * MSG_CANCEL_NOTIFY (3) as its arg1.
	 */
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	private static int index = 0;
	/**
	 * A Handler built with no looper argument binds to the constructing thread's looper, so the
	 * callbacks' toasts are shown on that thread.
	 */
	private Handler mHandler = new Handler(this);

	/**
	 * Holds a grid cell's two child views in the cell's tag, so recycled cells skip findViewById.
	 */
	static class ViewHolder
	{  
		ImageView icon;
		TextView label;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancleBtn:
			this.dismiss();
			break;

		default:
			break;
		}

	}

	//初始化图片地址
	private void initImagePath() {
		// Writes the bundled drawable as a quality-100 JPEG into the cache path only when the file
		// does not exist yet, so later calls reuse it. Any failure leaves TEST_IMAGE null.
		try {
			String cachePath = com.mob.tools.utils.R.getCachePath(context,null);
			TEST_IMAGE = cachePath + FILE_NAME;
			File file = new File(TEST_IMAGE);
			if(!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_qq);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch(Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
		Log.i("TEST_IMAGE path ==>>>",TEST_IMAGE);
	}


	//初始化分享内容

	private void initTestText() {
		// The map is replaced before the request, so any network or parse failure leaves TEST_TEXT
		// empty rather than stale.
		TEST_TEXT = new HashMap<Integer, String>();

		try{

			// httpGet returns the response body directly, so this blocks the calling thread until
			// the request finishes.
			String resp = new NetworkHelper().httpGet("http://mob.com/Assets/snsplat.json", null, null,null);
			JSONObject json = new JSONObject(resp);

			if(json != null) {
				// Entries are kept only when status is 200. Each democont object maps its snsplat
				// number, or -1 when absent, to its cont text. Duplicates overwrite, and objects
				// without an id all share key -1.
				if(json.optInt("status") == 200) {
					JSONArray democont = json.optJSONArray("democont");
					if(democont != null && democont.length() > 0) {
						int size = democont.length();
						for(int i=0;i<size;i++) {
							JSONObject plat = democont.optJSONObject(i);
							if(plat != null) {
								int snsplat = plat.optInt("snsplat",-1);
								String cont = plat.optString("cont");
								TEST_TEXT.put(snsplat, cont);	
							}
						}
					}
				}				
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Shares mFilePath as both file and image path with share type 8 on the platform registered
	 * under QQ.NAME, and registers this dialog to receive the outcome.
	 */
	public void shareQQ( ) {	

		Platform.ShareParams qq = new Platform.ShareParams();
		qq.setTitle("QQ");
		qq.setShareType(8);
		qq.setFilePath(mFilePath);
		qq.setImagePath(mFilePath);
		Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
		qqPlatform.setPlatformActionListener(this);
		qqPlatform.share(qq);

	}

	public void shareWX( ) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("微信");
		sp.setShareType(1);
		sp.setShareType(8);
		sp.setFilePath(mFilePath);
		sp.setImagePath(mFilePath);//确保SDcard下面存在此张图片
		ShareSDK.getPlatform("Wechat");
		// Sharing goes through the platform looked up under this second name, with this dialog as
		// listener.
		Platform  wechat = ShareSDK.getPlatform("WechatMoments");
		wechat.setPlatformActionListener(this); // 设置分享事件回调
		// 执行分享
		wechat.share(sp);
	}


	@Override
	public void onCancel(Platform platform, int action) {
		// 分享取消操作
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = MSG_CANCEL_NOTIFY;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
		System.out.println("分享取消------------");
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		// arg1 1 marks success; the res map is not passed on.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = platform;
		mHandler.sendMessage(msg);
		System.out.println("分享回调成功------------");
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		t.printStackTrace();
		Message msg = new Message();
		msg.what = MSG_ACTION_CCALLBACK;
		msg.arg1 = 2;
		msg.arg2 = action;
		// For failures obj holds the Throwable rather than the platform.
		msg.obj = t;
		mHandler.sendMessage(msg);
		System.out.println("分享失败------------");
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only arg1 is inspected, and unknown values show nothing. Returning false lets the
		// Handler also run its own handleMessage, which does nothing by default.
		switch (msg.arg1) {
		case 1: {
			// 成功
			Toast.makeText(context, "分享成功", Toast.LENGTH_LONG).show();
			System.out.println("分享回调成功------------");
		}
		break;
		case 2: {
			// 失败
			Toast.makeText(context, "分享失败", Toast.LENGTH_LONG).show();
		}
		break;
		case 3: {
			// 取消
			Toast.makeText(context, "分享取消", Toast.LENGTH_LONG).show();
		}
		break;
		}
		return false;
	}

	/**
	 * Adapter over the outer list. getItem returns null, so onItemClick reads list by position
	 * instead.
	 */
	private class baseAdapter extends BaseAdapter
	{
		LayoutInflater inflater = LayoutInflater.from(context);  
		public int getCount() {
			return list.size();
		}
		public Object getItem(int position) {
			return null;
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null)
			{
				convertView = inflater.inflate(R.layout.share_app_dialog_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.apps_image);
				holder.label = (TextView) convertView.findViewById(R.id.apps_textview);
				convertView.setTag(holder);
			}else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.icon.setImageDrawable(list.get(position).getIcon());
			holder.label.setText(list.get(position).getLabel().toString());
			return convertView;
		}
	}
	/**
	 * setContentView runs first so findViewById can resolve the cancel button and grid.
	 */
	public ShareAppDialog(Context p_context,int p_filter,int p_theme,String filePath) {
		super(p_context,p_theme);
		setContentView(R.layout.share_app_dialog);
		context = p_context;                      //上下文
		filter = p_filter;                        //过滤用
		mFilePath = filePath;

		mCancleBtn = (Button) this.findViewById(R.id.cancleBtn);
		mCancleBtn.setOnClickListener(this);
		Window window = this.getWindow();  
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 1.0f;             //设置整个dialog的透明度
		appGridView = (GridView) this.findViewById(R.id.gridview);
		pManager = context.getPackageManager();
		appGridView.setNumColumns(4);
		// The attributes are edited and then written back; setAttributes is what applies the 1.0
		// alpha.
		window.setAttributes(params);
		list = new ArrayList<AppsItemInfo>();
		// i == 0 builds the first target and i == 1 the second. Each gets the package checked at
		// click time and a name that picks the share method.
		for(int i = 0 ;i < 2;i++) {
			AppsItemInfo shareItem = new AppsItemInfo();
			if(i == 0) {
				Drawable icon = context.getResources().getDrawable(R.drawable.logo_qq);
				if(null != icon) {
					shareItem.setIcon(icon);
				}
				shareItem.setLabel("QQ");
				shareItem.setPackageName("com.tencent.mobileqq");
				shareItem.setName("QQ");
			} else  {
				Drawable icon = context.getResources().getDrawable(R.drawable.logo_wechat);
				if(null != icon) {
					shareItem.setIcon(icon);
				}
				shareItem.setLabel("微信");
				shareItem.setPackageName("com.tencent.mm");
				shareItem.setName("微信");
			}
			list.add(shareItem);
		}
		adapter = new baseAdapter();
		appGridView.setAdapter(adapter);
		appGridView.setOnItemClickListener(this);
		this.setCanceledOnTouchOutside(true);          //设置点击屏幕dialog消失
	}

	public static List<ResolveInfo> getShareApps(Context mContext)
	{
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();

		// Lists activities in the default category that accept ACTION_SEND with text/plain; the
		// query result replaces the initial empty list.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");


		//返回结果列表,调用packagemanged的方法获得一系列信息。
		mApps = mContext.getPackageManager().queryIntentActivities(intent, 0);
		return mApps;
	}

	public static List<ResolveInfo> getOpenFileApps(Context mContext)
	{
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();

		// Same lookup for ACTION_VIEW with no MIME type set.
		Intent intent = new Intent(Intent.ACTION_VIEW, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		//返回结果列表,调用packagemanged的方法获得一系列信息。
		mApps = mContext.getPackageManager().queryIntentActivities(intent, 0);
		return mApps;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long id) {
		try{
			// An app counts as installed when the package manager returns a launch intent for its
			// package; otherwise only a toast is shown. The name "QQ" selects shareQQ and any
			// other name selects shareWX. The dialog is dismissed afterwards unless an exception
			// is thrown first, in which case the exception is only printed.
			PackageManager pm = context.getPackageManager();
			String name = list.get(position).getPackageName();
			String name1 = list.get(position).getName();
			list.get(position).getClass();
			Intent inn = new Intent();
			if (pm.getLaunchIntentForPackage(name) == null) {
				Toast.makeText(context, "未安装此应用！", Toast.LENGTH_SHORT).show(); 
			} else {
				//调用第三方进行分享
				Toast.makeText(context, "分享！", Toast.LENGTH_SHORT).show();
				if("QQ".equals(name1)) {
					shareQQ();
				} else {
					shareWX();
				}
			}
			this.dismiss();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	public void cancel() {
		dismiss();
		super.cancel();
	}
}
