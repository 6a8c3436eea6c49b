package com.jy.sptcc.nfc.bluebooth;

import android.view.View;

/**
 * The on-click listener for the scan button
 */
final class ScanButtonListener implements View.OnClickListener {
  final DeviceListActivity owner;

  ScanButtonListener(final DeviceListActivity owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
    this.owner.doDiscovery();
    // The button is hidden only after doDiscovery has run.
    v.setVisibility(View.GONE);
  }
}
