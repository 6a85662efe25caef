package com.gardenor.ptacjyp.module.schedule.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/**
	 * The parent id must be set before the activity is built, because the request it sends carries
	 * that id as loginId.
	 */
	private ScheduleActivity open(String parentId) {
		((MyApplication) RuntimeEnvironment.getApplication()).mParentId = parentId;
		return Robolectric.buildActivity(ScheduleActivity.class).setup().get();
	}

	/** The timetable grid, once the answer has filled it. */
	private static GridView timetable(ScheduleActivity activity) throws Exception {
		final GridView grid = (GridView) activity.findViewById(R.id.ScheduleGridView);
		TestSupport.waitFor("the timetable", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		return grid;
	}

	/**
	 * Passing null as convertView makes the adapter build a new view, so no state carries over
	 * from another cell.
	 */
	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid);
	}

	private static String text(View cell, int id) {
		return ((TextView) cell.findViewById(id)).getText().toString();
	}

	@Test
	public void theGridShowsFiveDaysOfEightPeriodsInTheirCourseColours() throws Exception {
		ScheduleActivity activity = open("2001");
		GridView grid = timetable(activity);
		assertEquals(40, grid.getAdapter().getCount());
		// row by row: cell 0 is Monday's first period, cell 1 Tuesday's, cell 5 Monday's second
		View monday1 = cell(grid, 0);
		assertEquals("语文", text(monday1, R.id.coursename));
		assertEquals("王芳", text(monday1, R.id.teachername));
		// Each coloured course has its own fixed colour: 语文 is 0xFFA6D254 and 数学 is 0xFFFEA948.
		assertEquals(0xFFA6D254, ((ColorDrawable) monday1.getBackground()).getColor());
		View tuesday1 = cell(grid, 1);
		assertEquals("数学", text(tuesday1, R.id.coursename));
		assertEquals(0xFFFEA948, ((ColorDrawable) tuesday1.getBackground()).getColor());
		// There are 5 cells per row, so position is period index times 5 plus day index. Cell 10
		// is 2*5+0, Monday's third period.
		assertEquals("英语", text(cell(grid, 10), R.id.coursename));
		// Monday's fourth period, a course the adapter does not colour, stays readable
		View sport = cell(grid, 15);
		assertEquals("体育", text(sport, R.id.coursename));
		// An uncoloured cell may have no background, in which case the grid's own colour is what
		// shows behind the text.
		int behind = sport.getBackground() != null ? ((ColorDrawable) sport.getBackground()).getColor()
				: ((ColorDrawable) grid.getBackground()).getColor();
		assertNotEquals(behind, ((TextView) sport.findViewById(R.id.coursename)).getCurrentTextColor());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_error_hint).getVisibility());
		List<Map<String, String>> asked = SchoolServer.get().received("appschedule/findScheduleByloginId.do");
		assertEquals("2001", asked.get(asked.size() - 1).get("loginId"));
		// The latest request carries the parent id as loginId, together with type 1.
		assertEquals("1", asked.get(asked.size() - 1).get("type"));
	}

	@Test
	public void aRecycledCellTakesTheColourOfItsNewLesson() throws Exception {
		ScheduleActivity activity = open("2001");
		GridView grid = timetable(activity);
		// Monday's first period (语文, coloured) reused for its fourth (体育, not coloured)
		View sport = grid.getAdapter().getView(15, cell(grid, 0), grid);
		assertEquals("体育", text(sport, R.id.coursename));
		assertEquals(((ColorDrawable) cell(grid, 15).getBackground()).getColor(),
				((ColorDrawable) sport.getBackground()).getColor());
	}

	@Test
	public void aLessonThatRunsOnShowsItsNameOnce() {
		ScheduleActivity activity = open("2001");
		// The list is filled day by day, eight periods per day, so entries 0 and 1 are Monday's
		// first two periods. The grid shows them at positions 0 and 5, and position 10, Monday's
		// third period, reads entry 2, which is 科学.
		ArrayList<HashMap<String, Object>> week = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 40; i++) {
			HashMap<String, Object> lesson = new HashMap<String, Object>();
			lesson.put("coursename", i < 2 ? "语文" : "科学");
			lesson.put("teachername", "王芳");
			week.add(lesson);
		}
		// A hand-built adapter replaces the server-filled one so the test controls every lesson.
		ScheduleGridViewAdapter adapter = new ScheduleGridViewAdapter(activity);
		adapter.setData(week);
		GridView grid = (GridView) activity.findViewById(R.id.ScheduleGridView);
		grid.setAdapter(adapter);
		assertEquals("语文", text(cell(grid, 0), R.id.coursename));
		// Monday's second period continues the first: blank, in the same colour
		View second = cell(grid, 5);
		assertEquals("", text(second, R.id.coursename));
		assertEquals("", text(second, R.id.teachername));
		assertEquals(0xFFA6D254, ((ColorDrawable) second.getBackground()).getColor());
		assertEquals("科学", text(cell(grid, 10), R.id.coursename));
	}

	@Test
	public void aLessonWithoutARoomStillShowsWithTheRest() throws Exception {
		SchoolServer server = SchoolServer.get();
		JsonObject first;
		JsonElement room;
		synchronized (server) {
			// Removes roomname from the first lesson under key 601 while holding the server's
			// monitor. The finally block puts the same element back, so later tests see the data
			// unchanged.
			first = server.data().getAsJsonObject("schedule").getAsJsonArray("601").get(0).getAsJsonObject();
			room = first.remove("roomname");
		}
		try {
			final ScheduleActivity activity = open("2001");
			final GridView grid = (GridView) activity.findViewById(R.id.ScheduleGridView);
			TestSupport.waitFor("the answer", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// The wait ends on either outcome, grid filled or hint shown, so a failure
					// appears as a wrong assertion instead of a timeout.
					return grid.getAdapter() != null || activity.findViewById(R.id.tv_error_hint).getVisibility() == View.VISIBLE;
				}
			});
			assertEquals(View.GONE, activity.findViewById(R.id.tv_error_hint).getVisibility());
			assertEquals(40, grid.getAdapter().getCount());
			assertEquals("语文", text(cell(grid, 0), R.id.coursename));
		} finally {
			synchronized (server) {
				first.add("roomname", room);
			}
		}
	}

	@Test
	public void withoutATimetableTheHintShows() throws Exception {
		final ScheduleActivity activity = open("no-such-parent");
		TestSupport.waitFor("the hint", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.findViewById(R.id.tv_error_hint).getVisibility() == View.VISIBLE;
			}
		});
		// When the hint shows, the grid itself is hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.ScheduleGridView).getVisibility());
	}
}
