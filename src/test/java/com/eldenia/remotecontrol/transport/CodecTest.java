/*
 * Exercises Codec, which turns length-prefixed frames read from an input stream into calls on an
 * ImplChannel and writes CallFrames back out with the same framing. Each test feeds bytes through
 * readDataPortion, which returns false on a bad frame and needs resetReading before it reads
 * again. It then checks two things: the passwords that the channel's listener records from setInfo
 * calls, and the replies and calls that FakeStreamsProvider has captured on its output stream. The
 * codec and the channel are wired to each other, so both must exist before any frame is read.
 */
package com.eldenia.remotecontrol.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldenia.remotecontrol.pbimpl.ImplChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javad.pb.CommonTypes;
import javad.pb.ns.NsService;
import javad.pb.rpc.RpcTypes;

import org.junit.Test;

public class CodecTest {

    private final List<String> passwords = new ArrayList<>();
    private final FakeStreamsProvider provider = new FakeStreamsProvider();
    /**
     * The second argument receives the password of each dispatched setInfo call, which is how the
     * tests see that a frame got through; replies and outgoing calls land in the provider's
     * stream.
     */
    private final ImplChannel channel = new ImplChannel(s -> { }, passwords::add, provider, null, null);
    private final Codec codec = new Codec(s -> { }, channel);

    {
        // Runs after the field initializers, so the codec built from the channel exists when the
        // channel is handed it back.
        channel.setCodec(codec);
    }

    private static RpcTypes.CallFrame call(String service, String method, int seqId, com.google.protobuf.Message body) {
        return RpcTypes.CallFrame.newBuilder().setType(RpcTypes.CallFrame.CallType.CALL)
                .setSrvName(service).setName(method).setSeqId(seqId).setBody(body.toByteString()).build();
    }

    /**
     * A whole setInfo call with password "pw", framed as the device would send it, under the given
     * seqId.
     */
    private static byte[] setInfo(int seqId) {
        return FakeStreamsProvider.framed(call("NsServiceListener", "setInfo", seqId,
                NsService.NsDeviceInfo.newBuilder().setPassword("pw").build()));
    }

    /** Feeds the codec until the stream is used up; false at the first failed read. */
    private boolean readAll(InputStream in) throws IOException {
        // One readDataPortion call may consume only part of the stream, so it is called again
        // while bytes remain; ByteArrayInputStream.available() is exactly the count left unread.
        while (in.available() > 0)
            if (!codec.readDataPortion(in))
                return false;
        return true;
    }

    @Test
    public void assemblesAFrameSplitOverReadsAndDispatchesItOnce() throws Exception {
        // Each read returns at most 3 bytes, so even the 4-byte length prefix arrives in two
        // pieces; the codec must keep its partial frame between calls.
        InputStream trickle = new ByteArrayInputStream(setInfo(7)) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 3));
            }
        };
        assertTrue(readAll(trickle));
        assertEquals(Arrays.asList("pw"), passwords);
        List<RpcTypes.CallFrame> replies = provider.sentCalls();
        // Exactly one reply means the frame was dispatched once, not once per read.
        assertEquals(1, replies.size());
        assertEquals(RpcTypes.CallFrame.CallType.REPLY, replies.get(0).getType());
        // The reply carries the call's seqId 7 back.
        assertEquals(7, replies.get(0).getSeqId());
    }

    @Test
    public void failsOnAZeroOrOversizedLength() throws Exception {
        // A length of zero is refused.
        assertFalse(codec.readDataPortion(new ByteArrayInputStream(new byte[] {0, 0, 0, 0})));
        // Clears whatever state the failed read left, so the next check starts from a fresh frame.
        codec.resetReading();
        // 1024 * 1024 + 1 = 1048577, one byte above 1 MiB, is refused as too large.
        byte[] tooLong = ByteBuffer.allocate(4).putInt(1024 * 1024 + 1).array();
        assertFalse(codec.readDataPortion(new ByteArrayInputStream(tooLong)));
    }

    @Test
    public void failsOnABodyThatDoesNotParseUntilReset() throws Exception {
        // The prefix announces 3 bytes, and three 0xFF bytes do not parse as a Frame.
        assertFalse(readAll(new ByteArrayInputStream(new byte[] {0, 0, 0, 3, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF})));
        codec.resetReading();
        // After a reset, a valid frame is read and dispatched again.
        assertTrue(readAll(new ByteArrayInputStream(setInfo(1))));
        assertEquals(Arrays.asList("pw"), passwords);
    }

    @Test
    public void matchesAReplyToItsCallOnce() throws Exception {
        List<NsService.CommandResult> results = new ArrayList<>();
        NsService.NsServiceClient.newStub(channel).execute(null,
                CommonTypes.StringType.newBuilder().setBody("x").build(), results::add);
        RpcTypes.CallFrame sentCall = provider.sentCalls().get(0);
        assertEquals("NsServiceClient", sentCall.getSrvName());
        assertEquals("execute", sentCall.getName());
        // The reply copies the call's service, name and seqId, so it answers the pending call.
        RpcTypes.CallFrame reply = sentCall.toBuilder().setType(RpcTypes.CallFrame.CallType.REPLY)
                .setBody(NsService.CommandResult.newBuilder().setResult("ok").build().toByteString()).build();
        byte[] once = FakeStreamsProvider.framed(reply);
        ByteArrayOutputStream twice = new ByteArrayOutputStream();
        twice.write(once);
        twice.write(once);
        // The same reply arrives twice; the callback must fire only for the first.
        assertTrue(readAll(new ByteArrayInputStream(twice.toByteArray())));
        assertEquals(1, results.size());
        assertEquals("ok", results.get(0).getResult());
    }

    @Test
    public void skipsACallForAnUnknownServiceOrMethod() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(FakeStreamsProvider.framed(call("Unknown", "setInfo", 1,
                NsService.NsDeviceInfo.newBuilder().setPassword("no").build())));
        in.write(FakeStreamsProvider.framed(call("NsServiceListener", "unknown", 3,
                NsService.NsDeviceInfo.newBuilder().setPassword("no").build())));
        in.write(setInfo(2));
        // Calls to an unknown service or method are skipped without failing the read, and the
        // valid setInfo after them still goes through.
        assertTrue(readAll(new ByteArrayInputStream(in.toByteArray())));
        assertEquals(Arrays.asList("pw"), passwords);
        // Only the setInfo call gets a reply; the skipped calls get none.
        assertEquals(1, provider.sentCalls().size());
    }

    @Test
    public void sendsTheLengthThenTheFrame() throws Exception {
        RpcTypes.CallFrame cf = call("S", "m", 3, CommonTypes.VoidType.getDefaultInstance());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.sendCallFrame(out, cf);
        // The written bytes must equal the test's own framing: a 4-byte big-endian length, then a
        // CALL Frame wrapping the CallFrame.
        assertArrayEquals(FakeStreamsProvider.framed(cf), out.toByteArray());
    }
}
