/*
 * Manages one FTP session for uploading local files. openConnect creates the client, logs in and
 * switches to passive binary mode; mkDirs and uploading then act on that client, and closeConnect
 * ends it. The client is held in a field, so calling mkDirs or uploading before openConnect fails
 * on a null client, and that failure is only logged. Errors are logged through SystemUtil rather
 * than thrown, and openConnect and uploading report them only through their boolean results.
 */
package com.prilaria.zkungfu.util;

import java.io.File;
import java.io.FileInputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;

/**
 * 类名称：FTPUtil
 * 类描述：FTP服务器相关API
 */
public class FTPUtil {
	private FTPClient ftpClient;
	/**
	 * Holds the outcome of the most recent upload and is shared across calls; each uploading call
	 * overwrites it.
	 */
	boolean result;
	/**
	 * Becomes true only after a successful login and is never reset in this class, so it stays
	 * true after closeConnect.
	 */
	boolean isLogin = false;

	/**
	 * 连接外网FTP服务器
	 * @return boolean 是否连接成功 true成功 false失败
	 */
	public boolean openConnect()
	{
		try 
		{
			ftpClient = new FTPClient();
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect("ftp.example");
			int reply=ftpClient.getReplyCode();
			
			if (!FTPReply.isPositiveCompletion(reply)) 
			{
				ftpClient.disconnect();
				SystemUtil.Log("disconnect","disconnect","v");
			}
			if (!FTPReply.isPositiveCompletion(reply)) 
			{
				ftpClient.disconnect();
			}
			//登录FTP服务器

			if(ftpClient.login("FTP_USER", "FTP_PASSWORD"))
			{
				//判断服务器是windows还是unix
				FTPClientConfig config=new FTPClientConfig(ftpClient.getSystemType().split(" ")[0]);
				// The config is built from the first word of the server's system type reply, e.g.
				// "UNIX" from "UNIX Type: L8".
				config.setServerLanguageCode("zh");
				ftpClient.configure(config);
				ftpClient.enterLocalPassiveMode();
				//2为二进制格式；
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				isLogin = true;
			}
		} 
		catch (Exception e) { SystemUtil.Log(e);}
		
		return isLogin;
	}
	
	/**
	 * 断开服务器连接
	 */
	public void closeConnect(){
		try {
			if (ftpClient != null) {
				if (ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			}
		} catch (Exception e) {SystemUtil.Log(e);}
	}
	
	/**
	 * 在指定目录上创建文件夹
	 * @param path 创建路径
	 */
	public void mkDirs(String path){
		try
		{
			ftpClient.makeDirectory(path);
			// After creating the directory, the working directory moves into it, so later relative
			// names resolve inside path.
			ftpClient.changeWorkingDirectory(path);
		} catch (Exception e) {SystemUtil.Log(e);}
	}

	/**
	 * 上传文件
	 * @param ftpPath FTP上传路径
	 * @param filePath 本地文件路径
	 * @param fileName 文件名
	 * @return boolean 执行结果
	 */
	public boolean uploading(String ftpPath,String filePath,String fileName){
		FileInputStream is =null;
		try
		{
			ftpClient.changeWorkingDirectory(ftpPath);

			is = new FileInputStream(new File(filePath));
			ftpClient.enterLocalPassiveMode(); 
			// ".jpg" is always appended to the stored name, e.g. a fileName of "a1" is stored as
			// "a1.jpg" inside ftpPath.
			result = ftpClient.storeFile(fileName+".jpg",is);
			
		} catch (Exception e) {result = false; SystemUtil.Log(e);} finally{
			if(is!=null){
				try {is.close();} catch (Exception e) {SystemUtil.Log(e);}
			}
		}
		return result;
	}
}
