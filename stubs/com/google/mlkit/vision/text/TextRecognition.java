/*
 * Stand-in for ML Kit's TextRecognition entry point (ML Kit is served, but its recogniser is native
 * code that can't load here).
 */
package com.google.mlkit.vision.text;

public final class TextRecognition {
    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new TextRecognizer(options);
    }
}
