package com.velvalor.list_view;

/**
 * Told by DragNDropListView when a dragged row is let go off the list. The array holds the row's
 * group position and child position (0 for a group row).
 */
public interface RemoveListener {
	void onRemove(int[] which);
}
