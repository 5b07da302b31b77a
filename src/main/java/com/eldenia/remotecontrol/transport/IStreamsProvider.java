/*
 * Supplies the byte streams and liveness check that Connection reads, writes and polls.
 */
package com.eldenia.remotecontrol.transport;

import java.io.InputStream;
import java.io.OutputStream;

public interface IStreamsProvider {
    boolean reconnect();
    InputStream getInStream();
    OutputStream getOutStream();
    boolean isAlive();
    void disconnect();
}
