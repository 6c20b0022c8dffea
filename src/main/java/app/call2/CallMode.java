package app.call2;

/**
 * Trailing values equal the ordinals; append new modes only at the end.
 */
public enum CallMode {
    Voice,    // 0x0 - 音频通话
    VideoRing,     // 0x1 - 视频响铃
    Video     // 0x2 - 视频通话
}
