package com.a.a.b;

/**
 * Stand-in (licensing library): the policy the checker applies to the server's answer. With a
 * server that never licenses, no policy can allow access, so it holds nothing.
 */
public final class n {
	public n() {
	}
}
