/*
 * Fetches a web page with jsoup, waiting up to 10 seconds, and returns its whole HTML, or null on
 * any failure.
 */
package com.gardenor.ptacjyp.common.util;

import org.jsoup.Jsoup;

/**
 * 取一个网页的 HTML
 */
public class NewsDetailsService {

	/** 网页的 HTML，取不到时为 null */
	public static String getNewsDetailsForUrl(String url) {
		try {
			return Jsoup.connect(url).timeout(10000).get().html();
		} catch (Exception e) {
			return null;
		}
	}
}
