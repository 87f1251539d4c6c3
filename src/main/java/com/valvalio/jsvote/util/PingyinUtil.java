/*
 * Converts a string to pinyin one character at a time. Each character in the range U+4E00 to
 * U+9FA5 becomes its pinyin in lowercase, with no tone marks and with ü written as v. Every other
 * character is copied unchanged.
 */
package com.valvalio.jsvote.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 将汉字转换成拼音的转换类 采用第三方jar包已经实现
 */
public class PingyinUtil {

    /**
     * 将字符串转为简体拼音
     * 
     * @param chinese
     * @return String
     */
    public static String toSpell(String chinese) {
        // 设置汉字拼音输出的格式
        HanyuPinyinOutputFormat pingFormat = new HanyuPinyinOutputFormat();
        pingFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);// 设置拼音大小写
        pingFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);// 不带声调
        pingFormat.setVCharType(HanyuPinyinVCharType.WITH_V);// ü 用 v 表示

        // 转为拼音后的字符
        String pingChar = "";
        // 转为单个字符
        char[] cchine = chinese.toCharArray();

        try {
            for (int i = 0; i < cchine.length; i++) {
                // 匹配是不是中文
                if (String.valueOf(cchine[i]).matches("[\\u4E00-\\u9FA5]+")) {
                    // 调用转拼音的方法
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(cchine[i], pingFormat);
                    // Only the first reading the library returns is kept, so a character with
                    // several readings always gets the first one.
                    pingChar += temp[0];
                } else {
                    pingChar += String.valueOf(cchine[i]);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error the exception is printed, and the pinyin built up to that point is
            // still returned.
            e.printStackTrace();
        }
        // trim drops leading and trailing whitespace, so " ab " comes back as "ab".
        return pingChar.trim();
    }

}
