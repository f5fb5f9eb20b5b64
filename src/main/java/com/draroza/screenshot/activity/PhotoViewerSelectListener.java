/*
 * When an item in the ordered list panel is actioned, dismisses the picker dialog first and then
 * passes the item's string value to selectFolder; the index is ignored.
 */
package com.draroza.screenshot.activity;

import app.picker2.OrderedListPanel;
import app.picker2.PickerDialog;

public final class PhotoViewerSelectListener implements OrderedListPanel.OnItemActionListener {
  public final PhotoViewerActivity activity;
  public final PickerDialog dialog;

  public PhotoViewerSelectListener(PhotoViewerActivity activity, PickerDialog dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onItemAction(int index, String value) {
    dialog.dismiss();
    activity.selectFolder(value);
  }
}
