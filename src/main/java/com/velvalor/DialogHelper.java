/*
 * Builds and shows the app's dialogs and toasts from static methods: an about box, a trial-expired
 * notice, text, number and confirmation prompts, a time picker, and file or media pickers. Text
 * and number prompts report through a ResponseListener called from their OK handler, and Cancel
 * only closes the dialog without telling the listener. After showing, each AlertDialog here copies
 * its window attributes and widens the window to fill the parent. Prompts keep a wrapped height,
 * while the informational boxes fill the screen.
 */
package com.velvalor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Observer;

public class DialogHelper{
	
    public static void showAboutFreeDialog(final Activity act, String app_ver, String paid_package, String site_code)
    {
    	// Passes null extra text, so only the version line and the store link are shown.
    	showAboutFreeDialog(act, app_ver, paid_package, site_code, null);
    }
    public static void showAboutFreeDialog(final Activity act, String app_ver, String paid_package, String site_code, String additionalText)
    {
     	String version = "";
     	String appname = act.getResources().getText(R.string.app_name).toString();
     	
        // If the package lookup fails, the exception is dropped and the line reads just "Version:
        // ".
        try {
               version = act.getPackageManager().getPackageInfo(
        act.getPackageName(), 0).versionName;
        } catch (Exception e) {
       }
        version = "Version: " + version;
       
        // The link target comes from AppHelper.getAppSite with the store, package and site code
        // passed in; the text is HTML, so Html.fromHtml below turns it into styled text.
        version = version + "<p/>Get the Ad-free version <a href ='" +  AppHelper.getAppSite(app_ver, paid_package, site_code) + "'>here</a>";
        if(additionalText != null){
        	version = version + "<p/>" + additionalText;
        }
 	   TextView message = new TextView(act);
	   message.setText(Html.fromHtml(version)); 
	   
	   // Without LinkMovementMethod the anchor would render, but tapping it would do nothing.
	   message.setMovementMethod(LinkMovementMethod.getInstance());
	   message.setWidth(240);
	   message.setPadding(4, 0, 4, 10);
	   
	   Dialog d = new AlertDialog.Builder(act)
		.setTitle("About: " + appname)
		.setView(message)
		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 	int which) {
		}
	   }).show();
	   
	   // Applied after show(): this copies the dialog's current window attributes and overrides
	   // only the size, making the box fill the screen both ways.
	   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	   lp.copyFrom(d.getWindow().getAttributes());
	   lp.width = WindowManager.LayoutParams.FILL_PARENT;
	   lp.height = WindowManager.LayoutParams.FILL_PARENT;
	   d.getWindow().setAttributes(lp);
   }
    
    public static void showExpiredWidgetDialog(Context act, final ResponseListener rep, String app_ver, String paid_package, String site_code)
    {
     	String version = "Trial Period is over";
     	
       
        version = version + "<p/>Get the full version <a href ='" + AppHelper.getAppSite(app_ver, paid_package, site_code) + "'>here</a>";
       
 	   TextView message = new TextView(act);
	   message.setText(Html.fromHtml(version)); 
	   
	   message.setMovementMethod(LinkMovementMethod.getInstance());
	   message.setWidth(240);
	   message.setPadding(4, 0, 4, 10);
	   // setCancelable(false) keeps the back key from closing it, so the user has to press OK.
	   Dialog d = new AlertDialog.Builder(act)
		.setCancelable(false)
		.setTitle("Trial Expired")
		.setView(message)
		.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, 	int which) {
				// OK and cancel both report null, so the caller learns only that the dialog is
				// gone, never which way.
				if(rep != null){
					rep.handleResponse(null);
				}
		}
	   }).setOnCancelListener(new DialogInterface.OnCancelListener() {
		   public void onCancel(DialogInterface dialog) {			      
			   if(rep != null){
				   rep.handleResponse(null);
			   }
		   }})
	   .show();
	   
	
	   
	   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	   lp.copyFrom(d.getWindow().getAttributes());
	   lp.width = WindowManager.LayoutParams.FILL_PARENT;
	   lp.height = WindowManager.LayoutParams.FILL_PARENT;
	   d.getWindow().setAttributes(lp);
   }
    
	public static void showStringDialog(final Activity act, String title, String defaultString,
			final ResponseListener rep) {
		AlertDialog.Builder alert = new AlertDialog.Builder(act);

		final EditText input = new EditText(act);
		alert.setTitle(title);

		alert.setView(input);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				// Input is trimmed, and blank or whitespace-only text is not reported. The dialog
				// still closes, so the listener may never be called.
				final String value = input.getText().toString().trim();
				if(value.length() > 0){
					// rep is used without a null check, so callers must pass a listener.
					rep.handleResponse(value);
				}
				}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
				
			}
		});
		if(defaultString != null){
			// Preselecting the default lets the user replace it by typing in one step.
			input.setText(defaultString);
			input.selectAll();
		}
		Dialog d = alert.show();
		
		   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(d.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.FILL_PARENT;
		   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   d.getWindow().setAttributes(lp);
	}

		public static void showError(Context context, final String error) {
		Toast.makeText(context, error, Toast.LENGTH_LONG).show();

	}

	public static void showConfirmationDialog(Context context,
			String message, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(message);
		// The caller's listener runs only on OK; Cancel just cancels the dialog.
		alert.setPositiveButton("Ok", listener);
		alert.setNegativeButton(
				"Cancel", new DialogInterface.OnClickListener() { //$NON-NLS-1$
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		Dialog d = alert.show();
		
		   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(d.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.FILL_PARENT;
		   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   d.getWindow().setAttributes(lp);
	}

	public static void showTimeDialog(final Activity context,
			String title, final int min_duration_sec, final int max_duration_sec, final int duration, final Observer obs) {
		TimerData data = new TimerData(duration);
		TimerAlert alert = new TimerAlert(context, data);
		// With a positive maximum, each field is capped separately and the whole time is capped
		// too. For 5400 s, hours go to 1, minutes to min(59, 90) = 59, seconds to 59 and the total
		// to 5400. For 45 s, hours and minutes are capped at 0 and seconds run from the minimum to
		// 45.
		if(max_duration_sec > 0){
			final int max_hrs = max_duration_sec / 3600; 
			// This is total minutes, not the remainder after hours, so it is capped at 59 below.
			final int max_mins = max_duration_sec / 60;
			alert.setSecondLimits(min_duration_sec, Math.min(59, max_duration_sec));
			alert.setMinuteLimits(0, Math.min(59, max_mins));
			alert.setHourLimits(0, max_hrs);
			alert.setTimeLimit(0, max_duration_sec);
		}
		else{
			// With no maximum, only seconds and minutes get limits; hours and the total are left
			// as TimerAlert sets them.
			alert.setSecondLimits(min_duration_sec, 59);
			alert.setMinuteLimits(0, 59);
		}
		alert.setAlertHeader(title);
		// The observer is attached before show(), so it is already in place for anything the alert
		// reports.
		alert.addObserver(obs);
		alert.show();
	}

	
	public static Dialog showMusicFileDialog(Activity context, String path,
			final ResponseListener rep, boolean directoriesSelectable){
		// The dialog is returned so the caller can keep or dismiss it, and the chosen path goes to
		// rep.
		MyFileDialog d = new MyFileDialog(context);
		d.showDialog(path, rep, directoriesSelectable);
		return d;
	}	
	
	public static Dialog showMusicPickDialog(Activity context,
			final ResponseListener rep){
		MediaDialog d = new MediaDialog(context);
		d.showDialog(rep);
		return d;
	}	

	public static void showNumberDialog(final Activity act, String title,
			final ResponseListener rep, int defaultValue, int min, int max, int increment) {
		AlertDialog.Builder alert = new AlertDialog.Builder(act);

		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The picker comes from the number_picker layout, inflated with no parent, and the dialog
		// then hosts the whole inflated view.
		final View v = inflater.inflate(R.layout.number_picker, null);
		Log.d("shownumber ", "v: " + v); //$NON-NLS-1$ //$NON-NLS-2$
		final MyNumberPicker input = (MyNumberPicker) v
				.findViewById(R.id.numberPicker);
		Log.d("shownumber ", "input: " + input); //$NON-NLS-1$ //$NON-NLS-2$
		input.setRange(min, max);
		input.setIncrement(increment);
		input.setHeader("Value"); //$NON-NLS-1$
		// Range and increment are set before the default value.
		input.setValue(defaultValue);
		
		alert.setTitle(title);

		alert.setView(v);
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				// The picker's current value goes to the listener only on OK; Cancel reports
				// nothing.
				rep.handleResponse(input.getInt());
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		Dialog d = alert.show();
		
		   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(d.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.FILL_PARENT;
		   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   d.getWindow().setAttributes(lp);
	}
	/**
	 * Double twin of the integer version: same layout and flow, but range, step and result are
	 * doubles and the header reads "value".
	 */
	public static void showNumberDialog(final Activity act, String title,
			final ResponseListener rep, double defaultValue, double min, double max, double increment) {
		AlertDialog.Builder alert = new AlertDialog.Builder(act);

		LayoutInflater inflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.number_picker, null);
		final MyNumberPicker input = (MyNumberPicker) v
				.findViewById(R.id.numberPicker);
		input.setRange(min, max);
		input.setIncrement(increment);
		input.setHeader("value"); //$NON-NLS-1$
		input.setValue(defaultValue);
		alert.setTitle(title);
		
		alert.setView(v);
		
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				rep.handleResponse(input.getDouble());
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //$NON-NLS-1$
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});

		Dialog d = alert.show();
		
		   WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		   lp.copyFrom(d.getWindow().getAttributes());
		   lp.width = WindowManager.LayoutParams.FILL_PARENT;
		   lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		   d.getWindow().setAttributes(lp);
	}
}
