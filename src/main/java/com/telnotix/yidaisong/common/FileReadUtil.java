/*
 * Reads UTF-8 text files from the app's assets as trimmed lines, skipping blank lines and lines
 * starting with "#", and uses them for the tip list and a card-prefix-to-bank lookup. A read error
 * is logged, and the lines read before it are still returned.
 */
package com.telnotix.yidaisong.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取随应用发布的文本文件
 */
public class FileReadUtil {
	// 听单页面轮换显示的温馨提示，每行一条
	public static void readFileLanguage(Context context, List<String> list) {
		// Appends rather than replaces, so calling twice on one list adds each tip twice.
		list.addAll(readLines(context, "tips.txt"));
	}

	// 按卡号前缀查开户行，文件每行“前缀|开户行”；查不到返回空字符串
	public static String readFile(Context context, String cardNo) {
		for (String line : readLines(context, "bank.txt")) {
			// The pipe is escaped because split takes a regex. Lines that do not split into
			// exactly two parts are skipped, and the first matching prefix in file order wins.
			String[] bank = line.split("\\|");
			if (bank.length == 2 && cardNo.startsWith(bank[0])) {
				return bank[1];
			}
		}
		return "";
	}

	private static List<String> readLines(Context context, String fileName) {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				if (!line.trim().isEmpty() && !line.startsWith("#")) {
					lines.add(line.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			Global.errorLog(e);
		}
		return lines;
	}
}
