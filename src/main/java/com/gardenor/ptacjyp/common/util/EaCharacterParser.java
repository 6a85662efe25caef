/*
 * Eagerly created singleton whose only method passes the text straight to CharacterParser's shared
 * instance, so both give identical results.
 */
package com.gardenor.ptacjyp.common.util;

import com.gardenor.ptacjyp.common.view.side.CharacterParser;

/**
 * 汉字转成拼音(小写,不带声调),其他字符原样保留;与联系人排序用同一个 CharacterParser
 */
public class EaCharacterParser {

	private static EaCharacterParser characterParser = new EaCharacterParser();

	public static EaCharacterParser getInstance() {
		return characterParser;
	}

	private EaCharacterParser() {
	}

	/**
	 * 取一个词组的拼音
	 */
	public String getSelling(String chs) {
		return CharacterParser.getInstance().getSelling(chs);
	}
}
