/*
 * Drives MainActivity end to end under Robolectric against a RemoteDevice stub that is started
 * before each test and stopped after it. Tests act through the UI, with button clicks, dialog
 * answers and MotionEvents dispatched to the presenter view. They check the results in two places:
 * the stub's recorded screen requests and commands, and pixels of the last frame the shadowed
 * surface view drew. Face and screenshot coordinates become surface pixels through the presenter's
 * ScreenshotLayout, which ScreensTest.layoutOf reads. Waiting on the device and on background
 * threads goes through waitFor, which also drains the main looper between polls.
 */
package com.eldenia.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.eldenia.remotecontrol.presentation.LSPresenterView;
import com.eldenia.remotecontrol.presentation.ScreenshotLayout;
import com.eldenia.remotecontrol.stubs.RemoteDevice;
import com.eldenia.remotecontrol.stubs.ShadowDisplaySurfaceView;

import java.util.List;
import java.util.function.BooleanSupplier;

import javad.pb.ns.NsService;
import javad.pb.ns.NsService.NsLedInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteControlTest {

    /**
     * Shared stub device. setUp starts it before the activity is built, and tearDown stops it only
     * after the activity is destroyed.
     */
    private final RemoteDevice device = new RemoteDevice("secret");
    private ActivityController<MainActivity> ctrl;
    private MainActivity activity;
    private LSPresenterView presenter;
    /**
     * Cursor into device.commands(): how many commands nextCommand has already returned, so each
     * test reads commands in the order they were sent.
     */
    private int commandsSeen = 0;

    @Before
    public void setUp() throws Exception {
        device.start();
        ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        activity = ctrl.get();
        presenter = activity.findViewById(R.id.vPresenter);
        // The test body starts only after the surface has drawn a first frame; the pixel helpers
        // call frame().getPixel and would fail on null before then.
        waitFor(() -> frame() != null);
    }

    @After
    public void tearDown() throws Exception {
        ctrl.pause().stop().destroy();
        device.stop();
    }

    /**
     * Polls the condition for up to 10 s. Each pass idles the main looper so posted main-thread
     * work runs, then sleeps 20 ms to let background threads progress; running out of time fails
     * the test with "timed out".
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle after the condition holds, so main-thread work it triggered has run before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Bitmap frame() {
        // The last bitmap recorded by the ShadowDisplaySurfaceView shadow configured on this
        // class; null until something has been drawn.
        return ((ShadowDisplaySurfaceView) Shadow.extract(presenter)).getLastFrame();
    }

    private void answerDialog(int buttonId, String text) {
        // Idles first so the dialog opened by the preceding click is shown and is the latest one;
        // the second idle lets the button's click handler run.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void connect(String text) {
        activity.findViewById(R.id.btConnect).performClick();
        // The connect button opens a text dialog; the positive button submits the given address
        // text.
        answerDialog(AlertDialog.BUTTON_POSITIVE, text);
    }

    private int connectIcon() {
        // Tells the button's state by the drawable resource it was created from, e.g.
        // R.drawable.bt_connect_connected after a successful connect.
        return shadowOf(((ImageButton) activity.findViewById(R.id.btConnect)).getDrawable()).getCreatedFromResId();
    }

    private void connectAndWaitForScreen() throws Exception {
        connect("00:11:22:AA:BB:CC");
        // Screenshot point (400, 240) is the probe used throughout; waiting on its colour rather
        // than on a screen request makes sure a frame was received and drawn.
        waitFor(() -> isRemoteScreen(pixelAtScreenshot(400, 240)));
    }

    /** The colour drawn on the surface where a face point lands. */
    private int pixelAtFace(int faceX, int faceY) {
        // Face coordinates are those of the skin bitmap; surfacePoint scales them onto the surface
        // before the frame is read.
        int[] p = surfacePoint(faceX, faceY);
        return frame().getPixel(p[0], p[1]);
    }

    private int pixelAtScreenshot(int x, int y) {
        // getScreenshotRect is in face coordinates, so a screenshot point is offset by its
        // top-left corner before the face-to-surface scaling.
        Rect ss = ScreensTest.layoutOf(presenter).getScreenshotRect();
        return pixelAtFace(ss.left + x, ss.top + y);
    }

    private int[] surfacePoint(int faceX, int faceY) {
        ScreenshotLayout layout = ScreensTest.layoutOf(presenter);
        Rect scaled = layout.getFaceRectScaled();
        // The face is scaled uniformly, so the width ratio also serves for y. Example: a face 1104
        // px wide drawn 552 px wide gives scale 0.5, and face point (82, 40) lands at (scaled.left
        // + 41, scaled.top + 20).
        double scale = scaled.width() / (double) layout.getFaceRect().width();
        return new int[] {scaled.left + (int) Math.round(faceX * scale), scaled.top + (int) Math.round(faceY * scale)};
    }

    private static boolean isRemoteScreen(int color) {
        // A frame pixel counts as remote screen content when green exceeds 0x90 and red is below
        // 0x60; before connecting, the probe point fails this test.
        return Color.green(color) > 0x90 && Color.red(color) < 0x60;
    }

    /**
     * Dispatches one MotionEvent with a pointer per point, ids 0, 1, ... in argument order, all at
     * the same timestamp. For ACTION_POINTER_DOWN/UP the caller ORs the changing pointer's index
     * into action.
     */
    private void touch(int action, int[]... points) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        presenter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private int[] atScreenshot(int x, int y) {
        // Like pixelAtScreenshot, but returns the surface point to touch rather than the colour
        // found there.
        Rect ss = ScreensTest.layoutOf(presenter).getScreenshotRect();
        return surfacePoint(ss.left + x, ss.top + y);
    }

    /** The command that followed the one returned before. */
    private String nextCommand() throws InterruptedException {
        // Blocks until the stub has recorded a command past the cursor, then returns it and
        // advances. Commands are therefore consumed strictly in order, and an unexpected extra
        // command shifts every later assertion.
        waitFor(() -> device.commands().size() > commandsSeen);
        return device.commands().get(commandsSeen++);
    }

    /**
     * Takes the text between the first '(' and the first ')', splits it on ", " and compares only
     * the first expected.length arguments, each within 4, which absorbs rounding in the
     * surface-to-screenshot mapping. Example: "CurrentScreen.ClickAtPos(402, 237)" passes for 400,
     * 240.
     */
    private static void assertNear(String command, String name, int... expected) {
        assertTrue(command, command.startsWith("CurrentScreen." + name + "("));
        String[] args = command.substring(command.indexOf('(') + 1, command.indexOf(')')).split(", ");
        for (int i = 0; i < expected.length; i++)
            assertTrue(command, Math.abs(Integer.parseInt(args[i]) - expected[i]) <= 4);
    }

    @Test
    public void connectsByMacAddress() throws Exception {
        // Too few digits: the address is rejected with a toast, and the 300 ms pause then shows
        // that no screen was requested.
        connect("12:34");
        assertEquals("Wrong MAC address format: 12:34", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(device.screenRequests().isEmpty());

        // Bare hex digits with a trailing name in parentheses are accepted, the same style
        // SettingsTest shows normalizeMacAddr accepting.
        connect("001122aabbcc (dev)");
        assertEquals("Connected", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.bt_connect_connected, connectIcon());
        // A screen request is the sign that the session with the stub is up.
        waitFor(() -> !device.screenRequests().isEmpty());
    }

    @Test
    public void showsTheRemoteScreenInTheRequestedFormat() throws Exception {
        assertFalse(isRemoteScreen(pixelAtScreenshot(400, 240)));
        connectAndWaitForScreen();
        NsService.NsScreenRequest first = device.screenRequests().get(0);
        assertEquals(NsService.NsScreenType.JPG, first.getType());
        // The first request uses the default JPG type with quality 10.
        assertEquals(10, first.getQuality());
        // Face point (20, 20) lies outside the screenshot area, and remote colours must not appear
        // there.
        assertFalse(isRemoteScreen(pixelAtFace(20, 20)));

        // The main activity is paused while SettingsActivity is open; choosing PNG there must
        // change the type of the requests sent after resume.
        ctrl.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((RadioButton) settings.get().findViewById(R.id.radioPNG)).setChecked(true);
        settings.pause().stop().destroy();
        ctrl.resume();
        // Only the latest request is checked, because requests sent before the change are still
        // JPG.
        waitFor(() -> {
            List<NsService.NsScreenRequest> requests = device.screenRequests();
            return requests.get(requests.size() - 1).getType() == NsService.NsScreenType.PNG;
        });
    }

    @Test
    public void touchesReachTheDevice() throws Exception {
        connectAndWaitForScreen();
        // Every single-finger gesture starts at screenshot point (400, 240), mapped to surface
        // pixels.
        int[] p = atScreenshot(400, 240);

        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        // Down and up at the same point with no delay make a tap.
        assertNear(nextCommand(), "ClickAtPos", 400, 240);

        touch(MotionEvent.ACTION_DOWN, p);
        // The finger is held 900 ms, longer than the 850 ms that MultiTouchHandlerTest shows
        // already counts as a long hold.
        Thread.sleep(900);
        touch(MotionEvent.ACTION_UP, p);
        assertNear(nextCommand(), "LongClickAtPos", 400, 240);

        int[] end = atScreenshot(600, 240);
        touch(MotionEvent.ACTION_DOWN, p);
        // A move of 200 screenshot pixels is past the drag threshold, so the release reports a
        // drag with its start and end.
        touch(MotionEvent.ACTION_MOVE, end);
        touch(MotionEvent.ACTION_UP, end);
        assertNear(nextCommand(), "ClickAndDragAt", 400, 240, 600, 240);

        // Two fingers 200 apart spread to 400 apart around the same centre (400, 240). The pinch
        // reports that centre, and its closing arguments "2.0" and "0.00" match the doubled
        // distance and the unchanged horizontal angle.
        int[] a0 = atScreenshot(300, 240), b0 = atScreenshot(500, 240);
        int[] a1 = atScreenshot(200, 240), b1 = atScreenshot(600, 240);
        // Pointer index 1 in the action bits marks the second finger as the one going down or up.
        int pointer1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(MotionEvent.ACTION_DOWN, a0);
        touch(MotionEvent.ACTION_POINTER_DOWN | pointer1, a0, b0);
        // The second finger moves to b1 in the same event that lifts it; the first finger is still
        // at a0 there and moves to a1 only in the final up.
        touch(MotionEvent.ACTION_POINTER_UP | pointer1, a0, b1);
        touch(MotionEvent.ACTION_UP, a1);
        String pinch = nextCommand();
        assertNear(pinch, "MultitouchEvent", 6, 400, 240, 0, 0);
        assertTrue(pinch, pinch.endsWith(", \"2.0\", \"0.00\")"));

        // Face point (82, 40) is the START button of the Photo face, as ScreenshotLayoutTest
        // shows, so a tap there becomes a hardware key press instead of a screen command.
        int[] start = surfacePoint(82, 40);
        touch(MotionEvent.ACTION_DOWN, start);
        touch(MotionEvent.ACTION_UP, start);
        assertEquals("PressHardwareKey(START)", nextCommand());
    }

    @Test
    public void sendsTypedText() throws Exception {
        ImageButton btSendText = activity.findViewById(R.id.btSendText);
        // Before connecting, the button answers with a toast.
        btSendText.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Not connected yet", ShadowToast.getTextOfLatestToast());

        connectAndWaitForScreen();
        btSendText.performClick();
        // Whitespace-only input is refused and sends nothing: the next nextCommand call returns
        // the "hello" command.
        answerDialog(AlertDialog.BUTTON_POSITIVE, "  ");
        assertEquals("Empty string", ShadowToast.getTextOfLatestToast());
        btSendText.performClick();
        // Input is trimmed before it is sent.
        answerDialog(AlertDialog.BUTTON_POSITIVE, " hello ");
        assertEquals("CurrentScreen.EnterString(\"hello\")", nextCommand());
        btSendText.performClick();
        // Double quotes and backslashes are escaped with a backslash inside the quoted argument:
        // say "hi" \o/ is sent as "say \"hi\" \\o/".
        answerDialog(AlertDialog.BUTTON_POSITIVE, "say \"hi\" \\o/");
        assertEquals("CurrentScreen.EnterString(\"say \\\"hi\\\" \\\\o/\")", nextCommand());
    }

    /**
     * Connects to a device whose screen is off: with no frame answered, the app asks for one
     * every 3 s, so a request that comes sooner was asked for by what the test did.
     */
    private void connectToDarkScreen() throws Exception {
        device.setScreenOn(false);
        connect("00:11:22:AA:BB:CC");
        // The first request, and the one that the device's greeting setLedsStatus asks for.
        waitFor(() -> device.screenRequests().size() >= 2);
    }

    private void assertFrameAskedForAtOnce(int requests) throws InterruptedException {
        // Timed from the end of the caller's action. 2 s is below the 3 s retry interval of a dark
        // screen, so a request within it must come from that action.
        long sent = System.currentTimeMillis();
        waitFor(() -> device.screenRequests().size() > requests);
        assertTrue("asked for the next frame at once", System.currentTimeMillis() - sent < 2000);
    }

    @Test
    public void lightsTheLedsTheDeviceSets() throws Exception {
        connectToDarkScreen();
        // Counts are taken before the LED change, so the waits below only accept activity that
        // follows it.
        int replies = device.repliesReceived();
        int requests = device.screenRequests().size();
        device.setLeds(NsService.NsLedsStatus.newBuilder()
                .addLeds(NsLedInfo.newBuilder().setLocation(NsLedInfo.LedLocation.LEFT_TOP)
                        .setMode(NsLedInfo.LedMode.NORMAL)
                        .setColor(NsService.NsLedColor.newBuilder().setRed(true).setGreen(true)))
                .build());
        // A LED status from the device also makes the app ask for a frame at once.
        assertFrameAskedForAtOnce(requests);
        waitFor(() -> device.repliesReceived() > replies);
        // Red plus green is drawn as Color.YELLOW, which LedsTest also checks.
        waitFor(() -> pixelAtLed(NsLedInfo.LedLocation.LEFT_TOP) == Color.YELLOW);
    }

    private int pixelAtLed(NsLedInfo.LedLocation location) {
        // The LED rectangle is in face coordinates, so its centre goes through the same
        // face-to-surface mapping as other points.
        Rect led = ScreensTest.layoutOf(presenter).getLEDRect(location);
        return pixelAtFace(led.centerX(), led.centerY());
    }

    @Test
    public void asksForTheNextFrameAfterEachCommandResult() throws Exception {
        connectToDarkScreen();
        int requests = device.screenRequests().size();
        // With the screen off no frame is answered, so only the app's reaction to the tap's
        // command result can produce a request within 2 s.
        int[] p = atScreenshot(400, 240);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        assertFrameAskedForAtOnce(requests);
        assertNear(nextCommand(), "ClickAtPos", 400, 240);
    }

    private long recoveries() {
        // Counts log entries that start with "Recoverer finished". The count only grows, so tests
        // wait for exact totals.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.startsWith("Recoverer finished")).count();
    }

    /** Once the app has recovered and asks for frames again, a tap there comes back on the screen. */
    private void tapAfterRecovery(long recoveries, int x, int y) throws Exception {
        // Waits for exactly the given number of recoveries, then for a screen request made after
        // that point, so the tap goes to a session that works again.
        waitFor(() -> recoveries() == recoveries);
        int requests = device.screenRequests().size();
        waitFor(() -> device.screenRequests().size() > requests);
        int[] p = atScreenshot(x, y);
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        assertNear(nextCommand(), "ClickAtPos", x, y);
        // A red channel above 0xC0 at the tapped point is what the test accepts as the tap showing
        // in a new frame.
        waitFor(() -> Color.red(pixelAtScreenshot(x, y)) > 0xC0);
    }

    @Test
    public void recoversFromACorruptFrameAndASilentDevice() throws Exception {
        connectAndWaitForScreen();
        // Raw bytes written to the app outside the stub's normal replies must lead to the first
        // recovery.
        device.write(new byte[] {0, 0, 0, 0, 9, 9, 9});
        tapAfterRecovery(1, 200, 100);

        // A device that stops answering must lead to the second recovery; it answers again once
        // that is logged.
        device.setSilent(true);
        waitFor(() -> recoveries() == 2);
        device.setSilent(false);
        tapAfterRecovery(2, 600, 300);
        // Both recoveries keep the session: no connection-lost toast appears, and the connect icon
        // still shows connected.
        assertFalse(ShadowToast.showedToast("Connection lost"));
        assertEquals(R.drawable.bt_connect_connected, connectIcon());
    }

    @Test
    public void disconnectsAndReconnectsAfterLoss() throws Exception {
        connectAndWaitForScreen();
        // A red LED is lit first so that it can be seen to clear on disconnect.
        device.setLeds(NsService.NsLedsStatus.newBuilder()
                .addLeds(NsLedInfo.newBuilder().setLocation(NsLedInfo.LedLocation.LEFT_TOP)
                        .setColor(NsService.NsLedColor.newBuilder().setRed(true)))
                .build());
        waitFor(() -> pixelAtLed(NsLedInfo.LedLocation.LEFT_TOP) == Color.RED);

        // Clicking connect while connected disconnects: the icon returns to bt_connect, and both
        // the screenshot area and the LED are cleared.
        activity.findViewById(R.id.btConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.bt_connect, connectIcon());
        waitFor(() -> !isRemoteScreen(pixelAtScreenshot(400, 240)) && pixelAtLed(NsLedInfo.LedLocation.LEFT_TOP) != Color.RED);
        waitFor(() -> device.sessions() == 2);

        // Auto-reconnect is switched on in SettingsActivity while the main activity is paused,
        // then the test connects again by hand.
        ctrl.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        ((CheckBox) settings.get().findViewById(R.id.chkAutoReconnect)).setChecked(true);
        settings.pause().stop().destroy();
        ctrl.resume();
        connectAndWaitForScreen();

        // Stopping the stub drops the connection. With auto-reconnect on, restarting it must bring
        // back screen requests and the remote picture without another connect.
        device.stop();
        waitFor(() -> ShadowToast.showedToast("Connection lost"));
        int requests = device.screenRequests().size();
        device.start();
        waitFor(() -> device.screenRequests().size() > requests);
        waitFor(() -> isRemoteScreen(pixelAtScreenshot(400, 240)));
    }
}
