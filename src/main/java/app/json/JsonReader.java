package app.json;

/**
 * === Json转实体类 ===
 * 作用：专门处理以Json格式封装的数据的接口
 * @param <T>要转换成的实体类
 */
public interface JsonReader<T> {
    /**
     * 读取 JSON 数据并创建 T 类型对象。
     */
    T read(JsonCursor reader);
}
