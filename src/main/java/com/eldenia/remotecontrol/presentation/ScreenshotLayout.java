package com.eldenia.remotecontrol.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import com.eldenia.remotecontrol.Settings;
import com.velvirel.ytools.math.doublegeometry.ConvexContour;
import com.velvirel.ytools.math.doublegeometry.YVector2d;
import com.velvirel.ytools.memory.Pool;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javad.pb.ns.NsService;

public class ScreenshotLayout {
	public static final int SCREENSHOT_WIDTH = 800;
	public static final int SCREENSHOT_HEIGHT = 480;
	public static final int LEDS_COUNT = 4;

	private static final LayoutScheme DEFAULT_LAYOUT_SCHEME = LayoutScheme.STRETCHED;

	private LayoutScheme curScheme = DEFAULT_LAYOUT_SCHEME; // current screen layout face scheme
	private Context context = null;
	private Bitmap faceBitmap = null; // cached bitmap containing the device face or null if no image to show

	private Rect screenshotRect = null; // rectangle at which the screenshot will be drawn in faceBitmap coordinates
	private Rect faceRect = null; // rectangle at which the faceBitmap will be drawn in its own coordinates
	private Rect faceRectScaled = null; // scaled and offset face rect for fitting to current surface size
	/**
	 * Surface pixels per face pixel. It is shared by the forward scaling and the inverse touch
	 * mapping, so both must use the same value.
	 */
	private double scaleFace2Screen = 1.0; // scaling factor that is used each time to recompute scaled faceBitmap rectangle
	private int surfaceW = 0; // current surface size (view size)
	private int surfaceH = 0;

	private List<ButtonArea> buttons = new ArrayList<ButtonArea>();
	private Rect[] leds = new Rect[LEDS_COUNT]; // a set of LED rectangles on the screen or null if that led is not currently present

	private Pool<YVector2d> pool2d = null;
	private Settings settings = null;

	public enum LayoutScheme {
		REAL_DEVICE,
		STRETCHED,
		FULLSCREEN
	}

	enum AreaType {
		SCREEN,
		BUTTON
	}

	public class ActionPoint {
		public AreaType type = AreaType.SCREEN;

		/**
		 * Button actions always carry -1 here. Screen actions carry screenshot-relative pixels.
		 */
		public int x1=-1, y1=-1, x2=-1, y2=-1; // raw coordinates of action on the screen (from pointer down to pointer up) or -1 if there is no such point
		public String btName = null; // name of the button that was clicked or null
	}

	public class ButtonArea {
		public ConvexContour contour = null;
		public String command = null;

		public ButtonArea(String command, ConvexContour contour) {
			this.contour = contour;
			this.command = command;
		}
	}


	public ScreenshotLayout(Context ctx, Pool<YVector2d> pool2d_, Settings settings_) {
		this.context = ctx;
		this.pool2d = pool2d_;
		this.settings = settings_;
		reset();
	}

	// reload images and rectangles, reset the layout scheme to its default value
	public void reset()
	{
		curScheme = DEFAULT_LAYOUT_SCHEME;
		reloadScheme(); // load resources and initialize rectangles
	}

	public LayoutScheme getCurScheme() {
		return curScheme;
	}

	public Bitmap getFaceBitmap() {
		return faceBitmap;
	}

	public Rect getScreenshotRect() {
		return screenshotRect;
	}

	public Rect getFaceRect() {
		return faceRect;
	}

	public Rect getFaceRectScaled() {
		return faceRectScaled;
	}

	public LayoutScheme cycleScheme()
	{
		// This relies on the enum declaration order REAL_DEVICE, STRETCHED, FULLSCREEN. Cycling
		// alternates STRETCHED and FULLSCREEN, and REAL_DEVICE is reached only by leaving it.
		curScheme = nextScheme(curScheme);
		if (curScheme == LayoutScheme.REAL_DEVICE) // cycle over the schemes, but skip the real device
			curScheme = nextScheme(curScheme);
		reloadScheme(); // recompute rectangles using new layout scheme
		return curScheme;
	}

	public void setSurfaceSize(int w, int h) {
		// Only the geometry is recomputed here. The bitmap and settings are not reloaded.
		surfaceW = w;
		surfaceH = h;
		relayout();
	}

	/**
	 * Settings are reloaded first because the asset name and the button layout depend on
	 * settings.skin. The bitmap is loaded before relayout because faceRect is taken from its size.
	 */
	public void reloadScheme()
	{
		log("Reloading scheme");
		settings.loadSettings(); // reload settings
		reloadFaceBitmap();
		relayout();
	}

	private void relayout() {
		reinitRectangles(); // set the screenshot, face and button rectangles based on the scheme and skin
		rescaleLayoutToFrameBuffer(); // recompute scaled face rectangle for view to fit faceBitmap properly
	}

	private static LayoutScheme nextScheme(LayoutScheme s) {
		// Wraps past the last constant back to ordinal 0.
		int scheme = s.ordinal();
		scheme++;
		if (scheme >= LayoutScheme.values().length) // wrap around to the first scheme
			scheme = 0;
		return LayoutScheme.values()[scheme];
	}

	// for debug
	private static String toString(LayoutScheme enLayoutScheme) {
		String name;
		switch(enLayoutScheme) {
		case FULLSCREEN:
			name = "FULLSCREEN";
			break;
		case REAL_DEVICE:
			name = "REAL_DEVICE";
			break;
		case STRETCHED:
			name = "STRETCHED";
			break;
		default:
			name = "UNKNOWN";
			break;
		}
		return name;
	}

	private String getImageAssetNameForScheme(LayoutScheme scheme) {
		switch(scheme)
		{
			case FULLSCREEN:
				return null; // no bitmap for fullscreen scheme

			case STRETCHED:
				if (settings.skin.equals(Settings.SKIN_NAME_RENDER))
					return "images/face_render_stretched.png";
				else
					return "images/face_stretched.png";

			case REAL_DEVICE:
				return "images/face_full_device.png";
		}

		return null;
	}

	private void reloadFaceBitmap() {
		// The old bitmap is recycled before it is replaced, so that two face images are never held
		// at once.
		if (faceBitmap != null)
			faceBitmap.recycle(); // recycle the current bitmap if it exists

		faceBitmap = null;

		final String imgName = getImageAssetNameForScheme(curScheme);
		// A null name means no face image, which is the fullscreen case. faceBitmap then stays
		// null.
		if (imgName == null)
			return;

		InputStream stream = null;
		try
		{
			stream = context.getAssets().open(imgName);
			// decodeStream may return null for data it cannot decode, which also leaves faceBitmap
			// null.
			faceBitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();

			// After a failed read the bitmap is discarded, so a partial image is never kept.
			if (faceBitmap != null)
				faceBitmap.recycle();
			faceBitmap = null;

			// try to close the stream if we could open it, but got IO exception on some stage of reading the file contents
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e1) {
				}
			}
		}
	}

	private void registerScreenButton(String command, double... points)
	{
		buttons.add(new ButtonArea(command, new ConvexContour(pool2d, points)));
	}

	private void registerScreenButtonRect(String command, int x, int y, int w, int h)
	{
		buttons.add(new ButtonArea(command, ConvexContour.createRect(pool2d, x, y, w, h)));
	}

	private void registerLED(NsService.NsLedInfo.LedLocation location, int x, int y, int w, int h)
	{
		if (location == null)
			return; // preserve null value as if the led was unused

		// Location numbers are 1-based. Numbers outside 1..LEDS_COUNT are silently ignored.
		int index = location.getNumber() - 1; // zero-based index
		if (index >= 0 && index < leds.length)
			leds[index] = new Rect(x, y, x+w, y+h);
	}

	public Rect getLEDRect(NsService.NsLedInfo.LedLocation location)
	{
		if (location == null)
			return null;

		int index = location.getNumber() - 1; // zero-based index
		if (index < 0 || index >= leds.length)
			return null;

		// The rect is not scaled. Callers must apply the face-to-surface scale themselves before
		// drawing it.
		return leds[index]; // raw rectangle in faceRect coordinates
	}

	// reinit the list of clickable button polygons based on the current layout scheme, skin and other settings
	private void reinitRectangles() {
		// Buttons and LEDs are cleared each time, so areas from the previous scheme or skin never
		// survive a relayout.
		buttons.clear();
		for (int i=0; i<leds.length; i++)
			leds[i] = null;

		switch(curScheme)
		{
			case FULLSCREEN:
				// In fullscreen the face is the screenshot itself. No buttons or LEDs are
				// registered, so every touch inside it goes to the screen.
				screenshotRect = new Rect(0, 0, SCREENSHOT_WIDTH, SCREENSHOT_HEIGHT);
				faceRect = new Rect(screenshotRect);
				break;

			case STRETCHED:
				if (settings.skin.equals(Settings.SKIN_NAME_RENDER))
				{
					// Every screenshot rect is exactly 800x480, here 945-145 by 563-83, so face
					// coordinates map 1:1 into screenshot pixels.
					screenshotRect = new Rect(145, 83, 945, 563);
					// These schemes read the bitmap size, so reloadFaceBitmap must have produced a
					// bitmap first.
					faceRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());

					registerScreenButtonRect("ACTION", 955, 105, 127, 127);
					registerScreenButtonRect("HOME", 955, 260, 127, 127);
					registerScreenButtonRect("PLUS", 955, 415, 127, 127);

					registerScreenButtonRect("MINUS", 9, 415, 127, 127);
					registerScreenButtonRect("FN", 9, 260, 127, 127);

					registerScreenButtonRect("START", 37, 4, 96, 74);
					registerScreenButtonRect("WARNINGS", 139, 4, 96, 74);
					registerScreenButtonRect("HELP", 242, 4, 96, 74);
					registerScreenButtonRect("LOCK", 344, 4, 96, 74);
					registerScreenButtonRect("INTERFERENCES", 447, 4, 96, 74);
					registerScreenButtonRect("SCREEN", 549, 4, 96, 74);
					registerScreenButtonRect("SCREENSNAPSHOT", 651, 4, 96, 74);
					registerScreenButtonRect("AUDIO_VOICE", 754, 4, 96, 74);
					registerScreenButtonRect("BATTERY", 856, 4, 96, 74);
					registerScreenButtonRect("STOP", 959, 4, 96, 74);

					registerScreenButtonRect("SETUP", 37, 569, 96, 74);
					registerScreenButtonRect("COLLECT", 139, 569, 96, 74);
					registerScreenButtonRect("STAKE", 241, 569, 96, 74);
					registerScreenButtonRect("POWERONOFF", 343, 569, 96, 74);
					registerScreenButtonRect("MUTE", 447, 569, 96, 74);
					registerScreenButtonRect("LIGHT", 549, 569, 96, 74);

					registerScreenButtonRect("U1", 651, 569, 96, 74);
					registerScreenButtonRect("U2", 755, 569, 96, 74);
					registerScreenButtonRect("U3", 856, 569, 96, 74);
					registerScreenButtonRect("U4", 959, 569, 96, 74);

					// The direction pad uses convex polygons given as x,y pairs rather than
					// rectangles, so that neighbouring arrows do not overlap.
					registerScreenButton("LEFT", 12,134, 36,134, 63,161, 63, 175, 37,201, 12,201);
					registerScreenButton("UP", 38,133, 38,108, 105,108, 105, 132, 78,159, 64,159);
					registerScreenButton("RIGHT", 106,134, 131,134, 131,201, 107,201, 80,174, 80,160);
					registerScreenButton("DOWN", 65,177, 79,177, 105,203, 105,228, 38,228, 38,204);

					registerLED(NsService.NsLedInfo.LedLocation.LEFT_TOP, 55, 240, 35, 12);
					registerLED(NsService.NsLedInfo.LedLocation.LEFT_BOTTOM, 55, 395, 35, 12);
					registerLED(NsService.NsLedInfo.LedLocation.RIGHT_TOP, 1001, 240, 35, 12);
					registerLED(NsService.NsLedInfo.LedLocation.RIGHT_BOTTOM, 1001, 395, 35, 12);
				}
				else // standard (stretched) skin
				{
					screenshotRect = new Rect(152, 94, 952, 574);
					faceRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());

					registerScreenButtonRect("ACTION", 970, 113, 128, 128);
					registerScreenButtonRect("HOME", 970, 271, 128, 128);
					registerScreenButtonRect("PLUS", 970, 430, 128, 128);

					registerScreenButtonRect("MINUS", 4, 430, 128, 128);
					registerScreenButtonRect("FN", 4, 272, 128, 128);

					registerScreenButtonRect("START", 34, 2, 97, 76);
					registerScreenButtonRect("WARNINGS", 138, 2, 97, 76);
					registerScreenButtonRect("HELP", 242, 2, 97, 76);
					registerScreenButtonRect("LOCK", 347, 2, 97, 76);
					registerScreenButtonRect("INTERFERENCES", 451, 2, 97, 76);
					registerScreenButtonRect("SCREEN", 556, 2, 97, 76);
					registerScreenButtonRect("SCREENSNAPSHOT", 660, 2, 97, 76);
					registerScreenButtonRect("AUDIO_VOICE", 764, 2, 97, 76);
					registerScreenButtonRect("BATTERY", 868, 2, 97, 76);
					registerScreenButtonRect("STOP", 972, 2, 97, 76);

					registerScreenButtonRect("SETUP", 34, 590, 97, 76);
					registerScreenButtonRect("COLLECT", 137, 590, 97, 76);
					registerScreenButtonRect("STAKE", 243, 590, 97, 76);
					registerScreenButtonRect("POWERONOFF", 346, 590, 97, 76);
					registerScreenButtonRect("MUTE", 450, 590, 97, 76);
					registerScreenButtonRect("LIGHT", 555, 590, 97, 76);
					registerScreenButtonRect("U1", 660, 590, 97, 76);
					registerScreenButtonRect("U2", 765, 590, 97, 76);
					registerScreenButtonRect("U3", 869, 590, 97, 76);
					registerScreenButtonRect("U4", 973, 590, 97, 76);

					registerScreenButton("LEFT", 8,142, 33,142, 59,168, 59,185, 32,212, 8,212);
					registerScreenButton("UP", 33,115, 103,115, 103,142, 77,168, 60,168, 33,141);
					registerScreenButton("RIGHT", 129,142, 129,212, 104,212, 78,186, 78,169, 105,142);
					registerScreenButton("DOWN", 34,239, 34,212, 60,186, 77,186, 104,213, 104,239);

					registerLED(NsService.NsLedInfo.LedLocation.LEFT_TOP, 50, 249, 36, 15);
					registerLED(NsService.NsLedInfo.LedLocation.LEFT_BOTTOM, 49, 407, 36, 15);
					registerLED(NsService.NsLedInfo.LedLocation.RIGHT_TOP, 1016, 249, 37, 15);
					registerLED(NsService.NsLedInfo.LedLocation.RIGHT_BOTTOM, 1016, 408, 37, 15);
				}

				break;

			case REAL_DEVICE:
				screenshotRect = new Rect(248, 218, 1048, 698);
				faceRect = new Rect(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight());

				registerScreenButtonRect("ACTION", 1131, 204, 147, 147);
				registerScreenButtonRect("HOME", 1131, 385, 147, 147);
				registerScreenButtonRect("PLUS", 1131, 568, 147, 147);

				registerScreenButtonRect("MINUS", 19, 568, 147, 147);
				registerScreenButtonRect("FN", 19, 385, 147, 147);

				registerScreenButtonRect("START", 55, 39, 109, 86);
				registerScreenButtonRect("WARNINGS", 174, 39, 109, 86);
				registerScreenButtonRect("HELP", 294, 39, 109, 86);
				registerScreenButtonRect("LOCK", 415, 39, 109, 86);
				registerScreenButtonRect("INTERFERENCES", 535, 39, 109, 86);
				registerScreenButtonRect("SCREEN", 655, 39, 109, 86);
				registerScreenButtonRect("SCREENSNAPSHOT", 775, 39, 109, 86);
				registerScreenButtonRect("AUDIO_VOICE", 895, 39, 109, 86);
				registerScreenButtonRect("BATTERY", 1015, 39, 109, 86);
				registerScreenButtonRect("STOP", 1134, 39, 109, 86);

				registerScreenButtonRect("SETUP", 55, 792, 109, 86);
				registerScreenButtonRect("COLLECT", 174, 792, 109, 86);
				registerScreenButtonRect("STAKE", 292, 792, 109, 86);
				registerScreenButtonRect("POWERONOFF", 413, 792, 109, 86);
				registerScreenButtonRect("MUTE", 535, 792, 109, 86);
				registerScreenButtonRect("LIGHT", 655, 792, 109, 86);

				registerScreenButtonRect("U1", 775, 792, 109, 86);
				registerScreenButtonRect("U2", 895, 792, 109, 86);
				registerScreenButtonRect("U3", 1015, 792, 109, 86);
				registerScreenButtonRect("U4", 1136, 792, 109, 86);

				registerScreenButton("LEFT", 23,237, 52,237, 82,267, 82,286, 50,318, 23,318);
				registerScreenButton("UP", 52,206, 133,206, 133,235, 103,265, 84,265, 52,234);
				registerScreenButton("RIGHT", 163,235, 163,316, 134,316, 104,286, 104,267, 136,235);
				registerScreenButton("DOWN", 53,349, 53,317, 83,287, 102,287, 134,318, 134,349);

				registerLED(NsService.NsLedInfo.LedLocation.LEFT_TOP, 72, 360, 40, 16);
				registerLED(NsService.NsLedInfo.LedLocation.LEFT_BOTTOM, 70, 542, 42, 16);
				registerLED(NsService.NsLedInfo.LedLocation.RIGHT_TOP, 1184, 360, 43, 16);
				registerLED(NsService.NsLedInfo.LedLocation.RIGHT_BOTTOM, 1184, 542, 42, 16);

				break;
		}
	}

	/**
	 * Scale and move a rectangle so it lies within the specified bounds
	 * @param rect - rectangle to scale/move
	 * @param scaleFactor - factor for the rectangle coordinates to scale (results are truncated to integers)
	 * @param offsetX - x offset to apply to the rectangle
	 * @param offsetY - y offset to apply to the rectangle
	 * @param bounds - bounds for the resulting rectangle, or null to skip clamping
	 */
	private void rescaleRect(Rect rect, double scaleFactor, int offsetX, int offsetY, Rect bounds)
	{
		// Each coordinate is scaled and truncated first and offset afterwards, so the offset is
		// never scaled.
		rect.left = (int)(rect.left * scaleFactor);
		rect.right = (int)(rect.right * scaleFactor);
		rect.top = (int)(rect.top * scaleFactor);
		rect.bottom = (int)(rect.bottom * scaleFactor);

		rect.left += offsetX;
		rect.right += offsetX;
		rect.top += offsetY;
		rect.bottom += offsetY;

		// Each edge is clamped into [0, size-1] of the bounds. An edge that lands on the far
		// border is pulled one pixel inside.
		if (bounds != null)
		{
			if (rect.left < 0)
				rect.left = 0;
			else
			if (rect.left >= bounds.width())
				rect.left = bounds.width() - 1;

			if (rect.right < 0)
				rect.right = 0;
			else
			if (rect.right >= bounds.width())
				rect.right = bounds.width() - 1;

			if (rect.top < 0)
				rect.top = 0;
			else
			if (rect.top >= bounds.height())
				rect.top = bounds.height() - 1;

			if (rect.bottom < 0)
				rect.bottom = 0;
			else
			if (rect.bottom >= bounds.height())
				rect.bottom = bounds.height() - 1;
		}
	}

	// Scale current screen layout to fit for the surface size (screen size). faceRectScaled is updated on return.
	private void rescaleLayoutToFrameBuffer()
	{
		// The face is scaled uniformly by the smaller of the two ratios so it fits whole, then
		// centered. For example, an 800x480 face on a 1920x1080 surface gives kw=2.4 and kh=2.25,
		// so the scale is 2.25, offsX=(1920-1800)/2=60 and offsY=0. Before setSurfaceSize is
		// called the surface is 0x0, the scale is 0 and the scaled rect ends up empty.
		double kw = surfaceW / (double)faceRect.width();
		double kh = surfaceH / (double)faceRect.height();				
		if (kw < kh) // use smaller scale to make image fit properly
			kh = kw;
		scaleFace2Screen = kh;
		
		int offsX = (int)((surfaceW - scaleFace2Screen * faceRect.width()) / 2.0); // offset the scaled and centered image if has free space
		int offsY = (int)((surfaceH - scaleFace2Screen * faceRect.height()) / 2.0);
		
		log("Scale, OffsX, OffsY: " + scaleFace2Screen + ", " + offsX + ", " + offsY);
		final Rect bounds = new Rect(0, 0, surfaceW, surfaceH);
		faceRectScaled = new Rect(faceRect);
		rescaleRect(faceRectScaled, scaleFace2Screen, offsX, offsY, bounds);
	}

	/**
	 * Calculate the point action for the given surface coordinates. Either it returns the point on the screenshot,
	 * or it returns the button when the action point is inside some non-screenshot part of the screen.
	 * @param x - start x screen coordinate in pixels
	 * @param y - start y screen coordinate in pixels
	 * @param x2 - end x screen coordinate in pixels
	 * @param y2 - end y screen coordinate in pixels
	 * @return - action point representing the specified surface action, or null if the action is not inside the scaled face bitmap area
	 */
	public ActionPoint getActionForSurfacePoint(final int x, final int y, final int x2, final int y2) {
		ActionPoint pt = null;
		
		// Only the start point chooses between screen and button. A surface point maps back to
		// face coordinates as (x - faceRectScaled.left) / scale. With scale 2.25 and left 60,
		// x=285 maps to 100.
		if (faceRectScaled.contains(x, y)) // any touch inside the image area makes sense to process
		{			
			// convert screen coordinates into the original face rectangle coordinates (untransformed)
			final int faceX = (int)((x - faceRectScaled.left) / scaleFace2Screen);
			final int faceY = (int)((y - faceRectScaled.top) / scaleFace2Screen);
			// The end point is mapped the same way but is never range checked, so x2/y2 can fall
			// outside the screenshot, including negative values.
			final int faceX2 = (int)((x2 - faceRectScaled.left) / scaleFace2Screen);
			final int faceY2 = (int)((y2 - faceRectScaled.top) / scaleFace2Screen);
			
			if (screenshotRect.contains(faceX, faceY) ) // screen area? map coordinates to screenshot space
			{
				if (screenshotRect != null)
				{
					pt = new ActionPoint();
					pt.type = AreaType.SCREEN;
					pt.btName = null;
					pt.x1 = faceX - screenshotRect.left;
					pt.y1 = faceY - screenshotRect.top;
					pt.x2 = faceX2 - screenshotRect.left;
					pt.y2 = faceY2 - screenshotRect.top;
				}
			}
			else // else check if pressed some button
			{
				// check special areas
				final YVector2d v = pool2d.newObject().set(faceX, faceY); // convert point to Vector2d once for all comparisons
				// Buttons are tested in registration order and the first contour containing the
				// point wins.
				for (ButtonArea btn : buttons)
				{
					if (btn.contour.isPointInside(v))
					{
						pt = new ActionPoint();
						pt.type = AreaType.BUTTON;
						pt.btName = btn.command;
						pt.x1 = -1;
						pt.y1 = -1;
						pt.x2 = -1;
						pt.y2 = -1;
						break;
					}
				}
				// The pooled vector is returned on every path, including after the break.
				pool2d.free(v);
			}
		}

		return pt;
	}

	@Override
	public String toString() {
		return toString(curScheme);
	}

	private void log(String string) {
		Log.d("TMP", string);
	}

	@Override
	public void finalize() {		
		if (faceBitmap != null) faceBitmap.recycle(); faceBitmap = null;
	}
}
