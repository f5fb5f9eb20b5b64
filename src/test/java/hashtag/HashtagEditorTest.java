/*
 * Robolectric tests of the memo editor's holder and save listener against the app's media_meta
 * table. editor() inflates the dialog layout that each test uses, and stored() reads one column of
 * the row keyed by an image URI's string. One test saves memo and tags twice and reads the row
 * back. Another seeds rows and checks the suggestion chips and the completion adapter. The last
 * checks how getHashtags normalises typed text.
 */
package hashtag;

import static com.draroza.screenshot.activity.EditorTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import app.listeners.ImageSaveClickListener;
import app.screenshot.util.ScreenshotDatabase;
import app.viewer.ClipboardHelper;
import com.draroza.screenshot.R;
import com.draroza.screenshot.activity.hashtag.FlowLayout;

/** The memo editor of a viewer page: memo and hashtags stored per image, stored tags suggested. */
@RunWith(RobolectricTestRunner.class)
public class HashtagEditorTest {

    /**
     * With a null parent the view is not attached anywhere.
     */
    static View editor() {
        return LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.dialog_edit_memo, null);
    }

    /**
     * Reads the column of the row whose id is uri.toString(); with no such row moveToFirst returns
     * false and getString throws, so a missing row fails the test. The cursor is closed by
     * try-with-resources.
     */
    static String stored(String column, Uri uri) {
        try (Cursor c = ScreenshotDatabase.Holder.instance.getReadableDatabase().query("media_meta",
                new String[]{column}, "id=?", new String[]{uri.toString()}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void memoAndHashtagsAreStoredThenUpdated() throws Exception {
        Uri uri = Uri.parse("file:///sdcard/Pictures/Screenshot/a.png");
        View view = editor();
        ClipboardHelper row = new ClipboardHelper(RuntimeEnvironment.getApplication(), new View(RuntimeEnvironment.getApplication()),
                new TextView(RuntimeEnvironment.getApplication()), false);
        HashtagEditorHolder holder = new HashtagEditorHolder(view, false);
        ((TextView) view.findViewById(R.id.memo)).setText("receipt");
        ((TextView) view.findViewById(R.id.hashtags)).setText("#shop food  #shop");
        // Saves through the listener as a dialog click would; the new Dialog is never shown.
        new ImageSaveClickListener(row, 1, uri, holder).onClick(new Dialog(RuntimeEnvironment.getApplication()), 0);

        assertEquals("receipt", stored("memo", uri));
        // Worked example: "#shop food  #shop" gives "#shop #food ". The bare word gains a '#', the
        // repeated #shop is dropped, and each tag ends with one space.
        assertEquals("#shop #food ", stored("hashtags", uri));

        // A second save of the same image changes only the memo and the tags.
        ((TextView) view.findViewById(R.id.memo)).setText("lunch");
        ((TextView) view.findViewById(R.id.hashtags)).setText("");
        new ImageSaveClickListener(row, 1, uri, holder).onClick(new Dialog(RuntimeEnvironment.getApplication()), 0);
        assertEquals("lunch", stored("memo", uri));
        // Empty tag text is stored as null, while the memo is replaced.
        assertNull(stored("hashtags", uri));
    }

    @Test
    public void storedTagsAreSuggestedMostUsedFirstAndTappedIn() throws Exception {
        // Two rows: #cat appears in both and #dog in one, so cat counts 2 and dog 1.
        for (String[] row : new String[][]{{"content://media/1", "#cat #dog "}, {"content://media/2", "#cat "}}) {
            ContentValues values = new ContentValues();
            values.put("id", row[0]);
            values.put("hashtags", row[1]);
            ScreenshotDatabase.Holder.instance.getWritableDatabase().insert("media_meta", null, values);
        }
        View view = editor();
        HashtagEditorHolder holder = new HashtagEditorHolder(view, false);
        FlowLayout suggestions = view.findViewById(R.id.recent_hashtags);
        // The chips are filled asynchronously; the wait ends at two, and the next assertion checks
        // that no third one came.
        waitFor(() -> suggestions.getChildCount() >= 2);
        assertEquals(2, suggestions.getChildCount());

        // cat, with count 2, comes before dog, with count 1; chips show the tag without its '#'.
        assertEquals("cat", ((TextView) suggestions.getChildAt(0)).getText().toString());
        assertEquals("dog", ((TextView) suggestions.getChildAt(1)).getText().toString());
        MultiAutoCompleteTextView field = view.findViewById(R.id.hashtags);
        assertEquals(2, field.getAdapter().getCount());

        field.setText("#sky");
        // Tapping the second chip (dog) adds "dog " after the typed text. The field then reads
        // "#sky dog ", which getHashtags normalises to "#sky #dog ".
        suggestions.getChildAt(1).performClick();
        assertEquals("#sky dog ", field.getText().toString());
        assertEquals("#sky #dog ", holder.getHashtags());
    }

    @Test
    public void typedTagsAreNormalised() {
        View view = editor();
        HashtagEditorHolder holder = new HashtagEditorHolder(view, false);
        ((TextView) view.findViewById(R.id.hashtags)).setText("#a b  #a ##c");
        // Doubled '#' collapses, the second #a is dropped, and the bare b gains a '#'.
        assertEquals("#a #b #c ", holder.getHashtags());
        ((TextView) view.findViewById(R.id.hashtags)).setText(" ## ");
        // Text with only '#' and spaces holds no tag, so the result is null.
        assertNull(holder.getHashtags());
    }
}
