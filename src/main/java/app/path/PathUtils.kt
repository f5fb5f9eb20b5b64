/*
 * Builds android Path objects from lists of cubic segments, and maps PathData through a Matrix.
 * Each segment stores its start and two control points in points[0..5], with its end in endX/endY.
 * transform maps the offset and every segment with one point transformer and returns a new
 * PathData.
 */
package app.path

import android.graphics.Matrix
import android.graphics.Path
import geometry.packPoint
import points.pointX
import points.pointY
import points.transformPoint

object PathUtils {

    @JvmStatic
    fun buildPath(path: Path, segments: List<CubicSegment>) {
        // rewind clears the path before it is rebuilt; an empty list leaves only the close below.
        path.rewind()
        var firstPoint = true
        for (i in 0 until segments.size) {
            val segment = segments[i]
            if (firstPoint) {
                firstPoint = false
                // Only the first segment's start is used; each later cubic continues from the
                // previous end, so later points[0] and points[1] are ignored.
                path.moveTo(segment.points[0], segment.points[1])
            }

            path.cubicTo(segment.points[2], segment.points[3], segment.points[4], segment.points[5], segment.endX, segment.endY)
        }
        path.close()
    }

    @JvmStatic
    fun transform(data: PathData, matrix: Matrix): PathData {
        // One buffer is shared by every call of the transformer, and each call overwrites both
        // slots before packing.
        val matrixPoints = FloatArray(2)
        // maps one point through the matrix, reusing a single buffer
        val transform = PointTransformer { x, y ->
            matrixPoints[0] = x
            matrixPoints[1] = y
            matrix.mapPoints(matrixPoints)
            packPoint(matrixPoints[0], matrixPoints[1])
        }
        // The offset is mapped as a point through the same matrix, so any translation in the
        // matrix moves it as well.
        val newOffset = transformPoint(packPoint(data.offsetX, data.offsetY), transform)
        val newSegments = buildList {
            val segments = data.segments
            for (i in 0 until segments.size) {
                add(segments[i].transform(transform))
            }
        }
        return PathData(newSegments, pointX(newOffset), pointY(newOffset))
    }

}
