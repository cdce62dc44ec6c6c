/*
 * Exercises e.a on a java.util.Stack and on Target, and CgiNetUtils against the test camera's HTTP
 * CGI interface on loopback. Each camera call is judged by what the camera then holds in its
 * params map, not only by what the call returns.
 */
package com.braletor.wificam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solbevex.internet.CgiNetUtils;
import com.solbevex.jsonbean.CamSearchedWifiInfo;
import com.solbevex.jsonbean.GetCamSearchedWifi;
import com.solbevex.stubs.CameraStandIn;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Stack;

import org.junit.Test;

import cn.jpush.android.l.e;

public class PublicCallsTest extends AppTestBase {

	/**
	 * Public and static, so it needs no outer instance and its method is accessible from another
	 * package such as that of e.
	 */
	public static class Target {
		public void fail(String why) throws IOException {
			throw new IOException(why);
		}
	}

	@Test
	public void reflectiveCallInvokesInheritedMethodsAndLetsFailuresOut() {
		Stack<String> stack = new Stack<String>();
		// Stack inherits add and size from Vector, so the methods a class declares itself are not
		// enough to pass here.
		Object added = e.a(stack, "add", new Class<?>[] { Object.class }, new Object[] { "x" });
		assertEquals(Boolean.TRUE, added);
		assertEquals("x", stack.peek());
		assertEquals(1, e.a(stack, "size", null, null));

		try {
			e.a(stack, "add", new Class<?>[] { Object.class }, null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			// fail() sits inside the try, so its AssertionError is caught as well and then fails
			// the instanceof check.
			e.a(new Target(), "fail", new Class<?>[] { String.class }, new Object[] { "broken" });
			fail();
		} catch (Throwable t) {
			assertTrue(t instanceof InvocationTargetException);
			assertEquals("broken", t.getCause().getMessage());
		}
	}

	String ip = "127.0.0.1";

	@Test
	public void camCgiCallsReachTheCamera() {
		int port = camera.port();
		assertTrue(CgiNetUtils.checkUser(ip, port, "admin", "123"));
		assertFalse(CgiNetUtils.checkUser(ip, port, "admin", "wrong"));

		camera.wifiList.add(new CameraStandIn.Ap("Home net", 0, 4, 2));
		GetCamSearchedWifi scan = CgiNetUtils.getcamSearchedWifi(ip, port, "admin", "123");
		CamSearchedWifiInfo ap = scan.ap_list.get(0);
		assertEquals("Home net", ap.ssid);
		assertEquals(4, ap.auth);
		assertNull(CgiNetUtils.getcamSearchedWifi(ip, port, "admin", "wrong"));

		// The camera's query parser splits on a raw ampersand, so the stored password matches only
		// if the call URL-encodes the ampersand and the space.
		assertEquals("Operation succeed.", CgiNetUtils.setCamWifi(ip, port, "admin", "123", ap, "p&ss word", 0));
		assertEquals("Home net", camera.params.get("wifi_ssid"));
		assertEquals("p&ss word", camera.params.get("wifi_wpapsk"));
		assertEquals("1", camera.params.get("reboot"));
		assertNull(camera.params.get("wifi_key1"));

		// With auth 2 the key goes to wifi_key1 and the last argument to wifi_keytype; the params
		// map is never cleared, so keys from the call above stay.
		ap.auth = 2;
		CgiNetUtils.setCamWifi(ip, port, "admin", "123", ap, "wepkey", 1);
		assertEquals("wepkey", camera.params.get("wifi_key1"));
		assertEquals("1", camera.params.get("wifi_keytype"));
		assertEquals("2", camera.params.get("wifi_auth"));

		assertEquals("Operation succeed.", CgiNetUtils.setFreq(ip, port, "admin", "123", 60));
		assertEquals("60", camera.params.get("powerfreq"));
		// A wrong password gets 401 before any param is written, so the value stays 60.
		assertNull(CgiNetUtils.setFreq(ip, port, "admin", "wrong", 50));
		assertEquals("60", camera.params.get("powerfreq"));
	}
}
