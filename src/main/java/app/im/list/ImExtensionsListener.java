/*
 * Two callbacks, each given an untyped model object, for item clicks and selections.
 */
package app.im.list;

/**
 * 分机点击事件
 */
public interface ImExtensionsListener {

    void onImExtensionsClick(Object model);

    /**
     * 选择
     */
    void onImExtensionsSelect(Object model);
}
