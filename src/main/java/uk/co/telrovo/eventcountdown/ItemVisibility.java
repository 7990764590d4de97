/*
 * Three states for an item: hidden, left side visible, or right side visible.
 */
package uk.co.telrovo.eventcountdown;

enum ItemVisibility {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
