/*
 * Wraps a private SharedPreferences file, named by the constructor argument, that stores a UUID, a
 * flag and purchase records as comma-joined strings. saveData appends one entry to each of three
 * parallel lists and also to a separate notify history capped at the 20 newest entries.
 * clearBackup empties the three lists but leaves the history and the UUID. One editor is reused,
 * and every writer commits at once.
 */
package syronor.sample.pac.inapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public final class BillingPrefs {
	SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	  
	public BillingPrefs(Context context, String purchasedItems) {
		prefs = context.getSharedPreferences(purchasedItems,
				                                        Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	public final String getUuid() {
		return prefs.getString("SYRONOR_UUID", "");
	}
	
	public final void setUuid(String uuid) {
		editor.putString("SYRONOR_UUID", uuid);
		editor.commit();
	}
	
	/**
	 * Each list grows by one comma-separated value, so the nth entries of the backup, day and
	 * notify lists belong together; a null notify skips the history.
	 */
	public final void saveData(String dat, String day, String notify) {
		String orig = getBackup();
		String strDat = "";
		if (!orig.equals("") && orig != null) {
			strDat = orig + "," + dat;
		} else {
			strDat += dat;
		}
		Log.i("saveDat", "saveDat=" + strDat);
		String time = getDay();
		if (!time.equals("") && time != null) {
			time = time + "," + day;
		} else {
			time = day;
		}
		Log.i("saveDay", "saveDay=" + time);
		String nt = prefs.getString("SYRONOR_NOTIFY", "");
		if (!nt.equals("") && nt != null) {
			nt = nt + "," + notify;
		} else {
			nt = notify;
		}
		Log.i("saveNotify", "saveNotify=" + nt);
		if( notify != null ){
			saveOldNotify(notify);
		}
		editor.putString("SYRONOR_BACKUP", strDat);
		editor.putString("SYRONOR_DAY", time);
		editor.putString("SYRONOR_NOTIFY", nt);
		editor.commit();
	}
	
	private void saveOldNotify(String notify) {
		String strNotify = getOldNotify();
		String onf = "";
		if (!strNotify.equals("") && strNotify != null) {
			strNotify = strNotify + "," + notify;
		} else {
			strNotify = notify;
		}
		String[] nt = strNotify.split(",");
		int cnt = nt.length;
		// The oldest entries are dropped by cutting through the first comma once per surplus
		// entry; for example, 22 entries give delcnt 2 and leave the last 20.
		if (cnt > 20) {
			int delcnt = cnt - 20;
			onf = strNotify;
			for (int i = 0; i < delcnt; ++i) {
				onf = onf.substring(onf.indexOf(",") + 1);
			}
			Log.i("OLD_NOTIFY", "delcnt=" + delcnt);
		} else {
			onf = strNotify;
		}
		Log.i("OLD_NOTIFY", "strNotify=" + strNotify);
		Log.i("OLD_NOTIFY", "cnt=" + cnt);
		Log.i("OLD_NOTIFY", "OLD_NOTIFY=" + onf);
		editor.putString("SYRONOR_OLDNOTIFY", onf);
		editor.commit();
	}
	
	public final void setFlag(boolean flag) {
		editor.putBoolean("SYRONOR_FALG", flag);
		editor.commit();
	}
	
	public final String getBackup() {
		return prefs.getString("SYRONOR_BACKUP", "");
	}
	
	public final String getDay() {
		return prefs.getString("SYRONOR_DAY", "");
	}
	
	public final String getOldNotify() {
		return prefs.getString("SYRONOR_OLDNOTIFY", "");
	}
	
	public final String getDlData() {
		return prefs.getString("DLDATA", "");
	}
	
	/**
	 * The keys are set to empty strings rather than removed, so the getters still return empty
	 * values.
	 */
	public final void clearBackup() {
		editor.putString("SYRONOR_BACKUP", "");
		editor.putString("SYRONOR_DAY", "");
		editor.putString("SYRONOR_NOTIFY", "");
		editor.commit();
	}
  
}
