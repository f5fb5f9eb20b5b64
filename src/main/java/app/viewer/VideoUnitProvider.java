package app.viewer;

import com.draroza.screenshot.view.MyVideoView;

/**
 * Function that returns Unit; kind 1 also touches MyVideoView's static state.
 */
public final class VideoUnitProvider implements j4.a_2 {
    public final int kind;

    public VideoUnitProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        // Every kind returns Unit; kind 1 only differs by reading MyVideoView.DEFAULT_VALUE first.
        switch (this.kind) {
            case 0:
                return X3.l_2.a;
            case 1:
                int value = MyVideoView.DEFAULT_VALUE;
                return X3.l_2.a;
            default:
                return X3.l_2.a;
        }
    }
}
