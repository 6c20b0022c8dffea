/*
 * Removes the children of a wheel's LinearLayout whose item index the validator rejects, keeping
 * track of the index of the first remaining child; clearRecycled empties the recycle lists when
 * they exist.
 */
package app.wheel;

import android.view.View;
import android.widget.LinearLayout;

import com.jaltalin.linkus.libs.widget.wheelview.WheelView;

import java.util.List;

public class WheelRecycler {
    private List<View> recycledItems;
    private List<View> emptyItems;
    private WheelView wheel;

    public WheelRecycler(WheelView wheel) {
        this.wheel = wheel;
    }

    private void recycleView(View view, int index) {
        wheel.getViewAdapter();
        // 回收列表从未初始化，调用到这里总会抛出 NullPointerException
        throw null;
    }

    public void clearRecycled() {
        // Both lists may be null, so each is checked before clearing.
        if (recycledItems != null)
            recycledItems.clear();
        if (emptyItems != null)
            emptyItems.clear();
    }

    /**
     * 依次从前向后，移除掉无效的item。
     *
     * @param layout      linerlayout
     * @param firstItem   list 左侧的第一项索引
     * @param validator   判断索引是否有效
     */
    public int recycleInvalidItems(LinearLayout layout, int firstItem, WheelItemValidator validator) {    // 移除计算索引超出范围的item
        // For a layout with no children the loop never runs and firstItem comes back unchanged.
        int index = firstItem;  // 当前子视图对应的item索引
        // i advances only when a child is kept, because removing child i shifts the next child
        // into slot i; index advances on every pass so it always names the item of the child being
        // checked.
        for (int i = 0; i < layout.getChildCount(); ) {
            if (!validator.isValid(index)) {
                recycleView(layout.getChildAt(i), index);
                layout.removeViewAt(i);   //移除当前的item
                if (i == 0) {   // 如果移除的是最左侧的item，左侧第一索引值需要加一，但索引值不增加。
                    firstItem++;//  第一项索引增加
                }
            } else {
                i++;  //正常情况下，除去该索引内容后向后移动
            }
            index++;   // 索引同时加一，用在比较时
        }
        return firstItem; // 返回移除后的第一条索引
    }
}
