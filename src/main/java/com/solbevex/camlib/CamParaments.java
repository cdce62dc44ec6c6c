/*
 * Plain data holder that CgiNetUtils.getCamItemParaments fills from the camera's get_params JSON
 * with Gson. Gson matches JSON keys to these field names, so renaming a field stops it from being
 * filled.
 */
package com.solbevex.camlib;

public class CamParaments {
	/**
	 * Package-private, and it stays the empty string when the JSON has no id, because Gson builds
	 * the object through the default constructor.
	 */
	String id = "";
	public int stream1_resolution, stream1_codec;
	public int stream2_resolution, stream2_codec;
	public int stream3_resolution, stream3_codec;
	public int stream4_resolution, stream4_codec;
	public int brightness, contrast, hue, saturation, sharpness, flip,
			resolution;
	public int alarm_mail_images, alarm_mail, powerfreq;

	@Override
	public String toString() {
		// alarm_mail_images, alarm_mail and powerfreq are left out of this text.
		return "CamParaments [id=" + id + ", stream1_resolution="
				+ stream1_resolution + ", stream1_codec=" + stream1_codec
				+ ", stream2_resolution=" + stream2_resolution
				+ ", stream2_codec=" + stream2_codec + ", stream3_resolution="
				+ stream3_resolution + ", stream3_codec=" + stream3_codec
				+ ", stream4_resolution=" + stream4_resolution
				+ ", stream4_codec=" + stream4_codec + ", brightness="
				+ brightness + ", contrast=" + contrast + ", hue=" + hue
				+ ", saturation=" + saturation + ", sharpness=" + sharpness
				+ ", flip=" + flip + ", resolution=" + resolution + "]";
	}

}
