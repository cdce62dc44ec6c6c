/*
 * An error code and a nested Data holding the bin and html strings.
 */
package com.solbevex.jsonbean;

public class GetApkNewVersionResult {
	public int error;
	public Data data;

	public static class Data {
		public String bin;
		public String html;
	}
}
