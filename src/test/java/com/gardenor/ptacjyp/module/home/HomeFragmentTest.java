/*
 * Checks the home screen inside MainActivity under Robolectric, with TestSupport.servers() run
 * before each test and TestSupport.login called before any activity that should see a logged-in
 * account is built. The first test waits for two asynchronous loads, the recommended resources and
 * the week panel, before it reads the class and weather views. The second test compares a
 * logged-out MainActivity with a new one built after the login. The third mounts HomeFragmentTemp
 * by hand in the main screen's content container.
 */
package com.gardenor.ptacjyp.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.home.old.HomeFragmentTemp;
import com.gardenor.ptacjyp.module.login.LoginActivityNew;
import com.gardenor.ptacjyp.module.notice.NoticeListActivity;
import com.gardenor.ptacjyp.module.schedule.ScheduleActivityNew;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/**
	 * Reads the shown text of a view by id; the view must be a TextView or the cast throws.
	 */
	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheRecommendedResourcesTheNextTwoClassesAndTheWeather() throws Exception {
		assertEquals("ONLINE", TestSupport.login("13800138001", "abc123"));
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AdapterView<?> resources = (AdapterView<?>) main.findViewById(R.id.eahlv_res_recommend);
		// Both conditions are needed, since the two loads finish separately and reading the week
		// labels after only the resources arrive could find them still empty.
		TestSupport.waitFor("the recommended resources and the next classes", new Callable<Boolean>() {
			public Boolean call() {
				return resources.getAdapter().getCount() > 0
						&& main.findViewById(R.id.linearlayout_week).getVisibility() == View.VISIBLE;
			}
		});
		// Once the resources are in, their progress bar must be gone rather than merely hidden.
		assertEquals(View.GONE, main.findViewById(R.id.pb_load_res).getVisibility());
		assertTrue(text(main, R.id.tv_week_label_1).startsWith("周"));
		// The pattern takes one or more digits between the two characters, so both 第3节 and 第12节
		// pass.
		assertTrue(text(main, R.id.tv_week_time_1).matches("第\\d节"));
		assertTrue(text(main, R.id.tv_week_label_2).startsWith("周"));

		assertTrue(text(main, R.id.tv_Temperature).endsWith("℃"));
		ImageView icon = (ImageView) main.findViewById(R.id.iv_WeatherIcon);
		// getCreatedFromResId gives the resource the drawable was built from, so this fails only
		// when the icon is R.drawable.wna.
		assertNotEquals("a known weather has its own icon", R.drawable.wna, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void entrancesAskForLoginUntilLoggedIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no login done in this test, the schedule area shows the login prompt instead of
		// classes.
		assertEquals("登录才能看到哦~", text(main, R.id.tv_schedule_error));
		main.findViewById(R.id.tv_notice_entrance).performClick();
		assertEquals("您还未登录,请登录后使用该功能", ShadowToast.getTextOfLatestToast());
		// A null next activity proves the notice entrance only toasted and started nothing.
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.tv_to_login).performClick();
		assertEquals(LoginActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		assertEquals("ONLINE", TestSupport.login("13800138001", "abc123"));
		// A new MainActivity is built after the login, and its notice entrance now opens the
		// notice list.
		MainActivity loggedIn = Robolectric.buildActivity(MainActivity.class).setup().get();
		loggedIn.findViewById(R.id.tv_notice_entrance).performClick();
		assertEquals(NoticeListActivity.class.getName(), shadowOf(loggedIn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOldHomeOpensInTheMainScreenAndItsWeekPanelOpensTheSchedule() throws Exception {
		assertEquals("ONLINE", TestSupport.login("13800138001", "abc123"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		HomeFragmentTemp home = new HomeFragmentTemp();
		// commit() is asynchronous; the idle on the next line runs it, so that getView() returns
		// the inflated view instead of null.
		main.getSupportFragmentManager().beginTransaction().add(R.id.fl_act_main_content, home).commit();
		shadowOf(Looper.getMainLooper()).idle();
		home.getView().findViewById(R.id.ll_week_label).performClick();
		assertEquals(ScheduleActivityNew.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
