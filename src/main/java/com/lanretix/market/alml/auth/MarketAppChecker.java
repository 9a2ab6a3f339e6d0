/*
 * Reports whether the market package is installed by asking PackageManager for its application
 * info and treating NameNotFoundException as not installed.
 */
package com.lanretix.market.alml.auth;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class MarketAppChecker
{
    protected static boolean isMarketInstalled(Context context)
    {
	boolean bool;
		try {
			context.getPackageManager().getApplicationInfo("com.lanretix.market", 0);
			bool = true;

		} catch (PackageManager.NameNotFoundException e) {
			bool = false;
		}

		return bool;
    }
}
