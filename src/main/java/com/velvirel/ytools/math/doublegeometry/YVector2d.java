/*
 * Provides a mutable 2D vector of doubles with three families of operations. Plain methods return
 * a new vector and leave this one unchanged. The s-methods write into a caller-supplied arg and
 * return it, so pooled vectors can be reused. The d-methods change this vector in place and return
 * it for chaining. Static helpers compute distances and dot and cross products without a receiver.
 * Rotations turn counterclockwise for positive angles in axes where y points up.
 */
package com.velvirel.ytools.math.doublegeometry;

import com.velvirel.ytools.math.YConstants;

public class YVector2d{
	
	public double	x;
	public double	y;
	
	
	public YVector2d() {
		x	= 0;
		y	= 0;
	}
	
	public YVector2d(double x, double y) {
		this.x	= x;
		this.y	= y;
	}
	
	public YVector2d(YVector2d source) {
		x	= source.x;
		y	= source.y;
	}
	
	public YVector2d clone() {
		return new YVector2d(x, y);
	}
	
	// --------------------- chain methods set ---------------------
	public YVector2d set(double x, double y) {
		this.x	= x;
		this.y	= y;
		return this;
	}
	
	public YVector2d set(YVector2d src) {
		this.x	= src.x;
		this.y	= src.y;
		return this;
	}
	
	public double modulus() {
		return Math.sqrt(x*x + y*y);
	}
	
	public double modulusSquared() {
		return x*x + y*y;
	}
	
	public YVector2d rotate(double radianAngle) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		return new YVector2d(
				cos*x - sin*y,
				sin*x + cos*y);
	}
	
	public YVector2d rotateHalfPi(boolean ccw) {
		if (ccw) return new YVector2d(-y, x);
		return new YVector2d(y, -x);
	}
	
	public YVector2d rotateAsPoint(double radianAngle, YVector2d point) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		return new YVector2d(
				point.x	+ cos*(x - point.x) - sin*(y - point.y),
				point.y	+ sin*(x - point.x) + cos*(y - point.y));
	}
	
	/**
	 * The arguments are swapped from the usual atan2(y, x), so the angle is measured from the +y
	 * axis toward +x: (1, 0) gives HALF_PI and (0, -1) gives PI.
	 */
	public double getAzimuth() {
		return Math.atan2(x, y);
	}
	
	public YVector2d normalize(){
		double	modulus	= modulus();
		// A zero vector returns (0, 0) rather than dividing by zero into NaN.
		if (modulus == 0) return new YVector2d(0, 0);
		return new YVector2d(x/modulus, y/modulus);
	}
	
	public YVector2d mul(double n){
		return new YVector2d(n*x, n*y);
	}
	
	public YVector2d add(YVector2d src){
		return new YVector2d(src.x + this.x, src.y + this.y);
	}
	
	public YVector2d sub(YVector2d src){
		return new YVector2d(this.x - src.x, this.y - src.y);
	}

	/**
	 * Treats r as a row-major 2x2 matrix and returns r times the column vector (x, y).
	 */
	public YVector2d mulMatr2x2(double[][] r){
		return new YVector2d(
				r[0][0]*x + r[0][1]*y,
				r[1][0]*x + r[1][1]*y);
	}
	
	public double scalMul(YVector2d src){
		return (src.x*x + src.y*y);
	}
	
	/** 
	 * Z component of the cross product
	 */
	public double vectMulZ(YVector2d src){
		// z = x*src.y - src.x*y
		return x*src.y - src.x*y;
	}
	
	/**
	 * @return 0 if equal, PI if opposite, TWO_PI if either vector is zero
	 */
	public double angle(YVector2d anotherVector) {
		// A zero-length vector leaves the angle undefined, so TWO_PI, outside the acos range
		// 0..PI, marks that case.
		double tmp = modulus() * anotherVector.modulus();
		if (tmp == 0) return YConstants.TWO_PI;
		tmp	= this.scalMul(anotherVector)/tmp;
		// Rounding can push the cosine slightly past ±1, where acos would give NaN; clamping keeps
		// the result within 0..PI.
		if (tmp > 1) tmp = 1;
		if (tmp < -1) tmp = -1;
		return Math.acos(tmp);
	}
	
	/**
	 * Both vectors expected to be normalized
	 * @return 0 if equal, PI if opposite
	 */
	public double angleUnit(YVector2d anotherUnitVector) {
		// With non-unit input the result is not the true angle; the clamp only keeps acos away
		// from NaN.
		double tmp	= scalMul(anotherUnitVector);
		if (tmp > 1) tmp = 1;
		if (tmp < -1) tmp = -1;
		return Math.acos(tmp);
	}
	
	// ------------------ save methods, set result in arg -----------------
	/**
	 * Writes result to arg
	 */
	public YVector2d sAdd(YVector2d src, YVector2d arg){
		// arg may be this or src, because each output component reads only the matching input
		// components.
		arg.x	= this.x + src.x;
		arg.y	= this.y + src.y;
		return arg;
	}
	
	/**
	 * Writes result to arg
	 */
	public YVector2d sSub(YVector2d src, YVector2d arg){
		arg.x	= this.x - src.x;
		arg.y	= this.y - src.y;
		return arg;
	}
	
	
	public YVector2d sNormalize(YVector2d arg){
		double	modulus	= modulus();
		if (modulus == 0) {
			arg.x	= 0;
			arg.y	= 0;
		} else {
			arg.x	= this.x/modulus;
			arg.y	= this.y/modulus;
		}
		return arg;
	}
	
	public YVector2d sMul(double n, YVector2d arg){
		arg.x	= this.x * n;
		arg.y	= this.y * n;
		return arg;
	}
	
	public YVector2d sRotate(double radianAngle, YVector2d arg) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		// arg must be a different object from this: arg.x is written before arg.y reads x. dRotate
		// covers the in-place case.
		arg.x	= cos*x - sin*y;
		arg.y	= sin*x + cos*y;
		return arg;
	}
	
	/**
	 * The same rule applies here: arg must not be this, because arg.y reads x after arg.x has been
	 * written.
	 */
	public YVector2d sRotateHalfPi(boolean ccw, YVector2d arg) {
		if (ccw) {
			arg.x	= -y;
			arg.y	= x;
			return arg;
		}
		//else
		arg.x = y;
		arg.y	= -x;
		return arg;
	}
	
	public YVector2d sRotateAsPoint(double radianAngle, YVector2d point, YVector2d arg) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		double	px	= point.x;
		double	dx	= x - px;
		double	py	= point.y;
		double	dy	= y - py;
		// All inputs are cached in locals before anything is written, so arg may be this or point.
		arg.x	= px	+ (cos*dx - sin*dy);
		arg.y	= sin*dx + cos*dy + py;
		return arg;
	}
	
	// ------------------ double methods, apply changes to this -----------------
	public YVector2d dRotate(double radianAngle) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		// The new x goes into a temporary because computing y still needs the old x.
		double	xn	= cos*x - sin*y;
		y	= sin*x + cos*y;
		x	= xn;
		return this;
	}
	
	public YVector2d dRotateHalfPi(boolean ccw) {
		if (ccw) {
			// Negating y and then swapping gives (-y, x), the same as sRotateHalfPi.
			y	= -y;
			double	t	= x;
			x	= y;
			y	= t;
			return this;
		}
		//else
		double	t	= x;
		x	= y;
		y	= -t;
		return this;
	}
	
	public YVector2d dRotateAsPoint(double radianAngle, YVector2d point) {
		double	sin	= Math.sin(radianAngle);
		double	cos	= Math.cos(radianAngle);
		double	xr	= cos*(x - point.x) - sin*(y - point.y) + point.x;
		double	yr	= sin*(x - point.x) + cos*(y - point.y) + point.y;
		x	= xr;
		y	= yr; 
		return this;
	}
	
	public YVector2d dNormalize(){
		double	modulus	= modulus();
		if (modulus == 0) {
			x	= 0;
			y	= 0;
		} else {
			x	= x/modulus;
			y	= y/modulus;
		}
		return this;
	}
	
	public YVector2d dMul(double n){
		x	= x * n;
		y	= y * n;
		return this;
	}
	
	public YVector2d dAdd(YVector2d src){
		x += src.x;
		y += src.y;
		return this;
	}
	
	public YVector2d dSub(YVector2d src){
		x -= src.x;
		y -= src.y;
		return this;
	}
	
	public YVector2d dMulMatr2x2(double[][] r){
		double	xn	= r[0][0]*x + r[0][1]*y;
		y	= r[1][0]*x + r[1][1]*y;
		x	= xn;
		return this;
	}
	
	
	// ---------------------------- comparisons ---------------------------
	
	public double dist(YVector2d anotherPoint) {
		return Math.sqrt((anotherPoint.x - x)*(anotherPoint.x - x) + (anotherPoint.y - y)*(anotherPoint.y - y));
	}
	
	/**
	 * Skips the square root, which is enough for comparing distances: (0,0) to (3,4) gives 25
	 * instead of 5.
	 */
	public static double distSquared(YVector2d p1, YVector2d p2) {
		return (p1.x - p2.x)*(p1.x - p2.x) + (p1.y - p2.y)*(p1.y - p2.y);
	}
	
	public static double distSquared(YVector2d p1, double x, double y) {
		return (p1.x - x)*(p1.x - x) + (p1.y - y)*(p1.y - y);
	}
	
	/**
	 * Positive when b lies counterclockwise from a: a=(1,0) with b=(0,1) gives 1.
	 */
	public static double vectMulZ(YVector2d a, YVector2d b){
		// z = a.x*b.y - b.x*a.y
		return a.x*b.y - b.x*a.y;
	}
	
	public static double scalMul(YVector2d a, YVector2d b){
		return a.x*b.x + a.y*b.y;
	}
	
	public static YVector2d add(YVector2d a, YVector2d b) { return new YVector2d(a.x + b.x, a.y + b.y); }
	public static YVector2d sub(YVector2d a, YVector2d b) { return new YVector2d(a.x - b.x, a.y - b.y); }

}
