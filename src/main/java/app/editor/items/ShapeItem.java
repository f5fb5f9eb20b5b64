/*
 * Vector shape item whose outline is a Path painted with the Paint passed in. dragTo builds
 * shapePath from the start point to the drag point in canvas coordinates. resizeBy instead
 * rebuilds it through rebuildPath in local coordinates starting at 0,0, placing lines by the ratio
 * fields. applyMatrix copies shapePath through the composed matrix into drawnPath, which drawItem
 * paints, and drawInRect paints shapePath scaled into a rectangle. Setting bypassCustom hands
 * transforming and drawing back to Shape.
 */
package app.editor.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.draroza.editor.CanvasView;

import base.Shape;

public final class ShapeItem extends Shape {
	/**
	 * The Paint is used as given, so the alpha, color and stroke-width setters change it for any
	 * other holder too.
	 */
	public final Paint paint;
	public final CanvasView.ShapeType shapeType;
	public final Path shapePath;
	/**
	 * This is the same object as shapePath until applyMatrix makes a transformed copy.
	 */
	public Path drawnPath;
	public boolean bypassCustom = false;

	public float startX;
	public float startY;
	public float endX;
	public float endY;
	/**
	 * Line ends as fractions of width and height; rebuildPath multiplies them by the current size.
	 */
	public float startXRatio;
	public float startYRatio;
	public float endXRatio;
	public float endYRatio;

	public ShapeItem(Context context, CanvasView.ShapeType shapeType, Paint paint, float x, float y) {
		super(context);
		kind = CanvasView.ItemKind.SHAPE;
		this.shapeType = shapeType;
		this.paint = paint;
		// alpha starts from the paint so setPaintColor can restore it later.
		this.alpha = paint.getAlpha();
		this.startX = x;
		this.startY = y;
		this.endX = x;
		this.endY = y;
		Path path = new Path();
		this.shapePath = path;
		this.startX = x;
		this.startY = y;
		path.moveTo(x, y);
		this.drawnPath = this.shapePath;
		this.resizable = true;
		this.rotatable = true;
		this.keepAspectRatio = false;
	}

	/**
	 * Adds two wings 25 units long at the tip. From (0,0) to (100,0), ratio=0.25 gives wing points
	 * (75,-25) and (75,25) around tip (100,0). A zero-length line adds nothing, which avoids a
	 * division by zero.
	 */
	public static void addArrowHead(Path path, float fromX, float fromY, float toX, float toY) {
		float dx = toX - fromX;
		float dy = toY - fromY;
		double d = 25;
		double v = Math.sqrt(dx * dx + dy * dy);
		if (v == 0) {
			return;
		}
		float ratio = (float) (1.0 / (v / d));
		float elX = dx * (1 - ratio);
		float elW = ratio * dy;
		float eyH = dy * (1 - ratio);
		float eyW = ratio * dx;
		path.setFillType(Path.FillType.WINDING);
		path.moveTo(fromX + elX + elW, fromY + eyH - eyW);
		path.lineTo(toX, toY);
		path.lineTo(fromX + elX - elW, fromY + eyH + eyW);
	}

	@Override
	public final void applyMatrix(Matrix matrix) {
		if (!this.bypassCustom) {
			if (this.paint == null) {
				return;
			}
			Matrix m = composeMatrix(matrix);
			this.drawnPath = new Path(this.shapePath);
			this.drawnPath.transform(m);
			return;
		}
		super.applyMatrix(matrix);
	}

	@Override
	public final void drawItem(Canvas canvas) {
		if (!this.bypassCustom) {
			if (this.paint == null) {
				return;
			}
			canvas.drawPath(this.drawnPath, this.paint);
			return;
		}
		super.drawItem(canvas);
	}

	@Override
	public final void dragTo(float x, float y) {
		if (this.shapeType == null) {
			return;
		}
		this.endX = x;
		this.endY = y;
		switch (this.shapeType.ordinal()) {
			// line and arrow
			case 1:
			case 2: {
				this.shapePath.reset();
				this.shapePath.moveTo(this.startX, this.startY);
				this.shapePath.lineTo(x, y);
				if (this.shapeType == CanvasView.ShapeType.LINE_ARROW) {
					addArrowHead(this.shapePath, this.startX, this.startY, x, y);
					return;
				}
				return;
			}
			// circle
			case 5: {
				// The circle's diameter is the larger drag extent, centred on the midpoint, e.g.
				// start (0,0) and drag (40,10) give centre (20,5) and radius 20.
				float max = Math.max(Math.abs(x - this.startX), Math.abs(y - this.startY));
				float cx = (this.startX + x) / 2.0f;
				float cy = (y + this.startY) / 2.0f;
				this.shapePath.reset();
				this.shapePath.addCircle(cx, cy, max / 2.0f, Path.Direction.CCW);
				return;
			}
			// rectangle and rounded rectangle
			case 3:
			case 4: {
				float left = this.startX;
				float right;
				float top = this.startY;
				float bottom;
				// The swaps leave x and y as the smaller corner and right and bottom as the
				// larger, so dragging up or left still gives a positive rect.
				if (left > x) {
					right = this.startX;
				} else {
					right = x;
					x = this.startX;
				}
				if (top > y) {
					bottom = this.startY;
				} else {
					bottom = y;
					y = top;
				}
				this.shapePath.reset();
				if (this.shapeType == CanvasView.ShapeType.RECTANGLE) {
					this.shapePath.addRect(x, y, right, bottom, Path.Direction.CCW);
					return;
				}
				// The corner radius is 10% of each side, at least 2, and then the smaller of the
				// two is used, e.g. 100x30 gives rx=10, ry=3 and a radius of 3.
				float rx = (float) ((right - x) * 0.1d);
				float ry = (float) ((bottom - y) * 0.1d);
				float rxMin = Math.max(rx, 2.0f);
				float ryMin = Math.max(ry, 2.0f);
				float finalR = Math.min(rxMin, ryMin);
				this.shapePath.addRoundRect(x, y, right, bottom, finalR, finalR, Path.Direction.CCW);
				return;
			}
			// oval
			case 6: {
				float startX = this.startX;
				float startY = this.startY;
				this.shapePath.reset();
				this.shapePath.addOval(new RectF(startX, startY, x, y), Path.Direction.CCW);
				return;
			}
			default: {
			}
		}
	}

	@Override
	public final void setPaintAlpha(int alpha) {
		this.alpha = alpha;
		if (this.paint != null) {
			this.paint.setAlpha(alpha);
		}
	}

	@Override
	public final void setPaintColor(int color) {
		if (this.paint != null) {
			// setColor also replaces the alpha with the color's own, so the stored alpha is
			// applied again afterwards.
			this.paint.setColor(color);
			this.paint.setAlpha(this.alpha);
		}
	}

	@Override
	public final void setPaintStrokeWidth(float strokeWidth) {
		if (this.paint != null) {
			this.paint.setStrokeWidth(strokeWidth);
		}
	}

	@Override
	public final void drawInRect(Canvas canvas, RectF rectF) {
		if (this.paint == null) {
			return;
		}
		canvas.save();
		canvas.translate(rectF.left, rectF.top);
		float kx = rectF.width() / this.width;
		float ky = rectF.height() / this.height;
		// The canvas is scaled so the item's width and height fill rectF.
		canvas.scale(kx, ky);
		Paint.Style style = this.paint.getStyle();
		float originalStrokeWidth = this.paint.getStrokeWidth();
		if (style == Paint.Style.STROKE) {
			// The stroke width is divided by the larger scale so the stroke keeps about its
			// original width; scale 2 turns width 4 into 2, which draws 4 wide. It is restored
			// afterwards because drawItem uses the same paint.
			this.paint.setStrokeWidth(originalStrokeWidth / Math.max(kx, ky));
		}
		canvas.drawPath(this.shapePath, this.paint);
		if (this.paint.getStyle() == Paint.Style.STROKE) {
			this.paint.setStrokeWidth(originalStrokeWidth);
		}
		canvas.restore();
	}

	@Override
	public final void resizeBy(float dx, float dy) {
		float b = this.scale;
		float dxScaled = dx / b;
		float dyScaled = dy / b;
		float nl;
		float nm;
		if (this.shapeType == CanvasView.ShapeType.CIRCLE) {
			// A circle uses whichever delta is larger in magnitude for both sides, so it stays
			// square. For example, dx=10 and dy=-2.5 at scale 1 add 10 to width, and height
			// becomes equal to width.
			float delta = (Math.abs(dxScaled) > Math.abs(dyScaled)) ? dxScaled : dyScaled;
			nm = nl = this.width + delta;
			if (nl < 10.0f) {
				nl = 10.0f;
				nm = 10.0f;
			}
			this.width = nl;
			this.height = nm;
		} else {
			nl = this.width + dxScaled;
			nm = this.height + dyScaled;
			if (nl < 10.0f) {
				this.width = 10.0f;
			} else {
				this.width = nl;
			}
			if (nm < 10.0f) {
				this.height = 10.0f;
			} else {
				this.height = nm;
			}
		}
		// rebuildPath runs before updateBounds, so the path matches the new size first.
		this.appliedScale = this.scale;
		rebuildPath();
		updateBounds();
	}

	public final void rebuildPath() {
		if (this.shapeType == null) {
			return;
		}
		float currentWidth = this.width;
		float currentHeight = this.height;
		this.shapePath.reset();
		switch (this.shapeType.ordinal()) {
			// line and arrow
			case 1:
			case 2: {
				// Line ends are recomputed from the stored ratios, so a line spanning a 100x50 box
				// at ratios (0,0)-(1,1) runs to (100,50).
				float currentStartX = this.startXRatio * currentWidth;
				float currentStartY = this.startYRatio * currentHeight;
				float currentEndX = this.endXRatio * currentWidth;
				float currentEndY = this.endYRatio * currentHeight;
				this.shapePath.moveTo(currentStartX, currentStartY);
				this.shapePath.lineTo(currentEndX, currentEndY);
				if (this.shapeType == CanvasView.ShapeType.LINE_ARROW) {
					addArrowHead(this.shapePath, currentStartX, currentStartY, currentEndX, currentEndY);
					return;
				}
				return;
			}
			// circle
			case 5: {
				this.shapePath.addOval(0.0f, 0.0f, currentWidth, currentHeight, Path.Direction.CCW);
				return;
			}
			// oval
			case 6: {
				this.shapePath.addOval(0.0f, 0.0f, currentWidth, currentHeight, Path.Direction.CCW);
				return;
			}
			// rectangle and rounded rectangle
			case 3:
			case 4: {
				if (this.shapeType == CanvasView.ShapeType.RECTANGLE) {
					this.shapePath.addRect(0.0f, 0.0f, currentWidth, currentHeight, Path.Direction.CCW);
					return;
				}
				float rx = (float) (currentWidth * 0.1d);
				float ry = (float) (currentHeight * 0.1d);
				float rxMin = Math.max(rx, 2.0f);
				float ryMin = Math.max(ry, 2.0f);
				float finalR = Math.min(rxMin, ryMin);
				this.shapePath.addRoundRect(0.0f, 0.0f, currentWidth, currentHeight, finalR, finalR, Path.Direction.CCW);
				return;
			}
			default: {
			}
		}
	}
}
