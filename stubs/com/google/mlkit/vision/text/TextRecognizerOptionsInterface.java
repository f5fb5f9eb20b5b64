/*
 * Stand-in for ML Kit's recogniser options (ML Kit is served, but its recogniser is native code
 * that can't load here): each script names the Tesseract languages that read it.
 */
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
    /** Tesseract language codes joined by '+', e.g. "eng" or "jpn+eng". */
    String getTesseractLanguages();
}
