/*
 * Returns Unit.INSTANCE for every kind; only kind 1 first reads MyVideoView.DEFAULT_VALUE into a
 * local.
 */
package app.viewer;

import com.draroza.screenshot.view.MyVideoView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Function that returns Unit; kind 1 also touches MyVideoView's static state.
 */
public final class VideoUnitProvider implements Function0<Unit> {
    /**
     * Values other than 0 and 1 take the default branch and give the same result.
     */
    public final int kind;

    public VideoUnitProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                return Unit.INSTANCE;
            case 1:
                int value = MyVideoView.DEFAULT_VALUE;
                return Unit.INSTANCE;
            default:
                return Unit.INSTANCE;
        }
    }
}
