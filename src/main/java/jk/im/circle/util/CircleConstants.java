/*
 * Holds three public static string constants, one of them a relative local directory path for
 * temporary images.
 */
package jk.im.circle.util;

public class CircleConstants
{
    /**
     * 记录图片上传张数值
     */
    public static final String SYSTEM_IMAGE_COUNT = "image_count";

    public static final String LOCAL_TEMP_IMG_DIR = "impp/photo";

    // 拉取投稿好友历史数据的时间
    public static final String POST_FRIEND_PULL_TIME = "post_friend_pull_time";

}
