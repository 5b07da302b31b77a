/*
 * Holds angle constants in double precision, a radians-to-degrees factor and a small tolerance,
 * with float copies made by narrowing each double, so the float values carry float rounding.
 */
package com.velvirel.ytools.math;

public class YConstants {
	public static final double PI	= Math.PI;
	public static final double TWO_PI	= 2.0d * Math.PI;
	public static final double HALF_PI	= 0.5d * Math.PI;
	/**
	 * Multiply radians by this to get degrees; HALF_PI * RAD_TO_DEG gives 90.
	 */
	public static final double RAD_TO_DEG	= 180.0d/Math.PI;
	public static final double ZERO	= 1e-54d;
	
	public static final float fPI	= (float)PI;
	public static final float fTWO_PI	= (float)TWO_PI;
	public static final float fHALF_PI	= (float)HALF_PI;
	public static final float fRAD_TO_DEG	= (float)RAD_TO_DEG;
	public static final float fZERO	= 0.0f;
}
