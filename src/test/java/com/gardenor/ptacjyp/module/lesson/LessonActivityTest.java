/*
 * Opens LessonActivity and checks its title text and that the back icon finishes the screen.
 */
package com.gardenor.ptacjyp.module.lesson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	@Test
	public void showsItsTitleAndGoesBack() {
		LessonActivity activity = Robolectric.buildActivity(LessonActivity.class).setup().get();
		// The title view is shared by module screens and must read 课程 here.
		assertEquals("课程", ((TextView) activity.findViewById(R.id.tv_module_title)).getText().toString());
		activity.findViewById(R.id.iv_SimpleBack).performClick();
		assertTrue(activity.isFinishing());
	}
}
