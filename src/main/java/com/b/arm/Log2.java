package com.b.arm;

import android.util.Log;

// ARM モジュールのデバッグログ
final class Log2 {
	private Log2() {}

	static void log(String tag, String message) {
		Log.d(tag, message);
	}
}
