/*
 * Shows a pick list of Bluetooth devices and saves the chosen one for the main screen to connect
 * to. Paired devices are listed first, marked with "*". Devices found by discovery are merged in
 * by MAC address while the screen is resumed. The devices list and the adapter's deviceNames list
 * grow in step under listsLock, so a clicked row position is also an index into devices. Selecting
 * a row writes its name and MAC to Settings, sets needToConnect and goes back. Discovery starts in
 * onResume and stops in onPause, and the restart button stops and then starts it.
 */
package com.eldenia.remotecontrol;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class DiscoveryActivity extends Activity {
    private Settings settings = null;
    private ListUpdater listUpdater = null;
    /**
     * Only ACTION_FOUND broadcasts are handled. listUpdater stays null until onCreate builds it,
     * so a device reported before then is dropped.
     */
    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device =
                        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // The name can be null or empty for a device that has not reported one yet;
                // addDevice then shows the MAC and fills in the name on a later report.
                String devName = device.getName();
                String devAdr = device.getAddress();
                if (listUpdater != null)
                    listUpdater.addDevice(devAdr, devName);
            }
        }
    };

    private Button btRestartDiscovery = null;
    private ListView lsDevices = null;
    /**
     * Guards both devices and deviceNames. They must keep the same length and order, because row i
     * of the view is element i of devices.
     */
    private Object listsLock = new Object();
    private List<DeviceInfo> devices = new ArrayList<>();

    /**
     * Adds each bonded device with isAlive false, so a later discovery hit on the same MAC flips
     * it to true and refreshes that row. Without an adapter it shows a toast and adds nothing.
     */
    private void fillPairedDevices() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth
            toast("Error accessing Bluetooth");
            return;
        }
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            // There are paired devices. Get the name and address of each paired device.
            synchronized (listsLock) {
                for (BluetoothDevice device : pairedDevices) {
                    String deviceName = device.getName();
                    String deviceHardwareAddress = device.getAddress(); // MAC address
                    devices.add(new DeviceInfo(deviceHardwareAddress, deviceName, false));
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery);

        settings = new Settings(this);

        btRestartDiscovery = findViewById(R.id.btRestartDiscovery);
        lsDevices = findViewById(R.id.lsDevices);

        List<String> deviceNames = new ArrayList<>();
        ArrayAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deviceNames);
        lsDevices.setAdapter(adapter);

        // put paired devices to it
        fillPairedDevices();
        synchronized (listsLock) {
            for (int i = 0; i < devices.size(); ++i) {
                DeviceInfo deviceInfo = devices.get(i);
                // Shows the name when it is non-empty, otherwise the MAC; a paired device with a
                // null name appears as "*" followed by its MAC.
                String disp = (deviceInfo.name != null && deviceInfo.name.length() > 0) ? deviceInfo.name : deviceInfo.macAddr;
                deviceNames.add("*" + disp); // paired devices are marked with '*'
            }
            adapter.notifyDataSetChanged();
        }

        // Merges by MAC. A known MAC is updated in place, and its row is redrawn only if isAlive
        // or the name changed. An unknown MAC is appended to both lists.
        listUpdater = new ListUpdater() {
            @Override
            public void addDevice(String macAddr, String devName) {
                boolean wasFound = false;
                boolean wasListChanged = false;
                boolean isGettingName = (devName != null && devName.length() > 0);

                synchronized (listsLock) {
                    // 0. find exists already or not, if exists -> update
                    for (int i = 0; i < devices.size(); i++) {
                        DeviceInfo deviceInfo = devices.get(i);
                        if (deviceInfo.macAddr.equals(macAddr)) {
                            if (deviceInfo.isAlive == false) {
                                deviceInfo.isAlive = true;
                                wasListChanged = true;
                            }
                            // A name that is already stored is never overwritten; only an empty
                            // one is filled in.
                            if((deviceInfo.name == null || deviceInfo.name.length() < 1) && isGettingName) {
                                deviceInfo.name = devName;
                                wasListChanged = true;
                            }
                            if (wasListChanged) { // update 1 item
                                // Keeps the "*" of a paired row, so "*" + MAC becomes "*Speaker"
                                // once the name "Speaker" arrives.
                                deviceNames.set(i, (deviceNames.get(i).startsWith("*") ? "*" : "") + ((deviceInfo.name != null && deviceInfo.name.length() > 0) ? deviceInfo.name : deviceInfo.macAddr));
                                adapter.notifyDataSetChanged();
                            }
                            wasFound = true;
                            break;
                        }
                    }
                    // Devices found only by discovery are added as alive and without the "*" mark.
                    if (!wasFound) // add new
                    {
                        DeviceInfo deviceInfo = new DeviceInfo(macAddr, devName, true);
                        devices.add(deviceInfo);
                        deviceNames.add((deviceInfo.name != null && deviceInfo.name.length() > 0) ? deviceInfo.name : deviceInfo.macAddr);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Stopping first unregisters the receiver, so the registration in startDiscovery does not
        // stack on an earlier one.
        btRestartDiscovery.setOnClickListener(v -> {
            stopDiscovery();
            startDiscovery();
        });

        lsDevices.setOnItemClickListener((parent, view, position, id) -> {
            synchronized (listsLock) {
                // The same index is valid here because rows and devices were appended together
                // under this lock.
                DeviceInfo deviceInfo = devices.get(position);
                String devName = deviceInfo.macAddr + "(" + deviceInfo.name + ")";
                toast("Selected " + devName);

                // set settings
                settings.lastDeviceName = deviceInfo.name;
                settings.lastMacAddr = deviceInfo.macAddr;
                // MainActivity.onResume checks this flag and opens its connect dialog with the
                // saved address.
                settings.needToConnect = true;
                settings.saveSettings();
            }

            // back!
            onBackPressed();
        });
    }

    /**
     * The receiver is registered before the scan starts, so no result is missed. It is registered
     * even when the adapter is missing or starting fails, which keeps the unregister in
     * stopDiscovery matched.
     */
    private void startDiscovery() {
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null && mBluetoothAdapter.startDiscovery()) {
            toast("Searching...");
        }
        else {
            toast("Error starting device discovery");
        }
    }
    /**
     * Expects an earlier startDiscovery, since it always unregisters the receiver.
     */
    private void stopDiscovery() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.cancelDiscovery();
        // Unregister broadcast listeners
        unregisterReceiver(discoveryReceiver);
    }

    /**
     * Pairs with onResume, so discovery runs only while the screen is in front.
     */
    @Override public void onPause() {
        super.onPause();
        stopDiscovery();
    }

    @Override public void onResume() {
        super.onResume();
        startDiscovery();
    }

    public void toast(String mess) {
        Toast.makeText(this, mess, Toast.LENGTH_SHORT).show();
    }

    /**
     * isAlive is true once the device has been reported by discovery; paired entries start as
     * false.
     */
    private class DeviceInfo {
        String macAddr = null;
        String name = null;
        boolean isAlive = false;
        DeviceInfo(String i_macAddr, String i_name, boolean i_isAlive) {
            macAddr = i_macAddr; name = i_name; isAlive = i_isAlive; }
    }

    /**
     * Set up in onCreate once the adapter exists; the receiver calls it from onReceive.
     */
    private interface ListUpdater {
        void addDevice(String macAddr, String devName);
    }
}
