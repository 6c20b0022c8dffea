// Stand-in for kale's CommonAdapter library (kale.adapter), which no registry here serves:
// CommonAdapter under the renamed name a_2 that some callers use; it works the same way.
package kale.adapter;

import java.util.List;

public abstract class a_2<T> extends CommonAdapter<T> {

    public a_2(List<T> data, int viewTypeCount) {
        super(data, viewTypeCount);
    }
}
