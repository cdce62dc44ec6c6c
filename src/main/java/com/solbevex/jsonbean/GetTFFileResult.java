/*
 * A result code plus the TFFileBean entries in its record list.
 */
package com.solbevex.jsonbean;

import java.util.List;

public class GetTFFileResult {
	public int result;
	public List<TFFileBean> record;
}
