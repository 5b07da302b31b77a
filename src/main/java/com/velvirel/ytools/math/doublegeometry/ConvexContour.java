/*
 * Stores a convex polygon as pooled YVector2d vertices and tests whether a point lies inside it.
 * The constructor builds vertices from coordinate pairs and reverses them if the first turn is
 * clockwise, so the edges run counterclockwise. isPointInside relies on that order and rejects a
 * point lying right of an edge. Vertices and temporary vectors come from the shared pool and go
 * back to it in clear, which finalize also calls.
 */
package com.velvirel.ytools.math.doublegeometry;

import android.util.Log;

import com.velvirel.ytools.memory.Pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConvexContour {
	
	private List<YVector2d>	vertices	= new ArrayList<>();
	
	private Pool<YVector2d>	pool2d	= null;
	
	public ConvexContour(Pool<YVector2d> pool2d, double... coords) {
		int	cNum	= coords.length;
		// At least three pairs and an even count are required; otherwise the contour stays empty
		// with no pool, and isPointInside returns false before touching the pool.
		if (cNum < 6 || (cNum&1) != 0) {
			le("Warning: wrong number of numbers for the contour creation: " + cNum);
			return;
		}
		
		this.pool2d	= pool2d;
		
		for (int i=0; i<coords.length;) {
			vertices.add(pool2d.newObject().set(coords[i++], coords[i++]));
		}
		
		YVector2d	dir1	= vertices.get(1).sSub(vertices.get(0), pool2d.newObject());
		YVector2d	dir2	= vertices.get(2).sSub(vertices.get(1), pool2d.newObject());
		if (dir1.vectMulZ(dir2) < 0) Collections.reverse(vertices);
		pool2d.free(dir1);
		pool2d.free(dir2);
	}
	
	public static ConvexContour createRect(Pool<YVector2d> pool2d, int x, int y, int width, int height) {
		return new ConvexContour(pool2d,
				x, y,
				x + width, y,
				x + width, y + height,
				x, y + height
				);
	}
	
	public void clear() {
		if (pool2d != null) {
			for (YVector2d v: vertices) pool2d.free(v);
		}
		vertices.clear();
	}
	
	@Override
	public void finalize() {
		clear();
	}
	
	/**
	 * The point is inside if it is not on the right side of any edge.
	 */
	public boolean isPointInside(YVector2d point) {
		if (vertices.size() < 3) return false;
		
		boolean	inside	= true;
		
		YVector2d	vBefore	= null;
		// Starting from the last vertex makes the first edge the closing one, from last to first;
		// a point exactly on an edge gives zero and counts as inside.
		YVector2d	vAfter	= vertices.get(vertices.size()-1);
		YVector2d	dirCurrent	= pool2d.newObject();
		YVector2d	dirPoint	= pool2d.newObject();
		for (int i=0; i<vertices.size();) {
			vBefore	= vAfter;
			vAfter	= vertices.get(i++);
			
			vAfter.sSub(vBefore, dirCurrent);
			point.sSub(vAfter, dirPoint);
			
			if (dirCurrent.vectMulZ(dirPoint) < 0) {
				inside	= false;
				break;
			}
		}
		
		pool2d.free(dirCurrent);
		pool2d.free(dirPoint);
		return inside;
	}
	
	
	private void lv(String msg) {
		Log.v(getClass().getName(), msg);
	}
	
	private void le(String msg) {
		Log.e(getClass().getName(), msg);
	}
	
}
