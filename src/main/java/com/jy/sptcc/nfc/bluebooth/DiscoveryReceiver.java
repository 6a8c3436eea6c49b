/*
 * Fills the owner's new-device list during Bluetooth discovery by adding each found device that is
 * not yet bonded as its name and address on two lines. When discovery finishes it stops the
 * progress indicator, sets the select-device title, and adds a placeholder line if the list is
 * still empty.
 */
package com.jy.sptcc.nfc.bluebooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jy.sptcc.nfc.R;

/**
 * The BroadcastReceiver that listens for discovered devices and changes the title when discovery is
 * finished
 */
final class DiscoveryReceiver extends BroadcastReceiver {
  final DeviceListActivity owner;

  DiscoveryReceiver(final DeviceListActivity owner) {
    super();
    this.owner = owner;
  }

  /**
   * For discovery
   */
  @Override
  public final void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
      BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
      // Bonded devices are skipped, so only unpaired devices reach this list.
      if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
        // The address must come last, because DeviceClickListener takes the final 17 characters of
        // the item text as the MAC address.
        this.owner.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
      }
    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
      this.owner.setProgressBarIndeterminateVisibility(false);
      this.owner.setTitle(R.string.select_device);

      // The check runs only at the end of discovery, so the placeholder is added at most once per
      // finished scan.
      if (this.owner.newDevicesAdapter.getCount() == 0) {
        // If no devices have been found
        String noDevices = this.owner.getResources().getText(R.string.none_found)
            .toString();
        this.owner.newDevicesAdapter.add(noDevices);
      }
    }
  }
}
