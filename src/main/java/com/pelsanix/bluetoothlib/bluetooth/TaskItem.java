/*
 * Holds a task id and two integer arguments; TaskQueue compares only the id when a new item
 * replaces queued ones.
 */
package com.pelsanix.bluetoothlib.bluetooth;

public class TaskItem {
	private int taskId;
	private int arg1;
	private int arg2;

	public TaskItem(int nTaskId, int nArg1, int nArg2) {
		taskId = nTaskId;
		arg1 = nArg1;
		arg2 = nArg2;
	}

	public void setTaskId(int nTaskId) {
		taskId = nTaskId;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setArg1(int nArg1) {
		arg1 = nArg1;
	}

	public int getArg1() {
		return arg1;
	}

	public void setArg2(int nArg2) {
		arg2 = nArg2;
	}

	public int getArg2() {
		return arg2;
	}
}
