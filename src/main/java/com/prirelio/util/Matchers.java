package com.prirelio.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Matchers {

	/**
	 * Group 1 of the first match of regex in input, or "" when nothing matches.
	 */
	public static String match(String regex, String input) {
		if (input == null) {
			return "";
		}
		// The regex is compiled on each call and must have a group 1; without one, group(1)
		// throws.
		Matcher m = Pattern.compile(regex).matcher(input);
		return m.find() ? m.group(1) : "";
	}
}
