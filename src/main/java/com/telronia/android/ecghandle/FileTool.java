/*
 * Serializes a list of integer samples into a binary file with an 11-byte header, and reads such
 * files back into a list. createEcgDatas and createSpo2Datas build the same layout from different
 * lists: two 0x55 marker bytes, a device-type byte, a 4-byte total length, four version bytes,
 * then one byte per sample. Both store the Context in mContext before calling saveToPath, which
 * needs it to resolve the path under the app's files directory, so saveToPath must not be called
 * first. readEcgFromFile takes a full path instead and uses the marker and length to recover the
 * samples.
 */
package com.telronia.android.ecghandle;

import android.content.Context;

import com.telronia.android.devdata.EcgData;
import com.telronia.android.devdata.Spo2Data;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

// 心电文件操作类
public class FileTool {
	/**
	 * Set by each create method and read by saveToPath, so it stays null until one of them has
	 * run.
	 */
	public Context mContext = null;

	public void createEcgDatas(Context mContext, EcgData data, String path) {
		this.mContext = mContext;
		ByteArrayOutputStream baosecg = null;
		ByteArrayOutputStream baos = null;
		try {
			List<Integer> ecgList = data.getEcgList();
			int listsize = ecgList.size();

			baos = new ByteArrayOutputStream();
			for (int i = 0; i < listsize; i++) {
				Integer tmp = ecgList.get(i);
				// write(int) keeps only the low 8 bits, so a sample of 300 is stored as 44 and -1
				// as 255.
				baos.write(tmp);
			}
			// 文件头 0x55 0x55
			byte[] head = new byte[2];
			head[0] = 85;
			head[1] = 85;

			byte devicetype = 0;

			byte[] versionNumber = new byte[4];
			versionNumber[0] = 1;
			versionNumber[1] = 0;
			versionNumber[2] = 0;
			versionNumber[3] = 0;

			// 2 marker + 1 type + 4 length + 4 version = 11 bytes; readEcgFromFile subtracts the
			// same 11 to get the sample count.
			int headerlen = 2 + 1 + 4 + versionNumber.length;
			// The length field counts the header too, so 500 samples give 511.
			int filelen = headerlen + baos.toByteArray().length;

			baosecg = new ByteArrayOutputStream();
			baosecg.write(head);
			baosecg.write(devicetype);
			baosecg.write(ByteArrayUtil.to4bytes(filelen));
			baosecg.write(versionNumber);
			baosecg.write(baos.toByteArray());
			byte[] filebody = baosecg.toByteArray();
			saveToPath(filebody, path);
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
	}

	public void createSpo2Datas(Context mContext, Spo2Data data, String path) {
		this.mContext = mContext;
		ByteArrayOutputStream baosecg = null;
		ByteArrayOutputStream baos = null;
		try {
			// Same layout as createEcgDatas, device type 0 included; only the source list differs.
			List<Integer> spo2List = data.getWaveList();
			int listsize = spo2List.size();

			baos = new ByteArrayOutputStream();
			for (int i = 0; i < listsize; i++) {
				Integer tmp = spo2List.get(i);
				baos.write(tmp);
			}
			// 文件头 0x55 0x55
			byte[] head = new byte[2];
			head[0] = 85;
			head[1] = 85;

			byte devicetype = 0;

			byte[] versionNumber = new byte[4];
			versionNumber[0] = 1;
			versionNumber[1] = 0;
			versionNumber[2] = 0;
			versionNumber[3] = 0;

			int headerlen = 2 + 1 + 4 + versionNumber.length;
			int filelen = headerlen + baos.toByteArray().length;
			System.out.println("这是headerlen的值---》" + headerlen);
			baosecg = new ByteArrayOutputStream();
			baosecg.write(head);
			baosecg.write(devicetype);
			baosecg.write(ByteArrayUtil.to4bytes(filelen));
			baosecg.write(versionNumber);
			baosecg.write(baos.toByteArray());
			byte[] filebody = baosecg.toByteArray();
			saveToPath(filebody, path);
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

	}

	/**
	 * Resolves f relative to mContext.getFilesDir(), replaces any existing file there, and returns
	 * false only if an exception is thrown.
	 */
	public boolean saveToPath(byte[] buffer, String f) {
		OutputStream fos = null;

		try {
			File file2 = new File(mContext.getFilesDir(), f);
			if (!file2.exists())
				file2.mkdirs();// 建立path文件夹

			File file = new File(mContext.getFilesDir(), f);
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

	public ArrayList<Integer> readEcgFromFile(String filepath) {
		ArrayList<Integer> ecgArraylist = new ArrayList<Integer>();
		File file = new File(filepath);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] tmp2 = new byte[2];
			byte[] tmp4 = new byte[4];

			fis.read(tmp2);
			// 'U' is 0x55, the marker byte the create methods write.
			if (tmp2[0] == 'U' && tmp2[1] == 'U') {

				/* 获取心电设备的类型数据 */
				fis.read();

				/* 获取心电文件的大小 */
				fis.read(tmp4);
				// Total length including the 11-byte header, as the create methods write it.
				int filesize = ByteArrayUtil.byte2Int(tmp4);

				StringBuffer versionNumber = new StringBuffer();

				/* 获取数据版本号 */
				int major = fis.read();
				versionNumber.append(major + ".");
				int minor = fis.read();
				versionNumber.append(minor + ".");
				int verify = fis.read();
				versionNumber.append(verify + ".");
				int revision = fis.read();
				versionNumber.append(revision);

				// Reads filesize - 11 samples, so 511 gives 500; the byte cast turns stored values
				// 128..255 back into -128..-1, so samples written from -128..127 come back
				// unchanged.
				for (int i = 0; i < filesize - 11; i++) {
					int tmp = (byte) fis.read();
					if (tmp > 127) {
						tmp = 128;
					} else if (tmp < -127) {
						tmp = 128;
					}

					ecgArraylist.add(tmp);
				}

				fis.read();
			} else {
				// A missing marker yields null rather than an empty list, the same as an I/O error
				// below.
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
		}

		return ecgArraylist;
	}
}
