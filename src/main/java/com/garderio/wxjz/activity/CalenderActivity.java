package com.garderio.wxjz.activity;

import android.os.Bundle;
import android.widget.CalendarView;

import com.garderio.wxjz.R;

/**
 * 日历
 */
public class CalenderActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calender);
		setTitle("日历");
		// 定位到今天
		((CalendarView) findViewById(R.id.calendarView)).setDate(System.currentTimeMillis());
	}
}
