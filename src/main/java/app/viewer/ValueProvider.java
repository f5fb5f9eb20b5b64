package app.viewer;

import android.content.Context;

import com.google.firebase.sessions.ProcessDataManagerImpl;
import com.draroza.screenshot.activity.PhotoViewerActivity;

import app.support.ViewHelper;

/**
 * Function shared by several call sites; the kind selects which value is produced.
 *   0 - shows the viewer's controls again
 *   1 - child serializers of a generated descriptor
 *   default - process data lookup
 */
public final class ValueProvider implements j4.a_2 {
    public final int kind;

    public final Object target;

    public ValueProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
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
                if (mainContext != null && mainContext.currentOverlay == null) {
                    ViewHelper.setVisible(mainContext.videoControls, true);
                    PhotoListPanel gallery = mainContext.photoPanel;
                    if (gallery != null) {
                        ViewHelper.setVisible(mainContext.panelControls, gallery.controlsVisible);
                    }
                }
                return X3.l_2.a;
            case 1:
                J4.g_2 desc1 = ((J4.q_2) this.target).b;
                F4.a_2[] other = desc1 != null ? desc1.childSerializers() : null;
                // A missing descriptor and a null array both fall back to J4.r_2.a.
                if (other != null) return other;
                return J4.r_2.a;
            default:
                return ProcessDataManagerImpl.b((ProcessDataManagerImpl) this.target);
        }
    }
}
