package com.velvalor.list_view;

/**
 * Told by DragNDropListView when a dragged row is let go over another row. Each array holds a
 * group position and a child position (0 for a group row).
 */
public interface DropListener {
	void onDrop(int[] from, int[] to);
}
