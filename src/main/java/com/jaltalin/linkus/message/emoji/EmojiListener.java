package com.jaltalin.linkus.message.emoji;

/**
 * Gets what the user picks in the emoji picker.
 */
public interface EmojiListener {
    /** An emoji was tapped (its text), or "/DEL" for the delete key. */
    void onEmojiSelected(String key);

    /** A sticker was tapped: its category and name. */
    void onStickerSelected(String categoryName, String stickerName);
}
