package standin;

import android.bluetooth.BluetoothAdapter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * STAND-IN part: the phone's Bluetooth adapter, as Robolectric plays it, finding the iScan-G
 * stand-in once a discovery starts.
 */
@Implements(BluetoothAdapter.class)
public class ShadowStandInAdapter extends ShadowBluetoothAdapter {

    @Implementation
    protected boolean startDiscovery() {
        boolean started = super.startDiscovery();
        IScanGStandIn standIn = IScanGStandIn.current;
        if (started && standIn != null) {
            standIn.announce();
        }
        return started;
    }
}
