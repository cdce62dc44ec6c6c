// Stands in for where Robolectric falls short: android's SdkSandboxActivityAuthority needs a system context
// the host does not have, so ActivityGroup children fail to start; no intent here is an SDK sandbox one.
package com.solbevex.stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		// Always false for any intent, unlike Android's own method, which checks the intent.
		return false;
	}
}
