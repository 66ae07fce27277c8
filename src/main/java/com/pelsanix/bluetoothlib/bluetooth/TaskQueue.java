/*
 * Keeps TaskItems in arrival order with at most one per task id: push removes earlier items with
 * the new item's id before appending it, and poll takes the head, or null when empty.
 */
package com.pelsanix.bluetoothlib.bluetooth;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue {
	private List<TaskItem> mSrc = new ArrayList<TaskItem>();

	public boolean push(TaskItem item) {
		int nSize = mSrc.size();
		int nCount = 0;
		int j;

		// For example, pushing A3 onto [A1, B, A2] counts two matches, removes both and leaves [B,
		// A3].
		for ( j = 0; j < nSize; j++) {
			if (mSrc.get(j).getTaskId() == item.getTaskId()) {
				nCount++;
			}
		}

		// drop every queued task with the same id before appending the new one
		while (nCount-- > 0) {
			nSize = mSrc.size();
			j = 0;
			for (j = 0; j < nSize; j++) {
				if (mSrc.get(j).getTaskId() == item.getTaskId()) {
					break;
				}
			}
			mSrc.remove(j);
		}

		return mSrc.add(item);
	}

	public TaskItem poll() {
		TaskItem item = null;
		if (mSrc.size() > 0) {
			item = mSrc.get(0);
			mSrc.remove(0);
		}
		return item;
	}

}
