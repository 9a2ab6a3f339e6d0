package standin;

import com.b.arm.aidl.ArmServiceStub;

/**
 * Stand-in for the T store app's ARM licence service (IArmService, bound with the action of that
 * name in package com.b.market). It holds no purchase, so it never answers 1 (licensed): a
 * request ARM_LICENSE_CHECK:<app id> gets 2 (not purchased), anything else -1 (bad request).
 */
public final class ArmServiceStandIn extends ArmServiceStub {
	public static final String PACKAGE = "com.b.market";
	public static final int NOT_PURCHASED = 2;

	@Override
	public int processRequest(String request) {
		return (request != null && request.matches("ARM_LICENSE_CHECK:.+")) ? NOT_PURCHASED : -1;
	}
}
