/*
 * Receives an authorization result code and an optional map of extra data.
 */
package com.lanretix.market.alml.auth;

import java.util.Map;

public interface AuthResultListener
{
  void onResult(int errorCode, Map extra);
}
