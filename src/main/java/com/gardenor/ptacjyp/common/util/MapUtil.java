/*
 * Builds AMap 2D overlay options (markers, circles, polygons) from coordinates, turns numeric
 * result codes into user-facing messages, and serializes maps to JSON text. All methods are static
 * and stateless, so each call stands alone. The circle and polygon builders share one look: a red
 * 1-pixel outline over an almost transparent yellow fill. The JSON writer recurses into nested
 * maps and lists of maps. The string-to-coordinate parser expects integer millionths of a degree.
 */
package com.gardenor.ptacjyp.common.util;

import android.graphics.Color;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.services.core.LatLonPoint;
import com.gardenor.location.bean.param.Params;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MapUtil {

    /**
     * Latitude and longitude are copied straight across, so the result names the same point as the
     * search point.
     */
    public static com.amap.api.maps2d.model.LatLng convertToLatLng(LatLonPoint latLonPoint){
        return new com.amap.api.maps2d.model.LatLng(latLonPoint.getLatitude(),latLonPoint.getLongitude());
    }

    /**
     * The marker is always draggable. The float is handed to defaultMarker as its hue, so it picks
     * the pin's colour.
     */
    public static MarkerOptions addMarker(com.amap.api.maps2d.model.LatLng someLatlng, String title, float style){
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(someLatlng);
        markerOptions.title(title);
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(style));
        markerOptions.draggable(true);
        return markerOptions;
    }

    // 添加圆
    public static CircleOptions addCiecle(com.amap.api.maps2d.model.LatLng someLatlng,double range){
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(someLatlng);
        circleOptions.radius(range);
        circleOptions.strokeColor(Color.RED);
        circleOptions.fillColor(Color.argb(20, 255, 255, 0));
        circleOptions.strokeWidth(1);
        return circleOptions;
    }

    // 添加矩形
    public static PolygonOptions addRentengel(List<com.amap.api.maps2d.model.LatLng> latLngs){
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(latLngs);
        polygonOptions.fillColor(Color.argb(20, 255, 255, 0));
        polygonOptions.strokeColor(Color.RED);
        polygonOptions.strokeWidth(1);
        return polygonOptions;
    }

    /**
     * Codes with no case return an empty string. Codes 2 and 5 give the same text.
     */
    public static String showErrerInfo(int type){
        String content = "";
        switch (type) {
            case 0:
                content = "成功";
                break;
            case 1:
                content = "用户密码不正确,请重新设置";
                break;
            case 2:
                content = "用户名已存在";
                break;
            case 3:
                content = "设备不存在";
                break;
            case 4:
                content = "号码已存在";
                break;
            case 5:
                content = "用户名已存在";
                break;
            case 6:
                content = "验证码错误";
                break;
            case 7:
                content = "用户不存在";
                break;
            case 8:
                content = "等待验证";
                break;
            case 9:
                content = "短信发送失败";
                break;
            case 10:
                content = "无权限";
                break;
            case 11:
                content = "手机号码格式有误";
                break;
            case 200:
                content = "请重新登陆";
                break;
            case 501:
                content = "没有查询到相关数据";
                break;
            case 498:
                content = "连接超时";
                break;
            case 499:
                content = "非授权IP";
                break;
            case 500:
                content = "未知异常";
                break;
            case 497:
                content = "信息不存在";
                break;
            default:
                break;
        }
        return content;
    }


    /*
     * map转json数据
     */
    public static String map2Json(Map<String, Object> map) {
        // Pairs are written in the map's own iteration order. A value is written only for String,
        // Number, Boolean, null, Map and List.
        Set<String> skey = map.keySet();
        // Each value is followed by a comma, and the last one is trimmed after the loop. An empty
        // map gives "{}".
        StringBuffer sb = new StringBuffer();
        sb.append("{");
        for (String key : skey) {
            sb.append("\"" + key + "\":");
            Object multiSon = map.get(key);
            if (multiSon instanceof String) {
                sb.append("\"" + Params.jsonEscape((String) multiSon) + "\",");
            } else if (multiSon instanceof Integer) {
                // Integer is tested before the general Number branch, but both write the same
                // decimal digits.
                sb.append((int) multiSon + ",");
            } else if (multiSon instanceof Map) {
                try {
                    Map<String, Object> imap2 = (Map<String, Object>) multiSon;
                    // The nested map's text is placed inline. A failure there makes this level
                    // return "{}" and drop everything already written.
                    sb.append(map2Json(imap2) + ",");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "{}";
                }
            } else if (multiSon instanceof List) {
                try {
                    // The cast is unchecked, so a list element that is not a Map fails inside the
                    // loop. It is caught and makes this whole level return "{}".
                    List<Map<String, Object>> iList = (List<Map<String, Object>>) multiSon;
                    sb.append("[");
                    for (Map<String, Object> map2 : iList) {
                        sb.append(map2Json(map2) + ",");
                    }
                    // Only a comma written by this list is removed. An empty list ends with "["
                    // and so gives "[]".
                    if (sb.toString().endsWith(",")) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    sb.append("],");
                } catch (Exception e) {
                    e.printStackTrace();
                    return "{}";
                }
            } else if (multiSon == null || multiSon instanceof Boolean || multiSon instanceof Number) {
                // Numbers and booleans print in their toString form, and null prints as the bare
                // word null, which are all valid JSON literals.
                sb.append(multiSon + ",");
            }
        }
        if (sb.toString().endsWith(",")) {
            sb.deleteCharAt(sb.length() - 1);
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * 转换经纬度
     */
    public static com.amap.api.maps2d.model.LatLng LatLng(String sourceStr){
        // The input must be "lat,lng" with at least two parts. Otherwise indexing throws
        // ArrayIndexOutOfBoundsException, and non-numeric text throws NumberFormatException.
        String[] source = sourceStr.split(",");
        // Each part is divided by one million. For example, "31230416,121473701" gives latitude
        // 31.230416 and longitude 121.473701.
        com.amap.api.maps2d.model.LatLng latLng = new com.amap.api.maps2d.model.LatLng(Double.parseDouble(source[0])/1000000,Double.parseDouble(source[1])/1000000);
        return latLng ;
    }

}
