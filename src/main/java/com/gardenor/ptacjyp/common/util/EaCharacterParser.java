package com.gardenor.ptacjyp.common.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转成拼音(小写,不带声调),其他字符原样保留
 */
public class EaCharacterParser {

	private static EaCharacterParser characterParser = new EaCharacterParser();

	private HanyuPinyinOutputFormat format;

	public static EaCharacterParser getInstance() {
		return characterParser;
	}

	private EaCharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	/**
	 * 取一个汉字的拼音,不是汉字时返回 null
	 */
	public String convert(char ch) {
		try {
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(ch, format);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 取一个词组的拼音
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		if (chs == null) {
			return "";
		}
		for (int i = 0; i < chs.length(); i++) {
			char ch = chs.charAt(i);
			String pinyin = convert(ch);
			if (pinyin != null) {
				buffer.append(pinyin);
			} else {
				buffer.append(ch);
			}
		}
		return buffer.toString();
	}
}
