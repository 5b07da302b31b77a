/*
 * Main screen that connects over Bluetooth, through BTProvider, to a MAC address typed in or
 * picked in DiscoveryActivity. It then starts Connection, which feeds LSPresenterView, and offers
 * buttons to rescale the view, send text and open settings. A lost link is caught three ways: an
 * ACL-disconnect broadcast, a checker thread that polls every second, and a failed connect. Each
 * path leads to doDisconnect or doConnect, which retry while autoReconnect is on and the user did
 * not end the session. The volatile flags isIntendedDisconnect and isReconnectRequested are shared
 * between the UI thread and background threads. Settings are reloaded on every resume, so changes
 * made in SettingsActivity or DiscoveryActivity take effect.
 */
package com.eldenia.remotecontrol;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.guiconnection.ISecurityHandler;
import com.eldenia.remotecontrol.multimedia.SoundManager;
import com.eldenia.remotecontrol.presentation.LSPresenterView;
import com.eldenia.remotecontrol.presentation.ScreenshotLayout;
import com.eldenia.remotecontrol.transport.BTProvider;
import com.eldenia.remotecontrol.transport.Connection;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, IGuiLogger, ISecurityHandler {

    /**
     * While this is false, setPassword authorizes at once and no password dialog is ever shown.
     */
    private static final boolean IS_AUTHORIZATION_ENABLED = false;

    private LSPresenterView presenter = null;
    private ImageButton btConnect = null;
    private ImageButton btSettings = null;
    private ImageButton btScale = null;
    private ImageButton btSendText = null;

    private Settings settings = null;
    private static final int PERMISSION_CODE = 444;

    /**
     * Posts to the UI thread, so the checker thread can call this through doDisconnect.
     */
    private void updateImageButtonResource(ImageButton ib, int resId)
    {
        runOnUiThread( () -> ib.setImageResource(resId) );
    }

    private Toast lastToast = null;
    private BTProvider provider = null;
    private Connection connection = null;
    private SoundManager sounds = null; // multimedia

    /**
     * Picks up changes saved by SettingsActivity and passes the screen type on to connection for
     * its next requests.
     */
    private void reloadAndReapplySettings()
    {
        settings.loadSettings();
        connection.setScreenType2Request(settings.screenType);
    }

    private static final int REQUEST_ENABLE_BT = 555;
    private static final int STATE_CHECKER_PERIOD_MS = 1000;
    private volatile Thread stateCheckerThread = null;
    private volatile boolean isStateCheckerWorking = false;
    /**
     * Stays true until a connect succeeds. handleClickConnect and onDestroy set it again, so the
     * disconnect that follows them does not start a reconnect.
     */
    private volatile boolean isIntendedDisconnect = true; // whether exited by user
    /**
     * Limits doDisconnect to one reconnect until a connect succeeds and clears it.
     */
    private volatile boolean isReconnectRequested = false; // auto-reconnect

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        guiLLN("Creating...");
        settings = new Settings(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        checkBluetooth();

        checkPermissions();
        presenter = findViewById(R.id.vPresenter);
        btConnect = findViewById(R.id.btConnect);
        btSettings = findViewById(R.id.btSettings);
        btScale = findViewById(R.id.btScale);
        btSendText = findViewById(R.id.btSendText);

        btConnect.setOnClickListener(this);
        btSettings.setOnClickListener(this);
        btScale.setOnClickListener(this);
        btSendText.setOnClickListener(this);

        sounds = new SoundManager(this);
        provider = new BTProvider();
        // The activity is passed twice because it implements both IGuiLogger and ISecurityHandler.
        connection = new Connection(this, this, provider, presenter);
        connection.setScreenType2Request(settings.screenType); // to request proper resolution if saved
        presenter.setRequestsSender(connection);
        presenter.setSoundManager(sounds);

        // The checker runs for the whole life of the activity and is stopped in onDestroy.
        createStateCheckerThread();
    }

    /**
     * Only FULLSCREEN gets the full-size icon; every other scheme gets the narrow one.
     */
    private void updateResizeButton (ScreenshotLayout.LayoutScheme scheme)
    {
        switch (scheme)
        {
            case FULLSCREEN: btScale.setImageResource(R.drawable.bt_resize_full); break;
            default: btScale.setImageResource(R.drawable.bt_resize_narrow); break;
        }
    }

    @Override public void onClick(View v) {
        if (v == btConnect)
            handleClickConnect();
        else if (v == btSettings)
            startActivity(new Intent(this, SettingsActivity.class));
        else if (v == btScale)
            updateResizeButton(presenter.cycleViewType());
        else if (v == btSendText)
            handleClickSendText();
    }

    @Override // IGuiLogger
    public void guiLLN(String mess) { lv(mess); }

    /**
     * DiscoveryActivity sets needToConnect after a pick, so coming back from it opens the connect
     * dialog already filled with the chosen MAC. handleClickConnect saves the flag as false, so
     * this happens once.
     */
    @Override protected void onResume() {
        super.onResume();
        reloadAndReapplySettings();
        presenter.resume();

        if (settings.needToConnect)
            handleClickConnect();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * provider.connect runs on the calling thread. On failure with autoReconnect set and no
     * intended disconnect, it waits CONNECTION_RETRY_THREAD_WAIT_MS (100 ms) on a helper thread
     * and calls itself again on the UI thread. This repeats until a connect succeeds or either
     * condition turns false.
     */
    private void doConnect() {
        final String devMacAddr = settings.lastMacAddr;
        toast("Connecting to " + devMacAddr + "...", false);
        boolean isConnected = provider.connect(devMacAddr);
        if (! isConnected)
        {
            // if error then (if requested) reconnect by delaying
            if (settings.autoReconnect && ! isIntendedDisconnect) {
                guiLLN("Error connecting. Retrying...");
                toast("Error connecting. Retrying...", true);

                // Only the delay runs off the UI thread; the retry itself is posted back to it.
                Thread reconnectThread = new Thread(() -> { // delay and reconnect
                    try { Thread.sleep(CONNECTION_RETRY_THREAD_WAIT_MS); } catch (InterruptedException e) { e.printStackTrace(); }
                    runOnUiThread(() -> doConnect()); // retry on the UI thread
                });
                reconnectThread.start();

            } else {
                guiLLN("Error connecting");
                toast("Error connecting", true);
            }
            return;
        }
        // The provider's name is saved only when non-empty, so a name typed in brackets in the
        // dialog is kept otherwise.
        String devName = provider.getDevName();
        if (devName != null && devName.length() > 0) {
            settings.lastDeviceName = devName;
            settings.saveSettings();
        }
        final BluetoothDevice device = provider.getDevice();
        if (device != null) {
            // Removes itself on the first ACL disconnect. A new one is registered on each
            // successful connect.
            BroadcastReceiver br = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    guiLLN("Disconnect detected");
                    unregisterReceiver(this);
                    doDisconnect();
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(br, filter);
        }
        connection.start();
        updateImageButtonResource(btConnect, R.drawable.bt_connect_connected);
        // Cleared only after success, so a later unplanned loss does trigger auto-reconnect.
        isIntendedDisconnect = false;
        isReconnectRequested = false;
        toast("Connected", false);
    }

    /**
     * Sends nothing until the provider is alive. Input is trimmed, and blank input is refused; for
     * example, "  hi " is sent as "hi".
     */
    private void handleClickSendText()
    {
        if (! provider.isAlive()) {
            toast("Not connected yet", false);
            return;
        }

        // text dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Sent text");

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText("");
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Send", (dialog, which) ->
        {
            String userInput = input.getText().toString();
            if (userInput != null && userInput.trim().length() >= 1)
                connection.sendKeyboardText(userInput.trim());
            else
                toast("Empty string", false);
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());

        // create dialog
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Works as a toggle between disconnecting and asking for an address. It sets
     * isIntendedDisconnect first, so a connect started from this dialog that fails shows an error
     * instead of retrying.
     */
    private void handleClickConnect() {
        settings.needToConnect = false;
        settings.saveSettings();
        isIntendedDisconnect = true;
        if (provider.isAlive()) {
            toast("Disconnecting...", false);
            doDisconnect();
        } else {
            // ask and connect
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("MAC address to connect");

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(settings.lastMacAddr + (settings.lastDeviceName != null && settings.lastDeviceName.length() > 0 ? (" (" + settings.lastDeviceName + ")") : ""));
            builder.setView(input);

            // Set up the buttons
            builder.setPositiveButton("Connect", (dialog, id) -> {
                // check mac address
                settings.lastMacAddr = input.getText().toString();
                // Splits off a name in brackets. For "AA:BB:CC:DD:EE:FF (Speaker)", openBr is 18
                // and closeBr is 26, giving "Speaker". With no ")" closeBr falls back to the
                // string length, and with no "(" the stored name is left unchanged.
                int openBr = settings.lastMacAddr.indexOf('(');
                int closeBr = settings.lastMacAddr.lastIndexOf(')');
                if (closeBr < openBr)
                    closeBr = settings.lastMacAddr.length();
                if (openBr >= 0)
                    settings.lastDeviceName = settings.lastMacAddr.substring(openBr + 1, closeBr).trim();
                // A null result means the text was rejected. lastMacAddr then keeps the raw input,
                // and it is still saved below.
                String normalized = Settings.normalizeMacAddr(settings.lastMacAddr);
                guiLLN("Normalized: " + normalized);
                if (normalized != null) {
                    settings.lastMacAddr = normalized;
                    sounds.playButtonSound();
                    doConnect();
                }
                else
                    toast("Wrong MAC address format: " + settings.lastMacAddr, false);
                settings.saveSettings();
            });
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
            // The pick made there comes back through needToConnect in onResume.
            builder.setNeutralButton("Find device", (dialog, which) ->
                    startActivity(new Intent(MainActivity.this, DiscoveryActivity.class)));

            // create dialog
            AlertDialog dialog = builder.show();
            dialog.setCanceledOnTouchOutside(false);
        }
    }


    /**
     * Stops connection before the provider link is closed, then resets the presenter's
     * authorization, image and LEDs. When reached from the state checker thread, a reconnect's
     * doConnect runs on that thread.
     */
    private void doDisconnect() // always success
    {
        updateImageButtonResource(btConnect, R.drawable.bt_connect); // from connected back to disconnected
        connection.stop();
        provider.disconnect();
        presenter.setAuthorized(false);
        presenter.setBitmap(null); // "cleaning after last bitmap"
        presenter.resetLEDs();

        if (settings.autoReconnect && ! isIntendedDisconnect && ! isReconnectRequested) {
            isReconnectRequested = true;
            doConnect(); // connect again
        }

    }

    /**
     * isIntendedDisconnect is set and the checker is stopped before the last doDisconnect, so
     * neither a reconnect nor the checker acts while the activity is torn down.
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        guiLLN("Destroying...");
        isIntendedDisconnect = true;
        killStateCheckerThread();
        provider.stopDiscovery(); // without try/catch
        doDisconnect();
    }

    @Override protected void onPause() {
        super.onPause();
        presenter.pause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Returns true only if the permission is already granted. A request is answered later, so this
     * returns false even if the user then grants it.
     */
    private boolean checkPerm(String perm)
    {
        boolean isPresent = false;
        guiLLN("Checking permission for " + perm.substring(perm.lastIndexOf('.') + 1) + "... ");
        if (ContextCompat.checkSelfPermission(MainActivity.this, perm) != PackageManager.PERMISSION_GRANTED)
        {
            guiLLN("Requesting permission");
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    perm)) {
                guiLLN("Should explain");
            }

            // Request the permission. The result will be received in onRequestPermissionsResult().
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[] { perm },
                    PERMISSION_CODE);
        } else {
            guiLLN(" Ok");
            isPresent = true;
        }
        return isPresent;
    }

    private void lv(String mess) { Log.v(getClass().getName(), mess); }
    private void le(String mess) { Log.e(getClass().getName(), mess); }

    /**
     * Each missing permission is requested and shows its own toast, so up to three can appear in a
     * row.
     */
    private void checkPermissions()
    {
        String locationPerm = Manifest.permission.ACCESS_FINE_LOCATION;
        String btPerm = Manifest.permission.BLUETOOTH;
        String btAdminPerm = Manifest.permission.BLUETOOTH_ADMIN;
        String permList[] = new String[] { locationPerm, btPerm, btAdminPerm };
        boolean isPermAll = true;
        guiLLN("Checking permission for API level " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 0)
            for (int i = 0; i < permList.length; ++i)
            {
                boolean isPermed = checkPerm(permList[i]);
                if (! isPermed) {
                    guiLLN("Check failed!");
                    isPermAll = false;
                    toast("Permission required. Please set it or reinstall the app.", true);
                }
            }
        if (isPermAll)
            guiLLN("All permissions are OK");
    }

    /**
     * The enable request is answered asynchronously through an activity result.
     */
    private void checkBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            guiLLN("Bluetooth is NOT supported!");
            toast("WARNING: Bluetooth disabled", false);
            return;
        }
        guiLLN("Bluetooth supported");
        if (!mBluetoothAdapter.isEnabled()) {
            guiLLN("Bluetooth disabled. requesting enabling");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
        if (!mBluetoothAdapter.isEnabled()) {
            guiLLN("Bluetooth still disabled. Returning");
            toast("WARNING: Bluetooth disabled", false);
            return;
        }
        guiLLN("Bluetooth enabled");
    }

    private static final int CONNECTION_RETRY_THREAD_WAIT_MS = 100;

    /**
     * Cancels the previous toast so messages replace each other instead of queueing. Runs on the
     * UI thread so background threads can call it.
     */
    public void toast(final String mess, final boolean isLongElse) {
        runOnUiThread( () -> {
            if (lastToast != null)
                lastToast.cancel();
            lastToast = Toast.makeText(this, mess, isLongElse ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            lastToast.show();
        });
    }

    /**
     * Any earlier checker is stopped first, so at most one of these threads runs. An interrupt
     * during the sleep ends the loop.
     */
    private void createStateCheckerThread() {
        killStateCheckerThread();
        stateCheckerThread = new Thread(() -> {
            isStateCheckerWorking = true;
            while (isStateCheckerWorking) {
                // A closed link keeps its last state until the next start(), so only an open one is checked.
                if (provider.isAlive() && (connection.isIoExceptionDetected() || connection.getConnectionState() == Connection.ConnectionState.UNRECOVERABLE_PROBLEM)) {
                    toast("Connection lost", true);
                    doDisconnect();
                }
                try {
                    Thread.sleep(STATE_CHECKER_PERIOD_MS);
                } catch (InterruptedException e) {
                    isStateCheckerWorking = false;
                }
            }
            guiLLN("Finished state checker thread");
        });
        stateCheckerThread.start();
    }

    /**
     * The flag is cleared before the interrupt, so the loop also ends if the interrupt arrives
     * outside sleep.
     */
    private void killStateCheckerThread() {
        if (stateCheckerThread != null && stateCheckerThread.isAlive()) {
            isStateCheckerWorking = false;
            guiLLN("Interrupting state checker thread...");
            stateCheckerThread.interrupt();
        }
        stateCheckerThread = null;
    }

    /**
     * Compares against the password stored for the current MAC. While authorization is disabled,
     * the presenter is marked authorized immediately.
     */
    @Override
    public void setPassword(String password) {
        String macAddr = settings.lastMacAddr;
        String storedPassword = settings.getStoredPasswordForMac(macAddr);

        storedPassword = storedPassword.trim();
        if (password != null)
            password = password.trim();

        // show dialog if not equals
        String expectedPassword = storedPassword;
        if (expectedPassword == null || ! IS_AUTHORIZATION_ENABLED)
        {
            lv("Already authorized");
            presenter.setAuthorized(true);
            return;
        }

        showPasswordDialog(this, password, expectedPassword);
    }

    /**
     * The field starts with the given password. A matching trimmed entry authorizes and is stored
     * for this MAC; a mismatch or Cancel disconnects.
     */
    private void showPasswordDialog(MainActivity owner, String password, String expectedPassword)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);
        builder.setTitle("Remote Assistance Password");

        final EditText input = new EditText(owner);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(password);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("OK", (dialog, which) -> {
            String providedPassword = input.getText().toString().trim();
            if (expectedPassword.equals(providedPassword)) {
                presenter.setAuthorized(true);
                settings.storePasswordForMac(settings.lastMacAddr, providedPassword); // persist
            } else {
                toast("Wrong password", false);
                doDisconnect(); // to close connection
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> doDisconnect());

        // create dialog
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
