package app.gesture;

/**
 * 手势监听器接口。
 */
public interface GestureListener {

    /**
     * 移动事件。
     *
     * @param pointId 触点索引
     * @param x x 坐标
     * @param y y 坐标
     */
    void onMove(int pointId, float x, float y);

    /**
     * 抬起事件。
     */
    void onRelease();
}
