/*
 * Holds a list of CameraBean entries in its data field.
 */
package com.solbevex.jsonbean;

import java.util.List;

import com.solbevex.camera.CameraBean;

public class GetCamListResult {
	public List<CameraBean> data;
}
