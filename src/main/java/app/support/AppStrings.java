/*
 * Holds one mutable static string shared process-wide, null until assigned.
 */
package app.support;

public final class AppStrings
{
    public static String currentValue;
}
