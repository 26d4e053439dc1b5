package com.dorlavik.daelim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavik.daelim.content.VehicleTypeContent;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.IScanGStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user does: taps rows, picks the adapter the scan finds, and waits while the
 * app talks to the iScan-G stand-in on its own threads. Tests of the diagnosis extend it, so that
 * each diagnosis screen is closed after its test and its threads end.
 */
public abstract class AppDriver {
    static final String DEVICE_NAME = "iScan-G";
    static final String DEVICE_ADDRESS = "00:11:22:33:44:55";

    private static final List<ActivityController<DiagActivity>> diagnoses = new ArrayList<>();

    @After
    public void closeDiagnoses() {
        for (ActivityController<DiagActivity> diagnosis : diagnoses) {
            diagnosis.pause().stop().destroy();
        }
        diagnoses.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in with an ECU of the family that opens its session, as a bike with the key on. */
    static IScanGStandIn bike(int ecuMode) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        IScanGStandIn standIn = new IScanGStandIn(DEVICE_NAME, DEVICE_ADDRESS);
        switch (ecuMode) {
            case 100: return standIn.reply("10 88", "50 88");
            case 199: return standIn.reply("10 03", "50 03");
            case 200: return standIn.reply("81", "C1 EF 8F");
            default: return standIn.reply("81", "C1 E9 8F").kLineAddress(0x12);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads go on. */
    static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out waiting for " + what);
    }

    /** Lets the app and the stand-in run for a while. */
    static void run(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Taps the row of the menu list that shows title. */
    static void tapRow(Activity activity, List<? extends MenuItemRecyclerViewAdapter.MenuItem> items, int title) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        int position = 0;
        while (items.get(position).title != title) {
            position++;
        }
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bytes of a text, in hex with a space before each. */
    static String hex(String text) {
        StringBuilder hex = new StringBuilder();
        for (char c : text.toCharArray()) {
            hex.append(String.format(" %02X", (int) c));
        }
        return hex.toString();
    }

    /** The texts of a row of a list, a header being row 0. */
    static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /** The texts of a view and all under it, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The shown fragment of that class. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Opens the vehicle screen from the main menu. */
    static VehicleTypeActivity vehicleScreen() {
        return openVehicleScreen().get();
    }

    /** Opens the vehicle screen from the main menu, under a controller that can pause it. */
    static ActivityController<VehicleTypeActivity> openVehicleScreen() {
        MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
        tapRow(menu, com.dorlavik.daelim.content.MainMenuContent.ITEMS, R.string.title_activity_diag);
        Intent next = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(VehicleTypeActivity.class, next).setup();
    }

    /** On the vehicle screen, taps the model, waits for the scan to list the stand-in and picks
     *  it: the intent of the diagnosis screen that this starts. */
    static Intent pickModelAndAdapter(VehicleTypeActivity vehicle, int model) throws Exception {
        tapRow(vehicle, VehicleTypeContent.ITEMS, model);
        ListView devices = scannedDevices(vehicle);
        devices.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(vehicle).getNextStartedActivityForResult().intent;
    }

    /** The device list of the shown device dialog, once the scan has found the stand-in. */
    static ListView scannedDevices(VehicleTypeActivity vehicle) throws Exception {
        waitUntil("the device dialog", () -> fragment(vehicle, BtConnFragment.class) != null);
        ListView devices = ((AlertDialog) fragment(vehicle, BtConnFragment.class).getDialog()).getListView();
        waitUntil("the adapter in the device list", () -> devices.getCount() == 1);
        assertEquals(DEVICE_NAME + " (" + DEVICE_ADDRESS + ")", devices.getAdapter().getItem(0));
        return devices;
    }

    /** Starts the diagnosis screen as the vehicle screen asked for it. */
    static ActivityController<DiagActivity> startDiagnosis(Intent intent) {
        ActivityController<DiagActivity> diagnosis = Robolectric.buildActivity(DiagActivity.class, intent).setup();
        diagnoses.add(diagnosis);
        return diagnosis;
    }

    /** From the main menu to the diagnosis screen of that model, once the adapter is set up and
     *  the user has had the time to read the menu. */
    static DiagActivity diagnose(int model) throws Exception {
        final DiagActivity diag = startDiagnosis(pickModelAndAdapter(vehicleScreen(), model)).get();
        waitUntil("the adapter set-up", () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof ProgressDialog && shadowOf(latest).hasBeenDismissed()
                    && diag.getString(R.string.INITIALINZING).equals(shadowOf((ProgressDialog) latest).getMessage().toString());
        });
        run(500);
        return diag;
    }

    /** Waits until the ECU got request. */
    static void waitForRequest(IScanGStandIn bike, String request) throws Exception {
        waitUntil("the request " + request, () -> bike.requests.contains(request));
    }

    /** Waits until a toast shows text. */
    static void waitForToast(String text) throws Exception {
        waitUntil("the toast " + text, () -> ShadowToast.showedToast(text));
    }

    /** Answers yes to the shown question. */
    static void confirm(FragmentActivity activity, Class<? extends DialogFragment> question) {
        press(activity, question, DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses that button of the shown dialog. */
    static void press(FragmentActivity activity, Class<? extends DialogFragment> dialog, int button) {
        ((AlertDialog) fragment(activity, dialog).getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks an entry of the diagnosis drawer that this ECU family lacks: a toast says so and the
     *  screen stays closed. */
    static void drawerSaysNotSupported(DiagActivity diag, int item, Class<? extends Fragment> screen) throws Exception {
        drawer(diag, item);
        waitForToast(diag.getString(R.string.ECU_NOT_SUPPORTED));
        assertNull(fragment(diag, screen));
    }

    /** Picks an entry of the diagnosis drawer. */
    static void drawer(DiagActivity diag, int item) {
        ((NavigationView) diag.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
