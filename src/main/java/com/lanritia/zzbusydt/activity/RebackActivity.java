/*
 * Sends the text typed in the feedback box as an SMS to a fixed number. Pending broadcasts confirm
 * sending and delivery, and two receivers registered in onCreate report them as Toasts. onDestroy
 * unregisters both receivers.
 */
package com.lanritia.zzbusydt.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanritia.zzbusydt.R;

import java.util.List;

public class RebackActivity extends Activity {

	private EditText edit_reback;
	private Button btn_reback;
	private PendingIntent sentPI, deliverPI;
	private BroadcastReceiver sentReceiver, deliverReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reback);

		edit_reback = (EditText) findViewById(R.id.edit_reback);
		btn_reback = (Button) findViewById(R.id.btn_reback);
		btn_reback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String reback = edit_reback.getText().toString();
				SmsManager smsManager = SmsManager.getDefault();
				// Empty input only shows a hint; nothing is sent.
				if (reback.equals("")) {
					Toast.makeText(RebackActivity.this, "亲，请填写反馈内容...", Toast.LENGTH_SHORT).show();
				}else {
					// Text over 70 characters, the limit of a single Unicode SMS, is split by
					// divideMessage. Each part is sent with the same sent and delivered intents,
					// so each part can raise its own Toast.
					if (reback.length() > 70) {
						List<String> contents = smsManager.divideMessage(reback);
						for (String sms : contents) {
							smsManager.sendTextMessage("+8613000000000", null, sms, sentPI, deliverPI);
						}
					} else {
						smsManager.sendTextMessage("+8613000000000", null,reback, sentPI, deliverPI);
					}
				}
			}
		});
		
		
        //创建一个意图对象，指定广播事件
        String SENT_SMS_ACTION="SENT_SMS_ACTION";
        Intent sentIntent = new Intent(SENT_SMS_ACTION);
        // This broadcast uses the same action string that the receiver below filters on. It is
        // built before any click can occur, because onCreate finishes first.
        sentPI = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
        
        //注册广播事件
        registerReceiver(sentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only RESULT_OK gets a Toast; every failure code falls through silently.
				switch(getResultCode()){
				case Activity.RESULT_OK:
					Toast.makeText(RebackActivity.this, "短信发送成功", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}, new IntentFilter(SENT_SMS_ACTION));
        
        String DELIVERED_SMS_ACTION="DELIVERED_SMS_ACTION";
        Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
        deliverPI = PendingIntent.getBroadcast(this, 0, deliverIntent, 0);
        //注册广播事件
        registerReceiver(deliverReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Fires once for each delivery report, with no check of the result code.
				Toast.makeText(RebackActivity.this, "收信人已经成功接收", Toast.LENGTH_SHORT).show();
			}
		}, new IntentFilter(DELIVERED_SMS_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sentReceiver);
		unregisterReceiver(deliverReceiver);
	}
}
