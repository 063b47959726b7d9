/*
 * An EditText that the user does not type into: a tap opens a picker dialog chosen by the current
 * NumberInputTypes mode, and the picked value is written back as the field's text. The mode is set
 * by the range setters, setDuration or setInputType, and it selects which updateDisplay overload
 * actually writes text, since each overload ignores the modes it does not handle. The getters
 * parse the shown text back, giving 0 or false when parsing fails. Duration state lives in
 * curTimeDuration, which the TimerAlert observer updates in place.
 */
package com.velvalor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class NumberRangeEditText extends EditText implements View.OnClickListener{
	private Context mContext;
	AlertDialog.Builder mAlert;
	MyNumberPicker numberPicker;
	/**
	 * Both range pairs are kept, but onClick hands the picker only the pair that matches the mode,
	 * and that pair's minimum is the fallback when the text does not parse.
	 */
	private int intMinValue = 1;
	private int intMaxValue = 1;
	private double doubleMinValue = 1.0;
	private double doubleMaxValue = 1.0;
	public enum NumberInputTypes
	{
		INTEGER_TYPE,
		DOUBLE_TYPE,
		TIME_DURATION_TYPE,
		DATE_TYPE,
		DATE_TIME_TYPE;
	}
	/**
	 * Decides which updateDisplay branch writes text and which dialog onClick opens; setIntRange,
	 * setDoubleRange and setDuration each switch it as a side effect.
	 */
	private NumberInputTypes inputType = NumberInputTypes.INTEGER_TYPE;
	private Date curDate= null;
	private static final String DEFAULT_TIME_FORMAT= "HH:mm:ss";
	private static final String DEFAULT_DATE_TIME_FORMAT= "yyyy-MM-dd HH:mm:ss";
	private String timeFormat = DEFAULT_TIME_FORMAT;
	private String dateTimeFormat = DEFAULT_DATE_TIME_FORMAT;
	/**
	 * getDuration returns this same object, so callers see later edits made by setDuration or the
	 * timer dialog.
	 */
	private TimerData curTimeDuration = new TimerData();
	private String alertHeader;
	
	public NumberRangeEditText(Context context) {
		super(context);
		init(context);
	}

	public NumberRangeEditText(Context context, AttributeSet attr) {
		super(context,attr);
		init(context);
	}
	
	public NumberRangeEditText(Context context, AttributeSet attr,int def_style) {
		super(context,attr,def_style);
		init(context);
	}
	
	/**
	 * setDoubleRange runs before updateDisplay so that the mode is already DOUBLE_TYPE and the
	 * minimum is shown with up to two decimals.
	 */
	public NumberRangeEditText(Context context, String header,double min_range, double max_range) {
		super(context);
		init(context);
		setDoubleRange(min_range, max_range);
		alertHeader = header;
		updateDisplay(min_range);
	}
	public NumberRangeEditText(Context context, String header,int min_range, int max_range) {
		super(context);
		init(context);
		setIntRange(min_range, max_range);
		alertHeader = header;
		updateDisplay(min_range);
	}
	/**
	 * Forces DATE_TIME_TYPE, so the date is shown with the yyyy-MM-dd HH:mm:ss pattern unless
	 * setDateFormat changes it.
	 */
	public NumberRangeEditText(Context context, String header,Date date)
	{
		super(context);
		init(context);
		setInputType(NumberInputTypes.DATE_TIME_TYPE);
		this.curDate = date;
		alertHeader = header;
		updateDisplay(date);
	}
	/**
	 * Turning focus off sends taps to onClick instead of raising the keyboard, and the integer
	 * range 1..1 with text "1" is a default that the typed constructors then replace.
	 */
	private void init(Context context)
	{
		mContext = context;
		setOnClickListener(this);
		setSingleLine();
		setCursorVisible(true);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		setEnabled(true);
		setFocusable(false);
		setGravity(Gravity.CENTER);
		setEnabled(true);
		setIntRange(1	,1);
		alertHeader = "";
		updateDisplay(1);
	}
	
	/**
	 * Only the two numeric modes print the value; in any other mode the call leaves the text
	 * unchanged.
	 */
	public void updateDisplay(int number)
	{
		switch(inputType)
		{
			case TIME_DURATION_TYPE:
				break;
			case DATE_TYPE:
				break;
			case DATE_TIME_TYPE:
				break;
			case INTEGER_TYPE:
			case DOUBLE_TYPE:
			default:
				setText(""+number);
				break;
		}
	}
	public void updateDisplay(double number)
	{
		switch(inputType)
		{
			case INTEGER_TYPE:
				// The cast truncates toward zero, e.g. 3.7 shows as 3.
				setText(""+(int)number);
				break;
			case TIME_DURATION_TYPE:
				break;
			case DATE_TYPE:
				break;
			case DATE_TIME_TYPE:
				break;
			// US symbols keep the decimal separator a period, which Double.parseDouble in
			// getDouble can read back; e.g. 2.456 shows as 2.46 and 2.0 as 2.
			case DOUBLE_TYPE:
			default:
			{
				// Define an instance of DecimalFormat, to limit output to two places:
				DecimalFormat df = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
	
				// Use the format() method, to display the result:
				setText( df.format(number));
				break;
			}
		}

	}
	public void updateDisplay(Date date)
	{
			
		switch(inputType)
		{
			case INTEGER_TYPE:
				break;
			case DOUBLE_TYPE:
				break;
			case TIME_DURATION_TYPE:
				break;
			case DATE_TYPE:
			{
				// Uses the device locale's short date style, and getDate parses with the same
				// style so the shown text reads back.
				String date_str = DateFormat.getDateInstance(DateFormat.SHORT).format(date);
				setText(date_str);
				break;
			}
			case DATE_TIME_TYPE:
			{
				// Locale.US fixes the digits and month names whatever the device locale is.
				SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat,Locale.US);
				setText(sdf.format(date));
				break;
			}
			default:
				break;
		}

	}
	public void updateDisplay( TimerData data)
	{
		switch(inputType)
		{
			case INTEGER_TYPE:
				break;
			case DOUBLE_TYPE:
				break;
			case TIME_DURATION_TYPE:
				// Only the duration mode writes text here, built from the total seconds.
				setText(AppHelper.getTimeString(data.getDurationSeconds()));
				break;
			case DATE_TYPE:
				break;
			case DATE_TIME_TYPE:
				break;
			default:
				break;
		}
	}
	public void setDoubleRange(double dMin, double dMax)
	{
		this.doubleMinValue = dMin;
		this.doubleMaxValue = dMax;
		setInputType(NumberInputTypes.DOUBLE_TYPE);
	}
	public void setIntRange(int iMin, int iMax)
	{
		this.intMinValue = iMin;
		this.intMaxValue = iMax;
		setInputType(NumberInputTypes.INTEGER_TYPE);
	}
	/**
	 * Sets both the enum mode and the platform keyboard type; DATE_TIME_TYPE gets TYPE_NULL, while
	 * TIME_DURATION_TYPE and any other value get the time variation.
	 */
	public void setInputType(NumberInputTypes type)
	{
		inputType = type;
		switch(type)
		{
			case DATE_TIME_TYPE:
				super.setInputType(InputType.TYPE_NULL);
			break;	
			case DATE_TYPE:
				super.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
				break;
			case DOUBLE_TYPE:
			{
				super.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				break;
			}
			case INTEGER_TYPE:
				super.setInputType(InputType.TYPE_CLASS_NUMBER);
				break;
			case TIME_DURATION_TYPE:
			default:
				super.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
				break;
		}
	}
	/**
	 * Redraws the current date, if one is set, at once. The new pattern only shows in
	 * DATE_TIME_TYPE.
	 */
	public void setDateFormat(String format)
	{
		dateTimeFormat = format;
		if(this.curDate != null)
			setDate(this.curDate);
	}
	public void setHeader(String header)
	{
		this.alertHeader = header;
	}
	/**
	 * Any parse failure, such as empty text, yields 0 instead of an exception, so a real 0 looks
	 * the same as bad text.
	 */
	public double getDouble()
	{
	
		double output = 0;
		try
		{
			 output = Double.parseDouble(this.getText().toString());
		}
		catch(Exception e)
		{
			
		}
		return output;
	}
	public void setDuration(int hour, int min,int sec)
	{
		setInputType(NumberInputTypes.TIME_DURATION_TYPE);
		curTimeDuration.hour = hour;
		curTimeDuration.min = min;
		curTimeDuration.sec = sec;
		this.updateDisplay(curTimeDuration);
	}
	
	/**
	 * Splits a total into parts, e.g. 3725 gives hour 1, min 62 - 60 = 2, sec 3725 - 120 - 3600 =
	 * 5.
	 */
	public void setDuration(int seconds)
	{
		setInputType(NumberInputTypes.TIME_DURATION_TYPE);
		curTimeDuration.hour = seconds/3600;
		curTimeDuration.min = (seconds/60) - (curTimeDuration.hour*60);
		curTimeDuration.sec = seconds - (curTimeDuration.min*60) - (curTimeDuration.hour*3600);
		this.updateDisplay(curTimeDuration);
	}
	
	public TimerData getDuration()
	{

		return curTimeDuration;
	}
	
	/**
	 * Recomputes the total from the fields without reading the text, e.g. 1 h 2 min 5 s gives
	 * 3725.
	 */
	public int getDurationSeconds()
	{

		int seconds = curTimeDuration.hour*3600+curTimeDuration.min*60+curTimeDuration.sec;
		return seconds;
	}
	/**
	 * Does nothing unless the mode is already DATE_TYPE or DATE_TIME_TYPE, because it does not
	 * switch mode itself.
	 */
	public void setDate(Date date){
		switch(inputType)
		{
			case DATE_TIME_TYPE:
				curDate = date;
				this.updateDisplay(date);
				break;
			case DATE_TYPE:
				curDate = date;
				this.updateDisplay(date);
			    break;
	 
			default:
				break;
		}
	}
	/**
	 * Parses the text, in the format the type shows, into curDate and outDate and returns true only
	 * when that parse succeeds in a date type.
	 */
	public boolean getDate(Date outDate)
	{
		boolean res = false;
		switch(inputType)
		{
			case DATE_TYPE:
			case DATE_TIME_TYPE:
				try
				{
					// Picks the same formatter that updateDisplay(Date) uses for the mode, so text
					// shown by this view parses back.
					DateFormat df = (inputType == NumberInputTypes.DATE_TYPE) ? DateFormat.getDateInstance(DateFormat.SHORT) : new SimpleDateFormat(dateTimeFormat,Locale.US);
					curDate = df.parse(this.getText().toString());
					// The result is copied into the caller's Date because the return value only
					// reports success; a null outDate lands in the catch and returns false after
					// curDate has already changed.
					outDate.setTime(curDate.getTime());
					res = true;
				}
				catch(Exception e)
				{
					
				}
				break;
			default:
				break;
		}
		return res;
	}
	/**
	 * Returns 0 for text that is not a plain integer, e.g. "2.5" gives 0.
	 */
	public int getInt()
	{
		int output = 0;
		try
		{
			 output = Integer.parseInt(this.getText().toString());
		}
		catch(Exception e)
		{
			
		}
		return output;
	}
	@Override
    public void onClick(View v) {
		switch(this.inputType)
		{
			case INTEGER_TYPE:
			case DOUBLE_TYPE:
			{
				

				// A new builder and picker are made on each tap, so no dialog state carries over
				// between taps.
				mAlert = new AlertDialog.Builder(mContext);
				numberPicker= new MyNumberPicker(mContext);
				if(inputType == NumberInputTypes.INTEGER_TYPE)
				{
					numberPicker.setRange(intMinValue,intMaxValue);
				}
				else
				{
					numberPicker.setRange(doubleMinValue,doubleMaxValue);
				}
				numberPicker.setHeader(alertHeader);
				// If the shown text does not parse as the mode's type, the range minimum is
				// preselected instead.
				try
				{
					if(inputType == NumberInputTypes.INTEGER_TYPE)
					{
						numberPicker.setValue(Integer.parseInt(this.getText().toString()));
					}
					else
					{
						numberPicker.setValue(Double.parseDouble(this.getText().toString()));
					}
				}
				catch(Exception e)
				{
					if(inputType == NumberInputTypes.INTEGER_TYPE)
					{
						numberPicker.setValue(intMinValue);
					}
					else
					{
						numberPicker.setValue(doubleMinValue);
					}
				}
			
				// On Ok the picker's value goes through updateDisplay, which formats it for the
				// mode; Cancel leaves the text as it was.
				mAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						try
						{
							if(inputType == NumberInputTypes.INTEGER_TYPE)
							{
								updateDisplay(numberPicker.getInt());
							}
							else
							{
								updateDisplay(numberPicker.getDouble());
							}
						}
						catch(Exception e)
						{
							
						}
					}
				});
				mAlert.setView(numberPicker);
				mAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();              
					}
				});
				mAlert.show();
				break;
			}
			case TIME_DURATION_TYPE:
			{
				TimerAlert alert = new TimerAlert(mContext,curTimeDuration);
				alert.setAlertHeader(alertHeader);
				// The observer copies hour, min and sec from the alert into curTimeDuration and
				// then redraws the text.
				alert.addObserver(new Observer() 
				{
					public void update(Observable observable, Object data) 
					{
						if(observable instanceof TimerAlert)
						{
							TimerAlert alert = (TimerAlert)observable;
							curTimeDuration.hour = alert.hour;
							curTimeDuration.min = alert.min;
							curTimeDuration.sec = alert.sec;
							updateDisplay(curTimeDuration);
						}
					} 
				});
				alert.show();
				break;
			}
			case DATE_TYPE:
			{
				// The dialog opens on today's date, not on curDate.
				DatePickerDialog dp = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth)
					{
						// Date(int, int, int) counts years from 1900
						curDate = new Date(year - 1900,monthOfYear,dayOfMonth);
						updateDisplay(curDate);
					}
				}, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				
				dp.show();
			    break;
			}
			// DATE_TIME_TYPE ends up here, so tapping in that mode opens no dialog.
			default:
				break;
		}
		
    }
}
