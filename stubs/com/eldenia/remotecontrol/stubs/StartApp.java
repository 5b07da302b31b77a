/*
 * The start command's launcher, not a test: it does the host's part for MainActivity under
 * Robolectric with the two stand-ins of this folder. It starts the activity, connects as a user
 * would, lets the app run, prints what it logs and writes the last frame it drew to
 * target/last-frame.png.
 */
package com.eldenia.remotecontrol.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.EditText;

import com.eldenia.remotecontrol.MainActivity;
import com.eldenia.remotecontrol.R;

import java.io.FileOutputStream;

import javad.pb.ns.NsService;
import javad.pb.ns.NsService.NsLedInfo;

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

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        RemoteDevice device = new RemoteDevice("1234");
        device.setLeds(NsService.NsLedsStatus.newBuilder()
                .addLeds(NsLedInfo.newBuilder().setLocation(NsLedInfo.LedLocation.LEFT_TOP)
                        .setColor(NsService.NsLedColor.newBuilder().setGreen(true)))
                .build());
        device.start();
        ActivityController<MainActivity> ctrl = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = ctrl.get();

        activity.findViewById(R.id.btConnect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("00:11:22:AA:BB:CC");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        Bitmap frame = ((ShadowDisplaySurfaceView) Shadow.extract(activity.findViewById(R.id.vPresenter))).getLastFrame();
        try (FileOutputStream out = new FileOutputStream("target/last-frame.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Last frame written to target/last-frame.png");
        ctrl.pause().stop().destroy();
        device.stop();
    }
}
