/*
 * SAX handler that builds an Ipcamera for every camera element it meets and appends it to a
 * synchronized list, which getCamList returns once parsing ends. Every attribute passes through
 * CamUtils.decrypt, so the stored values are Base64 text.
 */
package com.solbevex.utils;

import com.solbevex.camlib.Ipcamera;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CamConfigFile extends DefaultHandler {

	private List<Ipcamera> camList = Collections
			.synchronizedList(new ArrayList<Ipcamera>());

	public List<Ipcamera> getCamList() {
		return camList;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Other elements are ignored; every camera element adds a camera, including ones with a
		// repeated id.
		if ("camera".equals(qName)) {
			// Each new Ipcamera also opens a session through CamLib.newCamera in its constructor.
			Ipcamera cam = new Ipcamera();
			// Every numeric attribute must be present and decode to a number, or parseInt throws
			// NumberFormatException and the parse stops.
			cam.model = Integer.parseInt(value(attributes, "model"));
			cam.mode = Integer.parseInt(value(attributes, "mode"));
			cam.id = value(attributes, "id");
			cam.alias = value(attributes, "alias");
			cam.ssl = Integer.parseInt(value(attributes, "ssl"));
			cam.user = value(attributes, "user");
			cam.pwd = value(attributes, "pwd");
			cam.ddns_host = value(attributes, "ddns_host");
			cam.ddns_port = Integer.parseInt(value(attributes, "ddns_port"));
			cam.buffer_time = Integer.parseInt(value(attributes, "buffer_time"));
			cam.video_speed = Integer.parseInt(value(attributes, "video_speed_quality"));
			cam.stream = Integer.parseInt(value(attributes, "stream"));
			cam.internet_mode = Integer.parseInt(value(attributes, "internet_mode"));
			camList.add(cam);
		}
	}

	private static String value(Attributes attributes, String name) {
		return CamUtils.decrypt(attributes.getValue(name));
	}
}
