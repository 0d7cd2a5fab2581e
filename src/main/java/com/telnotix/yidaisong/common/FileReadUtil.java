package com.telnotix.yidaisong.common;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 读取随应用发布的文本文件
 */
public class FileReadUtil {
	// 听单页面轮换显示的温馨提示，每行一条
	public static void readFileLanguage(Context context, List<String> list) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("tips.txt"), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				if (!line.trim().isEmpty()) {
					list.add(line.trim());
				}
			}
			reader.close();
		} catch (Exception e) {
			Global.errorLog(e);
		}
	}
}
