/*
 * Shows a four-column grid of apps that can view a given file type and opens the file with the app
 * the user taps. The constructor asks the package manager for ACTION_VIEW handlers of the MIME
 * type, keeps those that have a launch intent and are not one of two excluded packages, and hands
 * them to the inner adapter. A tap builds an explicit VIEW intent for the file and starts it. If
 * the check box is on, it also stores the type-to-package choice on a background thread.
 */
package com.valvalio.youxin.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.data.infos.AppsItemInfo;
import com.valvalio.jsvote.util.ChooseAppDataHelper;
import com.valvalio.youxin.R;
import com.valvalio.youxin.tools.GetAllApps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChooseAppDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static int index = 0;
	private String mfilePathString;
	private Context context = null;
	private GridView appGridView = null;
	private ImageView checkImageView = null;
	private boolean bIsCheck = false;
	List<AppsItemInfo> list = null;
	private GetAllApps AllApps = null;
	private baseAdapter adapter = null;
	/** Path of the file this dialog opens. */
	private String mFilePath ;
	/**
	 * Static so that the static getOpenFileApps can read it; the constructor sets it before that
	 * query runs, and a newer dialog overwrites it for any older one still showing.
	 */
	private static String mTypeString;
	private PackageManager pManager;
	private int filter =0;
	public ChooseAppDialog(Context context,int filter, int theme,String strTypeString , String strFilePath) {
		super(context, theme);
		setContentView(R.layout.chooser_app_dialog);//设置对话框布局
		this.context = context;
		this.filter = filter;
		mTypeString = strTypeString;
		mFilePath = strFilePath;
		checkImageView=(ImageView) findViewById(R.id.check);
		checkImageView.setSelected(bIsCheck);
		checkImageView.setOnClickListener(this);
		
		Window window=this.getWindow();
		WindowManager.LayoutParams lParams=window.getAttributes();
		// The alpha change takes effect only once the modified params are passed back through
		// setAttributes further down.
		lParams.alpha=1f;
		
		appGridView= (GridView) findViewById(R.id.gridview);

		pManager = context.getPackageManager();
		appGridView.setNumColumns(4);
		window.setAttributes(lParams);
		list = new ArrayList<AppsItemInfo>();
		
		// An app is listed only if its package has a launcher entry and is neither of the two
		// compared package names, so the grid may hold fewer items than the query returned, or
		// none at all.
		List<ResolveInfo> resolveList = getOpenFileApps(this.context);
		for(int i = 0;i<resolveList.size();i++){
			ResolveInfo resolve = resolveList.get(i);
			AppsItemInfo shareItem = new AppsItemInfo();
			shareItem.setIcon(resolve.loadIcon(pManager));
			shareItem.setLabel(resolve.loadLabel(pManager).toString());
			shareItem.setPackageName(resolve.activityInfo.packageName);
			shareItem.setName(resolve.activityInfo.name);
			
			//获取应用的包名用于进行具体应用的启动
			String strPackNameString = resolve.activityInfo.packageName;
			Intent intentMsgIntent = new Intent();
			if(null != pManager.getLaunchIntentForPackage(resolve.activityInfo.packageName)){
				if(strPackNameString.compareToIgnoreCase("com.tencent.mm") !=0 && strPackNameString.compareToIgnoreCase("com.tencent.mobileqq") !=0){
					list.add(shareItem);
				}
				
			}
		}
		adapter = new baseAdapter();
		appGridView.setAdapter(adapter);
		appGridView.setOnItemClickListener(this);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.check:{
			// Toggles whether the chosen app is remembered; the image's selected state mirrors the
			// flag, which is read only when an item is tapped.
			bIsCheck=!bIsCheck;
			checkImageView.setSelected(!bIsCheck?false:true);
			break;
		}
		default:break;
		}
	}

	public static List<ResolveInfo> getShareApps( Context context){
		List mApps = new ArrayList();
		Intent intent = new Intent(Intent.ACTION_SEND,null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("text/plain");
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent,0);
		return mApps;
	}
	/**
	 * Queries ACTION_VIEW handlers for the static MIME type, which must already be set, because
	 * this static method cannot see constructor arguments.
	 */
	public static List<ResolveInfo> getOpenFileApps( Context context){
		List mApps = new ArrayList();
		Intent intent = new Intent(Intent.ACTION_VIEW,null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType(mTypeString);
		PackageManager pManager = context.getPackageManager();
		mApps = pManager.queryIntentActivities(intent,0);
		return mApps;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {	
			
			PackageManager packageManager = context.getPackageManager();
			// Position indexes the filtered list directly, which matches the grid because getCount
			// reports that same list's size.
			final String pName = list.get(position).getPackageName();
			String cName = list.get(position).getName();
			list.get(position).getClass();
				
			Intent start = new Intent();
			// Starts from the package's launch intent, then replaces its action, data and
			// component, so the explicit component below decides which activity opens; a package
			// with no launch intent gives null here and ends up in the catch.
			start = packageManager.getLaunchIntentForPackage(pName);	
			File sdCardDir = Environment.getExternalStorageDirectory();
			File file = new File(mFilePath);
			start.setAction(Intent.ACTION_VIEW);
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			start.setDataAndType(Uri.fromFile(file),mTypeString);
		    start.setComponent(new ComponentName(pName,cName));
        		context.startActivity(start);
        		// The remembered choice maps the MIME type to the package name; it is written off
        		// the UI thread, and any failure there is only logged.
        		if(bIsCheck){
        			new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            	ChooseAppDataHelper dataHelper = ChooseAppDataHelper.getInstance(DataApplication.getInstance());
                            	dataHelper.putString(mTypeString,pName);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
        		}
        	// Reached only when startActivity did not throw, so a failed launch leaves the dialog
        	// open and shows a toast.
        	dismiss();	
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "无法打开该文件", Toast.LENGTH_SHORT).show();
		}
		

	}
	private class baseAdapter extends BaseAdapter{

		LayoutInflater inflater = LayoutInflater.from(context);
		
		@Override
		public int getCount() {	
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null rather than the item; entries are read from the list by position
			// instead, as onItemClick does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row is inflated once and then reused, with its child views cached in a
			// ViewHolder tag so findViewById runs only on inflation.
			if(convertView == null){
				convertView=inflater.inflate(R.layout.chooser_app_dialog_item, null);
				holder = new ViewHolder();
				holder.icon=(ImageView) convertView.findViewById(R.id.apps_image);
				holder.label=(TextView) convertView.findViewById(R.id.apps_textview);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
				
			}
			holder.icon.setImageDrawable(list.get(position).getIcon());
			holder.label.setText(list.get(position).getLabel().toString());
			return convertView;
		}
		
	}
	static class ViewHolder {
		ImageView icon;
		TextView label;
	}
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	@Override
	public void cancel() {
		dismiss();
		super.cancel();
	}
}
