/*
 * Runs the home screen: a paged grid of channel tiles, eight per page, held in a CustomeViewGroup
 * inside gird_lay. The channel list is stored in the "p_channel" preferences as one string of
 * "name,flag|" entries. initData parses that string into shown and hidden lists, and initView
 * builds the pages from the shown list. A long press toggles the static isFlipping swing mode, and
 * in that mode a tap removes a tile. Removing a tile rewrites the stored string and rebuilds the
 * grid, as does the DATASETCHANGED broadcast.
 */
package com.lanritia.zzbusydt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devspark.appmsg.AppMsg;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.lanritia.zzbusydt.CustomDialog;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.exception.AppException;
import com.lanritia.zzbusydt.http.HttpMethod;
import com.lanritia.zzbusydt.http.HttpUtility;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.util.PromptUtil;
import com.lanritia.zzbusydt.view.CustomeGirdLayout;
import com.lanritia.zzbusydt.view.CustomeViewGroup;
import com.lanritia.zzbusydt.view.LoadingProgressDialog;
import com.lanritia.zzbusydt.view.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.HashMap;

import net.youmi.android.AdManager;
import net.youmi.android.offers.OffersManager;

public class MainActivity extends Activity implements CustomeViewGroup.ScrollToScreenCallback {

	private DataSetChangedReceiver dataSetChangedReceiver;

	private CustomeViewGroup customeViewGroup;
	private String mStrChannel = "";
	private ArrayList<String> mDisplayed = new ArrayList<String>();
	private ArrayList<String> mHided = new ArrayList<String>();
	/**
	 * True while tiles swing. It is set by a long press and cleared by a second long press or by
	 * Back, and it is checked after every rebuild so swinging can resume.
	 */
	public static boolean isFlipping = false;
	private LinearLayout gird_lay;
	private ImageView pageinfo_bg;
	private TextView pageinfo_num;
	private ImageView main_dele, main_setting, main_add;
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;
	private LoadingProgressDialog progressDialog;
	private CustomDialog customDialog;
	private UserSearchTask userSearchTask;
	/**
	 * One-based page number shown in pageinfo_num; callback sets it to the zero-based index plus
	 * one.
	 */
	private int curScreen = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		AdManager.getInstance(this)
				.init("YOUR_APP_ID", "YOUR_APP_SECRET", false);
		findId();

		mOpenHelper = new DatabaseHelper(this);
		// One writable handle is kept for the activity's life; the clear button uses it, and
		// onDestroy closes it.
		this.db = this.mOpenHelper.getWritableDatabase();

		customeViewGroup = new CustomeViewGroup(this);
		customeViewGroup.setScrollToScreenCallback(this);
		dataSetChangedReceiver = new DataSetChangedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.DATASETCHANGED_RECEIVER");
		// The matching unregisterReceiver is in onDestroy, so each create registers exactly once.
		this.registerReceiver(dataSetChangedReceiver, filter);

		// initData must run before initView, which reads mDisplayed. The group is attached to
		// gird_lay only after its pages exist, and findId must already have set gird_lay.
		initData();
		initView();
		gird_lay.addView(customeViewGroup);
	}

	private void findId() {
		gird_lay = (LinearLayout) findViewById(R.id.gird_lay);
		pageinfo_bg = (ImageView) findViewById(R.id.pageinfo_bg);
		pageinfo_num = (TextView) findViewById(R.id.pageinfo_num);
		main_dele = (ImageView) findViewById(R.id.main_dele);
		main_setting = (ImageView) findViewById(R.id.main_setting);
		main_add = (ImageView) findViewById(R.id.main_add);
		main_dele.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						MainActivity.this);
				builder.setTitle("提示");
				builder.setMessage("是否要清空收藏记录和历史记录？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								// A null where clause deletes every row, so both tables are
								// emptied outright.
								db.delete("history", null, null);
								db.delete("collect", null, null);
								// customDialog is assigned at create time below, before either
								// button can be pressed.
								customDialog.dismiss();
								AppMsg appMsg = AppMsg.makeText(MainActivity.this,"历史记录和收藏记录已经清空了...", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.actionBarColor));
								appMsg.setLayoutGravity(Gravity.BOTTOM);
								appMsg.show();
							}
						});

						builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								customDialog.dismiss();
							}
						});
						customDialog = builder.create();
						customDialog.show();
					}
				});
		main_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,AboutSoftActivity.class);
				intent.putExtra("showmsg", true);
				startActivity(intent);
			}
		});
		
		main_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffersManager.getInstance(MainActivity.this).showOffersWallDialog(MainActivity.this, 0.9,0.9);
			}
		});
	}

	private void initData() {
		// Both lists are cleared first because this runs again on every rebuild and would
		// otherwise append duplicates.
		mDisplayed.clear();
		mHided.clear();
		mStrChannel = "";

		// 读取频道配置
		SharedPreferences p_channel = getSharedPreferences("p_channel",
				Context.MODE_PRIVATE);
		mStrChannel = p_channel.getString("p_channel_name", "");

		// 加载预设数据
		if (mStrChannel == "") {
			String[] channel_init = getResources().getStringArray(R.array.channel_init);
			for (int i = 0; i < channel_init.length; i++) {
				// First run: every default channel gets flag 1, so all are shown; commit writes it
				// synchronously before parsing.
				String temp = channel_init[i] + ",1" + "|";
				mStrChannel += temp;
			}

			p_channel.edit().putString("p_channel_name", mStrChannel).commit();
		}

		AppLogger.d(mStrChannel);
		// split takes a regex, so the bar is escaped. Trailing empty strings are dropped, so
		// "A,1|B,0|" gives two entries: A goes to mDisplayed and B to mHided.
		String[] arrChannel = mStrChannel.split("\\|");
		for (int i = 0; i < arrChannel.length; i++) {
			String[] temp_arr = arrChannel[i].split(",");
			if (temp_arr != null && temp_arr[1] != null) {
				// Only flag "1" shows a channel; any other flag hides it.
				if (temp_arr[1].equalsIgnoreCase("1")) {
					mDisplayed.add(temp_arr[0]);
				} else {
					mHided.add(temp_arr[0]);
				}
			}
		}

	}

	private void initView() {
		customeViewGroup.removeAllViews();
		// Ceiling of size/8. For example, 10 tiles give 10/8 = 1 with remainder 2, so 2 pages; 8
		// tiles give exactly 1 page, and 0 tiles give none.
		int page_num = mDisplayed.size() / 8;
		int page_num_left = mDisplayed.size() % 8;
		if (page_num_left > 0) {
			page_num += 1;
		}

		for (int i = 0; i < page_num; i++) {
			CustomeGirdLayout fixGirdLayout = new CustomeGirdLayout(this);
			for (int j = 0; j < 8; j++) {
				int index = i * 8 + j;
				// Stops filling the last page early; with 10 tiles, page two holds only indices 8
				// and 9.
				if (index >= mDisplayed.size()) {
					break;
				}
				LinearLayout item = (LinearLayout) getLayoutInflater().inflate(
						R.layout.channel_item, null);
				// The channel name is the tag on the item, its inner layout and its remove badge.
				// The click handlers dispatch on it, and removeView finds the list entry by it.
				item.setTag(mDisplayed.get((i * 8) + j));

				LinearLayout channel_item_layout = (LinearLayout) item
						.findViewById(R.id.channel_item_layout);
				channel_item_layout.setTag(mDisplayed.get((i * 8) + j));

				ImageView img = (ImageView) item.findViewById(R.id.channel_item_img);
				
				// Icons match exact names; any other name keeps the layout's default image.
				if(mDisplayed.get((i * 8) + j).toString().equals("我的收藏")){
					img.setImageResource(R.drawable.icon_collect);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("线路列表")){
					img.setImageResource(R.drawable.icon_route);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("站点列表")){
					img.setImageResource(R.drawable.icon_stop);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("换乘查询")){
					img.setImageResource(R.drawable.icon_tranfer);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("地图查询")){
					img.setImageResource(R.drawable.icon_map);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("历史记录")){
					img.setImageResource(R.drawable.icon_history);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("意见建议")){
					img.setImageResource(R.drawable.icon_feback);
				}
				if(mDisplayed.get((i * 8) + j).toString().equals("支持我们")){
					img.setImageResource(R.drawable.icon_support);
				}
		
				channel_item_layout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (isFlipping) {
							isFlipping = false;
							customeViewGroup.stopswing();
							// Returning true in both branches consumes the press, so no ordinary
							// click follows the toggle.
							return true;
						} else {
							isFlipping = true;
							customeViewGroup.swing();
							return true;
						}
					}
				});

				TextView channel_item_txt = (TextView) item.findViewById(R.id.channel_item_txt);
				channel_item_txt.setText(mDisplayed.get((i * 8) + j));

				final ImageView channel_item_remove = (ImageView) item
						.findViewById(R.id.channel_item_remove);
				channel_item_remove.setTag(mDisplayed.get((i * 8) + j));
				channel_item_remove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeView(v);
					}
				});

				channel_item_layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While the remove badge is visible, a tap on the tile removes it instead
						// of opening anything.
						if (channel_item_remove.getVisibility() == View.VISIBLE) {
							removeView(v);
						} else {
							// Names with no branch below do nothing when tapped.
							if (v.getTag().toString().equals("我的收藏")) {
								Intent intent = new Intent(MainActivity.this,CollectActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("线路列表")){
								Intent intent = new Intent(MainActivity.this,RouteActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("站点列表")){
								Intent intent = new Intent(MainActivity.this,StopActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("换乘查询")){
								Intent intent = new Intent(MainActivity.this,TransferActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("地图查询")){
								Intent intent = new Intent(MainActivity.this,BusLineSearchActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("历史记录")){
								Intent intent = new Intent(MainActivity.this,HistoryActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("意见建议")){
								FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
								agent.startFeedbackActivity();
							}
							if(v.getTag().toString().equals("关于软件")){
								Intent intent = new Intent(MainActivity.this,AboutSoftActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("关于我们")){
								Intent intent = new Intent(MainActivity.this,AboutActivity.class);
								startActivity(intent);
							}
							if(v.getTag().toString().equals("支持我们")){
								OffersManager.getInstance(MainActivity.this).showOffersWall();
							}
						}
					}
				});

				// Empty names are not added to the grid, yet they still count toward the page
				// arithmetic above.
				if (!mDisplayed.get((i * 8) + j).equalsIgnoreCase("")) {
					fixGirdLayout.addView(item);
				}
			}

			customeViewGroup.addView(fixGirdLayout);
		}
	}

	private void removeView(final View v) {
		// remove(Object) drops only the first matching name if duplicates exist.
		mDisplayed.remove(v.getTag().toString());
		mHided.add(v.getTag().toString());

		// 保存频道配置
		SharedPreferences p_channel = getSharedPreferences("p_channel",
				Context.MODE_PRIVATE);
		// Rebuilds the whole stored string with shown entries first, then hidden ones. For
		// example, shown [A,B] with A removed gives "B,1|A,0|".
		String strTemp = "";
		for (int i = 0; i < mDisplayed.size(); i++) {
			strTemp += mDisplayed.get(i) + ",1|";
		}
		for (int i = 0; i < mHided.size(); i++) {
			strTemp += mHided.get(i) + ",0|";
		}
		p_channel.edit().putString("p_channel_name", strTemp).commit();
		AppLogger.d(strTemp);

		// Reloads from the just-saved preferences, so the lists and the grid match what is stored.
		initData();
		initView();
		// initView replaced all items, so swing is restarted as the data-set receiver does.
		if (isFlipping) {
			customeViewGroup.swing();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Auto-repeat events are ignored. The first Back press leaves swing mode; otherwise two
		// presses within 1500 ms exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFlipping) {
				isFlipping = false;
				customeViewGroup.stopswing();
				return true;
			} else {
				long secondTime = System.currentTimeMillis();
				// firstTime starts at 0, so the first press always shows the prompt. A second
				// press at +1000 ms exits, while one at +2000 ms prompts again and resets the
				// timer.
				if (secondTime - firstTime > 1500) {
					AppMsg appMsg = AppMsg.makeText(this, "再次点击返回退出程序", new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.msgcolor));
					appMsg.setLayoutGravity(Gravity.BOTTOM);
					appMsg.show();
					firstTime = secondTime;
					return true;
				} else {
					finish();
					// After finish, System.exit ends the whole process, not just this activity.
					System.exit(0);
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private long firstTime;

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent is told of each resume here and of the matching pause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		this.unregisterReceiver(dataSetChangedReceiver);
		if(mOpenHelper != null){
			mOpenHelper.close();
		}

		if (db != null) {
			db.close();
		}
		OffersManager.getInstance(this).onAppExit(); 
	}

	@Override
	public void callback(int currentIndex) {
		curScreen = currentIndex + 1;
		// After a 500 ms delay the page number is set and the badge flips. For example, index 0
		// shows "1".
		new Handler().postDelayed(new Runnable() {
			public void run() {
				pageinfo_num.setText(curScreen + "");
				applyRotation(0, 180);
			}
		}, 500);
	}

	private void applyRotation(float start, float end) {
		// The rotation pivots on the badge's centre, taken from its laid-out size.
		final float centerX = pageinfo_bg.getWidth() / 2.0f;
		final float centerY = pageinfo_bg.getHeight() / 2.0f;
		Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,centerY, 0.0f, true);
		rotation.setDuration(300);
		pageinfo_bg.startAnimation(rotation);
	}

	/**
	 * Rebuilds the grid when another component broadcasts a data-set change. The view group is
	 * detached and reattached, and swinging restarts because every tile view is new.
	 */
	private class DataSetChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initData();
			initView();
			gird_lay.removeAllViews();
			customeViewGroup.invalidate();
			gird_lay.addView(customeViewGroup);

			if (isFlipping) {
				customeViewGroup.swing();
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog, posts the first parameter map through HttpUtility on a
	 * background thread, and dismisses the dialog when done. Cancelling the dialog cancels
	 * whichever task is stored in userSearchTask.
	 */
	private class UserSearchTask extends AsyncTask<HashMap<String, String>, Void, String> {

		protected void onPreExecute() {
			// The dialog is created once and reused by later runs.
			if (progressDialog == null) {
				progressDialog = LoadingProgressDialog.createDialog(MainActivity.this);
				progressDialog.setMessage("正在登录，请稍候……");
			}

			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					userSearchTask.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String responseStr = null;
			try {
				responseStr = HttpUtility.getInstance().executeNormalTask(HttpMethod.Post, "", params[0]);
			} catch (AppException e) {
				// On AppException the error goes to PromptUtil, and null is returned as the
				// result.
				PromptUtil.prompt(MainActivity.this, e);
			}
			return responseStr;
		}

		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		protected void onCancelled() {
			if (userSearchTask != null) {
				userSearchTask.cancel(true);
			}

			// The field is cleared so a later run must store a fresh task.
			userSearchTask = null;
		}

	}
}
