/*
 * Runs a bus transfer lookup: both text fields autocomplete from the names in the local stop
 * table, and a search sends the two stop names as a POST form in a background task. The returned
 * HTML is parsed into the shared message list, which the list adapter shows and the share action
 * turns into text. The database handle opened in onCreate serves getStopList and isCorrect until
 * onDestroy closes it. Each search or refresh makes a new GetMsgTask, stored in getMsgTask so the
 * progress dialog can cancel it.
 */
package com.lanritia.zzbusydt.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.bean.StopBean;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.exception.AppException;
import com.lanritia.zzbusydt.http.HttpMethod;
import com.lanritia.zzbusydt.http.HttpUtility;
import com.lanritia.zzbusydt.util.PromptUtil;
import com.lanritia.zzbusydt.view.LoadingProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TransferActivity extends SherlockActivity {
	/**
	 * Opened in onCreate, used by getStopList and isCorrect, and closed in onDestroy.
	 */
	private DatabaseHelper mOpenHelper;
	private SQLiteDatabase db;

	private Button transfersearch;
	private AutoCompleteTextView autoCompleteTextstart;
	private AutoCompleteTextView autoCompleteTextend;
	private ListView transfer_list;

	private List<StopBean> stopList;

	private int position;
	private int direction;
	/**
	 * Route lines parsed from the latest response; TransferAdapter, the share action and
	 * onPostExecute all read or rewrite this same list.
	 */
	private List<String> message;
	private TransferAdapter transferAdapter;
	private LoadingProgressDialog progressDialog;
	/**
	 * Holds the most recent task, so the dialog's cancel listener stops whichever search is
	 * running now.
	 */
	private GetMsgTask getMsgTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);

		getSupportActionBar().setTitle("换乘查询");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		mOpenHelper = new DatabaseHelper(this);
		db = mOpenHelper.getReadableDatabase();
		
		autoCompleteTextstart = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextstart);
		autoCompleteTextend = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextend);
		transfersearch = (Button) findViewById(R.id.transfersearch);
		transfer_list = (ListView) findViewById(R.id.transfer_list);
		
		message = new ArrayList<String>();

		// Loads every stop once; if the table is empty the array is empty and neither field offers
		// suggestions.
		stopList = getStopList(db);
		String[] datas = new String[stopList.size()];
		for (int i = 0; i < stopList.size(); i++) {
			datas[i] = stopList.get(i).getName();
		}

		// One adapter is shared by both fields, so start and end suggest the same names.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, datas);
		autoCompleteTextstart.setAdapter(adapter);
		autoCompleteTextend.setAdapter(adapter);
		
		transfersearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The start field is checked first, so when both are wrong only the start field
				// shows an error; isCorrect needs an exact match with a stop name, so a partly
				// typed name fails.
				if (autoCompleteTextstart.getText().toString().equals("")
						|| !isCorrect(autoCompleteTextstart.getText()
								.toString())) {
					autoCompleteTextstart.setError("请输入或者选择正确的起始站点");
				} else if (autoCompleteTextend.getText().toString()
						.equals("")
						|| !isCorrect(autoCompleteTextend.getText()
								.toString())) {
					autoCompleteTextend.setError("请输入或者选择正确的结束站点");
				} else {
					// A fresh task is needed because an AsyncTask instance can execute only once.
					getMsgTask = new GetMsgTask();
					// Form fields sent to the server: stas is the start name, stae the end name,
					// ref is always "3".
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("stas", autoCompleteTextstart.getText().toString());
					map.put("stae", autoCompleteTextend.getText().toString());
					map.put("ref", "3");
					getMsgTask.execute(map);
				}
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("刷新").setIcon(R.drawable.ic_refresh)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		menu.add("分享").setIcon(R.drawable.ic_share)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home){
			Intent intent =new Intent(this,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
		// Refresh sends the fields' current text again without the empty and isCorrect checks that
		// the search button applies.
		if(item.getTitle().equals("刷新")){
			getMsgTask = new GetMsgTask();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("stas", autoCompleteTextstart.getText().toString());
			map.put("stae", autoCompleteTextend.getText().toString());
			map.put("ref", "3");
			getMsgTask.execute(map);
		}
		if (item.getTitle().equals("分享")) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// With start A, end B and two lines x and y, the text becomes "从A到B的线路有：1：x;2：y;";
			// with no results only the prefix is shared.
			StringBuffer sb = new StringBuffer();
			sb.append("从" + autoCompleteTextstart.getText().toString() + "到"
					+ autoCompleteTextend.getText().toString() + "的线路有：");
			for (int i = 0; i < message.size(); i++) {
				sb.append((i + 1) + "：" + message.get(i) + ";");
			}

			intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
			startActivity(Intent.createChooser(intent, "分享给好友"));
			return true;
		}
		return true;
	}
	/**
	 * Reads id, name and first_letter of every row in stop, in the order the query returns them.
	 */
	private List<StopBean> getStopList(SQLiteDatabase db) {
		StopBean stopBean;
		List<StopBean> stopList = new ArrayList<StopBean>();
		String sql = "SELECT * from stop s ";
		Cursor cursor = db.rawQuery(sql, null);
		// On an empty result moveToFirst leaves the cursor after the last row, so the loop is
		// skipped and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			stopBean = new StopBean();
			stopBean.setId(cursor.getInt(cursor.getColumnIndex("id")));
			stopBean.setName(cursor.getString(cursor.getColumnIndex("name")));
			stopBean.setFirst_letter(cursor.getString(cursor
					.getColumnIndex("first_letter")));
			stopList.add(stopBean);
			cursor.moveToNext();
		}
		cursor.close();
		return stopList;
	}

	/**
	 * Shows the shared message list as it stands, one text row per route line, using the item
	 * position as the id.
	 */
	private class TransferAdapter extends BaseAdapter {

		private Context context;

		public TransferAdapter(Context context) {
			this.context = context;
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when none is recycled and keeps its TextView in a tag, so a
			// reused row skips findViewById.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.routing_detailitem,
						null);
				holder = new ViewHolder();
				holder.routing_detail_name = (TextView) convertView
						.findViewById(R.id.routing_detail_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.routing_detail_name
					.setText(message.get(position) + "");
			return convertView;
		}
		class ViewHolder {
			TextView routing_detail_name;
		}
	}
	/**
	 * Takes the form map as its only parameter and returns the raw response body, or null when the
	 * request failed.
	 */
	private class GetMsgTask extends AsyncTask<HashMap<String, String>, Void, String> {
		
		@Override
		protected void onPreExecute() {
			// The dialog is created once and reused by later searches; only the cancel listener is
			// set again on each run.
			if (progressDialog == null) {
				progressDialog = LoadingProgressDialog
						.createDialog(TransferActivity.this);
				progressDialog.setMessage("正在查询换乘信息，请稍候……");
			}
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
			String result = null;
			try {
				// An AppException is reported through PromptUtil and result stays null.
				result = HttpUtility.getInstance().executeNormalTask(
						HttpMethod.Post, "http://203.0.113.10:8081/stos.asp", params[0]);
			} catch (AppException e) {
				PromptUtil.prompt(TransferActivity.this, e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (progressDialog != null)
				progressDialog.dismiss();
			// A null result leaves the earlier list and adapter untouched.
			if (result != null) {
				// Clearing here keeps new results from being appended to the previous ones.
				message.clear();
				// If the page has neither marker, message has been cleared and stays empty, so the
				// list shows no rows.
				if(result.contains("换乘路线")){
					Document doc = Jsoup.parse(result);
					String msg = doc.getElementsByTag("div").text();
					String[] msgs = msg.split(" ");
					// 从第7段起每隔一段取一条换乘线路
					for (int i = 5; i + 1 < msgs.length; i++) {
						message.add(msgs[i+1]);
						i++;
					}
				}else if (result.contains("抱歉")) {
					message.add("没有查询到换乘信息.您可以输入相近的站点继续查询.");
				}
				// A new adapter is set on each result, so the list redraws from the cleared and
				// refilled message.
				transferAdapter = new TransferAdapter(TransferActivity.this);
				transfer_list.setAdapter(transferAdapter);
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
	 * Binds the name as a query argument and returns true if at least one stop row has exactly
	 * that name.
	 */
	private boolean isCorrect(String stop) {
		boolean exists = false;
		String sql = "SELECT * from stop s where s.name = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { stop });
		if (cursor.getCount() > 0) {
			exists = true;
		}
		cursor.close();
		return exists;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper and the database handle opened in onCreate.
		if (mOpenHelper != null) {
			mOpenHelper.close();
		}
		if (db != null) {
			db.close();
		}
	}
}
