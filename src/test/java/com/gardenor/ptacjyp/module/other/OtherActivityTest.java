package com.gardenor.ptacjyp.module.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.gardenor.ptacjyp.MainActivity;
import com.gardenor.ptacjyp.R;
import com.gardenor.ptacjyp.TestSupport;
import com.gardenor.ptacjyp.module.map.sendInfo.SendInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {

	@Test
	public void thePlusOfTheMainScreenCallsTextsOrMessagesTheStudentCard() throws Exception {
		assertEquals("ONLINE", TestSupport.login("13800138001", "abc123"));
		String stuPhone = SchoolServer.get().user("13800138001").get("stuNumber").getAsString();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_MianHomePlus).performClick();
		Intent plus = shadowOf(main).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), plus.getComponent().getClassName());

		OtherActivity call = Robolectric.buildActivity(OtherActivity.class, plus).setup().get();
		call.findViewById(R.id.layout_call).performClick();
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:" + stuPhone, dial.getData().toString());
		// Choosing call finishes the activity, so it can't be reused for the next choice.
		assertTrue(call.isFinishing());

		// A fresh activity is built from the same plus intent, since the previous one is already
		// finishing.
		OtherActivity sms = Robolectric.buildActivity(OtherActivity.class, plus).setup().get();
		sms.findViewById(R.id.layout_message).performClick();
		Intent text = shadowOf(sms).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:" + stuPhone, text.getData().toString());

		OtherActivity info = Robolectric.buildActivity(OtherActivity.class, plus).setup().get();
		info.findViewById(R.id.layout_info).performClick();
		assertEquals(SendInfoActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
	}
}
