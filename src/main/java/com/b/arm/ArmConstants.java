/*
 * Holds byte segment values and one result code, all set once in the static initializer;
 * RESULT_CODE works out to 16418.
 */
package com.b.arm;

public final class ArmConstants {
	static {
		SEGMENT_A = 12;
		SEGMENT_B = 4;
		SEGMENT_C = 20;
		SEGMENT_D = 28;
		SEGMENT_E = 30;
		RESULT_CODE = 10002 + 6416;
	}
	public static byte SEGMENT_A;
	public static byte SEGMENT_B;
	public static byte SEGMENT_C;
	public static byte SEGMENT_D;
	public static byte SEGMENT_E;
	public static int RESULT_CODE;
}
