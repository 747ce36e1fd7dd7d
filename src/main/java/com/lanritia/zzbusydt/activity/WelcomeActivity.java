/*
 * Shows a splash screen, and on the first launch after the installed version code rises it waits
 * for the bundled data load before moving on to MainActivity. onCreate starts run() on a
 * background thread. On a new version, run() registers DataReceiver and opens DatabaseHelper; the
 * helper's table creation broadcasts progress, which DataReceiver turns into a notice and then the
 * switch to MainActivity. Otherwise run() pauses one second and switches directly. onDestroy
 * releases the receiver and database handles that run() may have created.
 */
package com.lanritia.zzbusydt.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.lanritia.zzbusydt.R;
import com.lanritia.zzbusydt.database.DatabaseHelper;
import com.lanritia.zzbusydt.util.AppLogger;
import com.lanritia.zzbusydt.util.Util;

public class WelcomeActivity extends Activity implements Runnable {

    /**
     * Set only on the update path of run(), so on a normal launch this and mOpenHelper stay null,
     * which onDestroy checks for.
     */
    private SQLiteDatabase db;
    private TextView showexplain;
    private DataReceiver dataReceiver;
    private DatabaseHelper mOpenHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        showexplain = (TextView) findViewById(R.id.showexplain);
        MobclickAgent.onError(this);
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // run() reads preferences and package info and opens the database, so it runs off the main
        // thread.
        new Thread(this).start();
    }

    @Override
    public void run() {
        // True only when the installed version code exceeds the stored one, and the check also
        // stores the new value, so this branch runs once per version.
        if (isUpdateDataBase()) {
            if (!Util.hasInstallShortcut(this)) {
                // 判断如果没有创建过再创建
                if (!getSharedPreferences("user_shortcut", Context.MODE_PRIVATE).getBoolean("isSet", false)) {
                    // The flag is saved before the shortcut is added, so the shortcut is requested
                    // at most once while these preferences exist.
                    getSharedPreferences("user_shortcut", Context.MODE_PRIVATE).edit()
                            .putBoolean("isSet", true).commit();
                    Util.addShortcutToDesktop(this);
                }

            }

            dataReceiver = new DataReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.DATA_RECEIVER");
            // Registered before the database is opened, because opening it can start the load
            // whose broadcasts this receiver must catch.
            registerReceiver(dataReceiver, filter);
            mOpenHelper = new DatabaseHelper(this);
            // On a new database file this calls DatabaseHelper.onCreate, which builds the tables
            // and starts loading data on another thread.
            db = mOpenHelper.getWritableDatabase();
        } else {
            try {
                // Keeps the splash screen visible for about a second before switching.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(WelcomeActivity.this,
                    MainActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private class DataReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // A missing extra reads as false, so the first broadcast only shows the notice; the
            // final one carries both flags.
            boolean isUpdateData = bundle.getBoolean("isUpdateData");
            if (isUpdateData) {
                showexplain
                        .setText("您是首次打开，需要加载一些数据\n这样您就可以离线查询了，不要着急，请稍候...");
            }
            // When the load is over, leave for MainActivity; finishing leads to onDestroy, which
            // unregisters this receiver.
            boolean over = bundle.getBoolean("over");
            if (over) {
                Intent intent1 = new Intent(WelcomeActivity.this,
                        MainActivity.class);
                startActivity(intent1);
                finish();
            }
        }
    }

    private boolean isUpdateDataBase() {
        boolean firstStart = false;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            int currentVersion = info.versionCode;
            SharedPreferences sp = getSharedPreferences("appInfo", MODE_PRIVATE);
            // Defaults to 0, so a first install counts as an update whenever its version code is
            // positive, e.g. 3 > 0.
            int lastVersion = sp.getInt("storeVersion", 0);
            if (currentVersion > lastVersion) {
                firstStart = true;
                // Saved with commit(), so the new version is written synchronously before the
                // caller goes on.
                sp.edit().putInt("storeVersion", currentVersion).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, firstStart stays false and the normal path is taken.
            AppLogger.w("showHelpOnFirstLaunch", e);
        }

        return firstStart;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataReceiver != null) {
            unregisterReceiver(dataReceiver);
        }
        if (mOpenHelper != null) {
            mOpenHelper.close();
        }

        if (db != null) {
            db.close();
        }

    }

}
