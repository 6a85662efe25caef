package com.gardenor.ptacjyp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardenor.ptacjyp.entity.position.ResultEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class StudentCardDataTest {
	private final List<Message> mReceived = new ArrayList<Message>();
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			mReceived.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		TestSupport.servers();
	}

	/** The card's current position reaches the caller's handler (what 101) and stays with the application. */
	@Test
	public void theCardsPositionComesToTheHandler() throws Exception {
		final MyApplication app = MyApplication.getInstance();
		app.requestStudentCardData(mHandler, "3f9a1c7e5b2d4860a1c3e5f7092b4d6e", "7001");
		TestSupport.waitFor("the card's position", new Callable<Boolean>() {
			public Boolean call() {
				return !mReceived.isEmpty();
			}
		});
		Message msg = mReceived.get(0);
		assertEquals(MyApplication.LOCATION_CALLBACK_HANDLER_STUDENT_VALUE, msg.what);
		ResultEntity position = (ResultEntity) msg.obj;
		assertEquals("23129100", position.getOrigilat());
		assertEquals(85, position.getBattery());
		assertEquals(0, app.getCode());
		assertEquals(position, app.getResultEntity());
	}

	/** A key the server does not know: its code is kept and the handler hears nothing. */
	@Test
	public void anUnknownKeyGivesTheCodeAndNoPosition() throws Exception {
		final MyApplication app = MyApplication.getInstance();
		app.requestStudentCardData(mHandler, "00000000000000000000000000000000", "7001");
		TestSupport.waitFor("the server's code", new Callable<Boolean>() {
			public Boolean call() {
				return app.getCode() != 0;
			}
		});
		assertEquals(200, app.getCode());
		assertNull(app.getResultEntity());
		assertEquals(0, mReceived.size());
	}
}
