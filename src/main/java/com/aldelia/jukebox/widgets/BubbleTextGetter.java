/*
 * Defines how a list supplies the text for the row at a position.
 */
package com.aldelia.jukebox.widgets;

public interface BubbleTextGetter {
    String getTextToShowInBubble(int pos);
}
