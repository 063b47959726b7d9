/*
 * Shows a number field between an up and a down button and keeps either an int or a double value.
 * The isInt mode decides which, and the most recent setRange or setIncrement call sets it. Holding
 * a button makes a Repeater post repeated calls to incrementScore, which asks the optional
 * LimitChecker first, then steps and clamps the value and rewrites the field through
 * updateDisplay. Typing goes the other way: onTextChanged parses and clamps the text back into the
 * current value, except while a button is held. The public getInt and getDouble parse the field
 * text again and fall back to the stored value only when parsing fails.
 */
package com.velvalor;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class MyNumberPicker extends LinearLayout implements TextWatcher {
	private Context mContext;
	private View number_picker_view;
	private String header;

	/**
	 * Optional veto asked before every button step, given the value the step would produce;
	 * returning true leaves the value unchanged. Only one checker is held, and addLimitChecker
	 * replaces it.
	 */
	public interface LimitChecker {
		public boolean hitMaxLimit(MyNumberPicker picker, double value);

		public boolean hitMinLimit(MyNumberPicker picker, double value);
	}

	private Button upBtn, downBtn;
	private EditText numberTxt;
	private TextView headerTxt;
	/**
	 * Only one of current_value and current_dvalue is live, chosen by isInt; the other keeps
	 * whatever it last held. The -1 bounds mean nothing until setRange sets minSet and maxSet.
	 */
	private int current_value = 1;
	private double current_dvalue = 1.0;
	private int iMin = -1;
	private int iMax = -1;
	private int iIncrement = 1;

	private double dMin = -1;
	private double dMax = -1;
	private double dIncrement = .5;

	/**
	 * setRange is the only place that sets these, and it always sets both to true together.
	 * Without them, steps are unbounded and typed text is not clamped.
	 */
	private boolean minSet = false;
	private boolean maxSet = false;
	/**
	 * Direction of the held button, shared by both Repeaters: true steps up, false steps down.
	 */
	private boolean increment = false;
	private int incrementDelayMs = 80;
	private LimitChecker limitChecker = null;
	/**
	 * True from the first Repeater step until release; while set, onTextChanged skips re-parsing
	 * the text that updateDisplay writes on each step.
	 */
	private boolean buttonPressed = false;
	private boolean isInt = true;

	/*
	 * Keeps stepping the value while an up/down button is held down.
	 */
	public class Repeater implements OnTouchListener, Runnable {
		private Handler handler = new Handler();
		boolean firstCall = true;

		/**
		 * Makes one step, then reschedules itself. The second step follows after 200 ms and each
		 * later one after incrementDelayMs (80 ms), so a short tap gives one step and a hold
		 * repeats. The first step runs before buttonPressed is set, so its text change is still
		 * parsed back through onTextChanged.
		 */
		@Override
		public void run() {
			incrementScore();
			if (firstCall) {
				buttonPressed = true;
				handler.postDelayed(this, 200);
				firstCall = false;
			}
			else {
				handler.postDelayed(this, incrementDelayMs);
			}
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = false;
			// Direction comes from the touched view's id: any view other than the up button steps
			// down.
			int view_id = v.getId();
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setPressed(true);
					consumed = true;
					if (view_id == R.id.numberPickerUpBtn) {
						increment = true;
					}
					else {
						increment = false;
					}
					handleDown();
					break;
				// ACTION_UP falls through into the cancel and outside cases, so every release path
				// runs handleUp and clears the pressed state.
				case MotionEvent.ACTION_UP:
					consumed = true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					consumed = true;
					handleUp();
					v.setPressed(false);
					break;
			}
			return consumed;
		}

		/**
		 * Removing pending callbacks first keeps a repeated ACTION_DOWN from starting a second
		 * chain of steps.
		 */
		private void handleDown() {
			handler.removeCallbacks(this);
			handler.post(this);
		}

		/**
		 * Resetting firstCall restores the 200 ms initial delay for the next press.
		 */
		private void handleUp() {
			handler.removeCallbacks(this);
			firstCall = true;
			buttonPressed = false;
		}
	}

	public MyNumberPicker(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	/**
	 * Double mode: setRange turns isInt off, the step is stored directly, and the value starts at
	 * min.
	 */
	public MyNumberPicker(Context context, double min, double max, double increment) {
		super(context);
		mContext = context;
		initialize();
		setRange(min, max);
		dIncrement = increment;
		current_dvalue = min;
		updateDisplay();
	}

	/**
	 * Int mode with the default step of 1, starting at min.
	 */
	public MyNumberPicker(Context context, int min, int max) {
		super(context);
		mContext = context;
		initialize();
		setRange(min, max);
		current_value = min;
		updateDisplay();
	}

	public MyNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

	/**
	 * The header also appears in the limit toasts; if it is never set they read "null".
	 */
	public void setHeader(String text) {
		header = text;
		headerTxt.setText(text);
	}

	public void setValue(int val) {
		current_value = val;
		updateDisplay();
	}

	public void addLimitChecker(LimitChecker checker) {
		limitChecker = checker;
	}

	public void setValue(double val) {
		current_dvalue = val;
		updateDisplay();
	}

	public void setRange(int min, int max) {
		isInt = true;
		iMax = max;
		iMin = min;
		minSet = true;
		maxSet = true;
	}

	public void setRange(double min, double max) {
		isInt = false;
		dMin = min;
		dMax = max;
		minSet = true;
		maxSet = true;
	}

	/**
	 * Also switches to double mode. After setRange(int, int) this leaves dMin and dMax at -1 while
	 * minSet stays true, so values then clamp against those.
	 */
	public void setIncrement(double inc) {
		isInt = false;
		dIncrement = inc;
	}

	public int getMinInt() {
		return iMin;
	}

	public int getMaxInt() {
		return iMax;
	}

	public double getMinDouble() {
		return dMin;
	}

	public double getMaxDouble() {
		return dMax;
	}

	public void setIncrement(int inc) {
		isInt = true;
		iIncrement = inc;
	}

	/**
	 * Parses the field and clamps it into [min, max] once the bounds are set. If parsing fails
	 * (empty text, "-", non-numeric, too large for int), current_value is returned without clamping.
	 */
	private int getInt(int min, int max) {
		int num = current_value;
		try {
			num = Integer.parseInt(numberTxt.getText().toString());
			if (minSet && num < min) {
				num = min;
			}
			else if (maxSet && num > max) {
				num = max;
			}
		}
		catch (Exception e) {

		}
		return num;
	}

	private double getDouble(double min, double max) {
		double num = current_dvalue;
		try {
			num = Double.parseDouble(numberTxt.getText().toString());
			if (minSet && num < min) {
				num = min;
			}
			else if (maxSet && num > max) {
				num = max;
			}
		}
		catch (Exception e) {

		}
		return num;
	}
	
	/**
	 * True only when the value's type matches the current mode and lies inside the inclusive
	 * bounds; with no range set, the bounds are -1 and -1.
	 */
	public boolean isInRange(int value) {
		return isInt && (value >= iMin && value <= iMax);
	}
	public boolean isInRange(double value) {
		return !isInt && (value >= dMin && value <= dMax);
	}
	/**
	 * In double mode the parsed value is truncated toward zero, so 2.75 gives 2 and -2.75 gives
	 * -2.
	 */
	public int getInt() {
		return isInt ? getInt(iMin, iMax) : (int) getDouble(dMin, dMax);
	}
	public double getDouble() {
		return isInt ? getInt(iMin, iMax) : getDouble(dMin, dMax);
	}

	private void initialize() {
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.setOrientation(LinearLayout.VERTICAL);
		// Attaching to this makes inflate return the picker itself, so the lookups below search
		// its own children.
		number_picker_view = li.inflate(R.layout.my_number_picker, this, true);
		upBtn = (Button) number_picker_view.findViewById(R.id.numberPickerUpBtn);
		downBtn = (Button) number_picker_view.findViewById(R.id.numberPickerDownBtn);
		numberTxt = (EditText) number_picker_view.findViewById(R.id.numberPickerNumber);
		numberTxt.addTextChangedListener(this);
		numberTxt.setSelectAllOnFocus(true);
		headerTxt = (TextView) number_picker_view.findViewById(R.id.numberPickerHeader);
		numberTxt.clearFocus();
		// Each button gets its own Repeater, so each has its own handler and first-step state.
		upBtn.setOnTouchListener(new Repeater());
		upBtn.setFocusable(false);
		downBtn.setOnTouchListener(new Repeater());
		downBtn.setFocusable(false);
	}

	/**
	 * Setting the text fires onTextChanged, which re-parses and clamps it unless a button is held.
	 */
	private void updateDisplay() {
		
		if (isInt) {
			numberTxt.setText("" + current_value);
		}
		else {
			// US symbols keep '.' as the decimal separator, so Double.parseDouble can read the
			// text back. "#.##" drops trailing zeros and keeps two decimals: 1.0 shows "1" and
			// 0.125 shows "0.12" under half-even rounding. When no button is held, the stored
			// value then becomes 0.12 as well.
			DecimalFormat formatter = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));
			numberTxt.setText("" + formatter.format(current_dvalue));			
		}
	}

	public void incrementScore() {

		// The checker vetoes before any bounds check, and a veto also skips updateDisplay.
		if (increment) {
			if (limitChecker != null) {
				if ((isInt && limitChecker.hitMaxLimit(this, current_value + iIncrement))
						|| (!isInt && limitChecker.hitMaxLimit(this,
														current_dvalue + dIncrement))) {
					return;
				}
			}

			// Steps only while below the max, clamps onto it and toasts on arrival. With value 9,
			// step 3 and max 10, min(12, 10) gives 10 and the toast; further presses at 10 change
			// nothing and show no toast. The exact == on doubles holds because Math.min returns
			// dMax itself when it clamps.
			if (maxSet) {
				if (isInt) {
					if (current_value < iMax) {
						current_value = Math.min(current_value + iIncrement, iMax);
						if (current_value == iMax) {
							Toast.makeText(mContext, "Reached Max for " + header + ": " + iMax, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else {
					if (current_dvalue < dMax) {
						current_dvalue = Math.min(current_dvalue + dIncrement, dMax);
						if (current_dvalue == dMax) {
							Toast.makeText(mContext, "Reached Max for " + header + ": " + dMax, Toast.LENGTH_SHORT).show();
						}
					}					
				}
				updateDisplay();
			}
			else {
				if (isInt) {
					current_value += iIncrement;
				}
				else {
					current_dvalue += dIncrement;
				}
				updateDisplay();
			}
		}
		else {
			if (limitChecker != null) {
				if ((isInt && limitChecker.hitMinLimit(this, current_value - iIncrement))
						|| (!isInt && limitChecker.hitMinLimit(this,
														current_dvalue - dIncrement))) {
					return;
				}
			}
			// Mirrors the max branch: with value 2, step 3 and min 0, max(-1, 0) gives 0 and the
			// min toast.
			if (minSet) {
				if (isInt) {
					if (current_value > iMin) {
						current_value = Math.max(current_value - iIncrement, iMin);
						if (current_value == iMin) {
							Toast.makeText(mContext, "Reached Min for " + header + ": " + iMin, Toast.LENGTH_SHORT).show();
						}
					}					
				}
				else {
					if (current_dvalue > dMin) {
						current_dvalue = Math.max(current_dvalue - dIncrement, dMin);
						if (current_dvalue == dMin) {
							Toast.makeText(mContext, "Reached Min for " + header + ": " + dMin, Toast.LENGTH_SHORT).show();
						}
					}					
				}
				updateDisplay();
			}
			else {
				if (isInt) {
					current_value -= iIncrement;
				}
				else {
					current_dvalue -= dIncrement;
				}
				updateDisplay();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The parsed, clamped text becomes the live value. Unparseable text such as "" or "-"
		// leaves the value unchanged.
		if (!buttonPressed) {
			if (isInt) {
				current_value = getInt();
			}
			else {
				current_dvalue = getDouble();
			}
		}
	}

}
