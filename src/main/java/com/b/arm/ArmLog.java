/*
 * One static helper passes tag and message to Log.d; the private constructor blocks instances.
 */
package com.b.arm;

import android.util.Log;

// ARM モジュールのデバッグログ
final class ArmLog {
	private ArmLog() {}

	static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
