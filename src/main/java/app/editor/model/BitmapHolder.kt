package app.editor.model

import android.graphics.Bitmap

/** The image under the canvas items when it is not the loaded one (the cropped part). */
class BitmapHolder(@JvmField val bitmap: Bitmap)
