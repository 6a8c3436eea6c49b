package com.jy.sptcc.nfc.bluebooth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * The on-click listener for all devices in the ListViews
 */
final class DeviceClickListener implements AdapterView.OnItemClickListener {
  final DeviceListActivity owner;

  DeviceClickListener(final DeviceListActivity owner) {
    super();
    this.owner = owner;
  }

  /**
   * For Click-Event on the item
   */
  @Override
  public final void onItemClick(AdapterView<?> av, View v, int position, long id) {
    // Cancel discovery
    this.owner.bluetoothAdapter.cancelDiscovery();

    // Get the device MAC address, which is the last 17 chars in the View
    String info = ((TextView) v).getText().toString();
    // A MAC address as text is 17 characters (six hex pairs and five colons). The item text must
    // end with it, as DiscoveryReceiver builds it. A shorter line (none paired, none found) is
    // no device, and a tap on it picks nothing.
    if (info.length() < 17) {
      return;
    }
    String address = info.substring(info.length() - 17);

    // Create the result Intent and include the MAC address
    Intent intent = new Intent();
    intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

    // Set result and finish this Activity
    this.owner.setResult(Activity.RESULT_OK, intent);
    // The starting activity receives the address under EXTRA_DEVICE_ADDRESS with RESULT_OK.
    this.owner.finish();
  }
}
