/*
 * Performs one-time app startup. The static init starts the network service and opens the "RTX.db"
 * database. It then prepares the app handler, the floating toast and the logger, and finally
 * configures the shared ImageLoader. Every step is a static call except the image loader setup,
 * which runs on the private singleton. Loaded images are shown as round drawables, cached in
 * memory only, and fetched through a custom downloader.
 */
package com.valvalio.youxin.logic;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.valvalio.youxin.R;
import com.valvalio.youxin.app.handler.AppHandler;
import com.valvalio.youxin.tools.DatabaseManager;
import com.valvalio.youxin.tools.FloatToast;
import com.valvalio.youxin.tools.LL;
import com.valvalio.youxin.widget.graphic.CircleDrawable;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.utils.L;

public class InItLogic {

	/**
	 * Created eagerly when the class loads; its only use here is to call the instance method
	 * initImageLoader from the static init.
	 */
	private static final InItLogic mInstance = new InItLogic();

	private InItLogic() {

	}

	public static void init(Application app) {
		// 启动服务
		Intent i = new Intent("com.valvalio.youxin.service.NetService");
		// Ties the action-based intent to this app's own package; Android 5.0 and later reject
		// implicit intents passed to startService.
		i.setPackage(app.getPackageName());
		app.startService(i);
		// 数据库初始化
		DatabaseManager.initializeInstance(app, "RTX.db");
		// 初始化app回调handler
		AppHandler appHandler = AppHandler.getInstance();
		appHandler.init(app.getApplicationContext());
		// 初始化Toast
		FloatToast.init(app.getApplicationContext());
		FloatToast.setTextViewRes(R.layout.toast_float_text);
		// 初始化log
		LL.init(app);
		// 初始化ImageLoader
		mInstance.initImageLoader(app);
	}

	/**
	 * cacheOnDisc is deprecated in Universal Image Loader, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	private void initImageLoader(Context context) {
		// Each displayed bitmap is wrapped in a CircleDrawable; only ImageViewAware targets are
		// accepted, and any other ImageAware makes display throw IllegalArgumentException.
		BitmapDisplayer dis = new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware,
					LoadedFrom loadedFrom) {
				if (imageAware instanceof ImageViewAware) {
					imageAware.setImageDrawable(new CircleDrawable(bitmap));
					
				} else {
					throw new IllegalArgumentException(
							"ImageAware should wrap ImageView. ImageViewAware is expected.");
				}
			}
		};

		// Images are kept in memory, never written to disk, and EXIF orientation is honoured;
		// these options become the default for every display call.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(false)
				.considerExifParams(true).displayer(dis).build();
		ImageDownloader faceDownloader = new FaceHttpDownloader(context);
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), three at a time, with the
		// newest queued request served first (LIFO); the memory cache holds about 5,000,000 bytes
		// and keeps one size per image URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.memoryCacheSize(5 * 1000 * 1000).threadPoolSize(3)
				.defaultDisplayImageOptions(options)
				.imageDownloader(faceDownloader).build();
		// Silences the library's own logging before it is initialised.
		L.disableLogging();
		ImageLoader.getInstance().init(config);
	}
}
