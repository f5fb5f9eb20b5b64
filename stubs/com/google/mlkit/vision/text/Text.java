/*
 * Stand-in for ML Kit's recognised Text (ML Kit is not served): the whole text and its blocks,
 * as the Tesseract-backed TextRecognizer found them. Only the members the app calls.
 */
package com.google.mlkit.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Text {
    private final String text;
    private final List<TextBlock> textBlocks;

    /** Blocks are the runs of text between blank lines of Tesseract's output. */
    public Text(String text) {
        this.text = text == null ? "" : text.trim();
        List<TextBlock> blocks = new ArrayList<>();
        for (String block : this.text.split("\\n\\s*\\n")) {
            if (!block.trim().isEmpty()) {
                blocks.add(new TextBlock(block.trim()));
            }
        }
        this.textBlocks = Collections.unmodifiableList(blocks);
    }

    public String getText() {
        return text;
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
