/*
 * One card recording's name, times, size and flag; the Bitmap is transient, so Java serialization
 * skips it.
 */
package com.solbevex.jsonbean;

import android.graphics.Bitmap;

public class TFFileBean {
	public String name;
	public long start_time, end_time;
	public int size, flag;
	public transient Bitmap conver;

	@Override
	public String toString() {
		return "TFFileBean [name=" + name + ", start_time=" + start_time
				+ ", end_time=" + end_time + ", size=" + size + ", flag="
				+ flag + "]";
	}
}
