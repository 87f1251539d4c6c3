/*
 * Shared helpers for input filtering, random message numbers, pinyin conversion, XML escaping,
 * time parsing and user head images. The head-image methods share one rule: ids below 1000 are
 * built-in drawables offset from rimg_01, and larger ids are custom images. Where a grey head is
 * wanted, such as for an offline user, it is drawn through a zero-saturation filter. createHead
 * builds a bitmap directly, while setUserFaceImg goes through the image loader with the same id
 * rule.
 */
package com.valvalio.youxin.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.InputType;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvalio.data.infos.UserInfo;
import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 公共工具
 */
public class CommonUtil {
	/**
	 * Single shared generator used by createRandom.
	 */
	private static final Random RANDOM = new Random();

	/** 帐号输入：字母和数字 */
	public static KeyListener charNumListener = keyListener(
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789", InputType.TYPE_CLASS_TEXT);

	/** 密码输入：除空格外的可见ASCII字符 */
	public static KeyListener passwdListener = keyListener(
			"abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~",
			InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

	/**
	 * Builds a listener that accepts only the given characters and reports the given input type to
	 * the keyboard.
	 */
	private static KeyListener keyListener(final String chars, final int type) {
		return new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				return chars.toCharArray();
			}

			@Override
			public int getInputType() {
				return type;
			}
		};
	}

	/** 消息随机序号 */
	public static int createRandom() {
		// The bound Integer.MAX_VALUE gives a non-negative value from 0 to MAX_VALUE - 1.
		return RANDOM.nextInt(Integer.MAX_VALUE);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 1.5 gives 15,
		// and 3dp gives 4.5 + 0.5, so 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 汉字转拼音（小写、无声调），其他字符原样保留 */
	public static String toSpell(String chinese) {
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		f.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		// Only characters from 4E00 to 9FA5 are looked up, and the first reading is used. Other
		// characters, and any lookup that fails, are kept as they are, so "张3" becomes "zhang3";
		// leading and trailing spaces are trimmed at the end.
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			try {
				if (c >= '\u4e00' && c <= '\u9fa5')
					py = PinyinHelper.toHanyuPinyinStringArray(c, f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString().trim();
	}

	/** 转义消息文本中的XML字符 */
	public static String replaceXml(String s) {
		// & is replaced first so that the entities added afterwards are not escaped again; e.g.
		// "a<b" becomes "a&lt;b".
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/** 还原replaceXml转义的字符 */
	public static String filterXml(String s) {
		// &amp; is restored last, so the text "&amp;lt;" comes back as "&lt;" rather than "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&apos;", "'").replace("&amp;", "&");
	}

	/** yyyy-MM-dd HH:mm:ss 转为毫秒，格式错误时返回0 */
	public static long getTimeInMillis(String time) {
		try {
			// Uses the device's default time zone; null or malformed input yields 0.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/** 列表滚动时不显示默认的黑色背景 */
	public static void makeTransparent(ListView lv) {
		lv.setCacheColorHint(Color.TRANSPARENT);
	}

	/** 自定义头像id从1000开始，每次更换加1 */
	public static int calFaceId(int headId) {
		// The first custom change from any built-in id gives 1000, and each later change adds one,
		// e.g. 1003 becomes 1004.
		return headId < 1000 ? 1000 : headId + 1;
	}

	public static Bitmap createHeadMenu(Resources res, int resId) {
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * 头像位图：headId小于1000为系统头像，否则读取下载的 head/<uid>.jpeg；离线时为灰色
	 */
	public static Bitmap createHead(Resources res, int headId, boolean online, String uid) {
		// Built-in heads are found by adding headId to the first avatar resource id, so the avatar
		// drawables need consecutive ids. Custom heads are read from head/<uid>.jpeg on external
		// storage.
		Bitmap b = headId < 1000 ? BitmapFactory.decodeResource(res, R.drawable.rimg_01 + headId)
				: BitmapFactory.decodeFile(FileUtils.SDCardRoot + ProtocolConst.HEAD_PATH + File.separator + uid + ".jpeg");
		// Online users and missing images return the decoded bitmap as it is; offline users get a
		// grey copy drawn through the zero-saturation filter.
		if (b == null || online)
			return b;
		Bitmap g = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
		Paint p = new Paint();
		p.setColorFilter(grayFilter());
		new Canvas(g).drawBitmap(b, 0, 0, p);
		return g;
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The corner radius is a sixth of the width, so a 120px-wide image gets 20px corners. The
		// rounded rectangle is drawn first, and SRC_IN then keeps the bitmap only inside it.
		float r = bitmap.getWidth() / 6f;
		canvas.drawRoundRect(new RectF(rect), r, r, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return out;
	}

	private static ColorMatrixColorFilter grayFilter() {
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		return new ColorMatrixColorFilter(cm);
	}

	/** 群组/讨论组等图标（取消该控件上未完成的头像加载） */
	public static void setGpDisIcon(ImageView iv, int resId) {
		// Cancelling first stops a pending head load for a reused view from replacing this icon
		// later. The colour filter is cleared in case the view was showing a grey head.
		ImageLoader.getInstance().cancelDisplayTask(iv);
		iv.clearColorFilter();
		iv.setImageResource(resId);
	}

	/** showState为true时离线用户头像显示为灰色 */
	public static void setUserFaceImg(ImageView iv, UserInfo u, boolean showState) {
		// The head is grey only when state display is requested and the user is offline.
		setUserFaceImg(iv, u.getId(), u.getHeadID(), showState && !u.isOnline());
	}

	/**
	 * 系统头像(id<1000)取资源，自定义头像经FaceHttpDownloader从缓存或服务器读取 head/<uid>_<headId>.jpeg
	 */
	public static void setUserFaceImg(ImageView iv, String uid, int headId, boolean gray) {
		// Built-in heads use the loader's drawable scheme, and custom heads use a key built from
		// uid and headId, so a new headId gives a new key. The filter is set or cleared on every
		// call because a reused image view may still carry the previous one.
		String uri = headId < 1000 ? "drawable://" + (R.drawable.rimg_01 + headId)
				: "app-client-" + uid + "-" + headId + "-1.png";
		ImageLoader.getInstance().displayImage(uri, iv);
		if (gray)
			iv.setColorFilter(grayFilter());
		else
			iv.clearColorFilter();
	}
}
