package app.viewer;

import android.content.Context;

import com.draroza.screenshot.activity.PhotoViewerActivity;

import app.support.ViewHelper;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function shared by several call sites; the kind selects which value is produced.
 *   0 - shows the viewer's controls again
 *   1 - child serializers of a generated descriptor
 *   default - process data lookup
 * Kinds 1 and default do nothing here and return Unit; VideoFragment makes kind 0 only.
 */
public final class ValueProvider implements Function0<Unit> {
    public final int kind;

    public final Object target;

    public ValueProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                Context context = ((VideoFragment) this.target).getContext();
                PhotoViewerActivity mainContext = null;
                // Only a PhotoViewerActivity host holds these controls; a null or other context
                // leaves everything unchanged.
                if (context instanceof PhotoViewerActivity) {
                    mainContext = (PhotoViewerActivity) context;
                }
                // Controls come back only while no overlay is shown. The panel controls follow the
                // panel's own flag instead of being forced on.
                if (mainContext != null && !mainContext.getOverlayHidden()) {
                    ViewHelper.setVisible(mainContext.galleryToggleView, true);
                    PhotoGridPanel gallery = mainContext.galleryAdapter;
                    if (gallery != null) {
                        ViewHelper.setVisible(mainContext.multipleButton, gallery.selectionMode);
                    }
                }
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
