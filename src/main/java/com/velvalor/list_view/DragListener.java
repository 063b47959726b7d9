package com.velvalor.list_view;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * Told by DragNDropListView as a row is picked up, moved with the finger (list coordinates) and
 * let go.
 */
public interface DragListener {
	void onStartDrag(View itemView);

	void onDrag(int x, int y, ExpandableListView listView);

	void onStopDrag(View itemView);
}
