package com.prirelio.util;

import java.io.BufferedReader;
import java.io.FileReader;

public class FileUtil {

	/**
	 * The whole text of a file, lines joined with "\n"; null when it cannot be read.
	 */
	public static String readTxtContent(String absPath) {
		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new FileReader(absPath))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Every line gets "\n", the last one too. "\r\n" endings become "\n", and an empty
				// file gives "".
				sb.append(line).append("\n");
			}
		} catch (Exception e) {
			Logger.e("FileUtil", "readTxtContent: " + e.getMessage());
			// null, unlike "", tells a read failure apart from an empty file.
			return null;
		}
		return sb.toString();
	}
}
