/*
 * Shows live waiting information for one route, direction and stop taken from the launching
 * Intent. onCreate fills three header labels, writes a history row, adds a favourite if asked,
 * then calls search, whose GetMsgTask posts the query off the UI thread. The task parses the HTML
 * reply into the shared message list, which WaitMsgAdapter renders one row per string. The
 * refresh, favourite and share menu items reuse search, addCollect and that same list. The
 * database handle opened in onCreate serves both history and favourites and is closed in
 * onDestroy.
 */
package com.lanritia.zzbusydt.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.HistoryBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.exception.AppException;
import com.lanritia.zzbusydt.http.HttpMethod;
import com.lanritia.zzbusydt.http.HttpUtility;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.util.PromptUtil;
import com.lanritia.zzbusydt.util.Record;
import com.lanritia.zzbusydt.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;

/***
 * 候车界面
 * 
 */
public class GPSWaitActivity extends SherlockActivity {
	private ListView gpswait_list;
	private GetMsgTask getMsgTask;
	private LoadingProgressDialog progressDialog;
	/**
	 * Shared by GetMsgTask, which fills it; WaitMsgAdapter, which reads it directly; and the share
	 * text.
	 */
	private List<String> message;
	private String name, ename, waitname;
	/**
	 * Both fall back to -1 when the Intent lacks the extra; direction 0 is shown as 上行 and any
	 * other value, -1 included, as 下行.
	 */
	private int direction, position;
	private TextView routename, routepoint, routeend;
	private WaitMsgAdapter waitMsgAdapter;
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpswait);
		getSupportActionBar().setTitle("候车详情");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		name = getIntent().getStringExtra("name");
		ename = getIntent().getStringExtra("ename");
		waitname = getIntent().getStringExtra("waitname");
		direction = getIntent().getIntExtra("direction", -1);
		position = getIntent().getIntExtra("position", -1);
		routename = (TextView) findViewById(R.id.routename);
		routepoint = (TextView) findViewById(R.id.routepoint);
		routeend = (TextView) findViewById(R.id.routeend);
		routename.setText("候车路线：" + name + "路" + "（"
				+ (direction == 0 ? "上行" : "下行") + "）");
		routeend.setText("开往方向：" + ename);
		routepoint.setText("候车站点：" + waitname);
		mOpenHelper = new DatabaseHelper(this);
		db = mOpenHelper.getReadableDatabase();
		HistoryBean historyBean = new HistoryBean();
		historyBean.setName(name);
		historyBean.setEname(ename);
		historyBean.setWaitname(waitname);
		historyBean.setDirection(direction);
		historyBean.setPosition(position);
		// Every creation of this screen passes a bean with flag 3 to Record.addHistory, including
		// reopenings of the same stop.
		historyBean.setFlag(3);
		Record.addHistory(historyBean, db);
		message = new ArrayList<String>();
		gpswait_list = (ListView) findViewById(R.id.gpswait_list);
		// When the caller sets collect, the stop is saved as a favourite before the first query
		// runs.
		boolean isCollect = getIntent().getBooleanExtra("collect", false);
		if (isCollect) {
			addCollect();
		}
		search();
	}

	private void search() {
		// The old rows stay until a reply arrives; the adapter is rebuilt then.
		getMsgTask = new GetMsgTask();
		HashMap<String, String> param = new HashMap<String, String>();
		// name must be non-null here. For "101" the request sends xl "101" with a fixed fx value;
		// for "25" it sends xl "25路" and fx set to ename.
		if (isSingle(name)) {
			param.put("xl", name);
			param.put("fx", "火车站 (北出站口)");
		} else {
			param.put("xl", name + "路");
			param.put("fx", ename);
		}
		// Both are sent as decimal strings, so missing extras go out as "-1".
		param.put("ud", direction + "");
		param.put("sno", position + "");
		param.put("hczd", waitname);
		param.put("ref", "4");
		getMsgTask.execute(param);
	}

	private class GetMsgTask extends
			AsyncTask<HashMap<String, String>, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused on every refresh. The cancel listener is set
			// again each time, but it reads the getMsgTask field, which search has already pointed
			// at the task now running.
			if (progressDialog == null) {
				progressDialog = LoadingProgressDialog
						.createDialog(GPSWaitActivity.this);
				progressDialog.setMessage("正在查询候车信息，请稍候……");
			}
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							getMsgTask.cancel(true);
						}
					});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(HashMap<String, String>... params) {
			String responseStr = null;
			try {
				responseStr = HttpUtility.getInstance().executeNormalTask(
						HttpMethod.Post,
						"http://203.0.113.21:8081/gps.asp", params[0]);
			} catch (AppException e) {
				// On failure the prompt is shown and null is returned, which onPostExecute treats
				// as "keep the current list".
				PromptUtil.prompt(GPSWaitActivity.this, e);
			}
			return responseStr;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A null result, returned when the request threw AppException, leaves the previous
			// list and adapter unchanged. A reply replaces the old rows instead of appending.
			if (result != null) {
				message.clear();
				// The reply text from all div elements is split on single spaces. The fourth token
				// from the end holds the arrivals, separated by full-width semicolons. With nine
				// tokens, index 5 is taken, and "a；b" becomes two rows.
				if (result.contains("下班车")) {
					String rest = Jsoup.parse(result).getElementsByTag("div")
							.text();
					AppLogger.d(rest);
					String LinesRests[] = rest.split(" ");
					String realRest[] = LinesRests[LinesRests.length - 4]
							.split("；");
					AppLogger.d(LinesRests[LinesRests.length - 4]);
					for (int i = 0; i < realRest.length; i++) {
						message.add(realRest[i]);
					}
				} else if (result.contains("未查询到")) {
					message.add("未查询到候车信息，请点击刷新按钮重试查询！");
				} else {
					message.add("未查询到候车信息，这个是真查不到，刷新也没用，请反馈给我们！");
				}
				waitMsgAdapter = new WaitMsgAdapter(GPSWaitActivity.this);
				gpswait_list.setAdapter(waitMsgAdapter);
			}
		}

		@Override
		protected void onCancelled() {
			if (getMsgTask != null) {
				getMsgTask.cancel(true);
			}
			getMsgTask = null;
		}
	}

	/**
	 * Holds no copy of the data. getCount and getView read the activity's message list at call
	 * time, so the list must not change while this adapter is attached without a new adapter being
	 * set.
	 */
	private class WaitMsgAdapter extends BaseAdapter {

		private Context context;

		public WaitMsgAdapter(Context context) {
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated only when no recycled view is offered. A recycled row reuses the
			// TextView stored in its tag instead of searching the layout again.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.routing_detailitem, null);
				holder = new ViewHolder();
				holder.routing_detail_name = (TextView) convertView
						.findViewById(R.id.routing_detail_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.routing_detail_name.setText("" + message.get(position));
			return convertView;
		}

		class ViewHolder {
			TextView routing_detail_name;
		}

		@Override
		public int getCount() {
			return message.size();
		}

		@Override
		public Object getItem(int position) {
			return message.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.ic_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("收藏").setIcon(R.drawable.ic_collect)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		menu.add("分享").setIcon(R.drawable.ic_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// After finish() the title checks below still run. The home item matches none of them, so
		// nothing else happens.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		// The items were added without ids, so they are told apart only by the exact title strings
		// used in onCreateOptionsMenu.
		if (item.getTitle().equals("刷新")) {
			search();
		}
		if (item.getTitle().equals("收藏")) {
			addCollect();
		}
		if (item.getTitle().equals("分享")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			StringBuffer info = new StringBuffer();
			// For route 25, direction 0, a stop X and two messages a and b, this builds
			// "25路上行候车详情:候车站点：X  候车信息：1:a;2:b;".
			info.append(name + "路" + (direction == 0 ? "上行" : "下行") + "候车详情:");
			info.append("候车站点：" + waitname + " ");
			info.append(" 候车信息：");
			for (int i = 0; i < message.size(); i++) {
				info.append((i + 1) + ":" + message.get(i) + ";");
			}
			intent.putExtra(Intent.EXTRA_TEXT, info.toString());
			startActivity(Intent.createChooser(intent, "分享给好友"));
			return true;
		}
		// Returns true for every item, including ones not matched above.
		return true;
	}

	private void addCollect() {
		// Duplicates are judged by name, waitname and direction only. A second entry differing
		// only in ename or position counts as already collected.
		String sql = "select * from collect c where c.name = ?"
				+ " and c.waitname = ?"
				+ " and c.direction = ?";
		Cursor collect = db.rawQuery(sql, new String[] { String.valueOf(name),
				String.valueOf(waitname), String.valueOf(direction) });
		if (collect.getCount() > 0) {
			AppMsg appMsg = AppMsg.makeText(this, "亲，这条路线的这个候车点已经添加进收藏了..",
					new AppMsg.Style(AppMsg.LENGTH_SHORT, R.color.msgcolor));
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.show();
		} else {
			ContentValues cv = new ContentValues();
			cv.put("name", name);
			cv.put("direction", direction);
			cv.put("ename", ename);
			cv.put("position", position);
			cv.put("waitname", waitname);
			db.insert("collect", null, cv);
			AppMsg appMsg = AppMsg
					.makeText(this, "已添加收藏..", new AppMsg.Style(
							AppMsg.LENGTH_SHORT, R.color.msgcolor));
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.show();
		}
		collect.close();
	}
	// 判断是不是不需要方向的路线
	private boolean isSingle(String name) {
		// Only these two route names skip the ename-based direction in the request.
		String singles[] = { "101", "108" };
		for (int i = 0; i < singles.length; i++) {
			if (name.equals(singles[i])) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper is closed before the database handle obtained from it is closed.
		if (mOpenHelper != null) {
			mOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
