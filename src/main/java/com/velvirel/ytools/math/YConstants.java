package com.velvirel.ytools.math;

public class YConstants {
	public static final double PI	= Math.PI;
	public static final double TWO_PI	= 2.0d * Math.PI;
	public static final double HALF_PI	= 0.5d * Math.PI;
	/**
	 * Multiply radians by this to get degrees; HALF_PI * PIG gives 90.
	 */
	public static final double PIG	= 180.0d/Math.PI;
	public static final double ZERO	= 1e-54d;
	
	public static final float fPI	= (float)PI;
	public static final float fTWO_PI	= (float)TWO_PI;
	public static final float fHALF_PI	= (float)HALF_PI;
	public static final float fPIG	= (float)PIG;
	public static final float fZERO	= 0.0f;
}
