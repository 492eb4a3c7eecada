/*
 * Classifies a path as image, audio or video by looking up its lowercased extension in three fixed
 * sets.
 */
package com.tp.evtezo.util.file;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * 按扩展名判断文件类型
 */
public class MediaFile {

	private static final Set<String> IMAGE = new HashSet<>(Arrays.asList(
			"jpg", "jpeg", "png", "gif", "bmp", "webp"));
	private static final Set<String> AUDIO = new HashSet<>(Arrays.asList(
			"amr", "mp3", "wav", "aac", "m4a", "ogg", "awb", "wma", "mid", "midi"));
	private static final Set<String> VIDEO = new HashSet<>(Arrays.asList(
			"mp4", "3gp", "3gpp", "m4v", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm"));

	public static boolean isImageFileType(String path) {
		return IMAGE.contains(extension(path));
	}

	public static boolean isAudioFileType(String path) {
		return AUDIO.contains(extension(path));
	}

	public static boolean isVideoFileType(String path) {
		return VIDEO.contains(extension(path));
	}

	private static String extension(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// The extension is whatever follows the last dot, so Photo.JPG gives jpg, while
		// dir.v1/file gives v1/file, which matches nothing. A path with no dot, or a null path,
		// gives an empty string, which is in none of the sets.
		return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.ROOT);
	}
}
