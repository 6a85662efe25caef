/*
 * Turns a weather description into a drawable resource ID for its icon, using one static table
 * shared by all callers. initWeather fills the table and must run before lookups. Until then every
 * lookup finds nothing and returns the fallback icon. Range descriptions such as "小雨-中雨" reuse the
 * icon of their lower intensity.
 */
package com.gardenor.ptacjyp.common.util;

import com.gardenor.ptacjyp.R;

import java.util.HashMap;
import java.util.Map;

public class WeatherUtil {

    /**
     * Filled only by initWeather. Keys are exact description strings, so spacing or wording that
     * differs even slightly will not match.
     */
    private static Map<String, Integer> mWeather = new HashMap<String, Integer>();

    public static void initWeather() {
        // Clearing first makes repeated calls leave exactly this table, with nothing left over
        // from earlier changes.
        mWeather.clear();
        mWeather.put("晴", R.drawable.ww0);
        mWeather.put("多云", R.drawable.ww1);
        mWeather.put("阴", R.drawable.ww2);
        mWeather.put("阵雨", R.drawable.ww3);
        mWeather.put("雷阵雨", R.drawable.ww4);
        mWeather.put("雷阵雨并伴有冰雹", R.drawable.ww5);
        mWeather.put("雨夹雪", R.drawable.ww6);
        mWeather.put("小雨", R.drawable.ww7);
        mWeather.put("小雨-中雨", R.drawable.ww7);
        mWeather.put("中雨", R.drawable.ww8);
        mWeather.put("中雨-大雨", R.drawable.ww8);
        mWeather.put("大雨", R.drawable.ww9);
        mWeather.put("大雨-暴雨", R.drawable.ww9);
        mWeather.put("暴雨", R.drawable.ww10);
        mWeather.put("暴雨-大暴雨", R.drawable.ww10);
        mWeather.put("大暴雨", R.drawable.ww10);
        mWeather.put("大暴雨-特大暴雨", R.drawable.ww10);
        mWeather.put("特大暴雨", R.drawable.ww10);
        mWeather.put("阵雪", R.drawable.ww13);
        mWeather.put("小雪", R.drawable.ww14);
        mWeather.put("小雪-中雪", R.drawable.ww14);
        mWeather.put("中雪", R.drawable.ww15);
        mWeather.put("中雪-大雪", R.drawable.ww15);
        mWeather.put("大雪", R.drawable.ww16);
        mWeather.put("大雪-暴雪", R.drawable.ww16);
        mWeather.put("暴雪", R.drawable.ww17);
        mWeather.put("雾", R.drawable.ww18);
        mWeather.put("冻雨", R.drawable.ww19);
        mWeather.put("沙尘暴", R.drawable.ww21);
        mWeather.put("浮尘", R.drawable.ww21);
        mWeather.put("扬沙", R.drawable.ww21);
        mWeather.put("强沙尘暴", R.drawable.ww21);
        mWeather.put("飑", R.drawable.ww21);
        mWeather.put("龙卷风", R.drawable.ww21);
        // Several keys share one drawable, so the same ID can come back for different
        // descriptions.
        mWeather.put("弱高吹雪", R.drawable.ww16);
        mWeather.put("轻霾", R.drawable.ww29);
        mWeather.put("霾", R.drawable.ww20);
    }



    /**
     * 获取天气类型对应的图片资源
     */
    public static int getNowWeatherTypeImage(String weather) {
        int type;
        // A null description simply finds no entry, since HashMap allows a null key.
        Integer imgids = mWeather.get(weather);
        // Every query is logged, including ones that fall back to the default icon.
        EaLogUtil.e(WeatherUtil.class,"weatherType>>>>>>>>>>"+weather);
        if (imgids != null) {
            type = imgids;
        } else {
            // Used for any description not in the table, and for every lookup made before
            // initWeather has run.
            type = R.drawable.wna;
        }
        return type;
    }


}
