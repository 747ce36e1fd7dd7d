/*
 * Drives the feedback screen under Robolectric by typing into its text field and clicking its send
 * button, then checks what the shadowed SmsManager recorded. Empty text sends nothing and shows a
 * toast, short text goes out as one SMS to a fixed number, and long text goes out in pieces. Both
 * tests go through send, which always reads the last message the shadow recorded.
 */
package com.lanritia.zzbusydt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.internal.telephony.ISms;
import com.lanritia.zzbusydt.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RebackActivityTest {

	/**
	 * Returns the last SMS the shadow recorded, or null when nothing has been sent yet in this
	 * test.
	 */
	private static ShadowSmsManager.TextSmsParams send(RebackActivity activity, String text) {
		((EditText) activity.findViewById(R.id.edit_reback)).setText(text);
		activity.findViewById(R.id.btn_reback).performClick();
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void sendsFeedbackAsSms() throws Exception {
		RebackActivity activity = Robolectric.setupActivity(RebackActivity.class);
		// Empty text must be rejected before any SMS goes out, so the shadow has no message and
		// the result is null.
		assertNull(send(activity, ""));
		assertTrue(ShadowToast.showedToast("亲，请填写反馈内容..."));

		ShadowSmsManager.TextSmsParams sms = send(activity, "1路晚上能不能多开几班");
		assertEquals("+8613000000000", sms.getDestinationAddress());
		assertEquals("1路晚上能不能多开几班", sms.getText());
		// the phone reports the message sent, then delivered
		sms.getSentIntent().send(Activity.RESULT_OK);
		sms.getDeliveryIntent().send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast("短信发送成功"));
		assertTrue(ShadowToast.showedToast("收信人已经成功接收"));
	}

	@Test
	public void longFeedbackIsSplit() {
		// divideMessage asks the phone's SMS service ("isms"), which Robolectric doesn't register
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
			@Override
			public IBinder asBinder() {
				return new Binder();
			}
		});
		RebackActivity activity = Robolectric.setupActivity(RebackActivity.class);
		StringBuilder text = new StringBuilder();
		// Ten repeats of the phrase give text far longer than one SMS can carry, so the activity
		// must divide it.
		for (int i = 0; i < 10; i++) {
			text.append("希望增加更多线路和站点"); // 10 个字
		}
		// 只记录最后一条：它是整段的末尾一片
		ShadowSmsManager.TextSmsParams last = send(activity, text.toString());
		assertEquals("+8613000000000", last.getDestinationAddress());
		// The last piece is shorter than 100 characters and is the tail of the whole text, which
		// holds only if the text was divided and sent part by part.
		assertTrue(last.getText(), last.getText().length() < 100 && text.toString().endsWith(last.getText()));
	}
}
