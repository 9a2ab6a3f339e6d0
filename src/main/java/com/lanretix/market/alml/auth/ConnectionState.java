/*
 * Connection lifecycle for the authorization service binding, starting at DISCONNECT.
 */
package com.lanretix.market.alml.auth;

public enum ConnectionState {
	DISCONNECT, CONNECTING, CONNECTED
}
