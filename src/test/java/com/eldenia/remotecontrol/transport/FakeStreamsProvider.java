package com.eldenia.remotecontrol.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javad.pb.rpc.RpcTypes;

/** Streams in memory for the transport tests: what the app writes is kept and can be parsed back. */
class FakeStreamsProvider implements IStreamsProvider {
    boolean alive = true;
    final ByteArrayOutputStream sent = new ByteArrayOutputStream();

    @Override public boolean reconnect() { return alive; }
    @Override public InputStream getInStream() { return new ByteArrayInputStream(new byte[0]); }
    @Override public OutputStream getOutStream() { return sent; }
    @Override public boolean isAlive() { return alive; }
    @Override public void disconnect() { alive = false; }

    /** The CallFrames written so far, each read as a length prefix and a Frame. */
    List<RpcTypes.CallFrame> sentCalls() throws Exception {
        List<RpcTypes.CallFrame> calls = new ArrayList<>();
        ByteBuffer buf = ByteBuffer.wrap(sent.toByteArray());
        while (buf.hasRemaining()) {
            byte[] frame = new byte[buf.getInt()];
            buf.get(frame);
            calls.add(RpcTypes.CallFrame.parseFrom(RpcTypes.Frame.parseFrom(frame).getBody()));
        }
        return calls;
    }

    /** A frame as the device sends it: a 4-byte big-endian length, then the Frame. */
    static byte[] framed(RpcTypes.CallFrame cf) {
        byte[] frame = RpcTypes.Frame.newBuilder().setType(RpcTypes.Frame.FrameType.CALL)
                .setBody(cf.toByteString()).build().toByteArray();
        return ByteBuffer.allocate(4 + frame.length).putInt(frame.length).put(frame).array();
    }
}
