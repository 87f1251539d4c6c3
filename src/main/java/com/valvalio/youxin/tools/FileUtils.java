/*
 * Wraps file work on external storage, where most dir arguments are relative to SDCardRoot and are
 * joined as root + dir + separator + name. Static helpers create, test, rename and remove files
 * and folders, report storage size in megabytes and save bitmaps. The instance methods store and
 * read cached avatar JPEGs and download URLs to files. Copying from an input stream goes through
 * copy, which can forward each chunk's length to a download service as progress and which closes
 * the output stream itself. The saving and copying methods catch exceptions, print them and return
 * false or null.
 */
package com.valvalio.youxin.tools;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.valvalio.data.trans.ProtocolConst;
import com.valvalio.youxin.service.DownloadFileService;
import com.valvalio.youxin.service.DownloadService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

/**
 * SD卡文件操作，dir参数均为相对SDCardRoot的路径
 */
public class FileUtils {
	/** SD卡根目录（以分隔符结尾） */
	public static String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	/**
	 * Every per-file helper resolves its path here, so changing this join moves all cached and
	 * downloaded files at once.
	 */
	private static File file(String dir, String fileName) {
		return new File(SDCardRoot + dir + File.separator + fileName);
	}

	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD卡总大小（MB） */
	public static double getSdCardTotalSize() {
		StatFs sf = new StatFs(SDCardRoot);
		// Block size times block count gives bytes. Both values are longs, so large cards do not
		// overflow. Two divisions by 1024 give MB, e.g. 4096-byte blocks × 262144 blocks = 1024
		// MB.
		return sf.getBlockSizeLong() * sf.getBlockCountLong() / 1024.0 / 1024.0;
	}

	/** SD卡可用大小（MB） */
	public static double getSdCardAvailSize() {
		StatFs sf = new StatFs(SDCardRoot);
		// Same calculation as the total size, but it counts only the blocks available to the app.
		return sf.getBlockSizeLong() * sf.getAvailableBlocksLong() / 1024.0 / 1024.0;
	}

	public static File createSDFile(String fileName, String dir) throws Exception {
		File f = file(dir, fileName);
		// createNewFile returns false without error when the file already exists, so an existing
		// file is kept and a later FileOutputStream truncates it. The parent folder must already
		// exist, or this throws.
		f.createNewFile();
		return f;
	}

	public static File createSDDir(String dir) {
		File f = new File(SDCardRoot + dir);
		// mkdir creates only the last path segment, and its result is dropped, so the returned
		// File may not exist. Use createSDDirs when parent folders may be missing.
		f.mkdir();
		return f;
	}

	public static boolean createSDDirs(String dir) {
		// mkdirs returns false both on failure and when the folder already exists.
		return new File(SDCardRoot + dir).mkdirs();
	}

	public static boolean isDirExist(String dir) {
		return new File(SDCardRoot + dir).isDirectory();
	}

	public static boolean isFileExist(String fileName, String dir) {
		return file(dir, fileName).exists();
	}

	/** 文件不存在或删除成功时返回true */
	public static boolean removeFile(String fileName, String dir) {
		File f = file(dir, fileName);
		// Short-circuit: a missing file counts as success, and delete is attempted only when the
		// file exists.
		return !f.exists() || f.delete();
	}

	public static boolean renameFile(String dir, String oldName, String newName) {
		// Both names resolve in the same dir, so this renames a file but never moves it between
		// folders.
		return file(dir, oldName).renameTo(file(dir, newName));
	}

	/** 扩展名（不含点），没有时返回原字符串 */
	public static String getExtensionName(String fileName) {
		// A null name gives dot -1, and the null is returned. Examples: "a.jpg" has dot 1 and
		// returns "jpg"; "a." has its dot as the last character and is returned unchanged; "noext"
		// is returned as is.
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot > -1 && dot < fileName.length() - 1 ? fileName.substring(dot + 1) : fileName;
	}

	public static boolean copyFile(File src, File dst) {
		try {
			// Missing parent folders of dst are created first. copy closes the output stream, and
			// the finally below closes the input stream.
			dst.getParentFile().mkdirs();
			InputStream in = new FileInputStream(src);
			try {
				copy(in, new FileOutputStream(dst), null, null, null, null);
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean saveBitmapToJpg(Bitmap bm, String path, int quality) {
		return saveBitmap(bm, path, Bitmap.CompressFormat.JPEG, quality);
	}

	public static boolean saveBitmapToPng(Bitmap bm, String path, int quality) {
		return saveBitmap(bm, path, Bitmap.CompressFormat.PNG, quality);
	}

	private static boolean saveBitmap(Bitmap bm, String path, Bitmap.CompressFormat f, int quality) {
		try {
			// Parent folders are created first, so a path under a new folder does not throw.
			// compress ignores quality for PNG, which is lossless.
			new File(path).getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(path);
			boolean ok = bm.compress(f, quality, out);
			out.close();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 将下载的头像数据保存为 head/<id>.jpeg */
	public boolean saveImg(List<byte[]> data, String id) {
		try {
			// Chunks are written in list order into head/<id>.jpeg. If a write fails, the finally
			// closes the stream and deletes the partial file, so getFaceImgStream never finds a
			// half-written avatar; the exception then leads to false.
			createSDDirs(ProtocolConst.HEAD_PATH);
			File f = file(ProtocolConst.HEAD_PATH, id + ".jpeg");
			OutputStream out = new FileOutputStream(f);
			boolean ok = false;
			try {
				for (byte[] b : data) {
					out.write(b);
				}
				out.close();
				ok = true;
			} finally {
				if (!ok) {
					out.close();
					f.delete();
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** 读取已缓存的头像 head/<name>.jpeg，不存在时返回null */
	public InputStream getFaceImgStream(String name) {
		try {
			// The caller owns the returned stream and must close it. A missing file makes the
			// constructor throw, which becomes null.
			return new FileInputStream(file(ProtocolConst.HEAD_PATH, name + ".jpeg"));
		} catch (Exception e) {
			return null;
		}
	}

	/** 将输入流写入SD卡文件（输入流由调用者关闭） */
	public static File write2SDFromInput(String dir, String fileName, InputStream in) {
		try {
			createSDDirs(dir);
			// createSDFile keeps an existing file, and the FileOutputStream then truncates it, so
			// the result holds only the new data.
			File f = createSDFile(fileName, dir);
			copy(in, new FileOutputStream(f), null, null, null, null);
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 下载文件，并向DownloadFileService报告进度 */
	public File write2SDFromInput(String url, String dir, String fileName, String fileMd5, DownloadFileService service) {
		return download(url, dir, fileName, fileMd5, service, null);
	}

	/** 下载文件，并向DownloadService报告进度 */
	public File write2SDFromInput(String url, String dir, String fileName, DownloadService service) {
		return download(url, dir, fileName, null, null, service);
	}

	/**
	 * Each public overload passes exactly one of fs and ds, so progress goes to a single service.
	 * The URL's input stream is closed in the finally, and the output stream is closed by copy.
	 */
	private File download(String url, String dir, String fileName, String md5, DownloadFileService fs, DownloadService ds) {
		try {
			createSDDirs(dir);
			File f = createSDFile(fileName, dir);
			InputStream in = new URL(url).openStream();
			try {
				copy(in, new FileOutputStream(f), fileName, md5, fs, ds);
			} finally {
				in.close();
			}
			return f;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static void copy(InputStream in, OutputStream out, String fileName, String md5,
			DownloadFileService fs, DownloadService ds) throws Exception {
		try {
			// Reads up to 4096 bytes at a time. Each progress callback gets the count just
			// written, not a running total, so listeners must add them up. For example, a
			// 10000-byte body read in full chunks reports 4096, 4096 and 1808.
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
				if (fs != null)
					fs.listenDowning(fileName, md5, len);
				if (ds != null)
					ds.listenDowning(len);
			}
			out.flush();
		} finally {
			// The output is closed even when reading or writing fails. The input stream is left to
			// the caller.
			out.close();
		}
	}
}
