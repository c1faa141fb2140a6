/*
 * Shows a dialog with a date picker and an optional 24-hour time picker, then writes the chosen
 * value, formatted by a SimpleDateFormat, into a TextView. Callers use only showDatePickDialog,
 * which builds a fresh instance for each dialog. showDialog inflates the layout, initDate fills
 * both pickers from the given Date or the current time, and every picker change runs
 * onDateChanged, which rebuilds dateTimeStr and copies it into the dialog title. OK copies
 * dateTimeStr into the TextView; Cancel copies it only when the view is still empty.
 */
package com.quanotra.community.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quanotra.community.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimePickDialogUtil implements DatePicker.OnDateChangedListener,TimePicker.OnTimeChangedListener{  
	private DatePicker dp;  
	private TimePicker tp;  
	private AlertDialog ad;  
	private String dateTimeStr;  
	  
	private TextView dataView;
	private Activity activity;  
	private SimpleDateFormat sdf;
	private Date date;
	public static  void  showDatePickDialog(Activity activity, boolean isTime,Date date, TextView dataView,SimpleDateFormat sdf ){
		new DateTimePickDialogUtil(activity, date,dataView,sdf).showDialog(isTime);
	}
 	/**
 	 * A null sdf falls back to a year, month and day pattern with Chinese unit characters.
 	 */
 	private DateTimePickDialogUtil(Activity activity,Date date, TextView dataView,SimpleDateFormat sdf) {  
		this.activity = activity;  
		this.date = date;
		this.dataView = dataView;
		if(sdf!=null){
			this.sdf = sdf;	
		}else{
			this.sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		}
		 
	}  
	@SuppressLint("InflateParams") private void showDialog(boolean isTime) {   
		LinearLayout ll = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.pop_date_time, null);
		dp = ll.findViewById(R.id.dp_date_picker);     
		tp = ll.findViewById(R.id.dp_time_picker);
		// When hidden, the time picker is still read in onDateChanged, so the hour and minute from
		// initDate go into the Calendar and a date-only format ignores them.
		if(!isTime){
			tp.setVisibility(View.GONE);   
		}else{
			tp.setIs24HourView(true);  
			tp.setOnTimeChangedListener(this);  
		}   
		   
		// Must run after dp and tp are looked up, since it calls both; dp.init also registers this
		// object as the date listener.
		initDate();  
		    
		ad = new AlertDialog.Builder(activity) .setView(ll)    
			    .setPositiveButton("确定", new DialogInterface.OnClickListener() {    
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {    
			        	dataView.setText(dateTimeStr);
			        	
			        }     
			    })    
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {    
			        @Override
			        public void onClick(DialogInterface dialog, int whichButton) {    
			        	// Cancel keeps any text already present and fills in the shown value only
			        	// when the field is empty.
			        	if(TextUtils.isEmpty(dataView.getText())){
			        		dataView.setText(dateTimeStr);
			        	}
			        }    
			    })    
			    .show();  
			    // Fills dateTimeStr and the title at once; with the time picker hidden, no
			    // listener has run yet, so without this call OK would set null text.
			    onDateChanged(null, 0, 0, 0);
		 
	} 
   
	public void initDate(){  
		Calendar calendar = Calendar.getInstance();  
		if(date==null){
			date = new Date();
		}
		calendar.setTime(date);
		dp.init(calendar.get(Calendar.YEAR),   
		calendar.get(Calendar.MONTH), calendar   
		.get(Calendar.DAY_OF_MONTH), this);   
		tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));   
		tp.setCurrentMinute(calendar.get(Calendar.MINUTE));  
	}   
	@Override  
	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {  
		onDateChanged(null, 0, 0, 0);  
	}   
	@Override  
	public void onDateChanged(DatePicker view, int year, int monthOfYear,  
	int dayOfMonth) {   
		// Reads every value from the pickers, not the arguments, because onTimeChanged and the
		// first call pass zeros; seconds and milliseconds stay at the current time.
		Calendar c=Calendar.getInstance();  
		c.set(dp.getYear(), dp.getMonth(), dp.getDayOfMonth(),   
			tp.getCurrentHour(), tp.getCurrentMinute());  
		dateTimeStr= sdf.format(c.getTime()); 
		// initDate() may trigger the time listener before the dialog exists
		if (ad != null) {
			ad.setTitle(dateTimeStr);   
		}
	}   
}
