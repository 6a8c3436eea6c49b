package com.jy.sptcc.nfc.bluebooth;

import android.view.View;

/**
 * The on-click listener for cancel button
 */
final class CancelButtonListener implements View.OnClickListener {
  final DeviceListActivity owner;

  CancelButtonListener(final DeviceListActivity o) {
    super();
    this.owner = o;
  }

  @Override
  public final void onClick(View v) {
    this.owner.doCancel();
    // The button is hidden only after doCancel has run.
    v.setVisibility(View.GONE);
  }
}
