/*
 * Produces a value for one of two call sites, chosen by kind. Kind 0 hides the photo viewer's
 * video and panel controls when the fragment's context is that activity, and returns X3.l_2.a. Any
 * other kind reads field b of a J4.q_2 and returns the descriptors of its type parameter
 * serializers as an array, or J4.o_2.a when there are none.
 */
package app.viewer;

import android.content.Context;

import com.draroza.screenshot.activity.PhotoViewerActivity;

import java.util.ArrayList;
import java.util.List;

import app.support.ViewHelper;

/**
 * Function shared by several call sites; the kind selects which value is produced.
 *   0 - hides the viewer's controls
 *   default - descriptors of the type parameter serializers
 */
public final class SerializerListProvider implements j4.a_2 {
    public final int kind;

    public final Object target;

    public SerializerListProvider(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                Context context = ((VideoFragment) this.target).getContext();
                PhotoViewerActivity mainContext2 = null;
                // Any other context, including null, leaves the controls as they are, but the same
                // value is still returned.
                if (context instanceof PhotoViewerActivity) {
                    mainContext2 = (PhotoViewerActivity) context;
                }
                if (mainContext2 != null) {
                    ViewHelper.setVisible(mainContext2.videoControls, false);
                    ViewHelper.setVisible(mainContext2.panelControls, false);
                }
                return X3.l_2.a;
            default:
                J4.g_2 desc1 = ((J4.q_2) this.target).b;
                // A null b, or a null array from it, skips straight to J4.o_2.a.
                F4.a_2[] params = desc1 != null ? desc1.typeParametersSerializers() : null;
                List<H4.d_2> serializers = null;
                if (params != null) {
                    ArrayList<H4.d_2> list = new ArrayList<>(params.length);
                    for (F4.a_2 typeParam2 : params) {
                        list.add(typeParam2.getDescriptor());
                    }
                    // An empty list counts as none, so zero type parameters also give J4.o_2.a;
                    // two parameters give an array of their two descriptors, in order.
                    serializers = list.isEmpty() ? null : list;
                }
                if (serializers != null) {
                    H4.d_2[] folded = serializers.toArray(new H4.d_2[0]);
                    if (folded != null) return folded;
                }
                return J4.o_2.a;
        }
    }
}
