package com.a.a.b;

/**
 * Stand-in (licensing library): the checker's callback. a() not licensed, a(p) licensed, b() the
 * check could not be made.
 */
public interface k {
	void a();

	void a(p response);

	void b();
}
