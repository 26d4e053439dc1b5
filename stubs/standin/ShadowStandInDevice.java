package standin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * STAND-IN part: the phone's Bluetooth, as Robolectric plays it, with the insecure RFCOMM socket
 * that BtWrapper connects (Robolectric leaves that call unshadowed) handed to the iScan-G
 * stand-in when the app asks for the stand-in's address.
 */
@Implements(BluetoothDevice.class)
public class ShadowStandInDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        IScanGStandIn standIn = IScanGStandIn.current;
        if (standIn != null && standIn.address.equals(device.getAddress())) {
            standIn.connect(socket);
        }
        return socket;
    }
}
