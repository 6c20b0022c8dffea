package app.call2;

/**
 * Trailing hex values match the ordinals; keep the declaration order unchanged.
 */
public enum CallScene {
    Null,                 // 0x0   - 无
    Voice,                // 0x1   - 音频通话
    DoorPreviewRing,      // 0x2   - 门铃预览响铃中
    VideoRing,            // 0x3   - 视频响铃中
    DoorPreview,          // 0x4   - 门铃预览模式
    Video                 // 0x5   - 视频通话
}
