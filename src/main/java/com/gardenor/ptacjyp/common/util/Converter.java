/*
 * Adds the offset to a longitude/latitude pair. Coordinates outside a fixed box pass through
 * unchanged; the rest are shifted by two polynomial-and-sine series measured from 105°E, 35°N and
 * then scaled from metres to degrees at the point's latitude.
 */
package com.gardenor.ptacjyp.common.util;

/**
 * 坐标转换：学生卡上报的原始GPS坐标（WGS-84）转换成高德地图使用的加偏坐标（GCJ-02）。
 * 中国境外的坐标不加偏。
 */
public class Converter {

	/** 长半轴 */
	private static final double A = 6378245.0;
	/** 偏心率平方 */
	private static final double EE = 0.00669342162296594323;

	/**
	 * @param x 经度
	 * @param y 纬度
	 * @return 加偏后的坐标，X为经度，Y为纬度
	 */
	public Point getEncryPoint(double x, double y) {
		// Box check: for example, (10.0, 50.0) fails x < 72.004 and comes back unchanged.
		if (x < 72.004 || x > 137.8347 || y < 0.8293 || y > 55.8271) {
			return new Point(x, y);
		}
		double dLat = transformLat(x - 105.0, y - 35.0);
		double dLng = transformLng(x - 105.0, y - 35.0);
		double radLat = y / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Metres become degrees: latitude divides by the meridian radius of curvature
		// A(1-EE)/(1-EE·sin²φ)^1.5, and longitude by the parallel's radius A/√(1-EE·sin²φ)·cosφ.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		return new Point(x + dLng, y + dLat);
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Immutable pair: the constructor sets both values and there are no setters.
	 */
	public static class Point {
		private double x;
		private double y;

		public Point(double x, double y) {
			this.x = x;
			this.y = y;
		}

		public double getX() {
			return x;
		}

		public double getY() {
			return y;
		}
	}
}
