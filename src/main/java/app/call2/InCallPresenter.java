/*
 * Binds the generic BasePresenter to InCallListener, adding no members itself.
 */
package app.call2;

import com.jaltalin.linkus.libs.base.BasePresenter;

public abstract class InCallPresenter extends BasePresenter<InCallListener> {
}
