/*
 * Stand-in for the remote device, for tests and the start command only: the real one is a host
 * that serves NsService over Bluetooth RFCOMM. It holds the device's ends of the app's RFCOMM
 * socket (Robolectric hands every createRfcommSocketToServiceRecord the same socket) and speaks
 * the app's framing: a 4-byte big-endian length, then an RpcTypes.Frame of type CALL whose body is
 * a CallFrame. It answers getScreen with an 800x480 image drawn from what it has received, and
 * execute with a result computed from the command; once the app talks to it, it calls setInfo and
 * setLedsStatus on the app.
 */
package com.eldenia.remotecontrol.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.google.protobuf.ByteString;
import com.google.protobuf.Message;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import javad.pb.CommonTypes;
import javad.pb.ns.NsService;
import javad.pb.rpc.RpcTypes;
import org.robolectric.shadows.ShadowBluetoothDevice;

public class RemoteDevice {

    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    private static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** What the app's end of Robolectric's pipe holds before a writer blocks. */
    private static final int PIPE_SIZE = 1024;
    private static final Pattern POSITION = Pattern.compile("(ClickAtPos|ClickAndDragAt)\\((\\d+), (\\d+)");

    private final String password;
    private final List<String> commands = new ArrayList<>();
    private final List<NsService.NsScreenRequest> screenRequests = new ArrayList<>();
    private final AtomicInteger callSeqId = new AtomicInteger();
    private final AtomicInteger repliesReceived = new AtomicInteger();
    private final AtomicInteger sessions = new AtomicInteger();
    private volatile NsService.NsLedsStatus leds = NsService.NsLedsStatus.getDefaultInstance();
    private volatile int markX = -1, markY = -1;
    private volatile boolean screenOn = true;
    private volatile boolean silent = false;

    private volatile boolean running = false;
    private volatile boolean greeted = false;
    private BluetoothSocket socket = null;
    private DataInputStream fromApp = null;
    private OutputStream toApp = null;
    private InputStream appEnd = null;
    private ExecutorService writer = null;
    private Thread reader = null;

    public RemoteDevice(String password) {
        this.password = password;
    }

    /** Comes into reach: the next socket the app creates is this device's. */
    public synchronized void start() throws IOException {
        running = true;
        writer = Executors.newSingleThreadExecutor();
        openSession();
        reader = new Thread(this::serve, "remote-device");
        reader.start();
    }

    /** Goes away: both ends of the link close and nothing answers any more. */
    public void stop() throws InterruptedException {
        running = false;
        synchronized (this) {
            closeStreams();
            writer.shutdownNow();
        }
        // A read blocked on the app's silence ends only on interrupt.
        reader.interrupt();
        reader.join();
    }

    /** Keeps the LED states; an app that is already connected is told at once. */
    public void setLeds(NsService.NsLedsStatus status) {
        leds = status;
        if (greeted)
            call("setLedsStatus", status);
    }

    /** With the screen off, screen requests are answered with no image data. */
    public void setScreenOn(boolean on) {
        screenOn = on;
    }

    /** A silent device drops all that the app sends and answers nothing. */
    public void setSilent(boolean on) {
        silent = on;
    }

    public synchronized List<String> commands() {
        return new ArrayList<>(commands);
    }

    public synchronized List<NsService.NsScreenRequest> screenRequests() {
        return new ArrayList<>(screenRequests);
    }

    /** Replies that the app sent to this device's calls. */
    public int repliesReceived() {
        return repliesReceived.get();
    }

    /** Sockets handed out so far; a new one follows each link that the app closed. */
    public int sessions() {
        return sessions.get();
    }

    private synchronized void openSession() throws IOException {
        ShadowBluetoothDevice.reset();
        socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:00:00:00:00:00")
                .createRfcommSocketToServiceRecord(SERIAL_UUID);
        fromApp = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        toApp = shadowOf(socket).getInputStreamFeeder();
        appEnd = socket.getInputStream();
        greeted = false;
        sessions.incrementAndGet();
    }

    private void closeStreams() {
        try {
            fromApp.close();
            toApp.close();
        } catch (IOException ignored) {
        }
    }

    private void serve() {
        while (running) {
            DataInputStream in;
            synchronized (this) {
                in = fromApp;
            }
            try {
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                handle(RpcTypes.CallFrame.parseFrom(RpcTypes.Frame.parseFrom(body).getBody()));
            } catch (IOException e) {
                // The app closed the link, or its last writing thread ended: a closed socket
                // makes room for a fresh one, anything else is waited out.
                try {
                    Thread.sleep(20);
                    synchronized (this) {
                        // Reads fail only once the app has connected, so a socket that is not
                        // connected now has been closed.
                        if (running && !socket.isConnected()) {
                            closeStreams();
                            openSession();
                        }
                    }
                } catch (InterruptedException | IOException ignored) {
                }
            }
        }
    }

    private void handle(RpcTypes.CallFrame cf) throws IOException {
        if (silent)
            return;
        if (cf.getType() == RpcTypes.CallFrame.CallType.REPLY) {
            repliesReceived.incrementAndGet();
            return;
        }
        if (!greeted) {
            greeted = true;
            call("setInfo", NsService.NsDeviceInfo.newBuilder().setPassword(password).build());
            call("setLedsStatus", leds);
        }
        if (cf.getName().equals("getScreen")) {
            NsService.NsScreenRequest request = NsService.NsScreenRequest.parseFrom(cf.getBody());
            synchronized (this) {
                screenRequests.add(request);
            }
            NsService.NsScreenResponse.Builder response = NsService.NsScreenResponse.newBuilder()
                    .setType(request.getType())
                    .setQuality(request.getQuality())
                    .setIsPartial(false);
            if (screenOn)
                response.setData(ByteString.copyFrom(drawScreen(request)));
            reply(cf, response.build());
        } else if (cf.getName().equals("execute")) {
            String command = CommonTypes.StringType.parseFrom(cf.getBody()).getBody();
            synchronized (this) {
                commands.add(command);
            }
            Matcher m = POSITION.matcher(command);
            if (m.find()) {
                markX = Integer.parseInt(m.group(2));
                markY = Integer.parseInt(m.group(3));
            }
            reply(cf, NsService.CommandResult.newBuilder()
                    .setResult("Done " + command.substring(0, Math.max(0, command.indexOf('('))))
                    .build());
        }
    }

    /** A screen whose shade counts the commands got, with a white mark where the last click landed. */
    private byte[] drawScreen(NsService.NsScreenRequest request) throws IOException {
        BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x20, 0xC0, (0x40 + 0x10 * commands().size()) & 0xFF));
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (markX >= 0) {
            g.setColor(Color.WHITE);
            g.fillRect(markX - 10, markY - 10, 20, 20);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (request.getType() == NsService.NsScreenType.PNG) {
            ImageIO.write(img, "png", out);
        } else {
            ImageWriter jpg = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam param = jpg.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(request.getQuality() / 100f);
            try (MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(out)) {
                jpg.setOutput(ios);
                jpg.write(null, new IIOImage(img, null, null), param);
            }
            jpg.dispose();
        }
        return out.toByteArray();
    }

    private void reply(RpcTypes.CallFrame call, Message body) {
        send(RpcTypes.CallFrame.newBuilder()
                .setType(RpcTypes.CallFrame.CallType.REPLY)
                .setName("")
                .setSrvName(call.getSrvName())
                .setSeqId(call.getSeqId())
                .setBody(body.toByteString())
                .build());
    }

    private void call(String method, Message body) {
        send(RpcTypes.CallFrame.newBuilder()
                .setType(RpcTypes.CallFrame.CallType.CALL)
                .setName(method)
                .setSrvName(NsService.NsServiceListener.getDescriptor().getName())
                .setSeqId(callSeqId.incrementAndGet())
                .setBody(body.toByteString())
                .build());
    }

    private void send(RpcTypes.CallFrame cf) {
        byte[] frame = RpcTypes.Frame.newBuilder()
                .setType(RpcTypes.Frame.FrameType.CALL)
                .setBody(cf.toByteString())
                .build()
                .toByteArray();
        write(ByteBuffer.allocate(4 + frame.length).putInt(frame.length).put(frame).array());
    }

    /** Writes bytes to the app as they are, after the frames already queued. */
    public synchronized void write(byte[] data) {
        OutputStream out = toApp;
        InputStream in = appEnd;
        if (!running)
            return;
        writer.execute(() -> {
            try {
                // The pipe refuses writes once the last thread that read it has ended, as the
                // app's stream recoverer does; a socket has no such rule, so before each write
                // that thread is forgotten.
                Field readSide = PipedInputStream.class.getDeclaredField("readSide");
                readSide.setAccessible(true);
                // A full pipe wakes its writer only once a second, so no more is written than
                // the app's end has room for.
                for (int off = 0; off < data.length; ) {
                    int room = Math.min(PIPE_SIZE - in.available(), data.length - off);
                    if (room <= 0) {
                        Thread.sleep(5);
                        continue;
                    }
                    readSide.set(in, null);
                    out.write(data, off, room);
                    out.flush();
                    off += room;
                }
            } catch (IOException | InterruptedException | ReflectiveOperationException ignored) {
                // The app has closed its end, or the device went away.
            }
        });
    }
}
