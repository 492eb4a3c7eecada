package com.evtezo.tzx.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Initials of Chinese text, for the friend list's letter headers.
 */
public class PinYinUtils {

    /**
     * Returns the first pinyin letter of every Chinese character and every other character as it
     * is, in upper case; e.g. "张三abc" gives "ZSABC".
     */
    public static String ConverterToFirstSpell(String chines) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder spell = new StringBuilder();
        for (char c : chines.toCharArray()) {
            String[] pinyins = null;
            if (c > 128) {
                try {
                    pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            }
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                spell.append(pinyins[0].charAt(0));
            } else {
                spell.append(Character.toUpperCase(c));
            }
        }
        return spell.toString();
    }
}
