/*
 * Stores one browsing-history entry by copying the bean's fields into a row of the history table,
 * together with the current local time as text.
 */
package com.lanritia.zzbusydt.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.lanritia.zzbusydt.bean.HistoryBean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Record {
	/**
	 * 增加一个浏览历史数据
	 */
	   @SuppressLint("SimpleDateFormat")
	public static void addHistory(HistoryBean busBean,SQLiteDatabase db) {            
		   // The pattern gives a 19-character, zero-padded timestamp: year-month-day, then
		   // hour:minute:second.
		   SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");    
           Date curDate =  new Date(System.currentTimeMillis());//获取当前时间           
           ContentValues cv = new ContentValues();	            
           cv.put("id", busBean.getId());	           
           cv.put("name", busBean.getName());	        		   
           cv.put("direction ", busBean.getDirection());
           cv.put("ename ", busBean.getEname());
           cv.put("position ", busBean.getPosition());
           cv.put("waitname", busBean.getWaitname());
           cv.put("flag", busBean.getFlag());
           cv.put("date",formatter.format(curDate));	         
           // insert reports a failed row by returning -1 rather than throwing.
           db.insert("history", null, cv);       

	    }
}
