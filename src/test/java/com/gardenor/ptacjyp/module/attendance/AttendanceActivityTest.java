/*
 * Checks AttendanceActivity's week calendar and its per-day attendance list for one student. setUp
 * commits an account with student id 3001 through AccountPerference before building the activity,
 * then waits until the grid has its seven day cells. Cells are read back through
 * CalendarGridViewAdapter's ViewHolder, whose day TextView carries the cell's date as its tag.
 * day() builds the same yyyy年MM月dd日 form relative to today, so the two can be compared.
 * waitForRecords polls until the list shows two records whose first time starts with a given
 * yyyy-MM-dd date, which is how each test knows that day's load has finished.
 */
package com.gardenor.ptacjyp.module.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.perference.AccountPerference;

import java.text.SimpleDateFormat;
import java.util.Calendar;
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
public class AttendanceActivityTest {

	/**
	 * Matches the form of the date shown in tv_date and stored as each cell's tag, as the
	 * assertions compare them as plain strings.
	 */
	private static final SimpleDateFormat SHOWN = new SimpleDateFormat("yyyy年MM月dd日");

	private AttendanceActivity mActivity;

	private GridView mGrid;

	private ListView mList;

	@Before
	public void setUp() throws Exception {
		TestSupport.servers();
		((MyApplication) RuntimeEnvironment.getApplication()).mAccount = "13800138001";
		AccountPerference account = new AccountPerference();
		account.account = "13800138001";
		account.studentId = "3001";
		account.commit();
		mActivity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		// the grid sits in a layout that has the grid's id too
		mGrid = (GridView) ((ViewGroup) mActivity.findViewById(R.id.calendar_main).findViewById(55)).getChildAt(0);
		mList = (ListView) mActivity.findViewById(R.id.lv_attendadance);
		// The grid fills asynchronously, and every test indexes cells 0 to 6, so all seven must
		// exist first.
		TestSupport.waitFor("the week's days", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mGrid.getChildCount() == 7;
			}
		});
	}

	/**
	 * Today shifted by a number of days, for example day(-2) on a Wednesday gives that week's
	 * Monday.
	 */
	private static String day(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, daysFromToday);
		return SHOWN.format(c.getTime());
	}

	private String cellDate(int position) {
		// A cell's date comes from the tag of its ViewHolder's dayTxt, not from the text the cell
		// shows.
		return (String) ((CalendarGridViewAdapter.ViewHolder) mGrid.getChildAt(position).getTag()).dayTxt.getTag();
	}

	private void waitForRecords(final String date) throws Exception {
		TestSupport.waitFor("the records of " + date, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Two records per day are expected. Checking the start of the first row's time
				// tells this day's load apart from an earlier day's list still on screen.
				return mList.getVisibility() == View.VISIBLE && mList.getAdapter() != null && mList.getAdapter().getCount() == 2
						&& ((TextView) mList.getAdapter().getView(0, null, mList).findViewById(R.id.tv_student_time))
								.getText().toString().startsWith(date);
			}
		});
	}

	@Test
	public void opensOnTodayInItsWeek() throws Exception {
		Calendar now = Calendar.getInstance();
		// Today's index in a Sunday-first week, with Sunday as 0. For example, Thursday gives 5 -
		// 1 = 4, so cell 0 is day(-4) and cell 6 is day(2).
		int today = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		assertEquals(day(-today), cellDate(0));
		assertEquals(day(6 - today), cellDate(6));
		// The adapter's POSITION holds the selected cell, which on opening is today's.
		assertEquals(today, ((CalendarGridViewAdapter) mGrid.getAdapter()).POSITION);
		assertEquals(day(0), ((TextView) mActivity.findViewById(R.id.tv_date)).getText().toString());

		String date = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());
		waitForRecords(date);
		// the latest first: out at 16:30, in at 07:50
		View first = mList.getAdapter().getView(0, null, mList);
		assertEquals("李明", ((TextView) first.findViewById(R.id.tv_student_name)).getText().toString());
		assertEquals(date + " 16:30", ((TextView) first.findViewById(R.id.tv_student_time)).getText().toString());
		assertEquals("离开", ((TextView) first.findViewById(R.id.tv_student_state)).getText().toString());
		assertEquals("进入", ((TextView) mList.getAdapter().getView(1, null, mList).findViewById(R.id.tv_student_state))
				.getText().toString());
		List<Map<String, String>> asked = SchoolServer.get().received("appattendance/appGetAttendance.do");
		// The last attendance request must carry as id the student id committed in setUp.
		assertEquals("3001", asked.get(asked.size() - 1).get("id"));
	}

	@Test
	public void aTapShowsThatDaysRecordsOrThatThereAreNone() throws Exception {
		int today = ((CalendarGridViewAdapter) mGrid.getAdapter()).POSITION;
		waitForRecords(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()));
		// the seed has records for today and the four days before it, so some day of the week has none
		int empty = today < 6 ? 6 : 0;
		mGrid.performItemClick(mGrid.getChildAt(empty), empty, empty);
		assertEquals(cellDate(empty), ((TextView) mActivity.findViewById(R.id.tv_date)).getText().toString());
		TestSupport.waitFor("no record", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mActivity.findViewById(R.id.tv_attendance).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, mList.getVisibility());

		// The day before today has records. When today is Sunday (0) the cell is today itself,
		// which has them too.
		int other = today > 0 ? today - 1 : today;
		mGrid.performItemClick(mGrid.getChildAt(other), other, other);
		Calendar c = Calendar.getInstance();
		// other - today is -1 or 0 days, giving the date whose records to wait for.
		c.add(Calendar.DAY_OF_MONTH, other - today);
		waitForRecords(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
		assertEquals(View.GONE, mActivity.findViewById(R.id.tv_attendance).getVisibility());
		assertTrue(cellDate(other).equals(((TextView) mActivity.findViewById(R.id.tv_date)).getText().toString()));
	}

	@Test
	public void aTapOnAnotherDayClearsTheEarlierSelection() throws Exception {
		int today = ((CalendarGridViewAdapter) mGrid.getAdapter()).POSITION;
		// Two distinct cells, neither of them today: today 0 gives 1 and 6, today 6 gives 0 and 5,
		// and any other day gives 0 and 6.
		int first = today == 0 ? 1 : 0;
		int second = today == 6 ? 5 : 6;
		mGrid.performItemClick(mGrid.getChildAt(first), first, first);
		mGrid.performItemClick(mGrid.getChildAt(second), second, second);
		// Selection is shown as a cell background, so the first cell's background must be cleared
		// once the second is tapped.
		assertNull(mGrid.getChildAt(first).getBackground());
		assertNotNull(mGrid.getChildAt(second).getBackground());
	}
}
