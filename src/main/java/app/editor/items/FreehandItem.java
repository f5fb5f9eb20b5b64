/*
 * Freehand stroke item: basePath collects the start point from the constructor and each point
 * passed to dragTo. applyMatrix rebuilds drawnPath as a copy of basePath moved by the composed
 * matrix, and drawItem and draw paint it with strokePaint. transform instead writes a matrix into
 * basePath itself.
 */
package app.editor.items;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.draroza.editor.CanvasItem;
import com.draroza.editor.CanvasView;

public final class FreehandItem extends CanvasItem {
    public final Path basePath;
    /**
     * This is basePath itself until the first applyMatrix and a separate copy after it, so points
     * added by dragTo then appear only once applyMatrix runs again.
     */
    public Path drawnPath;
    public final Paint strokePaint;

    public FreehandItem(Paint paint, float x, float y) {
        super();
        kind = CanvasView.ItemKind.SHAPE;

        this.strokePaint = paint;
        Path path = new Path();
        path.moveTo(x, y);
        basePath = path;
        drawnPath = basePath;
    }

    @Override
    public final void applyMatrix(Matrix matrix) {
        if (this.strokePaint == null) {
            return;
        }
        Matrix m = composeMatrix(matrix);
        this.drawnPath = new Path(this.basePath);
        this.drawnPath.transform(m);
    }

    @Override
    public final void drawItem(Canvas canvas) {
        if (this.strokePaint == null) {
            return;
        }
        canvas.drawPath(this.drawnPath, this.strokePaint);
    }

    @Override
    public final void dragTo(float x, float y) {
        basePath.lineTo(x, y);
    }

    @Override
    public final void draw(Canvas canvas) {
        drawItem(canvas);
    }

    @Override
    public final void transform(Matrix matrix) {
        basePath.transform(matrix);
    }
}
