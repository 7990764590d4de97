/*
 * Two fixed integer style identifiers, kept as compile-time constants.
 */
package app.theme;

/**
 * App style IDs.
 */
public abstract class StyleIds {

    public static final int dialogStyle = 2131951836;
    public static final int popupStyle = 2131952169;
}
