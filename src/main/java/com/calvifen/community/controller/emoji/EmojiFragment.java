/*
 * Declares an empty class with no fields or methods.
 */
package com.calvifen.community.controller.emoji;

public class EmojiFragment {
}
