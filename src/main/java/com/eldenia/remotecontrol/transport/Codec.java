/*
 * Turns a byte stream into RPC frames and back, using a length prefix of
 * TypesHelper.INT_SIZE_BYTES before each serialized frame. readDataPortion is called repeatedly
 * and reads only as many bytes as the current step still needs, moving between waiting for the
 * prefix and waiting for the body. A complete body is parsed as a Frame holding a CallFrame. Calls
 * are then dispatched to a local service found through the channel, and replies go to the callback
 * registered under the same sequence id. sendCallFrame builds the same layout in its own buffer
 * under a separate lock, and read or write failures set a shared flag that only resetReading
 * clears.
 */
package com.eldenia.remotecontrol.transport;

import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Service;
import com.eldenia.remotecontrol.guiconnection.IGuiLogger;
import com.eldenia.remotecontrol.pbimpl.ImplChannel;
import com.eldenia.remotecontrol.pbimpl.ImplController;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javad.pb.rpc.RpcTypes;

public class Codec {
    /**
     * Upper bound on a body length taken from the prefix, 1,048,576 bytes; it also caps how large
     * readBuf can grow.
     */
    private static final int MAX_MSG_BODY_SIZE = 1 * 1024 * 1024; // 1 Mb
    /**
     * Starting size of both buffers, 5,120 bytes; larger messages grow them on demand, and they
     * are never shrunk.
     */
    private static final int DEFAULT_MSG_BODY_SIZE = 5 * 1024; // 5 Kb
    /**
     * readBufPointer counts the bytes stored in the current step, prefix or body, and returns to
     * zero at each step change; expectedBodySize holds the length taken from the last prefix.
     */
    private int expectedBodySize, readBufPointer;
    private ReadingState state;
    private ImplChannel channel = null;
    private byte[] readBuf = null;
    private byte[] writeBuf = null;
    /**
     * Guards writeBuf so that concurrent senders write whole frames one at a time.
     */
    private final Object writeBufLock = new Object();
    private IGuiLogger log = null;
    // set when reading from or writing to a stream fails
    private volatile boolean ioExceptionDetected = false;

    public Codec(IGuiLogger log, ImplChannel channel) {
        this.log = log;
        this.channel = channel;
        readBuf = new byte[DEFAULT_MSG_BODY_SIZE];
        writeBuf = new byte[DEFAULT_MSG_BODY_SIZE];
        resetReading();
    }

    public boolean isIoExceptionDetected() {
        return ioExceptionDetected;
    }

    synchronized void ensureReadBufCanHold(int size) {
        // Replaces the array without copying it. readDataPortion asks for the full body size on
        // the first body read, while the pointer is still zero, so no stored bytes are lost.
        if ((readBuf == null) || (readBuf.length < size))
            readBuf = new byte[size];
    }

    synchronized void ensureWriteBufCanHold(int size) {
        if ((writeBuf == null) || (writeBuf.length < size))
            writeBuf = new byte[size];
    }

    public synchronized void resetReading() {
        // Returns to waiting for a new prefix, drops any partial message and clears the error
        // flag; the buffer keeps its grown size.
        state = ReadingState.LENGTH;
        ioExceptionDetected = false;
        expectedBodySize = 0;
        readBufPointer = 0;
        ensureReadBufCanHold(DEFAULT_MSG_BODY_SIZE);
    }

    public boolean readDataPortion(InputStream in) {
        int requestedSize;
        // Asks only for the bytes the current step still lacks: with a 300-byte body and 120 bytes
        // already stored, the request is 180, so a read never runs into the next message.
        if (state == ReadingState.LENGTH)
            requestedSize = TypesHelper.INT_SIZE_BYTES - readBufPointer;
        else
            requestedSize = expectedBodySize - readBufPointer;

        // A negative request comes from a negative stored length; in either case nothing is read
        // and the state is left unchanged.
        if ((requestedSize < 0) || (requestedSize + readBufPointer > MAX_MSG_BODY_SIZE))
            return false;

        ensureReadBufCanHold(readBufPointer + requestedSize);

        int amountRead = 0;
        boolean success = true;
        try {
            amountRead = in.read(readBuf, readBufPointer, requestedSize);
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
            log.guiLLN("Error reading input");
            ioExceptionDetected = true;
            return false;
        }

        // -1 marks the end of the stream and 0 means nothing was read, such as for a zero-size
        // request after a zero length; both return false.
        if (!success || (amountRead < 1))
            return false;

        readBufPointer += amountRead;

        switch (state) {
            case LENGTH:
                if (readBufPointer >= TypesHelper.INT_SIZE_BYTES) {
                    // A wrong length is stored and the state still moves to BODY, so later calls
                    // keep returning false at the checks above until resetReading is called.
                    expectedBodySize = TypesHelper.getInt(readBuf, 0);
                    readBufPointer = 0;
                    state = ReadingState.BODY;
                    log.guiLLN("Expecting buf of size: " + expectedBodySize);
                    if ((expectedBodySize <= 0) || (expectedBodySize > MAX_MSG_BODY_SIZE)) {
                        log.guiLLN("Wrong expected body size");
                        return false;
                    }
                }
                break;

            case BODY:
                if (readBufPointer >= expectedBodySize) {
                    try {
                        // Only the first expectedBodySize bytes are parsed, because the buffer may
                        // be larger and hold leftovers from an earlier, longer message.
                        RpcTypes.Frame f = RpcTypes.Frame.parseFrom(ByteBuffer.wrap(readBuf, 0, expectedBodySize));
                        if (f.hasBody() && (f.getType() == RpcTypes.Frame.FrameType.CALL)) {
                            RpcTypes.CallFrame cf = RpcTypes.CallFrame.parseFrom(f.getBody());
                            log.guiLLN("Got: " + cf.getSrvName() + " : " + cf.getName() + " (" + f.getType() + ":" + cf.getType() + "), id: " + cf.getSeqId());

                            switch (cf.getType()) {
                                // An unknown service or method breaks out of this switch only, so
                                // the frame is dropped and the reader still resets for the next
                                // prefix below.
                                case CALL: {
                                    // SRV-TYPE
                                    Service serv = channel.findServiceByName(cf.getSrvName());
                                    if (serv == null) {
                                        log.guiLLN("Service not found");
                                        break;
                                    }
                                    // METHOD-TYPE prototype
                                    Descriptors.MethodDescriptor method = serv.getDescriptorForType().findMethodByName(cf.getName());
                                    if (method == null) {
                                        log.guiLLN("Method not found");
                                        break;
                                    }

                                    // MESSAGE
                                    Message arg = serv.getRequestPrototype(method).getParserForType().parseFrom(cf.getBody());

                                    // CONTROLLER
                                    ImplController controller = channel.createImplController();
                                    // The caller's sequence id is set on the controller, and its
                                    // reply starts as an empty instance of the method's response
                                    // type.
                                    controller.setSequenceId(cf.getSeqId());

                                    controller.setReply(serv.getResponsePrototype(method).newBuilderForType().build());

                                    // the controller also serves as the callback
                                    serv.callMethod(method, controller, arg, controller);
                                    break;
                                }

                                // The reply is matched to its pending call by sequence id and
                                // parsed with that call's response prototype. The callback then
                                // runs on the thread calling readDataPortion, before any further
                                // bytes are read. If no matching entry exists, the frame is
                                // dropped.
                                case REPLY: {
                                    // CONTROLLER
                                    ImplChannel.CallController c = channel.findCallController(cf.getSeqId(), true);
                                    if (c == null) {
                                        log.guiLLN("Cannot find CallController for id: " + cf.getSeqId());
                                        break;
                                    }

                                    // arg
                                    Message arg = c.responsePrototype.getParserForType().parseFrom(cf.getBody());

                                    // run closure provided by the caller
                                    c.doneCallback.run(arg);
                                    break;
                                }

                                case EXCEPTION:
                                    log.guiLLN("Got Exception message: this type is not parsed in the current version");
                                    break;

                                case ONEWAY:
                                    log.guiLLN("Got Oneway message: this type is not parsed in the current version");
                                    break;

                                default:
                                    log.guiLLN("Unknown message type (I know CALL, REPLY, EXCEPTION, ONEWAY)");
                                    break;
                            }
                        } else {
                            log.guiLLN("Wrong frame or message (currently unsupported)");
                        }
                        // Reached for handled and dropped frames alike, so the next call reads a
                        // fresh prefix.
                        state = ReadingState.LENGTH;
                        readBufPointer = 0;
                        expectedBodySize = 0;
                        log.guiLLN("Resetting...");
                    } catch (InvalidProtocolBufferException e) {
                        log.guiLLN("Invalid protocol :(");
                        e.printStackTrace();
                        return false;
                    }

                }
                break;
        }

        return success;
    }

    public void sendCallFrame(OutputStream out, RpcTypes.CallFrame cf) {
        RpcTypes.Frame f = RpcTypes.Frame.newBuilder().setType(RpcTypes.Frame.FrameType.CALL).setBody(cf.toByteString()).build();
        // Each frame goes out as a prefix holding its size followed by the frame bytes, so a
        // 200-byte frame is written as 200 + INT_SIZE_BYTES bytes in a single write call.
        int bufSize = f.getSerializedSize();
        byte[] buf = f.toByteArray();
        // When the serialized size and the array length disagree, nothing is sent, which keeps the
        // prefix consistent with the body.
        if (buf.length != bufSize) {
            log.guiLLN("Wrong send buffer size! " + buf.length + "!=" + bufSize);
            return;
        }

        synchronized (writeBufLock) {
            // ensureWriteBufCanHold also takes the Codec monitor, so here that lock is taken
            // inside writeBufLock.
            ensureWriteBufCanHold(bufSize + TypesHelper.INT_SIZE_BYTES);
            TypesHelper.putInt(bufSize, writeBuf, 0);
            System.arraycopy(buf, 0, writeBuf, TypesHelper.INT_SIZE_BYTES, bufSize);
            try {
                log.guiLLN("Will send " + (bufSize + TypesHelper.INT_SIZE_BYTES) + " of " + writeBuf.length);
                out.write(writeBuf, 0, bufSize + TypesHelper.INT_SIZE_BYTES);
                out.flush();
                log.guiLLN("CallFrame sent");
            } catch (IOException e) {
                log.guiLLN("Error sending CallFrame");
                e.printStackTrace();
                // The failure is only recorded in the flag; the caller learns of it through
                // isIoExceptionDetected.
                ioExceptionDetected = true;
            }
        }
    }

    // steps the read pointer back by one byte to simulate a broken read
    public boolean emulateProblem() {
        // Acts only in the middle of a body with bytes already stored. With 50 of 300 stored, the
        // pointer drops to 49 and the next read asks for 251 bytes. The stream's bytes then land
        // one position early and overwrite the last stored byte, so the body ends one byte past
        // the sender's frame and the framing shifts.
        if ((state == ReadingState.BODY) && (readBufPointer > 0)) {
            readBufPointer--;
            log.guiLLN("*** EMULATING PROBLEM ***");
            return true;
        }
        return false;
    }

    /**
     * LENGTH waits for the size prefix, and BODY waits for the frame bytes that the prefix
     * announced.
     */
    private enum ReadingState {
        LENGTH, BODY
    }
}
