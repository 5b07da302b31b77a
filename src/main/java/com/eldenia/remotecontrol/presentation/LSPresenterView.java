/*
 * Shows a remote device screen on a surface and turns touches on it into remote requests. A face
 * image, the latest screenshot and LED rectangles are composed into an off-screen frame buffer,
 * which a render thread scales onto the surface. resume() starts that thread and pause() stops and
 * joins it. setBitmap, setLEDsInfo and cycleViewType change shared state under bitmapsLock and set
 * a force-repaint flag that the loop polls. Touch events come back from MultiTouchHandler and are
 * mapped through the layout to clicks, long clicks, drags, gestures or hardware button pushes,
 * which go out through the request sender.
 */
package com.eldenia.remotecontrol.presentation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.eldenia.remotecontrol.Settings;
import com.eldenia.remotecontrol.guiconnection.IScreenImageUpdater;
import com.eldenia.remotecontrol.multimedia.SoundManager;
import com.eldenia.remotecontrol.transport.IRequestsSender;
import com.velvirel.ytools.math.doublegeometry.YVector2d;
import com.velvirel.ytools.memory.Pool;

import javad.pb.ns.NsService.NsLedColor;
import javad.pb.ns.NsService.NsLedInfo;
import javad.pb.ns.NsService.NsLedInfo.LedLocation;
import javad.pb.ns.NsService.NsLedInfo.LedMode;
import javad.pb.ns.NsService.NsLedsStatus;

/**
 * Класс для отображения экрана
 */
public class LSPresenterView extends SurfaceView implements Runnable, IScreenImageUpdater, MultiTouchHandler.MultiTouchEventListener
{
    /** Константы, управляющие производительностью */
    private static final double MIN_RENDER_PERIOD_SEC = 0.5; //Минимальный период, на который нужно отсрочить отрисовку, если не было запросов на нее
    private static final long BUSY_WAIT_PERIOD_MS = 100; //Если busy wait, на сколько миллисекунд ставить текущий поток на паузу, если он ничего не делает
    private static final int VECTORS_POOL_SIZE = 100; //Сколько поставлять точек для касания экрана
    private static final boolean DO_USE_BUSY_WAIT = true; //Нужно ли использовать busy wait вместо синхронизации по объекту
    private static final Bitmap.Config DEFAULT_SCREENSHOT_CONFIG = Bitmap.Config.RGB_565;

    private static final long LED_BLINK_HALF_PERIOD_MS = 400; //Пол-периода мигания свечением ЛЭД

    /**
     * The three LED paints are shared by all LEDInfo entries; LEDInfo.set picks yellow when red
     * and green are both on, otherwise green or red alone.
     */
    private Paint ledPaintRed = null;

    private Paint ledPaintGreen = null;

    private Paint ledPaintYellow = null;

    private Object bitmapsLock = new Object(); //Объект для синхронизации обращений к bitmap'ам
    private IRequestsSender sender = null;
    private Thread renderThread = null;
    private SurfaceHolder holder = null;

    /** Буфер, в который происходит формирование кадра изображения */
    private Bitmap frameBuffer = null;
    /**
     * frameCanvas always draws into the current frameBuffer; reCreateFrameBuffer replaces both
     * together under bitmapsLock.
     */
    private Canvas frameCanvas = null;
    /**
     * Holds the last screenshot passed to setBitmap, or a black placeholder with red lines; it is
     * drawn into the layout's screenshot rect and recycled when replaced.
     */
    private Bitmap screenshotBitmap = null;


    /** Должен ли поток работать */
    private volatile boolean isRunning = false;

    /** Должен ли быть отображен следующий кадр независимо от того, нужно или нет */
    private volatile boolean isForceRequestedRepaint = false;

    /** Класс, контролирующий взаимодействие с элементами layout'а */
    private ScreenshotLayout layout = null;

    /** Необходимый звуковой менеджер */
    private SoundManager sounds = null;

    /**
     * Receives this view's touches and reports taps, long holds, drags and gestures back through
     * handleMultiTouchEvent.
     */
    private MultiTouchHandler touchHandler = null;

    /** Произведена ли авторизация */
    private boolean isAuthorized = false;

    /** Описание 4-х светодиодов для изображения на экране */
    private LEDInfo[] leds = new LEDInfo[ScreenshotLayout.LEDS_COUNT];

    /**
     * One pool of VECTORS_POOL_SIZE vectors is shared by the layout and the touch handler.
     */
    private Pool<YVector2d> pool2d = null;

    /** Объект настроек */
    private Settings settings = null;




    public LSPresenterView(Context context)
    {
        super(context);
        init(context);
    }

    public LSPresenterView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public LSPresenterView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setAuthorized(boolean value)
    {
        isAuthorized = value;
    }

    /**
     * LED locations are numbered from 1, so location number 1 maps to index 0; a null location or
     * a number outside 1..LEDS_COUNT yields null, which callers skip.
     */
    public LEDInfo getLEDInfo(LedLocation led) {
        if (led == null) return null;
        int idx = led.getNumber() - 1;
        if (idx < 0 || idx >= ScreenshotLayout.LEDS_COUNT) return null;
        return leds[idx];
    }

    /**
     * Releases both bitmaps and empties the vector pool when the view is collected.
     */
    @Override
    public void finalize() throws Throwable
    {
        super.finalize();
        if (screenshotBitmap != null)
            screenshotBitmap.recycle();
        if (frameBuffer != null)
            frameBuffer.recycle();
        if (pool2d != null)
            pool2d.clear();
    }

    /**
     * Shared by all three constructors. The pool must exist before the layout and touch handler,
     * which both take it, and the LED entries must exist before updateLedsRects fills their
     * rectangles.
     */
    private void init(Context context)
    {
        holder = getHolder();
        isForceRequestedRepaint = false;
        settings = new Settings(context);
        pool2d = new Pool<>(YVector2d::new, VECTORS_POOL_SIZE);
        layout = new ScreenshotLayout(context, pool2d, settings);

        ledPaintGreen = new Paint();
        ledPaintGreen.setColor(Color.GREEN);
        ledPaintGreen.setStyle(Paint.Style.FILL);
        ledPaintRed = new Paint();
        ledPaintRed.setColor(Color.RED);
        ledPaintRed.setStyle(Paint.Style.FILL);
        ledPaintYellow = new Paint();
        ledPaintYellow.setColor(Color.YELLOW);
        ledPaintYellow.setStyle(Paint.Style.FILL);
        for (int i = 0; i < ScreenshotLayout.LEDS_COUNT; ++i)
            leds[i] = new LEDInfo();

        touchHandler = new MultiTouchHandler(this, pool2d);
        this.setOnTouchListener(touchHandler);

    }

    /**
     * isRunning is set before the thread starts so its loop does not exit at once. The scheme
     * reload, frame buffer and LED rects are rebuilt under bitmapsLock, so the render thread never
     * composes with a half-updated layout, and the forced repaint lets the first frame skip the
     * idle wait.
     */
    public void resume()
    {
        isRunning = true;
        renderThread = new Thread(this);
        renderThread.start();
        synchronized (bitmapsLock)
        {
            layout.reloadScheme();
            reCreateFrameBuffer();
            updateLedsRects();
        }
        forceRequestedRepaint();
    }

    /**
     * Only sets a flag; the render loop sees it within one BUSY_WAIT_PERIOD_MS sleep and clears it
     * when it composes a frame.
     */
    public void forceRequestedRepaint()
    {
        isForceRequestedRepaint = true;
    }

    public void setRequestsSender(IRequestsSender sender)
    {
        this.sender = sender;
    }

    /**
     * Reuses the current screenshot bitmap when it is mutable, otherwise allocates a
     * SCREENSHOT_WIDTH by SCREENSHOT_HEIGHT RGB_565 one. It then fills it black and draws red
     * lines: a centred cross when withCross is true, a diagonal X otherwise.
     */
    private void createDummyScreenshotBitmap(boolean withCross)
    {
        synchronized (bitmapsLock) {
            if (screenshotBitmap == null || !screenshotBitmap.isMutable()) {
                if (screenshotBitmap != null) screenshotBitmap.recycle();
                screenshotBitmap = Bitmap.createBitmap(ScreenshotLayout.SCREENSHOT_WIDTH, ScreenshotLayout.SCREENSHOT_HEIGHT, DEFAULT_SCREENSHOT_CONFIG);
            }

            Canvas c = new Canvas(screenshotBitmap);
            Paint redPaint = new Paint();
            redPaint.setColor(Color.RED);
            redPaint.setStyle(Paint.Style.FILL);
            Paint blackPaint = new Paint();
            blackPaint.setColor(Color.BLACK);
            blackPaint.setStyle(Paint.Style.FILL);
            c.drawRect(0, 0, screenshotBitmap.getWidth(), screenshotBitmap.getHeight(), blackPaint);
            if (withCross) {
                c.drawLine(screenshotBitmap.getWidth() / 2, 0, screenshotBitmap.getWidth() / 2, screenshotBitmap.getHeight(), redPaint);
                c.drawLine(0, screenshotBitmap.getHeight() / 2, screenshotBitmap.getWidth(), screenshotBitmap.getHeight() / 2, redPaint);
            } else {
                c.drawLine(0, 0, screenshotBitmap.getWidth(), screenshotBitmap.getHeight(), redPaint);
                c.drawLine(screenshotBitmap.getWidth(), 0, 0, screenshotBitmap.getHeight(), redPaint);
            }
        }
    }

    /**
     * LedLocation.forNumber may return null for a number with no constant; such slots keep their
     * old rect.
     */
    private void updateLedsRects() {
        for(int i = 0; i < ScreenshotLayout.LEDS_COUNT; ++i) {

            LedLocation loc = LedLocation.forNumber(i + 1);
            if (loc == null) continue;
            this.getLEDInfo(loc).setRect(layout.getLEDRect(loc));
        }
    }

    /**
     * Needs the real view size, so the render loop calls it only once the surface is valid. It
     * sizes the layout to the surface and rebuilds the frame buffer and LED rects from it. The
     * touch handler gets the same size so touch coordinates match the layout. Always returns true.
     */
    private boolean setupScales()
    {
        synchronized (bitmapsLock) {
            createDummyScreenshotBitmap(false);
            layout.setSurfaceSize(getWidth(), getHeight());
            reCreateFrameBuffer();
            updateLedsRects();
        }

        touchHandler.setScreenSize(getWidth(), getHeight());
        return true;
    }

    /**
     * The frame buffer has the unscaled face size from layout.getFaceRect(), and the old one is
     * recycled first. Callers that already hold bitmapsLock re-enter it without blocking, since
     * Java monitors are reentrant.
     */
    private void reCreateFrameBuffer() {
        synchronized (bitmapsLock) {
            if (frameBuffer != null)
                frameBuffer.recycle();
            Rect frameSize = layout.getFaceRect();
            frameBuffer = Bitmap.createBitmap(frameSize.width(), frameSize.height(), Bitmap.Config.RGB_565);
            frameCanvas = new Canvas(frameBuffer);
        }
    }

    /**
     * Each pass either sleeps or renders one frame. Without a forced repaint, a frame is drawn
     * once MIN_RENDER_PERIOD_SEC has passed since the last one. With 0.5 s and 100 ms sleeps, an
     * idle view redraws about every 0.5 to 0.6 s, which also advances the LED blinking.
     */
    @Override
    public void run()
    {
        Rect dst = new Rect();
        Canvas c = null;
        boolean needInit = true;
        long prevLoopTime = System.nanoTime();
        long curLoopTime = 0;
        Paint blackPaint = new Paint();
        blackPaint.setColor(Color.BLACK);
        blackPaint.setStyle(Paint.Style.FILL);
        while (this.isRunning)
        {
            //Если поверхность еще не готова, то ничего и ждать не будем
            if (!holder.getSurface().isValid())
            {
                continue;
            }



            curLoopTime = System.nanoTime();

            //Если мы отображали не более, чем надо, и нет запроса на отрисовку, то отдохнем в цикле
            if (((curLoopTime - prevLoopTime) / 1000000000.0) < MIN_RENDER_PERIOD_SEC && (!isForceRequestedRepaint))
            {
                // Example: 0.3 s after the last frame with no forced request, the thread sleeps
                // 100 ms and checks again; at 0.5 s or more it falls through and renders.
                try {
                    Thread.sleep(BUSY_WAIT_PERIOD_MS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            //Рисуем ранее сохраненный кадр
            if (needInit)
            {
                // On the first pass the force flag stays set, so the pass after setupScales
                // renders at once instead of waiting MIN_RENDER_PERIOD_SEC; the frame buffer is
                // still blank here.
                isForceRequestedRepaint = true;
            }
            else
            {
                // The flag is cleared before composing, so a request that arrives during
                // composition is still honoured by the next pass.
                isForceRequestedRepaint = false;
                synchronized (bitmapsLock)
                {
                    Bitmap facebitmap = layout.getFaceBitmap();
                    if (facebitmap != null) {
                        // The face image is stretched over the whole frame canvas, then the
                        // screenshot and the LEDs are drawn on top in that order.
                        frameCanvas.drawBitmap(facebitmap, null, frameCanvas.getClipBounds(), null);
                    }

                    if (screenshotBitmap != null)
                        frameCanvas.drawBitmap(screenshotBitmap, null, layout.getScreenshotRect(), null);

                    for (LEDInfo info : leds) {
                        // A null paint means the LED is off or in the dark half of its blink, so
                        // nothing is drawn and the face shows through.
                        Rect rc = info.getRect(); Paint cp = info.getCurPaint();
                        if (rc == null || cp == null) continue;
                        frameCanvas.drawRect(rc, cp);
                    }
                }
            }
            // The whole surface is cleared to black first, so any area outside the scaled face
            // rect stays black.
            c = holder.lockCanvas();
            c.getClipBounds(dst);
            c.drawRect(dst, blackPaint);

            if(needInit)
            {
                if (setupScales()) needInit = false;
            }

            // The frame buffer has the unscaled face size and is scaled into the face rect that
            // the layout computes for the surface. The lock keeps a scheme change from recycling
            // it meanwhile.
            synchronized (bitmapsLock)
            {
                c.drawBitmap(frameBuffer, null, layout.getFaceRectScaled(), null);
            }

            holder.unlockCanvasAndPost(c);
            // Only rendered frames move prevLoopTime, so the idle timer counts from the last
            // posted frame.
            prevLoopTime = curLoopTime;

        }
    }


    /**
     * Clearing isRunning ends the loop after its current pass. join is retried on interruption, so
     * the method returns only once the thread has ended and no longer touches the surface or
     * bitmaps.
     */
    public void pause()
    {
        //Попросим поток закончить работу
        isRunning = false;
        while (true)
        {
            try
            {
                renderThread.join();
                break;
            }
            catch (InterruptedException e)
            {

            }
        }
    }

    /**
     * Switches to the layout's next scheme and resizes the frame buffer and LED rects for its
     * face, all under bitmapsLock so the render thread sees the old layout or the new one, never a
     * mix. Returns the new scheme.
     */
    public ScreenshotLayout.LayoutScheme cycleViewType() {
        ScreenshotLayout.LayoutScheme res = null;
        synchronized (bitmapsLock) {
            res = layout.cycleScheme();
            reCreateFrameBuffer();
            updateLedsRects();
        }
        forceRequestedRepaint();
        return res;
    }



    private void lv(String msg) {
        Log.v(this.getClass().getName(), msg);
    }

    private void le(String msg) {
        Log.e(this.getClass().getName(), msg);
    }


    /**
     * Turns every LED off and back to NORMAL mode, then forces a repaint so the change shows.
     */
    public void resetLEDs() {
        for (LEDInfo i : leds)
            if (i != null) i.reset();
        forceRequestedRepaint();
    }

    /**
     * A null bitmap shows the placeholder with a diagonal X, and before authorization any bitmap
     * is replaced by the placeholder with a centred cross. Otherwise the view takes bm as its
     * screenshot and recycles the previous one.
     */
    @Override
    public void setBitmap(Bitmap bm)
    {
        synchronized (bitmapsLock)
        {
            if (bm == null) createDummyScreenshotBitmap(false);
            else if (!isAuthorized) createDummyScreenshotBitmap(true);
            else {
                if (screenshotBitmap != null) screenshotBitmap.recycle();
                screenshotBitmap = bm;
            }
        }
        forceRequestedRepaint();
    }

    /**
     * Entries with no location, or with a location outside the LED slots, are skipped; a missing
     * mode counts as NORMAL. LEDs not listed in status keep their state.
     */
    @Override
    public void setLEDsInfo(NsLedsStatus status)
    {
        int c = status.getLedsCount();

        for (int i = 0; i < c; ++i) {
            NsLedInfo nsLed = status.getLeds(i);
            if (nsLed == null || !nsLed.hasLocation()) continue;
            LEDInfo led = this.getLEDInfo(nsLed.getLocation());
            if (led != null)
                led.set(nsLed.hasMode() ? nsLed.getMode() : LedMode.NORMAL, nsLed.getColor());
        }

        forceRequestedRepaint();
    }

    /** Что делать при перетягивании пальцем по экрану */
    private void handleDrag(int startX, int startY, int endX, int endY)
    {
        lv("Drag event");
        if (sender == null)
        {
            lv("No sender");
            return;
        }
        // The layout maps both surface points; a null result or a non-SCREEN area ends the drag
        // without a request.
        ScreenshotLayout.ActionPoint point = layout.getActionForSurfacePoint(startX, startY, endX, endY);
        if (point == null || point.type != ScreenshotLayout.AreaType.SCREEN) {
            lv("Null drag");
            return;
        }
        // Only the end point is clamped into the screenshot, e.g. x2 = -5 becomes 0 and x2 =
        // SCREENSHOT_WIDTH becomes SCREENSHOT_WIDTH - 1; the start point is sent as mapped.
        if (point.x2 < 0) point.x2 = 0;
        else if (point.x2 >= ScreenshotLayout.SCREENSHOT_WIDTH) point.x2 = ScreenshotLayout.SCREENSHOT_WIDTH - 1;
        if (point.y2 < 0) point.y2 = 0;
        else if (point.y2 >= ScreenshotLayout.SCREENSHOT_HEIGHT) point.y2 = ScreenshotLayout.SCREENSHOT_HEIGHT - 1;
        sender.sendDragRequest(point.x1, point.y1, point.x2, point.y2);
    }

    /** Что делать при нажатии на экран */
    private void handleClick(int surfaceCenterX, int surfaceCenterY, boolean isLong)
    {
        if (sender == null)
        {
            lv("No sender");
            return;
        }
        // A click passes the same point as start and end. A BUTTON area sends a hardware button
        // push with the button sound, and a SCREEN area sends a click or long click with its
        // matching sound.
        ScreenshotLayout.ActionPoint point = layout.getActionForSurfacePoint(surfaceCenterX, surfaceCenterY, surfaceCenterX, surfaceCenterY);
        if (point == null) {
            lv("Null click");
            return;
        }
        switch (point.type) {
            case BUTTON:
                lv("Button push: " + point.btName);
                playButtonSound();
                sender.sendHWButtonPushRequest(point.btName);
                break;
            case SCREEN:
                lv("Screen click (" + (isLong ? "long" : "short") + "): " + point.x1 + ", " + point.y1);
                if (isLong) {
                    playLongClickSound();
                    sender.sendLongClickRequest(point.x1, point.y1);
                } else {
                    playButtonSound();
                    sender.sendClickRequest(point.x1, point.y1);
                } break;
            default:
                le("Unknown action type for click area");
        }
    }

    private void handleGesture(int surfaceCenterX, int surfaceCenterY, int deltaX, int deltaY, double scale, double dAngleRad) {
        if (sender == null)
        {
            lv("No sender");
            return;
        }
        // The second point is the centre moved back by the delta, so after mapping, x1 - x2 and y1
        // - y2 carry the shift in the layout's screen coordinates; e.g. deltaX = 20 gives a second
        // surface x of centre - 20. Gestures outside the SCREEN area are dropped.
        ScreenshotLayout.ActionPoint point = layout.getActionForSurfacePoint(surfaceCenterX, surfaceCenterY,
                surfaceCenterX - deltaX, surfaceCenterY - deltaY);
        if (point == null) {
            lv("Null gesture");
            return;
        }

        if (point.type == ScreenshotLayout.AreaType.SCREEN) {
            lv("Gesture X " + scale + " at " + Math.toDegrees(dAngleRad));
            // Тип жеста: 6 - без сдвига, 7 - со сдвигом
            sender.sendGestureRequest(deltaX==0&&deltaY==0?6:7,
                    point.x1, point.y1, point.x1 - point.x2, point.y1 - point.y2, scale, dAngleRad);
        }
    }

    public void setSoundManager(SoundManager mgr)
    {
        try {
            sounds = mgr;
        } catch (Exception ignore) {
        }
    }

    /**
     * Sound is optional: with no manager set nothing plays, and a failure to play never stops the
     * request from being sent.
     */
    private void playButtonSound() {
        if (sounds == null) return;
        try {
            sounds.playButtonSound();
        } catch (Exception ignore) {
        }
    }

    private void playLongClickSound() {
        if (sounds == null) return;
        try {
            sounds.playLongClickSound();
        } catch (Exception ignore) {
        }
    }

    /**
     * TAP and LONG_HOLD become short and long clicks. DRAG passes its end as start plus delta,
     * while GESTURE passes the delta itself.
     */
    @Override
    public void handleMultiTouchEvent(MultiTouchHandler.MultiTouchEventType type, int x, int y, int deltaX, int deltaY, double gestureXFactor, double gestureDAngRad)
    {
        switch (type) {
            case TAP:
                handleClick(x, y, false);
                break;
            case LONG_HOLD:
                handleClick(x, y, true);
                break;
            case DRAG:
                handleDrag(x,y,x+deltaX, y+deltaY);
                break;
            case GESTURE: handleGesture(x, y, deltaX, deltaY, gestureXFactor, gestureDAngRad); break;
            default:
                break;
        }
    }

    /**
     * Read by the render thread and written by LED status updates, so every accessor is
     * synchronized on the entry.
     */
    private class LEDInfo {
        private Paint paint;
        private Rect rect = null;
        private LedMode mode = null;
        private LEDInfo() {
            this.reset();
        }
        public synchronized Rect getRect() {
            return rect;
        }
        public synchronized void setRect(Rect rect) {
            this.rect = rect;
        }
        /**
         * Time is split into LED_BLINK_HALF_PERIOD_MS slots, and a blinking LED returns its paint
         * only in odd slots; e.g. 1300 ms gives slot 3 (lit) and 1000 ms gives slot 2 (dark).
         * NORMAL mode always returns the paint.
         */
        public synchronized Paint getCurPaint() {
            if (mode == LedMode.NORMAL || (System.currentTimeMillis() / LED_BLINK_HALF_PERIOD_MS & 1) > 0)
                return paint;
            else return null;
        }
        /**
         * Red plus green gives yellow. With neither colour, or a null color, the LED is off and
         * its mode is forced to NORMAL. A missing colour field counts as false.
         */
        public synchronized void set(LedMode mode, NsLedColor color) {
            this.mode = mode;
            boolean r = false, g = false;
            if (color != null) {
                if (color.hasRed()) r = color.getRed();
                if (color.hasGreen()) g = color.getGreen();
            }
            if (r && g) paint = ledPaintYellow;
            else if (g) paint = ledPaintGreen;
            else if (r) paint = ledPaintRed;
            else {
                paint = null;
                this.mode = LedMode.NORMAL;
            }
        }
        public synchronized void reset() {
            this.paint = null;
            this.mode = LedMode.NORMAL;
        }

    }
}
