/*
 * Runs ML Kit text recognition on an image, choosing the script from a setting or from the device
 * language. recognize shows the progress helper, builds the recognizer, and processes the image
 * asynchronously. Success goes through FunctionSuccessListener to TextRecognitionDialog, and
 * failure goes to DelegatingCallback, and both of them hide the helper. A completion listener
 * closes the recognizer whether the task succeeded or failed.
 */
package app.capture2

import android.content.Context
import app.progress.ProgressHelper
import app.screenshot.util.ScreenshotSettings
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.chinese.ChineseTextRecognizerOptions
import com.google.mlkit.vision.text.devanagari.DevanagariTextRecognizerOptions
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.util.Locale

class TextRecognizerHelper(val context: Context, val helper: ProgressHelper) {
    fun recognize(image: InputImage) {
        // Shown before the asynchronous work starts, and hidden again only by the success and
        // failure listeners.
        helper.show()
        // Values 0 to 4 pick a fixed script. Any other value falls back to the default locale's
        // language: for example "ja" gives the Japanese recognizer, and an unlisted language such
        // as "fr" gives the Latin one.
        val textRecognizer: TextRecognizer = when (ScreenshotSettings.textRecognizerScript.value) {
            0 -> TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            1 -> TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
            2 -> TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build())
            3 -> TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
            4 -> TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
            else -> when (Locale.getDefault().language) {
                "ja" -> TextRecognition.getClient(JapaneseTextRecognizerOptions.Builder().build())
                "ko" -> TextRecognition.getClient(KoreanTextRecognizerOptions.Builder().build())
                "zh" -> TextRecognition.getClient(ChineseTextRecognizerOptions.Builder().build())
                "hi", "ks", "mr", "ne" -> TextRecognition.getClient(DevanagariTextRecognizerOptions.Builder().build())
                else -> TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            }
        }
        textRecognizer.process(image)
            .addOnSuccessListener(FunctionSuccessListener(TextRecognitionDialog(this)))
            .addOnFailureListener(DelegatingCallback(this))
            .addOnCompleteListener { textRecognizer.close() }
    }
}
