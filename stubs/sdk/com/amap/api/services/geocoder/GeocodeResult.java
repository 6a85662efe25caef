// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeResult: the answer to an address search (never made here).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
