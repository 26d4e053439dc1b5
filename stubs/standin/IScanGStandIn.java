package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN, not the real device: plays the iScan-G Bluetooth OBD adapter and the motorcycle ECU
 * behind it, which these machines lack, for the app running under Robolectric. It is written from
 * the app's own callers (BtWrapper, IScanG, DiagActivity.onResult), not from any maker's code.
 * <p>
 * The adapter part answers every set-up command with result 00 under the same command and learns
 * from them the protocol (A0: 02 CAN, else K-line) and the CAN id that the ECU answers from (B3).
 * The ECU part takes the request out of each C3 frame and of the C5 wake-up and answers with the
 * reply registered for it, framed as DiagActivity.onResult reads it; a request with no reply gets
 * the negative reply 7F, service, 11. Bytes are written as hex text, "10 88".
 * <p>
 * ShadowStandInAdapter announces it when the app starts a discovery, and ShadowStandInDevice
 * hands it the RFCOMM socket that the app connects.
 */
public class IScanGStandIn {

    /** Time a reply takes over Bluetooth and the bus; the app's screen gets its turn meanwhile. */
    private static final long LATENCY_MS = 30;
    /** Time the RFCOMM connection takes to come up. */
    private static final long CONNECT_MS = 1000;

    /** The device the shadows of this folder announce and connect to. */
    static volatile IScanGStandIn current;

    public final String name;
    public final String address;
    /** ECU requests as they came, in hex. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final Set<String> unanswered = ConcurrentHashMap.newKeySet();
    private volatile int kLineEcu = 0x11;
    private volatile boolean can;
    private volatile byte[] canId = {0x00, 0x00, 0x07, (byte) 0xE8};
    private volatile BluetoothSocket socket;

    public IScanGStandIn(String name, String address) {
        this.name = name;
        this.address = address;
        current = this;
    }

    /** The ECU answers request with reply. */
    public IScanGStandIn reply(String request, String reply) {
        replies.put(hex(bytes(request)), bytes(reply));
        unanswered.remove(hex(bytes(request)));
        return this;
    }

    /** The ECU keeps silent on request. */
    public IScanGStandIn leaveUnanswered(String request) {
        unanswered.add(hex(bytes(request)));
        return this;
    }

    /** The K-line address the ECU answers from (11 unless set). */
    public IScanGStandIn kLineAddress(int address) {
        kLineEcu = address;
        return this;
    }

    /** Ends the link: the app reads the end of its socket's stream. */
    public void dropLink() throws IOException {
        BluetoothSocket s = socket;
        socket = null;
        if (s != null) {
            ((ShadowBluetoothSocket) Shadow.extract(s)).getInputStreamFeeder().close();
        }
    }

    /** Makes the device found, as a discovery in its range would. */
    void announce() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** Serves the socket the app made, on a thread of its own, until the app closes it. */
    void connect(final BluetoothSocket s) {
        socket = s;
        ((ShadowBluetoothSocket) Shadow.extract(s)).blockConnect();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(s);
            }
        }, "iScan-G stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(BluetoothSocket s) {
        ShadowBluetoothSocket pipes = Shadow.extract(s);
        InputStream in = pipes.getOutputStreamSink();
        OutputStream out = pipes.getInputStreamFeeder();
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        boolean connected = false;
        try {
            Thread.sleep(CONNECT_MS);
            pipes.unblockConnect();
            while (socket == s) {
                connected |= s.isConnected();
                // available() does not fail when the app's writing thread has ended, read() would.
                if (in.available() == 0) {
                    if (connected && !s.isConnected()) {
                        return;
                    }
                    Thread.sleep(5);
                    continue;
                }
                frame.write(in.read());
                byte[] f = frame.toByteArray();
                // Frame from the app: F1 F7, command, 2-byte length, payload, XOR of all before.
                if (f[0] != (byte) 0xF1 || (f.length > 1 && f[1] != (byte) 0xF7)) {
                    frame.reset();
                } else if (f.length > 5 && f.length == 6 + ((f[3] & 0xFF) << 8 | (f[4] & 0xFF))) {
                    frame.reset();
                    byte[] answer = answer(f[2] & 0xFF, Arrays.copyOfRange(f, 5, f.length - 1));
                    if (answer != null) {
                        Thread.sleep(LATENCY_MS);
                        out.write(datagram(f[2], answer));
                        out.flush();
                    }
                }
            }
        } catch (IOException | InterruptedException e) {
            // The link is gone.
        }
    }

    private byte[] answer(int command, byte[] payload) {
        switch (command) {
            case 0xA0:
                can = payload[0] == 0x02;
                break;
            case 0xB3:
                canId = Arrays.copyOfRange(payload, 1, 5);
                break;
            case 0xC5:
                // IScanG's wake-up: 17 timing bytes, then the ISO 14230 message and its checksum.
                return kLineReply(ecu(iso14230Body(Arrays.copyOfRange(payload, 17, payload.length - 1))));
            case 0xC3:
                if (can) {
                    // 14 header bytes ending in the CAN id, then one single frame: PCI 0N, request.
                    int n = payload[14] & 0x0F;
                    return canReply(ecu(Arrays.copyOfRange(payload, 15, 15 + n)));
                }
                // 10 header bytes, then the ISO 14230 message and its checksum.
                return kLineReply(ecu(iso14230Body(Arrays.copyOfRange(payload, 10, payload.length - 1))));
        }
        return new byte[]{0x00};
    }

    private byte[] ecu(byte[] request) {
        String key = hex(request);
        requests.add(key);
        if (unanswered.contains(key)) {
            return null;
        }
        byte[] reply = replies.get(key);
        return reply != null ? reply : new byte[]{0x7F, request[0], 0x11};
    }

    /** The service bytes of an ISO 14230 message: after format, target, source and the length byte
     *  that a format byte without length brings. */
    private static byte[] iso14230Body(byte[] message) {
        int length = message[0] & 0x3F;
        return length == 0
                ? Arrays.copyOfRange(message, 4, 4 + (message[3] & 0xFF))
                : Arrays.copyOfRange(message, 3, 3 + length);
    }

    /** One packet: format byte (with a length byte past 63), F1, the ECU, reply, checksum. */
    private byte[] kLineReply(byte[] reply) {
        if (reply == null) {
            return null;
        }
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(1);
        if (reply.length < 64) {
            packet.write(0x80 | reply.length);
        } else {
            packet.write(0x80);
        }
        packet.write(0xF1);
        packet.write(kLineEcu);
        if (reply.length >= 64) {
            packet.write(reply.length);
        }
        packet.write(reply, 0, reply.length);
        byte[] p = packet.toByteArray();
        int sum = 0;
        for (int i = 1; i < p.length; i++) {
            sum += p[i] & 0xFF;
        }
        packet.write(sum);
        return packet.toByteArray();
    }

    /** Count of CAN frames, then each as 4 id bytes and 8 data bytes: an ISO 15765-2 single frame,
     *  or a first frame and consecutive frames. */
    private byte[] canReply(byte[] reply) {
        if (reply == null) {
            return null;
        }
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        byte[] data = new byte[8];
        int sent;
        if (reply.length <= 7) {
            data[0] = (byte) reply.length;
            sent = reply.length;
            System.arraycopy(reply, 0, data, 1, sent);
        } else {
            data[0] = (byte) (0x10 | reply.length >> 8);
            data[1] = (byte) reply.length;
            sent = 6;
            System.arraycopy(reply, 0, data, 2, sent);
        }
        int count = 0;
        while (true) {
            frames.write(canId, 0, 4);
            frames.write(data, 0, 8);
            count++;
            if (sent == reply.length) {
                break;
            }
            int n = Math.min(7, reply.length - sent);
            data = new byte[8];
            data[0] = (byte) (0x20 | count & 0x0F);
            System.arraycopy(reply, sent, data, 1, n);
            sent += n;
        }
        byte[] f = frames.toByteArray();
        byte[] payload = new byte[f.length + 1];
        payload[0] = (byte) count;
        System.arraycopy(f, 0, payload, 1, f.length);
        return payload;
    }

    /** Frame to the app: F7 F1, command, 2-byte length, payload, XOR of all before. */
    private static byte[] datagram(byte command, byte[] payload) {
        byte[] d = new byte[6 + payload.length];
        d[0] = (byte) 0xF7;
        d[1] = (byte) 0xF1;
        d[2] = command;
        d[3] = (byte) (payload.length >> 8);
        d[4] = (byte) payload.length;
        System.arraycopy(payload, 0, d, 5, payload.length);
        for (int i = 0; i < d.length - 1; i++) {
            d[d.length - 1] ^= d[i];
        }
        return d;
    }

    static byte[] bytes(String hex) {
        String[] parts = hex.trim().split("\\s+");
        byte[] b = new byte[hex.trim().isEmpty() ? 0 : parts.length];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return b;
    }

    static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        for (byte b : bytes) {
            s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", b));
        }
        return s.toString();
    }
}
