/*
 * Plain JUnit tests, without Robolectric, of the stored-tag parser and the tokenizer behind tag
 * completion.
 */
package hashtags;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class HashtagTextTest {

    @Test
    public void storedTagsSplitOnSpacesAndCompleteAfterTheirHash() {
        ArrayList<String> tags = new ArrayList<>();
        HashtagUtils.INSTANCE.parseHashtags("#a #b ##c ", tags);
        assertEquals(Arrays.asList("a", "b", "c"), tags);

        // Completion works on the tag after its '#'; a completed tag ends with a space.
        HashtagTokenizer tokenizer = new HashtagTokenizer();
        // In "#cat #ca" the cursor at 8 gives start 6, just after the second '#'. From 2, inside
        // "cat", the token ends at 4, the space.
        assertEquals(6, tokenizer.findTokenStart("#cat #ca", 8));
        assertEquals(4, tokenizer.findTokenEnd("#cat #ca", 2));
        assertEquals("cats ", tokenizer.terminateToken("cats").toString());
    }
}
