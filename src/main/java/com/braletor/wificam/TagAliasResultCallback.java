/*
 * Logs the result code of each push tag registration; on code 6002 it waits one second on a new
 * Handler and registers MainActivity's tag set again with the same shared callback, so it repeats
 * while that code returns.
 */
package com.braletor.wificam;

import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

class TagAliasResultCallback implements TagAliasCallback {

	@Override
	public void gotResult(int code, String alias, Set<String> tags) {

		switch (code) {
		case 0:
			Log.e("sosocam", "set tag result: 0");
			break;
		case 6002:
			Log.e("sosocam", "set tag result: 6002");
			// delay to set  1s
			Handler handler = new Handler();
	        // Reads MainActivity.ctx and jpushTags when the retry runs, so it sends any tags
	        // changed meanwhile.
	        handler.postDelayed(new Runnable(){
	    	    public void run() {
				    JPushInterface.setAliasAndTags(MainActivity.ctx, null, MainActivity.jpushTags, MainActivity.mTagsCallback);
	    	    }
	    	 }, 1000);
			break;
		default:
			Log.e("sosocam", "set tag result: " + code);
			break;
		}

	}

}
