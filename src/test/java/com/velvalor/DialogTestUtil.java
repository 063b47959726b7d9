package com.velvalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Shared steps for the dialog tests: an activity, button clicks, list taps and typing. */
final class DialogTestUtil {
	static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void clickButton(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	static List<String> rows(Dialog d, int listId) {
		ListAdapter a = ((ListView) d.findViewById(listId)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add((String) a.getItem(i));
		}
		return out;
	}

	/** Taps a row's name through the adapter's own view, as a finger would. */
	static void tap(Dialog d, int listId, String label) {
		ListView list = (ListView) d.findViewById(listId);
		int i = rows(d, listId).indexOf(label);
		list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_name).performClick();
		idle();
	}

	/** Collects each response a dialog sends. */
	static class Answers extends ArrayList<Object> implements ResponseListener {
		public void handleResponse(Object response) {
			add(response);
		}
	}
}
