/*
 * Checks the requests that Connection writes for gestures, screen frames, clicks and text by
 * parsing them back out of FakeStreamsProvider. lastCall reads the newest CallFrame, so each
 * assertion looks at the request sent just before it.
 */
package com.eldenia.remotecontrol.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Locale;

import javad.pb.CommonTypes;
import javad.pb.ns.NsService;
import javad.pb.rpc.RpcTypes;

import org.junit.Test;

public class ConnectionTest {

    private final FakeStreamsProvider provider = new FakeStreamsProvider();
    private final Connection connection = new Connection(s -> { }, null, provider, null);

    private RpcTypes.CallFrame lastCall() throws Exception {
        List<RpcTypes.CallFrame> calls = provider.sentCalls();
        return calls.get(calls.size() - 1);
    }

    @Test
    public void formatsGesturesWithADotInAnyLocale() throws Exception {
        Locale saved = Locale.getDefault();
        // German formatting uses a comma as the decimal separator, so formatting that followed the
        // default locale would produce "1,5". The finally block restores the default locale for
        // other tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            connection.sendGestureRequest(7, 1, 2, 3, 4, 1.5, 0.25);
        } finally {
            Locale.setDefault(saved);
        }
        assertEquals("CurrentScreen.MultitouchEvent(7, 1, 2, 3, 4, \"1.5\", \"0.25\")",
                CommonTypes.StringType.parseFrom(lastCall().getBody()).getBody());
    }

    @Test
    public void requestsPngForAnythingButJpg() throws Exception {
        connection.setScreenType2Request(NsService.NsScreenType.JPG);
        connection.sendFrameRequest();
        assertEquals(NsService.NsScreenType.JPG, NsService.NsScreenRequest.parseFrom(lastCall().getBody()).getType());
        // A null type falls back to PNG, like any type other than JPG.
        connection.setScreenType2Request(null);
        connection.sendFrameRequest();
        assertEquals(NsService.NsScreenType.PNG, NsService.NsScreenRequest.parseFrom(lastCall().getBody()).getType());
    }

    @Test
    public void sendsNothingWhileTheProviderIsDown() throws Exception {
        // With alive false, both isAlive and reconnect report false, and none of the three sends
        // may write anything.
        provider.alive = false;
        connection.sendFrameRequest();
        connection.sendClickRequest(1, 2);
        connection.sendKeyboardText("x");
        assertTrue(provider.sentCalls().isEmpty());
    }
}
