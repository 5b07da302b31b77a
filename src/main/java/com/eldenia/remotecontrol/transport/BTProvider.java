/*
 * Opens and holds one Bluetooth RFCOMM connection to a device chosen by its address, and exposes
 * the socket's two streams to whoever reads and writes them. connect stores the trimmed address
 * and hands off to reconnect, which always tears down the previous link through disconnect before
 * it builds a new socket. Because the address is kept, a dropped link can be reopened without the
 * caller repeating it. The stream, socket and device fields are shared state: they are set
 * together on success and cleared together on failure or disconnect, and the methods that change
 * them are synchronized on the provider.
 */
package com.eldenia.remotecontrol.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BTProvider implements IStreamsProvider {
    /**
     * Six two-character hex groups joined by five separators make 17 characters; reconnect refuses
     * a stored address of any other length, including the initial empty one.
     */
    private static final int MAC_ADDR_STRING_LENGTH = 17;
    /**
     * Passed to createRfcommSocketToServiceRecord, so the socket connects to the remote service
     * record advertised under this UUID.
     */
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private InputStream in = null;
    private OutputStream out = null;
    private BluetoothSocket socket = null;
    private BluetoothDevice curDev = null;
    /**
     * Kept across disconnect, which is what lets reconnect reopen the last device.
     */
    private String macAddress = "";
    private String devName = "";

    @Override
    public InputStream getInStream() {
        return in;
    }

    @Override
    public OutputStream getOutStream() {
        return out;
    }

    @Override
    public synchronized boolean isAlive() {
        // Requires the socket to report connected and both streams to be set, so a provider in the
        // middle of a reconnect, or after a failed connect, reads as not alive.
        return (socket != null) && socket.isConnected() && (in != null) && (out != null);
    }

    @Override
    public synchronized void disconnect() {
        // Any adapter discovery is cancelled first; every reconnect passes through here as well
        // before it opens a new socket.
        stopDiscovery();
        // An IOException from any close skips the closes after it and goes to the log, but curDev
        // is still cleared below.
        try {
            if (out != null) {
                // A link that the device dropped may refuse the flush; the streams and socket
                // are closed all the same.
                try {
                    out.flush();
                } catch (IOException ignored) {
                }
                out.close();
                out = null;
            }
            if (in != null) {
                in.close();
                in = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
            lv("Disconnected");
        } catch (IOException e) {
            le("Error disconnecting socket");
            e.printStackTrace();
        }
        curDev = null;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getDevName() {
        return devName;
    }

    @Override
    public void finalize() {
        // Closes the link when the provider is garbage collected without an explicit disconnect.
        disconnect();
    }

    public void stopDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            le("Bluetooth is NOT supported!");
            return;
        }
        adapter.cancelDiscovery();
        lv("Stopped discovery");
    }

    @Override
    public synchronized boolean reconnect() {
        disconnect();

        // Runs after disconnect, so even a refused address leaves the provider disconnected.
        if ((macAddress == null) || (macAddress.length() != MAC_ADDR_STRING_LENGTH)) return false;

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            le("Bluetooth is NOT supported!");
            return false;
        }

        curDev = adapter.getRemoteDevice(macAddress);
        if (curDev == null) {
            le("Device " + macAddress + " is unreachable");
            return false;
        }

        try {
            socket = curDev.createRfcommSocketToServiceRecord(SERIAL_UUID);
            lv("Socket created");
        } catch (IOException e) {
            socket = null;
            le("Error creating socket");
            e.printStackTrace();
            return false;
        }

        try {
            // connect blocks until the link is made or fails, and the streams are fetched only
            // after it succeeds.
            socket.connect();
            out = socket.getOutputStream();
            in = socket.getInputStream();
            lv("Socket opened");
        } catch (IOException e) {
            le("Error connecting to " + macAddress);
            e.printStackTrace();
            // Each close is wrapped on its own, so a failing close or a stream that is still null
            // does not stop the others; all three fields end null, so isAlive reports false.
            try {
                in.close();
            } catch (Exception ignored) {
            }
            try {
                out.close();
            } catch (Exception ignored) {
            }
            try {
                socket.close();
            } catch (Exception ignored) {
            }
            in = null;
            out = null;
            socket = null;
            return false;
        }

        // Set only after a successful connect and not cleared by disconnect, so devName keeps the
        // previous device's name when a reconnect fails.
        devName = curDev.getName();

        return true;
    }

    public synchronized boolean connect(String macAddress) {
        // Expects a non-null address; surrounding whitespace is removed before reconnect checks
        // the length.
        this.macAddress = macAddress.trim();
        return reconnect();
    }

    public BluetoothDevice getDevice() {
        return curDev;
    }


    private void lv(String m) {
        // Tags log lines with the runtime class name, so a subclass logs under its own name.
        Log.v(getClass().getName(), m);
    }

    private void le(String m) {
        Log.e(getClass().getName(), m);
    }
}
