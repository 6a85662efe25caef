// Stand-in for dhroid's ActivityTack (dhroid is served by no registry): the open activities, in
// the order they were created.
package net.duohuo.dhroid.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityTack {

	private static final ActivityTack sTack = new ActivityTack();

	private final List<Activity> mActivities = new ArrayList<Activity>();

	public static ActivityTack getInstanse() {
		return sTack;
	}

	public synchronized void addActivity(Activity activity) {
		mActivities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		mActivities.remove(activity);
	}

	/** The last tracked activity of that class, or null. */
	public synchronized Activity getActivityByClass(Class<?> clazz) {
		for (int i = mActivities.size() - 1; i >= 0; i--) {
			Activity a = mActivities.get(i);
			if (a.getClass() == clazz && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}

	/** Finishes the activities above the last one of that class. */
	public void popUntilActivity(Class<?> clazz) {
		List<Activity> pop = new ArrayList<Activity>();
		synchronized (this) {
			for (int i = mActivities.size() - 1; i >= 0; i--) {
				Activity a = mActivities.get(i);
				if (a.getClass() == clazz) {
					break;
				}
				pop.add(a);
			}
			mActivities.removeAll(pop);
		}
		for (Activity a : pop) {
			a.finish();
		}
	}
}
