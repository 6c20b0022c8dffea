// Stand-in for kale's CommonAdapter library (kale.adapter), which no registry here serves: one row
// of a CommonAdapter. It names its layout, finds its views once, sets them up once, and is handed
// each row's data.
package kale.adapter.item;

import android.view.View;

public interface AdapterItem<T> {

    int getLayoutResId();

    /** Called once, right after the row's layout is inflated. */
    void bindViews(View root);

    /** Called once, after bindViews, to set up listeners and fixed state. */
    void setViews();

    /** Called each time the row shows the data at position. */
    void handleData(T t, int position);
}
