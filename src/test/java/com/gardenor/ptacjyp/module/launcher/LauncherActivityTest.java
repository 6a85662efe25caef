/*
 * Starts LauncherActivity the way the home screen does and follows where it leads: the guide on a
 * first start, otherwise MainActivity, with a login in between when an account is saved. launch()
 * builds the activity from the package's launch intent and runs 600 ms of main-looper time so the
 * splash can hand over. notFirstStart() and a committed AccountPerference set up the state a later
 * start reads. The server's request records are shared across tests, so counts are taken before
 * acting and compared after.
 */
package com.gardenor.ptacjyp.module.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.config.AppConfig;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	private Context mApp;

	@Before
	public void setUp() {
		TestSupport.servers();
		// Robolectric's application context, used for preferences, the launch intent and system
		// services.
		mApp = RuntimeEnvironment.getApplication();
	}

	/** The launcher intent, as the home screen starts the app; idles through the splash. */
	private LauncherActivity launch() {
		Intent intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		// Runs main-looper work due within 600 ms, so the launcher has started its next screen
		// before the test inspects it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		return launcher;
	}

	private void notFirstStart() {
		// Stores firststart=false in the app_launcher preferences, so the launcher treats the
		// start as a later one and skips the guide.
		mApp.getSharedPreferences("app_launcher", Context.MODE_PRIVATE).edit().putBoolean("firststart", false).commit();
	}

	/** A later start with 13800138001 saved: the launcher logs in and opens the main screen. */
	private Intent startWithSavedAccount(String password) throws Exception {
		notFirstStart();
		AccountPerference saved = new AccountPerference();
		saved.account = "13800138001";
		saved.password = password;
		// The account must be committed before launch(), since the launcher reads the saved
		// account while it starts.
		saved.commit();
		final LauncherActivity launcher = launch();
		// The login is asynchronous, so this waits; peekNextStartedActivity leaves the intent
		// queued for getNextStartedActivity below.
		TestSupport.waitFor("the launcher to open the main screen", new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(launcher).peekNextStartedActivity() != null;
			}
		});
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	@Test
	public void firstStartShowsTheGuideThenTheMainScreen() {
		LauncherActivity launcher = launch();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());

		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// The guide has four pages; the open button is looked for only after moving to the last
		// one (index 3) and idling so the page is built.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		shadowOf(Looper.getMainLooper()).idle();
		Button open = findButton(pager);
		assertNotNull("the last page has the open button", open);
		open.performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());

		// the guide shows once: the next start goes straight on
		LauncherActivity again = launch();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartWithoutAccountOpensTheMainScreen() {
		notFirstStart();
		LauncherActivity launcher = launch();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// No saved account means no login, so the intent carries no user_state extra at all.
		assertFalse(next.hasExtra("user_state"));
	}

	@Test
	public void savedAccountLogsInByItselfAndOpensTheMainScreenWithContacts() throws Exception {
		// Counts earlier logins so the check below needs exactly one new request, whatever other
		// tests sent.
		int logins = SchoolServer.get().received("appuser/login.do").size();
		Intent next = startWithSavedAccount("abc123");
		assertEquals("ONLINE", next.getStringExtra("user_state"));
		assertEquals(logins + 1, SchoolServer.get().received("appuser/login.do").size());
		assertEquals("13800138001", SchoolServer.get().last("appuser/login.do").get("loginId"));

		final MyApplication app = MyApplication.getInstance();
		// Groups and contacts load after the login, so the test waits until both lists on
		// MyApplication are filled.
		TestSupport.waitFor("the contacts", new Callable<Boolean>() {
			public Boolean call() {
				return !app.mGroups.isEmpty() && !app.mContacters.isEmpty();
			}
		});
		assertEquals("1001", SchoolServer.get().last("appuser/getContacts.do").get("customerId"));
		AccountPerference now = new AccountPerference();
		now.load();
		// A successful automatic login is written back to the saved account.
		assertTrue(now.isLoginSuccess);
	}

	@Test
	public void aSavedAccountWhosePasswordNoLongerWorksIsForgotten() throws Exception {
		Intent next = startWithSavedAccount("old999");
		// With a refused password the main screen still opens, but marked ERROR.
		assertEquals("ERROR", next.getStringExtra("user_state"));
		AccountPerference now = new AccountPerference();
		now.load();
		// The refused account is cleared back to AccountPerference.DEF_ACCOUNT and no longer
		// counts as logged in.
		assertEquals(AccountPerference.DEF_ACCOUNT, now.getAccount());
		assertFalse(now.isLoginSuccess);
	}

	@Test
	public void offlineWithSavedAccountShowsTheNetworkDialog() {
		notFirstStart();
		AccountPerference saved = new AccountPerference();
		saved.account = "13800138001";
		saved.password = "abc123";
		saved.commit();
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to ConnectivityManager.
		shadowOf(cm).setActiveNetworkInfo(null);

		LauncherActivity launcher = launch();
		assertEquals(AppConfig.CONNECT_EXCEPTION, ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络异常", shadowOf(dialog).getTitle().toString());
		// The launcher stays open behind the dialog rather than moving on.
		assertFalse(launcher.isFinishing());

		// The positive button runs its click on the main looper, hence the idle, and leads to the
		// system settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());
	}

	/**
	 * Depth-first search in child order; returns the view itself if it is a Button, the first
	 * Button found below it otherwise, and null if there is none.
	 */
	private static Button findButton(View view) {
		if (view instanceof Button) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = findButton(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
