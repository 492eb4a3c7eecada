/*
 * Two helpers: single-pass decoding of a few HTML entities, and reading the app's versionCode
 * through the application context.
 */
package com.tp.evtezo.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tp.evtezo.Evtezo;

/**
 * 杂项工具
 */
public class Toolkit {

	/**
	 * 同 PHP 的 htmlspecialchars_decode: 把 &amp;amp; &amp;quot; &amp;#039; &amp;lt; &amp;gt; 还原为字符(只还原一层)
	 */
	public static String htmlspecialchars_decode(String text) {
		if (text == null) {
			return null;
		}
		String[][] entities = {{"&amp;", "&"}, {"&quot;", "\""}, {"&#039;", "'"}, {"&#39;", "'"},
				{"&lt;", "<"}, {"&gt;", ">"}};
		StringBuilder sb = new StringBuilder(text.length());
		int i = 0;
		// Decoded output is never scanned again, so &amp;lt; becomes &lt; rather than <.
		outer:
		while (i < text.length()) {
			if (text.charAt(i) == '&') {
				for (String[] entity : entities) {
					if (text.startsWith(entity[0], i)) {
						sb.append(entity[1]);
						i += entity[0].length();
						continue outer;
					}
				}
			}
			// An ampersand that starts none of the listed entities is copied as a plain character.
			sb.append(text.charAt(i));
			i++;
		}
		return sb.toString();
	}

	/**
	 * 本应用的 versionCode,取不到时为 0
	 */
	public static int getAppVersionCode() {
		Context context = Evtezo.getContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// 0 is returned when the package manager cannot find this package.
			return 0;
		}
	}
}
