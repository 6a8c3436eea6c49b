/*
 * Tests DeviceListActivity, the screen that lists paired and discovered Bluetooth devices and
 * returns the picked device's address. The tests set the adapter's bonded devices or send
 * discovery broadcasts themselves, idle the main looper so the activity's receiver runs, and make
 * the shadow ListView build its rows before clicking them. The outcome is read through the shadow
 * activity's result code, its result intent and isFinishing.
 */
package com.jy.sptcc.nfc.bluebooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jy.sptcc.nfc.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
  private static BluetoothDevice device(String name, String address) {
    // A shadow device with a name set, so a list row reads its name, a newline and its address.
    BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
    shadowOf(device).setName(name);
    return device;
  }

  /** A paired device is listed, and a click returns its address. */
  @Test
  public void showsPairedDeviceAndReturnsItsAddress() {
    // Set before the activity is built, so the paired list can hold the device from the start.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device("WalkPos", "00:11:22:33:44:55")));
    DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    ListView paired = activity.findViewById(R.id.paired_devices);
    // populateItems makes the ListView create its child views from its adapter; without it,
    // getChildAt(0) finds no row under Robolectric.
    shadowOf(paired).populateItems();
    assertEquals("WalkPos\n00:11:22:33:44:55", ((TextView) paired.getChildAt(0)).getText().toString());
    shadowOf(paired).performItemClick(0);
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals("00:11:22:33:44:55",
        shadowOf(activity).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    assertTrue(activity.isFinishing());
  }

  /** The scan button starts discovery, and an unpaired device found is listed among the new ones. */
  @Test
  public void scanListsDiscoveredDevice() {
    DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    activity.findViewById(R.id.button_scan).performClick();
    // Reads the activity's bluetoothAdapter and newDevicesAdapter fields directly, so these must
    // stay visible to this package.
    assertTrue(activity.bluetoothAdapter.isDiscovering());
    // ACTION_FOUND with the device as EXTRA_DEVICE, as the platform sends it; the receiver runs
    // only once the looper is idled.
    activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
        .putExtra(BluetoothDevice.EXTRA_DEVICE, device("Reader", "66:77:88:99:AA:BB")));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    assertEquals("Reader\n66:77:88:99:AA:BB", activity.newDevicesAdapter.getItem(0));
  }

  /** A scan that finds nothing lists its "none found" line, and a tap on it picks no device. */
  @Test
  public void tapOnNoneFoundLinePicksNothing() {
    DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
    // Discovery ending with nothing found leaves the "none found" line as the only item, at
    // position 0.
    activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    shadowOf(android.os.Looper.getMainLooper()).idle();
    ListView found = activity.findViewById(R.id.new_devices);
    shadowOf(found).populateItems();
    shadowOf(found).performItemClick(0);
    // A tap on that line sets no result and must not finish the activity.
    assertFalse(activity.isFinishing());
  }
}
