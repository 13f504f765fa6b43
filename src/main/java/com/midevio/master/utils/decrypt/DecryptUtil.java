/*
 * Converts strings to and from a zipped text form, and builds MD5 request signatures. encrypt zips
 * the string into a single entry and hands the bytes to ByteUtil.ByteToString. decrypt takes bytes
 * from ByteUtil.StringToByte and unzips the first entry back into text. signature joins fixed
 * fields in a set order, hashes them and renders the digest with byte2hex.
 */
package com.midevio.master.utils.decrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class DecryptUtil {  
	
	/**
	 * Prints the encrypt result for a sample string next to that string, then the decrypt result
	 * for a fixed literal.
	 */
	public static void main(String[] args) throws Exception {
		String encryptData = encrypt("22151297673435872851765431662315");
		System.out.println("加密结果:" + encryptData);
		
		String data = "22151297673435872851765431662315";
		System.out.println("加密原文:" + data);
		
		String decryptData = decrypt("UEsDBBQACAgIADyMl0wAAAAAAAAAAAAAAAABAAAAMMsqrsqLzy8oyK9MBgBQSwcIy6Bxsw0AAAALAAAA");
		System.out.println("解密结果:" + decryptData);
	}

	public static final String encrypt(String data) {
		byte[] in = data == null ? null : StringToByte(data);
		return ByteUtil.ByteToString(in);
	}

	public static final String decrypt(String data) {
		byte[] bytes = ByteUtil.StringToByte(data);
		return ByteToString(bytes);
	}

	final static byte[] StringToByte(String input) {
		byte[] output = null;

		if (input == null)
			return null;

		ZipOutputStream zip = null;
		ByteArrayOutputStream out = null;

		try {

			out = new ByteArrayOutputStream();
			zip = new ZipOutputStream(out);

			ZipEntry entry = new ZipEntry("0");
			zip.putNextEntry(entry);
			// Bytes come from the platform default charset, and ByteToString decodes with the same
			// default.
			zip.write(input.getBytes());
			zip.closeEntry();

			// The array is taken before zip.close(), so it holds the entry and its data descriptor
			// but not the closing directory that close writes. ZipInputStream reads entries in
			// sequence and does not need that directory.
			output = out.toByteArray();

		} catch (IOException e) {
			// 压缩失败时返回 null
		} finally {

			try {

				if (zip != null) {
					zip.close();
				}
				if (out != null) {
					out.close();
				}

			} catch (IOException inner) {
				inner.printStackTrace();
			}

		}

		return output;
	}

	final static String ByteToString(byte[] input) {
		String output = null;

		if (input == null)
			return null;

		ByteArrayOutputStream out = null;
		ByteArrayInputStream in = null;
		ZipInputStream zip = null;

		try {

			out = new ByteArrayOutputStream();
			in = new ByteArrayInputStream(input);
			zip = new ZipInputStream(in);

			// Only the first entry is read. If the bytes hold no entry, read returns -1 at once
			// and the result is an empty string.
			zip.getNextEntry();

			int count;
			byte data[] = new byte[1024];

			while ((count = zip.read(data)) != -1) {
				out.write(data, 0, count);
			}

			output = out.toString();

		} catch (IOException e) {
			// 解压失败时返回 null
		} finally {

			try {

				if (zip != null) {
					zip.close();

				}
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}

			} catch (IOException inner) {
				// 关闭流时的异常忽略
			}

		}

		return output;
	}

	public static String byte2hex(byte[] b) {
		StringBuilder hs = new StringBuilder("");
		String stmp = null;

		for (int n = 0; n < b.length; n++) {

			// Masking with 0xff makes the byte unsigned: -1 becomes 255 and prints "ff", while 10
			// prints "a" and is padded to "0a".
			stmp = Integer.toHexString(b[n] & 0xff);
			if (stmp.length() < 2) {
				hs.append(0);
			}

			hs.append(stmp);
		}

		return hs.toString();
	}

	public static String signature(JSONObject params, String appKey)
			throws Exception {

		StringBuilder json;

		json = new StringBuilder("");

		// Each absent key adds "-" so the field order stays fixed. os is lowercased, and a missing
		// timestamp adds 0.
		json.append(params.opt("appkey") != null ? params.getString("appkey") : "-");
		json.append(params.opt("appver") != null ? params.getString("appver") : "-");
		json.append(params.opt("channel") != null ? params.getString("channel") : "-");
		json.append(params.opt("os") != null ? params.getString("os").toLowerCase() : "-");
		json.append(params.opt("osver") != null ? params.getString("osver") : "-");
		json.append(params.opt("idfa") != null ? params.getString("idfa") : "-");
		json.append(params.opt("device") != null ? params.getString("device") : "-");
		json.append(params.opt("serial") != null ? params.getString("serial") : "-");
		json.append(params.opt("server") != null ? params.getString("server") : "-");
		json.append(params.opt("account") != null ? params.getString("account") : "-");
		json.append(params.opt("uid") != null ? params.getString("uid") : "-");
		json.append(params.opt("method") != null ? params.getString("method") : "-");
		json.append(params.opt("sdkver") != null ? params.getString("sdkver") : "-");
		json.append(params.opt("timestamp") != null ? params.getLong("timestamp") : 0L);
		// The appKey suffix ends the string before hashing, and the 16-byte MD5 digest comes back
		// as 32 hex characters.
		json.append(String.format("@%s-analytics-game-hbase", appKey));

		byte[] bytes = MessageDigest.getInstance("MD5").digest(
				json.toString().getBytes());

		return byte2hex(bytes);
	}

}
