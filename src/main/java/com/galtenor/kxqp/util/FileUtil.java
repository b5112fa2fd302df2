/*
 * Small file helpers used across the app: caching a bitmap as a JPEG, MD5 of a file, deleting
 * files or folder trees, listing permission modes under a folder, checking an APK's native library
 * folders, reading and writing a package-to-game-type map as "pkg:type" lines, and XOR-ing the two
 * ends of an APK in place. The game-type file is written by saveGameTypeToFile and read back by
 * initGameTypeFromCache, both going through the same line format. The other methods stand alone
 * and share no state.
 */
package com.galtenor.kxqp.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.system.Os;
import android.system.StructStat;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * Writes the bitmap as a quality-100 JPEG under the external cache dir's subfolder, creating
	 * the folder and file if needed; returns null when creating or writing fails.
	 */
	public static File cacheBitmap(Context context, Bitmap bitmap, String dir, String fileName) {
		File dirFile = new File(context.getExternalCacheDir() + "/" + dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(context.getExternalCacheDir() + "/" + dir + "/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			}catch (IOException e){
				Logger.e(TAG,"cacheBitmap:"+e.toString());
				return null;
			}
		}
		try {
			FileOutputStream fis = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fis);
			fis.flush();
			fis.close();
			return file;
		} catch (Exception e) {
			Logger.e(TAG,"cacheBitmap:"+e.toString());
			return null;
		}
	}

	/**
	 *
	 * 计算文件的md5值
	 *
	 * @param path
	 *            文件路径
	 * @return md5值,为空或者失败的话返回空
	 */
	public static String computeFileMd5(String path) {
		if (path == null || path.length() == 0) {
			return null;
		}
		File md5File = new File(path);
		if (!md5File.exists()) {
			Log.e(TAG, "writeToLocal: lose: not exist " + path);
			return null;
		}
		byte[] buffer = new byte[1024];
		MessageDigest messagedigest;
		try {
			messagedigest = MessageDigest.getInstance("MD5");
			InputStream open = new FileInputStream(md5File);
			int len = 0;
			while ((len = open.read(buffer, 0, 1024)) != -1) {
				messagedigest.update(buffer, 0, len);
			}
			open.close();
			byte[] digest = messagedigest.digest();
			// Each byte becomes two lowercase hex digits: adding 0x100 forces three digits and
			// substring(1) drops the leading one, so 0x0a gives 266 → "10a" → "0a".
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				String c = Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
				buf.append(c);
			}
			return buf.toString();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "writeToLocal: lose: " + e);
		}
		return null;
	}

	/**
	 * XORs the first and the last 64 KiB of the file in place with the repeating key, so a second
	 * call restores the bytes.
	 */
	public static void decodeApk(String path) {
		File file = new File(path);
		if (file.isFile()) {
			try {
				String key_str = "fuck_snsslmm_bslznw";
				byte[] key = key_str.getBytes();
				int key_len = key.length;
				int buffer_size = 64 * 1024;
				byte[] buffer = new byte[buffer_size];
				RandomAccessFile facc_file = new RandomAccessFile(file, "rw");
				try {
				long end = 0;
				facc_file.seek(0);
				// All 64 KiB are read before anything is written back; a file shorter than that
				// throws EOFException here, which is caught below, so it is left unchanged.
				for (int i = 0; i < buffer_size; i++) {
					buffer[i] = (byte) (facc_file.readByte() ^ key[i % key_len]);
				}
				facc_file.seek(0);
				facc_file.write(buffer);
				end = file.length() - buffer_size;
				facc_file.seek(end);
				// The key index restarts at 0 for the tail block, so the tail is keyed from its
				// own start rather than from its file offset.
				for (int i = 0; i < buffer_size; i++) {
					buffer[i] = (byte) (facc_file.readByte() ^ key[i % key_len]);
				}
				facc_file.seek(end);
				facc_file.write(buffer);
				} finally {
					facc_file.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 删除文件
	 */
	public static void deleteFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else {
				// Children are deleted first because File.delete only removes an empty directory.
				File files[] = file.listFiles();
				if (files != null) {
					for (File f_file : files) {
						deleteFile(f_file.getAbsolutePath());
					}
				}
				file.delete();
			}

		}

	}


	/**
	 * Pre-order list of {file, mode} for the file and, if it is a folder, everything below it;
	 * file paths have pwd removed, so the root itself gets "".
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static JSONArray getPermission(File file, String pwd) {
		JSONArray jsonArray = new JSONArray();
		String absolutePath = file.getAbsolutePath();
		if (file.exists()) {
			JSONObject jsonObject = new JSONObject();
			try {
				StructStat stat = Os.stat(absolutePath);
				// Keeps the permission bits together with setuid, setgid and sticky; 0755 prints
				// as "755".
				int mode = stat.st_mode & 07777;
				jsonObject.put("file", absolutePath.replace(pwd, ""));
				jsonObject.put("mode", String.format("%o", mode));
				jsonArray.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (file.isDirectory()) {
			//文件夹,那么就遍历文件
			File[] files = file.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					JSONArray permission = getPermission(files[i], pwd);//实现递归
					for (int n = 0; n < permission.length(); n++) {
						//文件取出来添加到当前权限下
						jsonArray.put(permission.optJSONObject(n));
					}
				}
			}

		}
		return jsonArray;
	}

	/**
	 * Index 0 tells whether a 32-bit ARM library was found and index 1 a 64-bit ARM one; an empty
	 * path gives both false.
	 */
	public static boolean[] getSupport(String apkPath) {
		boolean[] support = new boolean[2];
		if (TextUtils.isEmpty(apkPath)) {
			return support;
		}
		return getSupport(new File(apkPath));
	}

	/**
	 * 从缓存中读取游戏分类
	 * @param gameType2File 游戏分类文件的路径
	 * @param context
	 * @return
	 */
	public static HashMap<String, Integer> initGameTypeFromCache(String gameType2File, Context context) {
		// Stays empty when the file is missing or context is null.
		HashMap<String, Integer> map = new HashMap<>();
		File file = new File(gameType2File);
		boolean isFileExist = file.exists();
		Logger.d(TAG, "onHandleIntent initGameTypeFromCache : " + gameType2File + " exists: " + isFileExist);
		if (context != null && !TextUtils.isEmpty(gameType2File) && isFileExist) {
			InputStream gameTypeFromFileInputStream = null;
			try {
				gameTypeFromFileInputStream = new FileInputStream(new File(gameType2File));
				map = readGameFromStream(gameTypeFromFileInputStream, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (gameTypeFromFileInputStream != null) {
					try {
						gameTypeFromFileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return map;
	}

	private static String parserGameTypeToString(HashMap<String, Integer> gameTypeMap) {
		StringBuilder gameTypeBuilder = new StringBuilder();
		// One "pkg:type" line per entry, in HashMap order, which readGameFromStream parses back.
		for (String key : gameTypeMap.keySet()) {
			Integer gameType = gameTypeMap.get(key);
			gameTypeBuilder.append(key).append(":").append(gameType).append("\n");
		}

		return gameTypeBuilder.toString();
	}

	private static HashMap<String, Integer> readGameFromStream(InputStream inputStream, List<String> packageList) {
		HashMap<String, Integer> cacheGameTypeMap = new HashMap<>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(inputStream));
			String gameInfo = null;
			while ((gameInfo = reader.readLine()) != null) {
				if (TextUtils.isEmpty(gameInfo)) {
					continue;
				}
				// Only lines with exactly one colon are kept; a duplicate package keeps its last
				// value.
				String[] gameInfoArr = gameInfo.split(":");
				if (gameInfoArr.length == 2) {
					String pn = gameInfoArr[0];
					// A null list keeps every package; otherwise packages not in it are skipped.
					if (packageList != null && !packageList.contains(pn)) {
						continue;
					}
					// A non-numeric type throws, the catch below ends reading, and only the
					// entries already read are returned.
					cacheGameTypeMap.put(pn, Integer.valueOf(gameInfoArr[1]));
				}
			}

		} catch (Exception e) {
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return cacheGameTypeMap;
	}

	public static void saveGameTypeToFile(String gameType2File, Context context, HashMap<String, Integer> gameMap) {
		File gameTypeFile = new File(gameType2File);
		// The data goes to a temp file first and only then replaces the target.
		File gameTypeFileTemp = new File(gameType2File + ".temp"); // 先写入temp文件，再重命名为目标文件

		String gameType = parserGameTypeToString(gameMap);

		Logger.d(TAG, "onHandleIntent saveGameTypeToFile gameType: " + gameType + " mapSize: " + gameMap.size());
		// An empty map writes nothing and removes both the target and any leftover temp file.
		if (TextUtils.isEmpty(gameType)) {
			if (gameTypeFile.exists()) {
				gameTypeFile.delete();
			}
			if (gameTypeFileTemp.exists()) {
				gameTypeFileTemp.delete();
			}
			return;
		}

		FileOutputStream type2FileOutputStream = null;
		try {
			type2FileOutputStream = new FileOutputStream(gameTypeFileTemp);
			type2FileOutputStream.write(gameType.getBytes());
			type2FileOutputStream.flush();
			if (gameTypeFile.exists()) {
				gameTypeFile.delete();
			}
			gameTypeFileTemp.renameTo(gameTypeFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (type2FileOutputStream != null) {
				try {
					type2FileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean[] getSupport(File apkFile) {
		boolean[] support = new boolean[2];
		try {
			// "armeabi" followed by anything also matches lib/armeabi-v7a, and both patterns only
			// need the name to end in "so".
			Pattern pattern_armeady = Pattern.compile("^lib/armeabi.{0,}so$");
			Pattern pattern_arm64 = Pattern.compile("^lib/arm64-v8a/.{0,}so$");
			File[] files;
			// For a folder only its direct .apk children are scanned, not subfolders.
			if (apkFile.isDirectory()) {
				files = apkFile.listFiles();
			} else {
				files = new File[]{apkFile};
			}
			for (int i = 0; files != null && i < files.length; i++) {
				File childFile = files[i];
				if (childFile.isFile() && childFile.getAbsolutePath().endsWith(".apk")) {
					ZipFile zipFile = new ZipFile(childFile);
					try {
					Enumeration entries = zipFile.entries();
					while (entries.hasMoreElements()) {
						ZipEntry entry = (ZipEntry) entries.nextElement();
						String entryName = entry.getName();
						if (!TextUtils.isEmpty(entryName)
								&& entryName.startsWith("lib/")) {
							// A flag that is already true is not tested again, so later entries
							// cannot reset it.
							if (!support[0]) {
								support[0] = pattern_armeady.matcher(entryName).find();
							}
							if (!support[1]) {
								support[1] = pattern_arm64.matcher(entryName).find();
							}
						}
					}
					} finally {
						zipFile.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return support;
	}

	/**
	 * 获取指定文件(夹)下面的所有文件(夹)及其权限
	 *
	 * @return JsonArray存储所有文件夹及其权限值得到jsonobject
	 */
	public static JSONArray getPermission(File file) {
		return getPermission(file, file.getAbsolutePath());
	}
}
