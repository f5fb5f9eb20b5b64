/*
 * Stand-in for ML Kit's on-device TextRecognizer (com.google.mlkit:text-recognition is served, but
 * its recogniser is native Android code that can't load on this host): hands the bitmap on to
 * Tesseract through tess4j, off the main thread, and completes a Play services Task with the
 * Text found. Tesseract and its language data come from Debian's tesseract-ocr packages; the data
 * folder is TESSDATA_PREFIX when set, else Debian's.
 */
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TextRecognizer {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    private static final String[] DATA_PATHS = {
            "/usr/share/tesseract-ocr/5/tessdata", "/usr/share/tesseract-ocr/4.00/tessdata", "/usr/share/tessdata"};

    private final TextRecognizerOptionsInterface options;

    TextRecognizer(TextRecognizerOptionsInterface options) {
        this.options = options;
    }

    public Task<Text> process(InputImage image) {
        TaskCompletionSource<Text> source = new TaskCompletionSource<>();
        Bitmap bitmap = image.getBitmapInternal();
        EXECUTOR.execute(() -> {
            try {
                source.setResult(new Text(recognize(bitmap)));
            } catch (Throwable e) {
                source.setException(e instanceof Exception ? (Exception) e : new RuntimeException(e));
            }
        });
        return source.getTask();
    }

    private String recognize(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Tesseract reads 8-bit grey; transparent pixels count as white paper.
        ByteBuffer grey = ByteBuffer.allocateDirect(width * height);
        for (int p : pixels) {
            int a = p >>> 24;
            int luma = (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
            grey.put((byte) ((luma * a + 255 * (255 - a)) / 255));
        }
        grey.flip();
        Tesseract tesseract = new Tesseract();
        tesseract.setDatapath(dataPath());
        tesseract.setLanguage(options.getTesseractLanguages());
        return tesseract.doOCR(width, height, grey, 8, null, null);
    }

    private static String dataPath() {
        String prefix = System.getenv("TESSDATA_PREFIX");
        if (prefix != null && !prefix.isEmpty()) {
            return prefix;
        }
        for (String path : DATA_PATHS) {
            if (new File(path, "eng.traineddata").isFile()) {
                return path;
            }
        }
        return DATA_PATHS[0];
    }

    /** Each recognition builds its own Tesseract, so nothing is held to release. */
    public void close() {
    }
}
