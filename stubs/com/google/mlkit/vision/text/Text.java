/*
 * Stand-in for ML Kit's recognised Text (ML Kit is served, but its recogniser is native code that
 * can't load here): the blocks of text the Tesseract-backed TextRecognizer found. Only the members
 * the app calls.
 */
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Text {
    private final List<TextBlock> textBlocks;

    /** Blocks are the runs of text between blank lines of Tesseract's output. */
    public Text(String text) {
        List<TextBlock> blocks = new ArrayList<>();
        for (String block : (text == null ? "" : text).split("\\n\\s*\\n")) {
            if (!block.trim().isEmpty()) {
                blocks.add(new TextBlock(block.trim()));
            }
        }
        this.textBlocks = Collections.unmodifiableList(blocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static final class TextBlock {
        private final String text;

        TextBlock(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
