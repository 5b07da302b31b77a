/*
 * Runs a remote screen session over the streams of an IStreamsProvider. start() launches a reader
 * thread that hands incoming bytes to Codec and a refresher thread that paces non-blocking screen
 * requests sent through ImplChannel stubs, using the timestamps set by notifyFrameRequested and
 * notifyFrameResponded. If input stays silent too long or Codec rejects a data portion, the reader
 * launches a recoverer thread that stops both threads, flushes output, drains input and calls
 * start() again. connectionState goes from OK to RECOVERING and back to OK through start(), or to
 * UNRECOVERABLE_PROBLEM when recovery fails; frame and command requests are dropped while
 * recovering or while the provider is not alive.
 */
package com.eldenia.remotecontrol.transport;

import android.util.Log;

import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.guiconnection.IScreenImageUpdater;
import com.eldenia.remotecontrol.guiconnection.ISecurityHandler;
import com.eldenia.remotecontrol.pbimpl.CallbackListener;
import com.eldenia.remotecontrol.pbimpl.CommandResultListener;
import com.eldenia.remotecontrol.pbimpl.ImplChannel;
import com.eldenia.remotecontrol.pbimpl.ImplController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import javad.pb.CommonTypes;
import javad.pb.ns.NsService;

/**
 * - Checks incoming connection state + provides current connection state to UI;
 * - Starts reader and refresher threads
 * - Sends various screen action requests on demand, including the screen frame request
 */
public class Connection implements IRequestsSender {
    private static final boolean IS_DEV_VERSION = false;
    /**
     * Extra milliseconds added to every refresher sleep so the wake-up lands after the computed
     * deadline rather than on it.
     */
    private static final int THREAD_SLEEP_PRECISION_MS = 8;

    private static final int READER_SLEEP_PERIOD_MS = 50; // Used for empty read iterations
    private static final int RECOVERER_STREAM_RECHECK_PERIOD_MS = 200; // Used to re-check unread bytes in in-stream at recovering stage
    /**
     * Silence limit for the reader: if no data portion has been read for this long, it launches
     * the recoverer.
     */
    private static final int RECOVERER_MAX_DELAY_BETWEEN_INPUT_BYTES_MS = 3720;
    /**
     * While a frame request has no response, the refresher sends the next request this long after
     * it.
     */
    private static final int FRAME_REREQUEST_DELAY_MS = 3 * 1000;
    /**
     * After a response, the next frame request goes out this long later; it is also the longest
     * single refresher sleep while a response is awaited.
     */
    private static final int FRAME_AUTOREQUEST_DELAY_MS = 100;
    /**
     * Upper bound on how long the recoverer keeps draining the in-stream, checking every
     * RECOVERER_STREAM_RECHECK_PERIOD_MS, so about 15 checks at most.
     */
    private static final int RECOVERER_MAX_WAIT_FOR_STREAM_MS = 3 * 1000;
    /**
     * Join timeout used by the kill helpers when they are asked to wait.
     */
    private static final int KILLER_MAX_WAIT_FOR_THREAD_MS = 3 * 1000;


    public enum ConnectionState {
        OK,
        RECOVERING,
        UNRECOVERABLE_PROBLEM
    }

    /**
     * Written by the reader, the recoverer and start(), and read from other threads through
     * getConnectionState(), hence volatile.
     */
    private volatile ConnectionState connectionState = ConnectionState.OK;
    /**
     * Loop flags: each thread sets its own to true when it starts and the kill helpers clear it,
     * so a thread also stops when the interrupt lands outside a sleep.
     */
    private volatile boolean isReaderWorking = false;
    private volatile boolean isRefresherWorking = false;
    private volatile boolean isRecovererWorking = false;
    private volatile Thread readerThread = null;
    private volatile Thread refresherThread = null;
    private volatile Thread recovererThread = null;

    private IGuiLogger log = null;
    private ISecurityHandler securityHandler = null;
    private IStreamsProvider provider = null;
    private ImplChannel channel = null;
    private NsService.NsScreenType screenType2Request = NsService.NsScreenType.PNG;
    private int screenQuality2Request = 10;

    private Codec codec = null;

    /**
     * Epoch milliseconds; when the request time is newer than the response time a frame is
     * outstanding, and the refresher picks its wait from that.
     */
    private volatile long lastFrameReqTime = 0;
    private volatile long lastFrameRespTime = 0;

    private volatile boolean ioExceptionDetected = false;

    private volatile boolean isProblemRequested = false;


    private CallbackListener cbListener = null;
    private CommandResultListener cmdListener = null;


    public Connection(IGuiLogger log, ISecurityHandler securityHandler, IStreamsProvider provider, IScreenImageUpdater updater) {
        this.provider = provider;
        this.log = log;
        this.securityHandler = securityHandler;
        this.channel = new ImplChannel(log, securityHandler, provider, updater, this);
        // Codec is built around the channel and then handed back to it, so the two refer to each
        // other; Codec must exist before isIoExceptionDetected or innerStop run.
        this.channel.setCodec(codec = new Codec(this.log, this.channel));
        
        // Both listeners receive this connection as the sender; cbListener gets the screen replies
        // and cmdListener the command results.
        cbListener = new CallbackListener(log, updater, this);
        cmdListener = new CommandResultListener(log, this);
    }

    public ConnectionState getConnectionState() {return connectionState;} 

    public void setScreenType2Request(NsService.NsScreenType screenType) {
        // Anything but JPG, null included, selects PNG, so only these two types are ever
        // requested.
        if (screenType == NsService.NsScreenType.JPG) {
            screenType2Request = NsService.NsScreenType.JPG;
        } else {
            screenType2Request = NsService.NsScreenType.PNG;
        }
    }


    /**
     * Clears the loop flag and interrupts only a thread that is still running, then optionally
     * waits up to KILLER_MAX_WAIT_FOR_THREAD_MS; returns true when there is no thread or it has
     * ended. The reference is dropped in every case, so a second call always returns true.
     */
    private boolean killReaderThread(boolean waitTillStop) {
        if (readerThread != null && readerThread.isAlive()) {
            isReaderWorking = false;
            log.guiLLN("Interrupting reader thread...");
            readerThread.interrupt();
        }
        if (waitTillStop && readerThread != null) {
            try {
                readerThread.join(KILLER_MAX_WAIT_FOR_THREAD_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean hasBeenKilled = readerThread == null || !readerThread.isAlive();
        readerThread = null;
        return hasBeenKilled;
    }

    /**
     * Same pattern as killReaderThread, applied to the refresher.
     */
    private boolean killRefresherThread(boolean waitTillStop) {
        if (refresherThread != null && refresherThread.isAlive()) {
            isRefresherWorking = false;
            log.guiLLN("Interrupting refresher thread...");
            refresherThread.interrupt();
        }
        if (waitTillStop && refresherThread != null) {
            try {
                refresherThread.join(KILLER_MAX_WAIT_FOR_THREAD_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean hasBeenKilled = refresherThread == null || !refresherThread.isAlive();
        refresherThread = null;
        return hasBeenKilled;
    }

    /**
     * Same pattern for the recoverer; stop() uses it without waiting.
     */
    private boolean killRecovererThread(boolean waitTillStop) {
        if (recovererThread != null && recovererThread.isAlive()) {
            isRecovererWorking = false;
            log.guiLLN("Interrupting recoverer thread...");
            recovererThread.interrupt();
        }
        if (waitTillStop && recovererThread != null) {
            try {
                recovererThread.join(KILLER_MAX_WAIT_FOR_THREAD_MS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        boolean hasBeenKilled = recovererThread == null || !recovererThread.isAlive();
        recovererThread = null;
        return hasBeenKilled;
    }

    /**
     * True if either this connection's own flag or Codec reports an I/O exception.
     */
    public boolean isIoExceptionDetected() { return ioExceptionDetected || codec.isIoExceptionDetected(); }


    /**
     * Stops the refresher, then the reader, and resets codec reading state and the channel even
     * when a thread did not end in time. The reader call sits before the && so it runs even when
     * the refresher kill failed; the result is true only if both ended.
     */
    private boolean innerStop(boolean waitTillStop) {
        boolean hasBeenAllKilled = killRefresherThread(waitTillStop);
        hasBeenAllKilled = killReaderThread(waitTillStop) && hasBeenAllKilled;

        codec.resetReading();
        channel.reset();
        ioExceptionDetected = false;

        return hasBeenAllKilled;
    }

    /**
     * Stops all three threads without waiting and resets codec and channel; connectionState is
     * left as it was.
     */
    public void stop() {
        killRecovererThread(false);
        innerStop(false);
    }

    public void notifyFrameRequested() {
        lastFrameReqTime = System.currentTimeMillis();
    }

    public void notifyFrameResponded() {
        lastFrameRespTime = System.currentTimeMillis();
    }

    /**
     * Called from the reader thread. A call while the state is not OK, such as during RECOVERING,
     * marks the connection unrecoverable instead of starting another recovery.
     */
    private void runRecoverer() {
        if (connectionState != ConnectionState.OK) {
            connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
            log.guiLLN("WARNING! Unrecoverable problem: " + connectionState);
            return;
        }
        connectionState = ConnectionState.RECOVERING;
        log.guiLLN("*** Running streams recoverer...");
        // Recovery runs on its own thread because innerStop(true) joins the reader, and the reader
        // is the thread that calls runRecoverer; joining itself would only time out and report
        // failure.
        recovererThread = new Thread(() -> {
            isRecovererWorking = true;
            // Waiting for the old threads first keeps them from reading or sending while the
            // streams are drained.
            if (!innerStop(true)) {
                log.guiLLN("Streams recovery error:  can't stop threads");
                connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                isRecovererWorking = false;
                return;
            }

            InputStream inStream = provider.getInStream();
            OutputStream outStream = provider.getOutStream();
            try {
                // Pushes out any buffered request bytes before the in-stream is cleared.
                outStream.flush();
            } catch (IOException e) {
                log.guiLLN("Streams recovery error:  flush out");
                e.printStackTrace();
                connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                isRecovererWorking = false;
                return;
            }

            long recoverLaunchTime = System.currentTimeMillis();
            log.guiLLN("Clearing streams");
            // Skip whatever is left in the in-stream until it stays empty or the wait limit is reached
            while (isRecovererWorking && System.currentTimeMillis() - recoverLaunchTime < RECOVERER_MAX_WAIT_FOR_STREAM_MS) {
                try {
                    Thread.sleep(RECOVERER_STREAM_RECHECK_PERIOD_MS);
                } catch (InterruptedException e) {
                    log.guiLLN("Streams recovery error:  interrupted");
                    e.printStackTrace();
                    connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                    isRecovererWorking = false;
                    return;
                }
                try {
                    // Example: 40 bytes waiting after the first 200 ms sleep are skipped; if the
                    // next check finds none, the loop ends early and recovery goes on.
                    final int availableBytes = inStream.available();
                    log.guiLLN("Still bytes: " + availableBytes);
                    if (availableBytes <= 0) {
                        break;
                    } else {
                        inStream.skip(availableBytes);
                    }
                } catch (IOException e) {
                    log.guiLLN("Streams recovery error:  inStream IOException");
                    e.printStackTrace();
                    connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                    isRecovererWorking = false;
                    return;
                }
            }
            // The checks below run whatever made the loop end: an empty stream, the time limit or
            // a cleared flag.
            isRecovererWorking = false;

            // Only chooses the log message; finishing under the time limit means the loop broke on
            // an empty stream or its flag was cleared.
            if (System.currentTimeMillis() - recoverLaunchTime < RECOVERER_MAX_WAIT_FOR_STREAM_MS) {
                log.guiLLN("Read all was here");
            } else {
                log.guiLLN("Still something unread :(");
            }

            try {
                // This final check decides the outcome: any byte still waiting makes the recovery
                // fail.
                final int availableBytes = inStream.available();
                if (availableBytes > 0) {
                    log.guiLLN("Streams recovery error:  inStream not clearing");
                    connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                    return;
                }
            } catch (IOException e) {
                log.guiLLN("Streams recovery error:  inStream IOException");
                e.printStackTrace();
                connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
                return;
            }

            log.guiLLN("Recoverer finished. Let's try to restart threads...");
            // Restarting sets connectionState back to OK if the provider is alive, or to
            // UNRECOVERABLE_PROBLEM if not, and creates fresh reader and refresher threads.
            start();
        });
        recovererThread.start();
    }

    private void createReaderThread() {
        // The reader polls for bytes, then has Codec consume one data portion per outer iteration;
        // it ends on interrupt, on IOException or when its flag is cleared.
        readerThread = new Thread(() -> {
            isReaderWorking = true;

            InputStream inStream = provider.getInStream();
            // Without a stream the thread ends at once.
            if (inStream == null) {
                return;
            }

            // Zero means unset; the first poll fills it so the silence timer counts from the first
            // check.
            long lastCheckedTime = 0;
            // Never reset once set, and both recovery calls are gated on it, so each reader
            // launches at most one recovery.
            boolean isRecovererRunAlready = false;
            while (isReaderWorking) {
                try {
                    // Wait until some bytes arrive
                    while (true) {
                        // available() does not block, so the loop polls every
                        // READER_SLEEP_PERIOD_MS instead of blocking in a read.
                        final int availableBytes = inStream.available();
                        final long now = System.currentTimeMillis();
                        if (lastCheckedTime == 0) {
                            lastCheckedTime = now;
                        }
                        if (availableBytes > 0 && !isRecovererRunAlready) {
                            break;
                        }
                        // Milliseconds since the last data portion was read, or since the first
                        // check.
                        final long msNotIncreasingBytes = (now - lastCheckedTime);
                        // Example: the last portion was read at t=1000 and nothing has arrived
                        // since, so recovery starts once now reaches 4720.
                        // Once a recovery is launched, by either trigger, the thread only sleeps
                        // here until the recoverer stops it: it neither reads nor triggers again.
                        if (isRecovererRunAlready || msNotIncreasingBytes < RECOVERER_MAX_DELAY_BETWEEN_INPUT_BYTES_MS) {
                            Thread.sleep(READER_SLEEP_PERIOD_MS);
                        } else {
                            isRecovererRunAlready = true;
                            runRecoverer();
                        }
                    }

                    if (isProblemRequested) {
                        // Repeats codec.emulateProblem() before each portion until it returns
                        // true, then clears the flag.
                        isProblemRequested = !codec.emulateProblem();
                    }

                    // A false return from readDataPortion starts recovery, just like the silence
                    // limit does.
                    if (!isRecovererRunAlready && !codec.readDataPortion(inStream)) {
                        isRecovererRunAlready = true;
                        runRecoverer();
                    }
                    // Restarts the silence timer after each portion, so only gaps between portions
                    // count toward the limit.
                    lastCheckedTime = System.currentTimeMillis();
                } catch (IOException e) {
                    e.printStackTrace();
                    log.guiLLN("Reader Thread IOException. Interrupting");
                    isReaderWorking = false;
                } catch (InterruptedException e) {
                    log.guiLLN("Reader Interrupt request received");
                    isReaderWorking = false;
                }
            }
            log.guiLLN("Finished Reader thread");
        });
        readerThread.start();
    }


    private void createRefresherThread() {
        // Each loop round either sleeps and re-evaluates, or sends one frame request; a request is
        // due 3000 ms after an unanswered request or 100 ms after the latest response.
        refresherThread = new Thread(() -> {
            isRefresherWorking = true;
            while (isRefresherWorking) {
                final long now = System.currentTimeMillis();
                final long lastFrameReqTime = this.lastFrameReqTime;
                final long lastFrameRespTime = this.lastFrameRespTime;
                long sleepTime;
                // Example: a request sent at t=0 gets no response; at t=500 the need is 2500 ms,
                // so it sleeps 100 + 8 and checks again; at t=2950 it sleeps 50 + 8; from t=3000
                // the need is zero or less and it re-requests.
                if (lastFrameReqTime > lastFrameRespTime) { //Get slower if current was slow
                    final long timeSinceLastReq = now - lastFrameReqTime;
                    final long expectedTimeout = FRAME_REREQUEST_DELAY_MS;
                    final long need2sleep = expectedTimeout - timeSinceLastReq;
                    if (need2sleep > FRAME_AUTOREQUEST_DELAY_MS) {
                        sleepTime = FRAME_AUTOREQUEST_DELAY_MS; //Sleep less than expected to hit right time
                    } else {
                        sleepTime = need2sleep;
                    }
                } else { //Get faster if old was fast
                    // Example: a response at t=1000 checked at t=1030 gives 70 ms, so it sleeps 78
                    // and loops; at t=1108 the value is negative and a request is sent. At first
                    // both times are 0, so the value is hugely negative and the first request goes
                    // out at once.
                    final long timeSinceLastReq = now - lastFrameRespTime;
                    final long expectedTimeout = FRAME_AUTOREQUEST_DELAY_MS;
                    final long need2sleep = expectedTimeout - timeSinceLastReq;
                    sleepTime = need2sleep;
                }
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime + THREAD_SLEEP_PRECISION_MS);
                    } catch (InterruptedException e) {
                        isRefresherWorking = false;
                    }
                    if (isRefresherWorking) {
                        // After a normal sleep the loop re-evaluates instead of sending, since a
                        // response may have arrived meanwhile.
                        continue;
                    }
                }

                sendFrameRequest();

                // Only logged; the loop keeps running, and sendFrameRequest itself skips sending
                // while the provider is not alive.
                if (!provider.isAlive()) {
                    log.guiLLN("Provider error detected!");
                }
            }
            log.guiLLN("Finished Refresher thread");
        });
        refresherThread.start();
    }


    //region ========Start connection============================================

    public void start() {
        // Clears any previous threads and codec and channel state without waiting, so start() can
        // be called again, as the recoverer does.
        innerStop(false);

        // connectionState is set before the threads start, so the new refresher sees OK rather
        // than RECOVERING and may send.
        if (!provider.isAlive()) {
            connectionState = ConnectionState.UNRECOVERABLE_PROBLEM;
            return;
        } else {
            connectionState = ConnectionState.OK;
        }

        createReaderThread();
        createRefresherThread();
    }

    //endregion

    //region ============Frame request==============================================

    @Override
    public void sendFrameRequest() {
        // Skipped while recovering so no new request bytes go out while the in-stream is drained.
        if (!provider.isAlive() || connectionState == ConnectionState.RECOVERING) {
            return;
        }

        // Recording the request time first makes the refresher treat this frame as outstanding
        // until notifyFrameResponded is called.
        notifyFrameRequested();

        NsService.NsScreenRequest screenRequest = NsService.NsScreenRequest.newBuilder()
                .setQuality(screenQuality2Request)
                .setType(screenType2Request)
                .setNonBlocking(true) // Callback!
                .build();
        // A new stub and controller are created for every request; the reply goes to cbListener
        // rather than being returned here.
        NsService.NsServiceClient.Stub stub = NsService.NsServiceClient.newStub(channel);
        ImplController controller = channel.createImplController();
        stub.getScreen(controller, screenRequest, cbListener);
    }

    //endregion

    //region ============Send action============================================

    //region =======Helper functions====================================================

    private void sendCommandRequest(String command) {
        // Same guards as sendFrameRequest; a dropped command is neither queued nor retried.
        if (!provider.isAlive() || connectionState == ConnectionState.RECOVERING) {
            return;
        }

        // The command travels as a plain string body, and each execute result goes to cmdListener.
        CommonTypes.StringType stringType = CommonTypes.StringType.newBuilder().setBody(command).build();
        NsService.NsServiceClient.Stub stub = NsService.NsServiceClient.newStub(channel);
        ImplController controller = channel.createImplController();
        stub.execute(controller, stringType, cmdListener);
    }

    //endregion

    @Override
    public void sendHWButtonPushRequest(String btnMapsTo) {
        // For btnMapsTo "back" this builds PressHardwareKey(back); the value is inserted as given,
        // unquoted.
        sendCommandRequest("PressHardwareKey(" + btnMapsTo + ")");
    }

    @Override
    public void sendClickRequest(int x, int y) {
        // Example: (10, 20) becomes CurrentScreen.ClickAtPos(10, 20).
        sendCommandRequest("CurrentScreen.ClickAtPos(" + x + ", " + y + ")");
    }

    @Override
    public void sendLongClickRequest(int x, int y) {
        sendCommandRequest("CurrentScreen.LongClickAtPos(" + x + ", " + y + ")");
    }

    @Override
    public void sendDragRequest(int startX, int startY, int endX, int endY) {
        // Coordinates go in start-then-end order, as four comma-separated integers.
        sendCommandRequest("CurrentScreen.ClickAndDragAt(" + startX + ", " + startY + ", " + endX + ", " + endY + ")");
    }


    @Override
    public void sendKeyboardText(String message) { //Rpl: CurrentScreen.EnterString("aaQQrr")
        // Backslashes are doubled before quotes are escaped so the added escape backslashes are
        // not doubled again: a"b\ becomes CurrentScreen.EnterString("a\"b\\"). A null message
        // throws NullPointerException here.
        sendCommandRequest("CurrentScreen.EnterString(\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
    }

    @Override
    public void sendGestureRequest(int gestureType, int x, int y, int pt2x, int pt2y, double zoom, double rotation) {
        // Locale.ROOT keeps a dot as the decimal separator; zoom gets one decimal and rotation
        // two, both quoted, so zoom 2 and rotation 15 give "2.0" and "15.00".
        sendCommandRequest(String.format(Locale.ROOT, "CurrentScreen.MultitouchEvent(%d, %d, %d, %d, %d, \"%.1f\", \"%.2f\")",
                gestureType, x, y, pt2x, pt2y, zoom, rotation));
    }

    //endregion


    //region ============Log helpers===============================================

    private void lv(String str) {
        Log.v(this.getClass().getName(), str);
    }

    private void le(String str) {
        Log.e(this.getClass().getName(), str);
    }

    //endregion


    public void emulateProblem() {
        isProblemRequested = false;
    }
}
