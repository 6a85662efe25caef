package com.gardenor.ptacjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardenor.ptacjyp.config.AppConstant;
import com.gardenor.ptacjyp.module.announce.AnnounceActivity;
import com.gardenor.ptacjyp.module.error.DialogAccountKickActivity;
import com.gardenor.ptacjyp.module.home.HomeFragment;
import com.gardenor.ptacjyp.module.info.InfoNewActivity;
import com.gardenor.ptacjyp.module.notice.NoticeListActivity;
import com.gardenor.ptacjyp.module.work.WorkListActivity;

import java.util.concurrent.Callable;

import jk.im.ImLogin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	private static void userState(String state) {
		Intent intent = new Intent("android.intent.action.eputaijyp.UserState");
		intent.putExtra("user_state", state);
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(intent, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aKickShowsTheKickedDialog() throws Exception {
		assertEquals("ONLINE", TestSupport.login("13800138001", "abc123"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.isLogin);

		userState("KICKLINE");
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DialogAccountKickActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(!main.isLogin);

		DialogAccountKickActivity dialog = Robolectric.buildActivity(DialogAccountKickActivity.class, next).setup().get();
		dialog.findViewById(R.id.update_download_btn).performClick();
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void eachJumpFlagOpensItsScreen() {
		int[] flags = { AppConstant.FLAG_BOUNDARY_JUMP_TO_NOTICE, AppConstant.FLAG_BOUNDARY_JUMP_TO_WORK,
				AppConstant.FLAG_BOUNDARY_JUMP_TO_INFO, AppConstant.FLAG_BOUNDARY_JUMP_TO_ANNOUNCE };
		Class<?>[] screens = { NoticeListActivity.class, WorkListActivity.class, InfoNewActivity.class, AnnounceActivity.class };
		for (int i = 0; i < flags.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
			intent.putExtra("JumpFlag", flags[i]);
			MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// a notification tapped while the main screen lives reaches it through onNewIntent
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((RadioGroup) main.findViewById(R.id.rg_bottom_tab)).check(R.id.rb_bottom_tab_circle);
		Intent notice = new Intent(main, MainActivity.class).putExtra("JumpFlag", AppConstant.FLAG_BOUNDARY_JUMP_TO_NOTICE);
		controller.newIntent(notice);
		assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.newIntent(new Intent(main, MainActivity.class).putExtra("JumpFlag", AppConstant.FLAG_BOUNDARY_JUMP_TO_DEFAULT));
		assertEquals(R.id.rb_bottom_tab_home, ((RadioGroup) main.findViewById(R.id.rg_bottom_tab)).getCheckedRadioButtonId());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aRecreatedMainScreenKeepsOneSetOfPagesAndItsTab() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		((RadioGroup) controller.get().findViewById(R.id.rg_bottom_tab)).check(R.id.rb_bottom_tab_circle);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		MainActivity main = controller.get();
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
		((RadioGroup) main.findViewById(R.id.rg_bottom_tab)).check(R.id.rb_bottom_tab_home);
		shadowOf(Looper.getMainLooper()).idle();
		for (Fragment page : main.getSupportFragmentManager().getFragments()) {
			assertEquals(page instanceof HomeFragment, page.isVisible());
		}
	}

	@Test
	public void logsInFromTheMenuAndOutOnOffline() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(main.getString(R.string.act_main_tvUserName_default), text(main, R.id.tvUserName));
		main.findViewById(R.id.btnMyNotices).performClick();
		assertNull("the menu asks for login first", shadowOf(main).getNextStartedActivity());

		final MyApplication app = ImLogin.fromMenu(main, "13800138001");
		TestSupport.waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				return !app.mContacters.isEmpty();
			}
		});

		assertTrue(main.isLogin);
		assertEquals("张丽", text(main, R.id.tvUserName));
		assertEquals(View.GONE, main.findViewById(R.id.btnToLogin).getVisibility());
		TestSupport.waitFor("the next classes", new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.linearlayout_week).getVisibility() == View.VISIBLE;
			}
		});
		main.findViewById(R.id.btnMyNotices).performClick();
		assertEquals(NoticeListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the settings screen logs out with an ordered OFFLINE
		MyApplication.getInstance().toReleaseContacterDate();
		new com.gardenor.ptacjyp.perference.AccountPerference().clearAll();
		userState("OFFLINE");
		assertTrue(!main.isLogin);
		assertEquals(main.getString(R.string.act_main_tvUserName_default), text(main, R.id.tvUserName));
		assertEquals("登录才能看到哦~", text(main, R.id.tv_schedule_error));
	}
}
