package app.floatwindow;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.View;
import android.view.WindowManager;

import com.lzf.easyfloat.interfaces.OnFloatAnimator;

import app.floatenum.FloatSide;

/**
 * The float window's default animator: it slides the window in from the screen side it is
 * nearest to when it shows (a), and out to that side when it is removed (b).
 */
public class FloatConfig implements OnFloatAnimator {

    private static final long DURATION = 300L;

    @Override
    public Animator a(View view, WindowManager.LayoutParams params, WindowManager windowManager, FloatSide sidePattern) {
        int end = params.x;
        int start = outsideX(view, params);
        return slide(view, params, windowManager, start, end);
    }

    @Override
    public Animator b(View view, WindowManager.LayoutParams params, WindowManager windowManager, FloatSide sidePattern) {
        int start = params.x;
        int end = outsideX(view, params);
        return slide(view, params, windowManager, start, end);
    }

    /**
     * The x just beyond the nearer screen edge: left of the screen when the window's centre is in
     * the left half, right of it otherwise.
     */
    private static int outsideX(View view, WindowManager.LayoutParams params) {
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int screenWidth = frame.width() > 0 ? frame.width() : view.getResources().getDisplayMetrics().widthPixels;
        int width = view.getWidth();
        boolean left = params.x + width / 2 < screenWidth / 2;
        return left ? -width : screenWidth;
    }

    private static Animator slide(View view, WindowManager.LayoutParams params, WindowManager windowManager,
                                  int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> {
            // The window may be removed while the animation runs.
            if (view.isAttachedToWindow()) {
                params.x = (int) animation.getAnimatedValue();
                windowManager.updateViewLayout(view, params);
            }
        });
        return animator;
    }
}
