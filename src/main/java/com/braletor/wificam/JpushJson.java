/*
 * Holds a time and a camera id as plain package-private strings.
 */
package com.braletor.wificam;

class JpushJson{
	String time;
	String cameraid;
}
