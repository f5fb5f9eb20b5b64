/*
 * Confirms deleting one photo. The activity deletes the file; on success the item is removed from
 * the panel's adapter and the path of the photo to show next is chosen. The optional panel
 * listener then receives the deleted path and that next path.
 */
package app.viewer;

import android.content.DialogInterface;

import com.draroza.screenshot.activity.PhotoViewerActivity;

import app.viewer.PhotoGridPanel.DeleteClickListener;
import recycler.PickerAdapter;

/**
 * Confirms deleting a photo: removes it from the panel's adapter and reports
 * the path of the photo to show next.
 */
public final class PhotoDeleteClickListener implements DialogInterface.OnClickListener {
    public final DeleteClickListener deleteListener;
    public final PhotoGridPanel.PhotoItem item;

    public PhotoDeleteClickListener(DeleteClickListener deleteListener, PhotoGridPanel.PhotoItem photoItem) {
        this.deleteListener = deleteListener;
        this.item = photoItem;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        DeleteClickListener predicate = this.deleteListener;
        String path = this.item.path;
        // A failed deletion changes nothing; the list and listener are left alone.
        if (((PhotoViewerActivity) predicate.panel.context).deleteFileAtPath(path)) {
            PickerAdapter iAdapter = predicate.panel.adapter;
            PhotoGridPanel.PhotoItem item = this.item;
            // The index is taken before removal, so afterwards it points at the item that slides
            // into the freed slot; -1 means the item is no longer listed.
            int index = iAdapter.items.indexOf(item);
            if (index >= 0) {
                PickerAdapter adapter = predicate.panel.adapter;
                PhotoGridPanel.PhotoItem removed = this.item;
                // The list is changed under the adapter's lock, and the change is announced
                // afterwards, outside it, only when notifyOnChange is set.
                synchronized (adapter.lock) {
                    adapter.items.remove(removed);
                }
                if (adapter.notifyOnChange) {
                    adapter.notifyDataSetChanged();
                }
                int size2 = predicate.panel.adapter.items.size();
                String nextPath = "";
                // Example: with 5 items, deleting index 2 picks the new item at 2; deleting index
                // 4 leaves 4 items and picks index 3; deleting the only item leaves the empty
                // string.
                if (index < size2) {
                    nextPath = ((PhotoGridPanel.PhotoItem) predicate.panel.adapter.getItem(index)).path;
                } else {
                    int i = index - 1;
                    if (i >= 0 && i < predicate.panel.adapter.items.size()) {
                        nextPath = ((PhotoGridPanel.PhotoItem) predicate.panel.adapter.getItem(i)).path;
                    }
                }
                PanelListener listener = predicate.panel.listener;
                // Without a listener the removal still happens but nobody is told the next path.
                if (listener != null) {
                    ((PhotoViewerActivity.PanelCallbacks) listener).onPhotoDeleted(this.item.path, nextPath);
                }
            }
        }
    }
}
