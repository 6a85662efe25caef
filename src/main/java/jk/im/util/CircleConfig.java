/*
 * Holds a relative directory path for locally stored temporary images.
 */
package jk.im.util;

public class CircleConfig {
	
	public static final String LOCAL_TEMP_IMG_DIR = "tinichat/photo";
	
}
