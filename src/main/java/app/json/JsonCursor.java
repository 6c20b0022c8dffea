package app.json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 基于索引的 JSON 数组读取游标，按顺序读取数组元素。
 */
public final class JsonCursor {

    private int index;
    private int length;
    private JSONArray json;

    /**
     * 默认构造器，创建空游标容器。
     */
    public JsonCursor() {
        // length stays 0, so every next* call returns its default, even after put* calls.
        this.json = new JSONArray();
        this.index = 0;
    }

    /**
     * 基于 JSON 字符串创建游标。
     *
     * @param jsonString JSON 数组字符串。
     * @throws JSONException 当字符串不是有效 JSON 数组时抛出异常。
     */
    public JsonCursor(String jsonString) throws JSONException {
        this.json = new JSONArray(jsonString);
        this.index = 0;
        this.length = json.length();
    }

    /**
     * 按当前索引读取下一个整型值。
     *
     * @return 当前索引位置对应的整数值，越界时返回 0。
     * @throws JSONException 当元素类型无法转换为整数时抛出异常。
     */
    public final int nextInt() throws JSONException {
        // An out-of-range read does not move index, so repeated calls keep returning 0.
        if (index >= length) {
            return 0;
        }
        // index++ runs before getInt, so a failed conversion still skips that element.
        return json.getInt(index++);
    }

    /**
     * 按当前索引读取下一个长整型值。
     *
     * @return 当前索引位置对应的 long 值，越界时返回 0。
     * @throws JSONException 当元素类型无法转换为 long 时抛出异常。
     */
    public final long nextLong() throws JSONException {
        if (index >= length) {
            return 0;
        }
        return json.getLong(index++);
    }

    /**
     * 按当前索引读取下一个字符串值。
     *
     * @return 当前索引位置对应的字符串值，越界时返回 {@code null}。
     * @throws JSONException 当读取过程中发生 JSON 异常时抛出。
     */
    public final String nextString() throws JSONException {
        if (index >= length) {
            return null;
        }
        return json.getString(index++);
    }

    /**
     * 将整型值写入 JSON 数组末尾。
     *
     * @param value 要写入的整数值。
     */
    public final void putInt(int value) {
        // length is fixed at construction, so values appended here are never returned by next*.
        json.put(value);
    }

    /**
     * 将字符串值写入 JSON 数组末尾。
     *
     * @param value 要写入的字符串值。
     */
    public final void putString(String value) {
        json.put(value);
    }

    /**
     * 获取当前 JSON 的字符串表示。
     *
     * @return JSON 字符串；若内部数组为 null，返回空字符串。
     */
    public final String toJsonString() {
        return json != null ? json.toString() : "";
    }
}
