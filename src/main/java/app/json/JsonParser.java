package app.json;

/**
 * === 纯JSON 字符串转实体类 ===
 * 作用：专门处理JSON格式数据的接口
 */
public interface JsonParser<T> {
    T parse(String json);
}
