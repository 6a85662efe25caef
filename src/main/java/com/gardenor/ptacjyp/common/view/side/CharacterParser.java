/*
 * Converts Chinese text to lowercase toneless pinyin with pinyin4j, one character at a time.
 * Characters without a reading are copied unchanged. One shared instance holds the output format.
 */
package com.gardenor.ptacjyp.common.view.side;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于联系人按首字母排序；非汉字原样保留。
 */
public class CharacterParser {

	private static CharacterParser characterParser = new CharacterParser();

	private HanyuPinyinOutputFormat format;

	public static CharacterParser getInstance() {
		return characterParser;
	}

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes ü as v, so each reading is made of plain ASCII letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** 词组转拼音，如 "张三" 得 "zhangsan" */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		// chs must not be null; an empty string gives an empty result.
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// A character with several readings contributes only the first one.
				buffer.append(pinyins[0]);
			} else {
				// Characters without a reading, and any character whose conversion threw, are
				// appended as they are; e.g. "A张" gives "Azhang".
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
