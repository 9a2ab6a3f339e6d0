package jp.syronor.activation;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;
import java.util.Date;

/**
 * Device, signature and storage helpers shared by the activation activities.
 */
public final class ActivationUtils {
	// start of the certificate the APK is signed with (as GActivation.checkSignature holds it)
	private static final String SIGNATURE_PREFIX = "3082035130820239a003020102020445e69799300d06092a864886f70d0101";

	private ActivationUtils() {}

	public static String formatTime(Context context, long millis) {
		Date date = new Date(millis);
		return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
	}

	// su binary or a superuser manager app on the device
	public static boolean isRooted(Context context) {
		if (new File("/system/bin/su").exists() || new File("/system/xbin/su").exists()) {
			return true;
		}
		for (String name : new String[] { "com.noshufou.android.su", "eu.chainfire.supersu" }) {
			try {
				context.getPackageManager().getApplicationInfo(name, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// not installed
			}
		}
		return false;
	}

	public static String get3gInfo(Context context) {
		return networkState(context, ConnectivityManager.TYPE_MOBILE);
	}

	public static String getWifiInfo(Context context) {
		return networkState(context, ConnectivityManager.TYPE_WIFI);
	}

	private static String networkState(Context context, int type) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(type);
		return (info == null) ? "none" : info.getState().toString();
	}

	public static boolean isSimAvailable(Context context) {
		return telephony(context).getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** IMSI, or null when it cannot be read. */
	public static String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** IMEI, or null when it cannot be read. */
	public static String getImei(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** SHA-1 of the text in hex; null counts as the empty text. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest((text == null ? "" : text).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/** Inverse of encode; text that encode did not make gives "". */
	public static String decode(String text) {
		try {
			return new String(Base64.decode(text, Base64.NO_WRAP), java.nio.charset.StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return "";
		}
	}

	/** True when the app is built debuggable. */
	public static boolean isDebugBuild(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/** True when every certificate of the context's package starts as the maker's does. */
	public static boolean isSignatureValid(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return false;
			}
			for (Signature signature : signatures) {
				if (!signature.toCharsString().contains(SIGNATURE_PREFIX)) {
					return false;
				}
			}
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
