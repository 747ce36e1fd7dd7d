/*
 * Help screen with one button per feature, each wired to a single onClick that branches on the
 * view id. Most buttons open the matching feature activity, one shows a hint banner and the
 * support button opens the offers wall. An optional boolean extra "showmsg" shows a banner at the
 * top on entry. The action-bar home button returns to MainActivity and closes this screen.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.lanritia.zzbusydt.R;

import net.youmi.android.offers.OffersManager;

public class AboutSoftActivity extends SherlockActivity implements
		View.OnClickListener {

	private Button introduce_wait;//候车二字介绍
	private Button introduce_collect;//收藏表界面介绍
	private Button introduce_route;//线路切换表介绍
	private Button introduce_stop;//站点切换表介绍
	private Button introduce_map;//线路查询表介绍
	private Button introduce_tranfer;//换乘表介绍
	private Button introduce_supportus; // 支持我们

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aboutsoftware);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true); 
		
		introduce_wait = (Button) findViewById(R.id.introduce_wait);
		introduce_collect = (Button) findViewById(R.id.introduce_collect);
		introduce_route = (Button) findViewById(R.id.introduce_route);
		introduce_stop = (Button) findViewById(R.id.introduce_stop);
		introduce_map = (Button) findViewById(R.id.introduce_map);
		introduce_tranfer = (Button) findViewById(R.id.introduce_tranfer);
		introduce_supportus = (Button) findViewById(R.id.introduce_supportus);
		
		// All seven buttons share this activity as their listener, so onClick must tell them apart
		// by view id.
		introduce_wait.setOnClickListener(this);
		introduce_collect.setOnClickListener(this);
		introduce_route.setOnClickListener(this);
		introduce_stop.setOnClickListener(this);
		introduce_map.setOnClickListener(this);
		introduce_tranfer.setOnClickListener(this);
		introduce_supportus.setOnClickListener(this);
		
		// The extra defaults to false, so the top banner appears only for callers that explicitly
		// put "showmsg" as true.
		boolean showmsg = getIntent().getBooleanExtra("showmsg", false);
		if (showmsg) {
			AppMsg msg = AppMsg.makeText(AboutSoftActivity.this, "这软件怎么会有设置呢..还是看看说明吧..", new AppMsg.Style(AppMsg.LENGTH_SHORT,
					R.color.msgcolor));
			msg.setLayoutGravity(Gravity.TOP);
			msg.show();
		}
	}

	@Override
	public void onClick(View v) {
		// Each case must match one of the ids looked up in onCreate; a click from a view whose id
		// has no case does nothing.
		switch (v.getId()) {
		// This feature has no screen of its own here, so the button only shows a banner at the
		// bottom pointing the user to the other screens.
		case R.id.introduce_wait:
			AppMsg msg = AppMsg.makeText(AboutSoftActivity.this, "请去收藏列表或者站点详情中查询...", new AppMsg.Style(AppMsg.LENGTH_SHORT,
					R.color.msgcolor));
			msg.setLayoutGravity(Gravity.BOTTOM);
			msg.show();
			break;
		case R.id.introduce_collect:
			Intent intent1 = new Intent(AboutSoftActivity.this,
					CollectActivity.class);
			startActivity(intent1);
			break;
		case R.id.introduce_route:
			Intent intent2 = new Intent(AboutSoftActivity.this,
					RouteActivity.class);
			startActivity(intent2);
			break;
		case R.id.introduce_stop:
			Intent intent3 = new Intent(AboutSoftActivity.this,
					StopActivity.class);
			startActivity(intent3);
			break;
		case R.id.introduce_map:
			Intent intent4 = new Intent(AboutSoftActivity.this,
					BusLineSearchActivity.class);
			startActivity(intent4);
			break;
		case R.id.introduce_tranfer:
			Intent intent5 = new Intent(AboutSoftActivity.this,
					TransferActivity.class);
			startActivity(intent5);
			break;
		case R.id.introduce_supportus:
			OffersManager.getInstance(this).showOffersWallDialog(this, 0.9, 0.9);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity instead of
		// stacking a new copy. The method returns true for every item, so all menu selections
		// count as handled.
		if (item.getItemId() == android.R.id.home) {
			Intent intent = new Intent(AboutSoftActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);   
			startActivity(intent);  
			finish();
		}
		return true;
	}
}
