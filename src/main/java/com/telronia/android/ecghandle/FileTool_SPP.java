/*
 * Writes one block of integer samples as a history file named after its creation time under
 * history/e in the app's files directory. createEcgDatas packs the samples one byte each behind a
 * 19-byte header and passes the bytes to saveHistoryEPath, which builds the relative path for
 * saveToPath. mContext is static and set only by createEcgDatas, so the static save methods need
 * that call to have happened first.
 */
package com.telronia.android.ecghandle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

// 心电文件操作类：历史心电数据保存在 history/e 目录下，以生成时间命名（.avg）
public class FileTool_SPP {
	private static Context mContext = null;
	private static SQLiteDatabase sqliteDatabase = null;
	private static boolean bGetHttpResponed = false;
	
	/**
	 * Returns true only when the file was written; any exception, including a list shorter than
	 * five elements, leads to false.
	 */
	public boolean createEcgDatas(Context mContext, ArrayList<Integer> datas,int hr,
			long createtime) {
		this.mContext = mContext;
		ByteArrayOutputStream baosecg = null;

		ByteArrayOutputStream baos = null;
		try {
			int listsize = datas.size();
			baos = new ByteArrayOutputStream();
			for (int i = 0; i < listsize; i++) {
				Integer tmp = datas.get(i);
				baos.write(tmp);
			}
			// 文件头 0x55 0x55
			byte[] head = new byte[2];
			head[0] = 85;
			head[1] = 85;

			byte devicetype = 1;

			// 由第5个数据决定设备类型
			if (datas.get(4) == 0x6a) {
				devicetype = 1;
			} else if (datas.get(4) == 0xce) {
				devicetype = 2;
			}
			// The 8-byte creation time sits between the length and the version, making the header
			// 2+1+4+8+4 = 19 bytes.
			byte[] ctime= ByteArrayUtil.to8Bytes(createtime);
			
			byte[] versionNumber = new byte[4];
			versionNumber[0] = 1;
			versionNumber[1] = 0;
			versionNumber[2] = 0;
			versionNumber[3] = 0;

			// 长度字段只记录原始数据的长度
			int filelen = baos.toByteArray().length;
			baosecg = new ByteArrayOutputStream();
			baosecg.write(head);
			
			baosecg.write(devicetype);
			
			baosecg.write(ByteArrayUtil.to4bytes(filelen));
			
			baosecg.write(ctime);
			
			baosecg.write(versionNumber);
			// 下面直接输出原始数据流
			baosecg.write(baos.toByteArray());

			return saveHistoryEPath(baosecg.toByteArray(), createtime);
			
			
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}

			if (baosecg != null) {
				try {
					baosecg.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return false;
	}

	public static boolean saveHistoryEPath(byte[] buffer, long createtime) {
		boolean bRst=false;
		// A createtime of 1000 gives 1000.avg under history/e.
		String filePath = String.valueOf(createtime) + ".avg";
		
		String fileParentPath = "history"+File.separator+"e";// 设置文件父类文件夹
		
		bRst=saveToPath(buffer,fileParentPath,filePath);	
		
		return bRst;
	}
	/**
	 * Creates the parent folder if needed, then deletes and recreates the target so old content is
	 * replaced.
	 */
	public static boolean saveToPath(byte[] buffer,String fileParentPath,String filePath) {
		OutputStream fos = null;
		
		try {
			File file2 = new File( mContext.getFilesDir(), fileParentPath );
			if (!file2.exists()){
				file2.mkdirs();// 建立path文件夹
			}
				
			File file = new File(mContext.getFilesDir(), fileParentPath+File.separator+filePath);// 获取系统默认文件存储路径
			if (file.exists())
				file.delete();// 当文件存在时，删除
			file.createNewFile();// 建立文件
			fos = new FileOutputStream(file);
			fos.write(buffer);// 文件流
			fos.flush();
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		
		return true;
	}
}
