/*
 * Maps XML URLs and bundled assets to local cache files. These live under a hidden directory on
 * external storage when it is mounted, and otherwise in the app cache directory. createVipXmlFile
 * picks the local file from a keyword found in the URL; setXmlForVIP downloads that file on a
 * background thread only when it is missing, and delXml removes it so the next call downloads it
 * again. setDefaultXml instead copies a packaged asset over its file on every call. isInCacheDir
 * confines downloads and deletes to the cache root, and download results reach callers only as
 * Handler messages 0 (success) and 1 (failure or refusal).
 */
package com.prilaria.zkungfu.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类名称：SetUrlXmlUtil
 * 类描述：XML缓存文件的创建、下载与删除
 */
public class SetUrlXmlUtil {
	/**
	 * Relative to the external storage root; it ends with a slash, so file names are appended
	 * directly.
	 */
	static String dir=".dwcache/";
	
	/**
	 * 清除各个商家、个人account返回页面的xml
	 */
	public static void delXml(Context context,String xml) {
			File dir1 = null;
			
			// The local name is the URL tail from the first "merchantfoodxml" onward, e.g. a URL
			// ending in "merchantfoodxml/12.xml" maps to ".dwcache/merchantfoodxml/12.xml". A URL
			// matching neither keyword leaves dir1 null, and nothing is deleted.
			if (xml.indexOf("merchantfoodxml")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					dir1 = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
				} else {
					// Without mounted storage, makeDirs returns the app cache directory, so the
					// file sits under it with the keyword tail as its relative path.
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
					dir1 = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
				}
			}else if (xml.indexOf("userfoodxml")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					dir1 = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
				} else {
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
					dir1 = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
				}
			}
			
			// Missing files are skipped. A tail whose ".." segments resolve outside the cache root
			// is never deleted.
			if (dir1!=null&&dir1.exists()&&isInCacheDir(context, dir1)) {
				dir1.delete();
			}
		}
	
	/**
	 * 创建本地调用的XML
	 * @param isMaoye 是否是猫耶用户
	 * @return File file
	 */
	public static File setDefaultXml(Context context,String isMaoye) {
	    File file = null;
		
		// Only the exact value "zkungfu" selects the maoye model; anything else, including null,
		// uses the plain model.
		if ("zkungfu".equals(isMaoye)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir + "food_model_maoye.xml");
			} else {

				File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir + "food_model_maoye");
				file = new File(externalCacheDir + "/food_model_maoye.xml");
			}
		} else {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir + "food_model.xml");
			} else {

				File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir + "food_model");
				file = new File(externalCacheDir + "/food_model.xml");
			}
		}
		
		// 假如不存在路径，则创建。
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}

		// Any existing copy is deleted, so the asset is copied fresh on every call.
		if (file.exists()) {
			file.delete();
		}
		
		InputStream is = null;
        FileOutputStream fos=null;
        
        // 读取缓冲区
        byte[] bt = new byte[1024];
        
		try {
			file.createNewFile();
			if ("zkungfu".equals(isMaoye)) {
				is = context.getAssets().open("food_model_maoye.xml");
			} else {
				is = context.getAssets().open("food_model.xml");
			}
			fos = new  FileOutputStream(file); 
			// Copies in 1024-byte chunks until read returns -1.
			for (int i; (i = is.read(bt)) >= 0;) {   
			  fos.write(bt, 0, i);   
			}   
		} catch (IOException e) {
		    // On failure the error is logged and the file is still returned, possibly empty or
		    // partial.
		    SystemUtil.Log(e);
		}finally{
	         //如果流对象存在，则关闭
	         try {
	        	if(is != null) is.close();
	        	if(fos != null) fos.close();
	         } catch (IOException e1) {
	            SystemUtil.Log(e1);
	         }
		}
        
		return file;
	}

	/**
	 * Keywords are checked in the order magazinexml, merchantfoodxml, userfoodxml, config, so a
	 * URL containing several of them uses the first. Any URL containing "config" anywhere matches
	 * that branch, and a URL with none of the keywords maps to the shared food_model.xml.
	 */
	private static File createVipXmlFile(String xml, Context context) {
		//在手机的存储空间里确定文件路径
		File file=null;
			if (xml.indexOf("magazinexml")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("magazinexml"), xml.length()));
				} else {
					
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("magazinexml"), xml.length()));
					file = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("magazinexml"), xml.length()));
				}
			}else if (xml.indexOf("merchantfoodxml")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
				} else {
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
					file = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("merchantfoodxml"), xml.length()));
				}
			}else if (xml.indexOf("userfoodxml")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
				} else {
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
					file = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("userfoodxml"), xml.length()));
				}
			}else if (xml.indexOf("config")!=-1) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+xml.subSequence(xml.indexOf("config"), xml.length()));
				} else {
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"/"+xml.subSequence(xml.indexOf("config"), xml.length()));
					file = new File(externalCacheDir +"/"+xml.subSequence(xml.indexOf("config"), xml.length()));
				}
			}else

			{
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir+"food_model.xml");
				} else {
					File externalCacheDir = makeDirs(context, SetUrlXmlUtil.dir+"food_model");
					file = new File(externalCacheDir +"/food_model.xml");
				}
			}
		return file;
	}
	/**  
	 * 本地文件不存在时从URL下载XML
	 * @param context      context
	 * @param xml　XML的URL地址
	 * @param handler 下载结果通知
	 * @param plant
	 */
	public static File setXmlForVIP(Context context,String xml, Handler handler,String plant) {
	
		// A file that resolves outside the cache root is neither created nor downloaded; the
		// caller gets message 1 and the unused File.
		File file=createVipXmlFile(xml, context);
		if (!isInCacheDir(context, file)) {
			handler.sendEmptyMessage(1);
			return file;
		}
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		// An existing file is returned as is and no Handler message is sent in that case.
		if (!file.exists()) {
			// The download runs asynchronously, so the returned file may still be absent or
			// incomplete when this method returns.
			getXmlFromURL(file, xml, handler);
		}
		return file;
		
	}
	/**
	 * private static void getXmlFromURL(final File file,final String xml,final Handler handler)
	 * 根据URL获取对应的XML，成功发送消息0，失败删除文件并发送消息1
	 * @param file 保存生成的XML
	 * @param xml
	 */
private static void  getXmlFromURL(final  File file,final  String xml,final Handler handler) {
	new Thread() {
		@Override
		public void run() {
			  HttpURLConnection con = null;
		      InputStream is = null;
		      FileOutputStream fos=null;
	         try {
		         // The file is created before connecting, so a failed download leaves an empty
		         // file behind, which the catch removes.
		         file.createNewFile();
				
				URL url = new URL(xml);
				con=(HttpURLConnection) url.openConnection();
				// Reads time out after 1.5 seconds; no connect timeout is set here.
				con.setReadTimeout(1500);
				is=con.getInputStream();
				
				fos = new  FileOutputStream(file); 
		         // 读取缓冲区
		         byte[] bt = new byte[1024];
		         for (int i; (i = is.read(bt)) >= 0;) {   
		  			  fos.write(bt, 0, i);   
		  			}   
	        	 // Message 0 is sent only after the whole body has been written to the file.
	        	 handler.sendEmptyMessage(0);
			} catch (IOException e) {
			    SystemUtil.Log(e);
				// Removing the partial file makes the missing-file check in setXmlForVIP download
				// it again on the next call.
				if (file!=null&&file.exists()) {
					file.delete();
				}
				handler.sendEmptyMessage(1);
			}finally{
		         //如果流对象存在，则关闭
		         try {
		        	if(is != null) is.close();
		        	if(con != null) con.disconnect();
		        	if(fos != null) fos.close();
		         } catch (IOException e) {
		            e.printStackTrace();
		         }

			}
		}
	}.start();
	
}
	/*
	 * 判断文件是否位于缓存目录之内
	 * @param context
	 * @param file
	 * @return boolean
	 */
	private static boolean isInCacheDir(Context context, File file) {
		File base;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			base = new File(Environment.getExternalStorageDirectory(), SetUrlXmlUtil.dir);
		} else {
			base = context.getCacheDir();
		}
		try {
			// The trailing separator stops a sibling such as ".dwcache2" from matching the prefix.
			// Canonical paths resolve ".." and symlinks before the comparison.
			String basePath = base.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			SystemUtil.Log(e);
			return false;
		}
	}
	/*
	 * 有SD卡时在其上创建目录，否则返回应用缓存目录
	 * @param context
	 * @param dir
	 * @return File
	 */
	private static File makeDirs(Context context, String dir) {
		File externalCacheDir=null;
		// With storage mounted, dir is created under the external root and returned. Otherwise dir
		// is ignored and the app cache directory is returned.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			externalCacheDir = new File(
					android.os.Environment.getExternalStorageDirectory(), dir);
		} else {

			externalCacheDir = context.getCacheDir();
		}
		if (!externalCacheDir.exists()) {
			externalCacheDir.mkdirs();
		}
		return externalCacheDir;
	}
}
