/*
 * Holds a float window's view, layout params, window manager and FloatConfig. It builds the show
 * and hide animators by passing these and config.sidePattern to config.floatAnimator's a and b.
 * Both return null when no floatAnimator is configured.
 */
package app.floatwindow

import android.animation.Animator
import android.view.View
import android.view.WindowManager

import com.lzf.easyfloat.data.FloatConfig

/**
 * 动画辅助类，统一管理显示和隐藏的动画，通过策略模式实现
 *
 */
class FloatAnimatorHelper(
    private val floatView: View,
    private val layoutParams: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val config : FloatConfig
) {

    fun createShowAnimator(): Animator? {
        return config.floatAnimator?.a(floatView, layoutParams, windowManager, config.sidePattern)
    }

    fun createHideAnimator(): Animator? {
        return config.floatAnimator?.b(floatView, layoutParams, windowManager, config.sidePattern)
    }
}
