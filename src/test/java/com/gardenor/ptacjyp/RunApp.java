package com.gardenor.ptacjyp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;

/**
 * The start: starts the stand-in servers and launches the app under Robolectric as a user would
 * (the launcher intent from the package manager), idles through the splash, follows each screen
 * the app opens, saves a PNG of each under target/screens/ and prints the activity names.
 * Run with {@code mvn -q test-compile exec:exec@start}.
 */
public class RunApp {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		// Robolectric leaves a non-daemon thread behind
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Start {

		private int mShot;

		@Test
		public void start() throws Exception {
			StandIns.start();
			Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity activity = open(intent);
			while (activity != null) {
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null && activity.getClass().getSimpleName().equals("GuideActivity")) {
					// the user swipes to the last guide page and taps its button
					ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
					pager.setCurrentItem(pager.getAdapter().getCount() - 1);
					idle(300);
					shot(activity, "last page");
					findButton(pager).performClick();
					next = shadowOf(activity).getNextStartedActivity();
				}
				activity = next == null ? null : open(next);
			}
		}

		/** Starts the activity the intent names, lets it settle and takes its picture. */
		private Activity open(Intent intent) throws Exception {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle(2000);
			shot(activity, "");
			return activity;
		}

		/** Idles the main looper for a while of app time, letting the network answers arrive. */
		private void idle(long millis) throws Exception {
			for (long t = 0; t < millis; t += 100) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(20);
			}
		}

		private void shot(Activity activity, String what) throws Exception {
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			File out = new File("target/screens", (++mShot) + "-" + activity.getClass().getSimpleName()
					+ (what.length() > 0 ? "-" + what.replace(' ', '-') : "") + ".png");
			out.getParentFile().mkdirs();
			FileOutputStream stream = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			} finally {
				stream.close();
			}
			System.out.println(activity.getClass().getName() + (what.length() > 0 ? " (" + what + ")" : "") + "  -> " + out.getPath());
		}

		private static Button findButton(View view) {
			if (view instanceof Button) {
				return (Button) view;
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					Button found = findButton(((ViewGroup) view).getChildAt(i));
					if (found != null) {
						return found;
					}
				}
			}
			return null;
		}
	}
}
