/*
 * Checks whether a string is a number of one of five fixed three-digit prefixes followed by eight
 * digits, with an optional single leading 0.
 */
package com.valvalio.youxin.tools;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegUtils {
	public static boolean ChinaNetMobileNumber(String str)
	{
		String regEx="(0{0,1}133[0-9]{8})|(0{0,1}153[0-9]{8})|(0{0,1}180[0-9]{8})|(0{0,1}181[0-9]{8})|(0{0,1}189[0-9]{8})";
		Pattern p = Pattern.compile(regEx);
		// matches() needs the whole string to fit, so extra characters fail; a null str throws.
		Matcher m = p.matcher(str);
		return m.matches();
	}

}
