/*
 * Drives the vehicle-type screen under Robolectric through the AppDriver helpers. One test picks a
 * model, rescans for adapters, picks the scanned device, and checks the diagnosis launch intent
 * and the toast shown when diagnosis comes back cancelled. The other declines the Bluetooth-enable
 * prompt and checks that no device dialog stays open.
 */
package com.dorlavik.daelim;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.dorlavik.daelim.content.VehicleTypeContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pick a vehicle and an adapter. */
@RunWith(RobolectricTestRunner.class)
public class VehicleTypeTest extends AppDriver {

    @Test
    public void aPickedModelAndAdapterStartTheDiagnosis() throws Exception {
        // The 100 passed here comes back below as the ECU_TYPE extra of the diagnosis intent.
        bike(100);
        VehicleTypeActivity vehicle = vehicleScreen();
        RecyclerView models = (RecyclerView) vehicle.findViewById(R.id.list);
        assertEquals(2, ((GridLayoutManager) models.getLayoutManager()).getSpanCount());
        assertEquals(VehicleTypeContent.ITEMS.size(), models.getAdapter().getItemCount());

        tapRow(vehicle, VehicleTypeContent.ITEMS, R.string.SQ_125);
        BtConnFragment first = fragment(vehicle, BtConnFragment.class);
        scannedDevices(vehicle);
        // The neutral button restarts the scan, which shows a new BtConnFragment instance, so the
        // wait compares against the first one.
        press(vehicle, BtConnFragment.class, DialogInterface.BUTTON_NEUTRAL);
        waitUntil("a new scan", () -> fragment(vehicle, BtConnFragment.class) != null
                && fragment(vehicle, BtConnFragment.class) != first);
        ListView devices = scannedDevices(vehicle);
        assertNotSame(first, fragment(vehicle, BtConnFragment.class));

        devices.performItemClick(null, 0, 0);
        // Runs the work that the click posted, so that the started activity is recorded before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent diag = shadowOf(vehicle).getNextStartedActivityForResult().intent;
        assertEquals(DiagActivity.class.getName(), diag.getComponent().getClassName());
        assertEquals("SQ 125", diag.getStringExtra("MODEL"));
        assertEquals(100, diag.getIntExtra("ECU_TYPE", 0));
        assertEquals(DEVICE_NAME, diag.getStringExtra("DEV_NAME"));
        assertEquals(DEVICE_ADDRESS, diag.getStringExtra("DEV_ADDR"));

        // A cancelled diagnosis is taken as a model the adapter does not support, which shows the
        // NOT_SUPPORT toast.
        shadowOf(vehicle).receiveResult(diag, Activity.RESULT_CANCELED, null);
        assertEquals(vehicle.getString(R.string.NOT_SUPPORT), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void declinedBluetoothClosesTheDeviceDialog() throws Exception {
        // With Bluetooth off, tapping a model asks to enable it instead of opening the device
        // dialog.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<VehicleTypeActivity> controller = openVehicleScreen();
        VehicleTypeActivity vehicle = controller.get();
        tapRow(vehicle, VehicleTypeContent.ITEMS, R.string.SQ_125);
        Intent prompt = shadowOf(vehicle).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // Pausing before the result and resuming after it follows how the system prompt covers the
        // screen.
        controller.pause();
        shadowOf(vehicle).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(vehicle).getNextStartedActivity());
        assertNull(fragment(vehicle, BtConnFragment.class));
    }
}
