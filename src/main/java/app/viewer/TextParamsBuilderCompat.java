/*
 * Calls build on a PrecomputedText parameter builder without returning the result.
 */
package app.viewer;

import android.text.PrecomputedText;

public final class TextParamsBuilderCompat
{
    public static void buildParams(PrecomputedText.Params.Builder builder)
    {
        builder.build();
    }
}
