package com.a.a.b;

/**
 * Stand-in (licensing library): the data of a licensed answer; f is its validity time stamp.
 */
public final class p {
	public long f;
}
