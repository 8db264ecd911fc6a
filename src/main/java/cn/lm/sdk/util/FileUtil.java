/*
 * Stores and finds SDK files on external storage: encoded strings in INIT.DAT and UTMA.DAT under
 * INFO_DIR, user info files, APK and icon paths under a root download directory, and an install
 * intent for a downloaded APK. Storage entry points first check that external storage is mounted.
 * writeString and readString call init first, so the parent directory and an empty file exist
 * before either is opened. The static mRootDir is set by initDirector and shared by
 * getSavedApkFile, getIconSavedFile and getAccountPhotoPath, which set it up on first use and
 * return null if it stays unset. Most failures are caught and printed, and callers get false, null
 * or an empty string.
 */
package cn.lm.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import cn.lm.sdk.entry.Game;
import cn.lm.sdk.entry.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtil {
	private static final String QIANXI_INIT_DATA = "INIT.DAT";
	public static final String INFO_DIR = "/Android/data/lm/";
	public static final String QIANXI_USERINF_NEW = "USER.DAT";
	public static final String QIANXI_UTMA_INF = "UTMA.DAT";
    public static final String TAG = "FileUtil";
	
    /**
     * Returns true only when the storage state equals MEDIA_MOUNTED; if the check throws, the
     * caught path falls through to false.
     */
    private static boolean sdcardAvailable() {
    	boolean result = false;
    	try {
    	       	if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
    			return true;
    		} else {
    			Logger.d(TAG, "SDCard无法正常使用...");
    			return false;
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	
        return result;
    }
    
    /**
     * Creates the directory part of fileName (everything up to and including the last "/"), then
     * an empty file if none exists. For example, "/sdcard/Android/data/lm/USER.DAT" creates
     * "/sdcard/Android/data/lm/" first.
     */
    private static boolean init(String fileName) {
    	boolean result = false;
    	try {
    		Logger.d(TAG, "fileName ="+fileName);
    		//创建文件所在目录及文件
    		String rootPath = fileName.substring(0,fileName.lastIndexOf("/")+1);
    		 File f = new File(rootPath);
    		 if (!f.exists() || !f.isDirectory())
    			f.mkdirs();
    		 f = new File(fileName);
    		 if (!f.exists() && !f.isFile()) {
    			 f.createNewFile();
    		 }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
    


	public  boolean exists(String strFile) {
		try {
			File mFile = new File(strFile);
			// Directories and missing paths both give false.
			return mFile.exists()&&mFile.isFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public String rename(String oldFileFullName) {
		try {
			File oldFile = new File(oldFileFullName);

			if (oldFile.exists() && oldFile.isFile()) {
				Logger.d(TAG, "修改前文件名称是：" + oldFile.getName());
				// replace removes every "_temp" in the whole path, directories included, so
				// "/x/game_temp.apk" becomes "/x/game.apk".
				String newPath = oldFileFullName.replace("_temp", "");
				Logger.d(TAG, "newPath=" + newPath);
				File newFile = new File(newPath);
				Logger.d(TAG, "修改后文件名称是：" + newFile.getName());

				// Returns the new path only when renameTo succeeds; a missing file, a non-file or
				// a failed rename all give null.
				if (oldFile.renameTo(newFile)) {
					Logger.d(TAG, "修改成功!");
					return newFile.getPath();
				} else {
					Logger.d(TAG, "修改失败!");
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 安装apk文件
	 * @param context	上下文
	 * @param apkFile	apk文件
	 */
	public static void installPackage(Context context, File apkFile) {
		Logger.d("安装包 ---> " + apkFile);
		if (context == null || apkFile == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	
	

	public static boolean isMounted() {
		return android.os.Environment.MEDIA_MOUNTED
				.equals(android.os.Environment.getExternalStorageState());
	}

	public static boolean isApkFileexists(File file) {
		if (file == null) {
			return false;
		} else {
			// The ".apk" suffix match is case-sensitive.
			return (file.exists() && file.isFile()) && file.getName().endsWith(".apk");
		}
	}

	/**
	 * Root "<external storage>/lm", assigned by initDirector only while storage is mounted.
	 */
	private static File mRootDir;
	public static final String DOWNLOAD_DIR = "lm";
	public static final String CACHE_DIR = "cache";

	/**
	 * Builds "<root>/<game.name>/<last URL segment minus extension>_<id>_<name>__.apk" and creates
	 * only the game directory, not the file. For example, url ".../demo.apk" with id 7 and name
	 * "Foo" gives "lm/Foo/demo_7_Foo__.apk".
	 */
	public static File getSavedApkFile(Game game,String url) {
		if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState()))
			return null;
		if (mRootDir == null) {
			initDirector();
			if(mRootDir==null){
				return null;
			}
		}
		if (game == null || url == null || url.equals(""))
			return null;
		File apkDir = new File(mRootDir, game.name);
		// Canonical containment check, because game.name could contain separators or "..".
		if (!isWithinDir(mRootDir, apkDir))
			return null;
		// mkdir makes only one level, which suffices because the root already exists.
		if ((apkDir.exists() && !apkDir.isFile()) || apkDir.mkdir()) {
			String[] split = url.split("/");
			if (split == null || split.length == 0)
				return null;
			Logger.d(TAG, "url = " + url);
			Logger.d(TAG, "split = " + split);
			String suffix = split[split.length - 1];
			// Text after the last dot is dropped; a segment without a dot is used whole.
			int dot = suffix.lastIndexOf(".");
			String name = (dot < 0 ? suffix : suffix.substring(0, dot))
					+ "_" + game.id + "_"+game.name+"__.apk";

			File file = new File(apkDir, name);
			// Checked again because the composed file name embeds game.name a second time.
			if (!isWithinDir(apkDir, file))
				return null;
			return file;
		} else {
			Logger.d("创建apk目录失败------------" + game.name+"|");
			return null;
		}

	}

	/**
	 * Canonical paths resolve ".." and links. Appending the separator keeps base "/a/lm" from
	 * matching "/a/lm2". An IOException counts as outside.
	 */
	private static boolean isWithinDir(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			return targetPath.equals(basePath)
					|| targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public static void initDirector() {
		Logger.d("init director");
		// When storage is unmounted, mRootDir is left unchanged and no directories are made.
		if (!android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			Logger.d("sdcard not mounted---------------");
			Log.d("wy","sdcard not mounted -----------");
			return;
		} else {

			mRootDir = new File(android.os.Environment
					.getExternalStorageDirectory(), DOWNLOAD_DIR);
			if ((mRootDir.exists() && !mRootDir.isFile()) || mRootDir.mkdir()) {
				File cacheDir = new File(mRootDir, CACHE_DIR);
				if ((cacheDir.exists() && !cacheDir.isFile())
						|| cacheDir.mkdir()) {

				} else {
					Logger.d("创建cache目录失败");
				}

			} else {
				Logger.d("创建douwan目录失败");

			}
		}
	}
	
	/**
	 * 获取游戏图片的保存文件
	 */
	public static File getIconSavedFile(int gameId, String url) {
		if (!isMounted() || url == null)
			return null;
		if (mRootDir == null) {
			initDirector();
			if(mRootDir==null){
				return null;
			}
		}

		// The icon folder is built under INFO_DIR rather than mRootDir. For example, gameId 3 and
		// url ".../icon.png" give "_3_icon.png". The file is not created.
		File cacheDir = new File(Environment.getExternalStorageDirectory()+INFO_DIR, CACHE_DIR);
		String name = "_" + gameId + "_"
				+ url.substring(url.lastIndexOf("/") + 1);
		return new File(cacheDir, name);
	}

	public static String getAccountPhotoPath(String userId) {
		if (!isMounted() || userId == null)
			return null;
		if (mRootDir == null) {
			initDirector();
			if(mRootDir==null){
				return null;
			}
		}
		// Uses the part of userId after its last "/", or the whole value when it has none.
		return mRootDir + "/" + CACHE_DIR + "/"
				+ userId.substring(userId.lastIndexOf("/") + 1);
	}
	
	
	
    
    /**
     * 根据文件路径获取文件名称
     */
    public static String getFileName(String filePath) {
    	if (StrUtil.isNullOrEmpty(filePath)) {
    		return "";
    	}
    	// Without a separator, lastIndexOf gives -1, so the whole path is returned.
    	return filePath .substring(filePath.lastIndexOf(File.separator) + 1);
    }
    
    /**
     * 把字符串写入加密文件中
     */
    public static boolean writeString(String str,String fileName) {
    	boolean result = false;
    	FileWriter fileWriter = null;
    	try {
    		// Storage is checked before init, so nothing is created while storage is unmounted.
    		if (!sdcardAvailable()) 
    			return false;
    		init(fileName);
    		try {
                File entry = new File(fileName);
                // Append is false, so each call replaces the previous contents.
                fileWriter = new FileWriter(entry, false);
                AesUtil aesUtil = new AesUtil();
                // The file holds the output of AesUtil.getEncString; readString passes the content
                // back through getDesString.
                str = aesUtil.getEncString(str);
                fileWriter.write(str);  
                fileWriter.flush();
                result = true;
            } catch (Exception e) {
            	e.printStackTrace();
            }
    	} finally {
    		if (fileWriter != null) {
	            try {
	            	fileWriter.close();
	            } catch(IOException e) {
	            	e.printStackTrace();
	            }
    		}
    	}
    	return result;
    }
    
    /**
     * 读取加密文件中的信息，并把加密信息转化为字符串
     */
    public static String readString(String filePath) {
    	String result = null;
    	if (!sdcardAvailable()) 
    		return null;
    	// init creates an empty file when none exists, so a first read returns "" instead of
    	// failing.
    	init(filePath);
        BufferedReader reader = null;
        try {
        	reader = new BufferedReader(new FileReader(new File(filePath)));
        	StringBuffer sb = new StringBuffer();
            String line = null;
            // readLine strips line breaks, so the lines are joined before decoding.
            while ((line = reader.readLine()) != null) {
            	sb.append(line);
            }
            result = sb.toString();
            // Empty content skips decoding and is returned as "".
            if (result != null && !result.equals("")) {
            	 AesUtil aesUtil = new AesUtil();
                 result = aesUtil.getDesString(result);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if(reader != null) {
            	try {
            		reader.close();
            	} catch(IOException e) {
            		e.printStackTrace();
            	}
            }
        }
       return result;
    }
    
    /**
     * 保存初始化信息
     */
    public static void saveInitData(Context context,String initData) {
    	 if (sdcardAvailable()) {
    		boolean result = FileUtil.writeString(initData, android.os.Environment
 	                .getExternalStorageDirectory()+INFO_DIR+QIANXI_INIT_DATA);
    		if (!result) {
    			Logger.d("init save data faile");
    		} 
    	 } else {
    		 Logger.d("init save data faile no sd");
    	 }
    	 
    }
    
    /**
     * 获取初始化信息
     */
    public static String getInitData(Context context) {
    	String initData = "";
    	 if (sdcardAvailable()) {
 			String  path = android.os.Environment
 	                .getExternalStorageDirectory()+INFO_DIR+QIANXI_INIT_DATA;
 			File file = new File(path);
 			// Existence is checked first so readString's init does not create an empty INIT.DAT; a
 			// missing file or unmounted storage gives "".
 			if (file.exists() && file.isFile()) {
 		    	initData = FileUtil.readString(path);
 			} 
    	 } else {
    		 Logger.d("init save data faile no sd");
    	 }
    	return initData;
    }
    
    /**
     * 获取用户信息
     */
    public static UserInfo getUserInfo(Context context) {
		// The per-package properties file takes priority and is read through getUser; otherwise
		// shared USER.DAT is read through getUserNew, and null is returned when neither exists.
		String userInfoFile = android.os.Environment
			.getExternalStorageDirectory()+File.separator+context.getPackageName()+File.separator+"lm_user_info.properties";
		if (!sdcardAvailable()) 
			return null;
		UserFileUtil userFileUtil = null;
		if (new File(userInfoFile).exists()) {
			userFileUtil = UserFileUtil.getInstance(userInfoFile);
			return userFileUtil.getUser(context);
		} else {
			Logger.d("新版公共用户数据");
			String path =  android.os.Environment
		     		.getExternalStorageDirectory()+ INFO_DIR + QIANXI_USERINF_NEW;
		    File file = new File(path);
		    if (file.exists()) {
		    	userFileUtil = UserFileUtil.getInstance(path);
		     	return userFileUtil.getUserNew(context);
		    } else {
		    	return null;
		    }
		}   	
    }
    
    public static String getUtmaInfo(Context context) {
    	if (!sdcardAvailable()) 
    		return null;
    	String path =  android.os.Environment
 		     		.getExternalStorageDirectory()+ INFO_DIR + QIANXI_UTMA_INF;
 		File file = new File(path);

 		// Checked before readString so that a missing UTMA.DAT is not created empty by its init
 		// call.
 		if (!file.exists()) {
 			return null;
 		}
 	   return FileUtil.readString(path);
    }
    
    public static void saveUtmaInfo(Context context,String utma) {
    	try {
    		if (!sdcardAvailable()) 
        		return ;
    		String path =  android.os.Environment
    		     		.getExternalStorageDirectory()+ INFO_DIR + QIANXI_UTMA_INF;
    		 File infoDir = new File(android.os.Environment
    	     		.getExternalStorageDirectory()+ INFO_DIR);
    		 if (infoDir.exists())
    			 infoDir.mkdirs();
    		 // writeString's result is ignored, and any exception in this method is swallowed
    		 // silently.
    		 FileUtil.writeString(utma,path);
    	} catch (Exception e) {

    	}
    }
}
