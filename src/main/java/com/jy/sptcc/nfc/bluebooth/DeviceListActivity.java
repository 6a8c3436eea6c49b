package com.jy.sptcc.nfc.bluebooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jy.sptcc.nfc.R;

/**
 * The Bluetooth device picker: lists the paired devices and, after the scan button, the discovered
 * ones. A click returns the picked device's address under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {
  public static final String EXTRA_DEVICE_ADDRESS = "device_address";

  BluetoothAdapter bluetoothAdapter;
  ArrayAdapter<String> newDevicesAdapter;
  private final DiscoveryReceiver receiver = new DiscoveryReceiver(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    setContentView(R.layout.device_list);
    findViewById(R.id.button_scan).setOnClickListener(new ScanButtonListener(this));

    ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
    newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
    DeviceClickListener clickListener = new DeviceClickListener(this);
    ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
    pairedListView.setAdapter(pairedDevicesAdapter);
    pairedListView.setOnItemClickListener(clickListener);
    ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
    newDevicesListView.setAdapter(newDevicesAdapter);
    newDevicesListView.setOnItemClickListener(clickListener);

    IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
    filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
    registerReceiver(receiver, filter);

    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter.getBondedDevices().isEmpty()) {
      pairedDevicesAdapter.add(getResources().getText(R.string.none_paired).toString());
    } else {
      findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
      for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
        pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    bluetoothAdapter.cancelDiscovery();
    unregisterReceiver(receiver);
  }

  /**
   * Stops a discovery under way and starts a new one; DiscoveryReceiver lists what it finds.
   */
  void doDiscovery() {
    setProgressBarIndeterminateVisibility(true);
    setTitle(R.string.scanning);
    findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
    if (bluetoothAdapter.isDiscovering()) {
      bluetoothAdapter.cancelDiscovery();
    }
    bluetoothAdapter.startDiscovery();
  }
}
