/*
 * Robolectric tests of SafetyAndPenActivity. The Flag extra chooses between its island list and
 * its fence list, and the same items can be shown on a map. setUp stores five fences on the card
 * through CardAccount. The tests read list rows, map circles and polygons, pager positions, the
 * deletefencing request and toasts. In fencingdesc, coordinates are in millionths of a degree:
 * type 1 is lat,lng,radius and type 3 is lat,lng pairs each ending in a semicolon.
 */
package com.gardenor.ptacjyp.module.map.safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.map.CardAccount;
import com.google.gson.JsonElement;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The safety-island and fence lists: from getfencinglist, on the map, deleted by long-press. */
@RunWith(RobolectricTestRunner.class)
public class SafetyAndPenActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
		CardAccount.loggedIn();
		// The name's last letter sorts the entry: 家s and 外婆家s are listed as islands, and the other
		// three as fences, all shown without the letter. Within a list the order given here is
		// kept.
		CardAccount.set("fences", "[{\"fencingid\":\"801\",\"fencingname\":\"家s\",\"fencingtype\":1,\"fencingdesc\":\"23129100,113327000,500\",\"notice\":3},"
				+ "{\"fencingid\":\"805\",\"fencingname\":\"外婆家s\",\"fencingtype\":1,\"fencingdesc\":\"23135000,113330000,300\",\"notice\":3},"
				+ "{\"fencingid\":\"806\",\"fencingname\":\"公园f\",\"fencingtype\":1,\"fencingdesc\":\"23120000,113310000,200\",\"notice\":3},"
				+ "{\"fencingid\":\"802\",\"fencingname\":\"学校f\",\"fencingtype\":3,\"fencingdesc\":\"23130000,113320000;23130000,113330000;23125000,113330000;23125000,113320000;\",\"notice\":3},"
				+ "{\"fencingid\":\"807\",\"fencingname\":\"图书馆f\",\"fencingtype\":1,\"fencingdesc\":\"23140000,113340000,200\",\"notice\":3}]");
	}

	/**
	 * Flag 0 opens the island list, and 1 opens the fence list.
	 */
	private static SafetyAndPenActivity open(int flag) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafetyAndPenActivity.class);
		intent.putExtra("Flag", flag);
		return Robolectric.buildActivity(SafetyAndPenActivity.class, intent).setup().get();
	}

	private static void count(final ListView list, final int n) throws Exception {
		TestSupport.waitFor(n + " rows", new Callable<Boolean>() {
			public Boolean call() {
				// The adapter counts the pull-down header too, so n rows means n + 1 items.
				return list.getAdapter().getCount() == n + 1;
			}
		});
	}

	/** The name shown in a row (the list's row 0 is its pull-down header). */
	private static String name(ListView list, int position) {
		// A fresh row is built without a recycled view, so rows can be read whether or not the
		// list has laid them out.
		View v = list.getAdapter().getView(position, null, list);
		return ((TextView) v.findViewById(R.id.listview_history_location_name)).getText().toString();
	}

	@Test
	public void safetyIslandsAreListedShownOnTheMapAndDeleted() throws Exception {
		SafetyAndPenActivity screen = open(0);
		final ListView list = (ListView) screen.findViewById(R.id.safety_pager_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.safety_pen_pager_lv).getVisibility());
		count(list, 2);
		assertEquals("家", name(list, 1));
		assertEquals("外婆家", name(list, 2));

		// the map shows both islands as circles
		screen.findViewById(R.id.iv_safety_pen_show_map).performClick();
		MapView mapView = (MapView) screen.findViewById(R.id.safety_pen_pager);
		assertEquals(View.VISIBLE, mapView.getVisibility());
		AMap map = mapView.getMap();
		assertEquals(2, map.getCircles().size());
		// 23129100 becomes 23.1291 and the radius 500 is kept in metres as given. The first circle
		// is the first island.
		assertEquals(23.1291, map.getCircles().get(0).getCenter().latitude, 1e-6);
		assertEquals(500, map.getCircles().get(0).getRadius(), 1e-6);
		assertEquals(0, map.getPolygons().size());
		screen.findViewById(R.id.iv_safety_pen_show_list).performClick();

		// long-press the second island, 删除
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_delete_tv).performClick();
		// After the success toast, the deletefencing request must name 805, and the card's fences
		// on the server must no longer hold it.
		CardAccount.toast("删除成功");
		assertEquals("805", CardAccount.server().last("deletefencing").get("fencingid").getAsString());
		count(list, 1);
		assertEquals("家", name(list, 1));
		for (JsonElement e : CardAccount.card().getAsJsonArray("fences")) {
			assertEquals(false, "805".equals(e.getAsJsonObject().get("fencingid").getAsString()));
		}
	}

	@Test
	public void fencesAreListedApartAndAFenceIsDrawnAsItsPolygon() throws Exception {
		SafetyAndPenActivity screen = open(1);
		ListView list = (ListView) screen.findViewById(R.id.safety_pen_pager_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		count(list, 3);
		// 学校 is row 2, between 公园 and 图书馆 as ordered in setUp, and it is the only type-3 fence.
		assertEquals("学校", name(list, 2));

		// a tap on the fence shows it alone on the map, its name under the map
		list.getOnItemClickListener().onItemClick(list, null, 2, 0);
		AMap map = ((MapView) screen.findViewById(R.id.safety_pen_pager)).getMap();
		// The corners keep their stored order. 23130000 gives 23.13 for point 0, and 113330000
		// gives 113.33 for point 1.
		assertEquals(1, map.getPolygons().size());
		assertEquals(4, map.getPolygons().get(0).getPoints().size());
		assertEquals(23.13, map.getPolygons().get(0).getPoints().get(0).latitude, 1e-6);
		assertEquals(113.33, map.getPolygons().get(0).getPoints().get(1).longitude, 1e-6);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.safety_fencing_viewpager_layout).getVisibility());

		// the arrows step from the fence shown: right to the last one (and no further), left back
		ViewPager pager = (ViewPager) screen.findViewById(R.id.safety_pen_pager_viewpager);
		// The pager starts on the tapped fence: row 2 less the header is index 1.
		assertEquals(1, pager.getCurrentItem());
		screen.findViewById(R.id.viewpager_right).performClick();
		assertEquals(2, pager.getCurrentItem());
		// One step right from 学校 shows 图书馆, whose circle is centred at 23.14.
		assertEquals(23.14, map.getCircles().get(0).getCenter().latitude, 1e-6);
		// A second right at the last fence leaves the pager on index 2, so the left press lands on
		// index 1 again and only 学校's polygon is drawn.
		screen.findViewById(R.id.viewpager_right).performClick();
		screen.findViewById(R.id.viewpager_left).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, map.getPolygons().size());
		// back to the list, a tap on the first fence: the right arrow goes on to the second
		screen.findViewById(R.id.safety_pen_pager_back).performClick();
		list.getOnItemClickListener().onItemClick(list, null, 1, 0);
		screen.findViewById(R.id.viewpager_right).performClick();
		// From the first fence, index 0, one press right gives index 1.
		assertEquals(1, pager.getCurrentItem());
	}

	/** A pull on the list waits for the server's answer: an island added meanwhile is listed and the toast says the data was updated. */
	@Test
	public void aPullListsWhatTheServerHasNow() throws Exception {
		// The card starts without fences, so the first load toasts 没有数据. An island is stored
		// before the pull.
		CardAccount.set("fences", "[]");
		SafetyAndPenActivity screen = open(0);
		ListView list = (ListView) screen.findViewById(R.id.safety_pager_lv);
		CardAccount.toast("没有数据");
		CardAccount.set("fences", "[{\"fencingid\":\"801\",\"fencingname\":\"家s\",\"fencingtype\":1,\"fencingdesc\":\"23129100,113327000,500\",\"notice\":3}]");
		// onRefresh is called directly instead of a touch pull. count waits until the new row is
		// in.
		screen.onRefresh();
		count(list, 1);
		assertEquals("家", name(list, 1));
		CardAccount.toast("数据已更新");
	}
}
