package com.eldenia.remotecontrol.presentation;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.velvirel.ytools.math.doublegeometry.YVector2d;
import com.velvirel.ytools.memory.Pool;

/**
 * Tracks up to MAX_POINTERS fingers by pointer id. A single finger yields TAP, LONG_HOLD or DRAG
 * when it lifts. A second finger going down starts a gesture, which reports one GESTURE when the
 * last finger lifts.
 */
public class MultiTouchHandler implements View.OnTouchListener{

	//default screen size, used until setScreenSize is called
	private final static int DEFAULT_SCREEN_WIDTH = 1920;
	private final static int DEFAULT_SCREEN_HEIGHT = 1200;

	//2% of the screen will be dragged to be considered drag.
	//bigger the number, more likely to consider it as a tap
	private final static double DRAG_THRESHOLD_SCREEN_PORTION = 0.02;

	//long hold: tap that is held longer than this
	private final static long LONG_CLICK_MIN_DURATION_MS = 800;

	//Assuming there are not more than 20 fingers on the touch screen :D
	private final static int MAX_POINTERS = 20;
	
	public static enum MultiTouchEventType
	{
		TAP,
		LONG_HOLD,
		DRAG,
		GESTURE
	}

	public interface MultiTouchEventListener
	{
		 public void handleMultiTouchEvent(MultiTouchEventType event,//the event type (DRAG, TAP, GESTURE, ...)
				final int x, final int y, //x-y positions of the event(for example mean center of an event)
				final int dx,final int dy, //dx,dy: change in the coordinate
				final double ds, //ds: change in the scale, in the case of GESTURE
				final double dTheta);//change in the rotation, in the case of GESTURE
	}

	//the states of a single pointer,
	//IDLE: means it is not pressed
	//DOWN: pressed but has not moved "much"
	//MOVING: pressed and moved "much"
	private enum PointerState{IDLE,DOWN,MOVING};

	//stores the status of a pointer(x,y,time,state)
	private class Pointer
	{
		public PointerState state;
		public int x1;
		public int y1;
		long startTime;
		public Pointer(){reset();}
		public void reset()
		{
			state = PointerState.IDLE;
			x1 = -1;
			y1 = -1;
			startTime = -1;
		}
		void handleDown(int x, int y)
		{
			if(isGestureActive == false)
			{
				// Any other finger already pressed turns gesture mode on. TAP, DRAG and lift-time
				// LONG_HOLD are then suppressed until every finger is up.
				if(findAlreadyPressedPointer(this)>=0)
				{
					isGestureActive = true;
				}
			}
			startTime = System.currentTimeMillis();
			state = PointerState.DOWN;
			x1 = x;
			y1 = y;
		}
		void handleUp(int x, int y)
		{
			if(state == PointerState.DOWN)
			{
				// A lift can land past the threshold without a move event having crossed it, so
				// this check is repeated here.
				if (Math.abs(x-x1) > dragThreshold || Math.abs(y-y1) > dragThreshold)
				{
					state = PointerState.MOVING;
				}
			}
			if(isGestureActive)
			{
				// Fingers are still pressed, so only this finger's start and end are kept. With
				// three or more fingers, only the last two to lift feed the gesture.
				if(findAlreadyPressedPointer(this) >= 0)
				{
					//save the states of this pointer
					lastReleasedX1 = x1; lastReleasedY1 = y1;
					lastReleasedX2 = x; lastReleasedY2 = y;
				}
				else
				{
					isGestureActive = false;

					//calculate scale and rotation, and send them to caller
					YVector2d lrp1 = pool2d.newObject().set(lastReleasedX1, lastReleasedY1);
					YVector2d lrp2 = pool2d.newObject().set(lastReleasedX2, lastReleasedY2);
					YVector2d cp1 = pool2d.newObject().set(x1, y1);
					YVector2d cp2 = pool2d.newObject().set(x, y);
					// These are the vectors between the two fingers at start and at end. For
					// example, fingers 100 px apart that end 150 px apart give a scale of 1.5.
					YVector2d vectp = cp1.sSub(lrp1,pool2d.newObject());
					YVector2d vectq = cp2.sSub(lrp2,pool2d.newObject());
					double pmod = vectp.modulus();
					double qmod = vectq.modulus();
					// Truncating means each separation must be at least 1 px. Otherwise no GESTURE
					// is sent, though gesture mode still ends.
					if((int)pmod > 0 && (int)qmod > 0)//when we divide by p it should have some value, so rounding
					{
						YVector2d lma = lrp1.sAdd(cp1,pool2d.newObject()).dMul(0.5);//midpoint of the start positions
						YVector2d cma = lrp2.sAdd(cp2,pool2d.newObject()).dMul(0.5);//midpoint of the end positions
						YVector2d deltaMovement = cma.sSub(lma, pool2d.newObject());
						// A small shift of the midpoint is zeroed, so a pure pinch or twist does
						// not also pan.
						if (Math.abs(deltaMovement.x) < dragThreshold &&
							Math.abs(deltaMovement.y) < dragThreshold)
						{
							deltaMovement.set(0, 0);
						}

						double scale = qmod / pmod;

						double angle = vectp.angle(vectq);//in rads
						// The z component of the cross product gives the direction of the
						// rotation.
						if(vectp.vectMulZ(vectq) < 0)
						{
							angle = -angle;
						}

						listener.handleMultiTouchEvent(MultiTouchEventType.GESTURE,
								(int)cma.x, (int)cma.y,
								(int)deltaMovement.x, (int)deltaMovement.y,
								scale, angle);

						// These three come from the pool only inside this branch, so they are
						// freed here.
						pool2d.free(lma);
						pool2d.free(cma);
						pool2d.free(deltaMovement);
					}
					pool2d.free(vectp);
					pool2d.free(vectq);
					pool2d.free(lrp1);
					pool2d.free(lrp2);
					pool2d.free(cp1);
					pool2d.free(cp2);
				}
			}
			else
			{
				switch(state)
				{
				case DOWN: //if no drag happened, then it is considered a tap
					listener.handleMultiTouchEvent(
							(System.currentTimeMillis() - startTime < LONG_CLICK_MIN_DURATION_MS)?
									MultiTouchEventType.TAP
									:MultiTouchEventType.LONG_HOLD, 
									x1, y1, x-x1, y-y1, 0, 0);
					break;
				case MOVING:
					listener.handleMultiTouchEvent(MultiTouchEventType.DRAG, x1, y1, x-x1, y-y1, 0, 0);
					break;
				default:
					break;
				}
			}
			reset();//when pointer is up, next time we should start from scratch
		}
		void handleMove(int x, int y)
		{
			if(state == PointerState.DOWN)
			{
				if (Math.abs(x-x1) > dragThreshold || Math.abs(y-y1) > dragThreshold)
				{
					state = PointerState.MOVING;
				}
			}
			// A long hold is only detected on move events. A finger that stays still gets
			// LONG_HOLD on lift instead.
			if(state == PointerState.DOWN && isGestureActive == false)//if it is still DOWN, check for a long hold
			{
				if(System.currentTimeMillis() - startTime >= LONG_CLICK_MIN_DURATION_MS)
				{
					listener.handleMultiTouchEvent(MultiTouchEventType.LONG_HOLD, x1, y1, x-x1, y-y1, 0, 0);
					// Resetting to IDLE makes the later lift fall to the default case and send
					// nothing.
					reset();//don't send again for the next event
				}
			}
		}
	};
	
	private Pointer[] pointers = new Pointer[MAX_POINTERS];
	private MultiTouchEventListener listener = null;
	private int dragThreshold = 0;
	private boolean isGestureActive = false;
	
	//the last coordinates that have been measured before releasing a point that is involved in gestures
	private int lastReleasedX1 = 0, lastReleasedY1 = 0, lastReleasedX2 = 0, lastReleasedY2 = 0;

	public MultiTouchHandler(MultiTouchEventListener listener, Pool<YVector2d> pool2d)
	{
		this.listener = listener;
		this.pool2d = pool2d;
		setScreenSize(DEFAULT_SCREEN_WIDTH, DEFAULT_SCREEN_HEIGHT);
		resetPointers();
	}
	
	/**
	 * Specifies the size of the screen so that the sensitivity of this class
	 * for detecting drag can be adjusted
	 * @param width
	 * @param height
	 */
	public void setScreenSize(int width, int height)
	{
		// With the default 1920x1200, this is 1200 × 0.02 = 24 px.
		dragThreshold = (int)(Math.min(width, height)*DRAG_THRESHOLD_SCREEN_PORTION);
	}
	
	private synchronized void resetPointers()
	{
		for(int i=0;i<pointers.length;++i)
		{
			pointers[i] = new Pointer();
		}
		isGestureActive = false;
	}

	private int findAlreadyPressedPointer(Pointer p)
	{
		for(int i=0;i<MAX_POINTERS;++i)
		{
			// With null, any pressed pointer matches. Otherwise p itself is skipped.
			if(p == null || pointers[i] != p)
				if(pointers[i].state != PointerState.IDLE)
				{
					return i;
				}
		}
		return -1;
	}
	
	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		final int actionId = event.getAction() & MotionEvent.ACTION_MASK;
		int pointerIndex = event.getActionIndex();
		int pointerId = event.getPointerId(pointerIndex);
		int pointerCount = event.getPointerCount();
		// Pointer ids outside 0..MAX_POINTERS-1 are ignored and the event is not consumed.
		if(pointerId < 0 || pointerId >= MAX_POINTERS)
		{
			return false;
		}
		Pointer ptr = pointers[pointerId];
		int x = (int)event.getX(pointerIndex);
		int y = (int)event.getY(pointerIndex);
		switch (actionId) 
		{
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			ptr.handleDown(x,y);
			break;
		case MotionEvent.ACTION_MOVE:
			ptr.handleMove(x,y);
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		// A cancel is handled as a lift, so it can still emit an event.
		case MotionEvent.ACTION_CANCEL:
			ptr.handleUp(x,y);
			break;
		}
		return true;
	}

	private Pool<YVector2d> pool2d = null;
	
	private void lv(String msg) {
		Log.v(getClass().getName(), msg);
	}

	private void le(String msg) {
		Log.e(getClass().getName(), msg);
	}
}
