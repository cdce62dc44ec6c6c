/*
 * Empty type with no members, used as the element type of GetCamListResult.data.
 */
package com.solbevex.camera;

public class CameraBean {
}
