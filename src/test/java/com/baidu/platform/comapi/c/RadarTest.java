package com.baidu.platform.comapi.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.baidu.mapapi.model.LatLng;
import com.gardenor.ptacjyp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RadarTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void theRadarOpensAndReportsThatNothingWasUploadedOrFound() {
		a radar = a.a();
		assertSame(radar, a.a());
		LatLng here = new LatLng(23.13, 113.32);
		assertFalse(radar.a("3001", here, "在学校"));
		assertFalse(radar.a("3001", here, 1000, 1, 10, 0, 0, ""));
		assertFalse(radar.a("3001"));
		assertEquals("", radar.c());
		radar.d();
	}
}
