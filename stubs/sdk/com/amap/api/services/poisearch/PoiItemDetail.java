// Stand-in for AMap's com.amap.api.services.poisearch.PoiItemDetail: details of one place (never asked for here).
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
