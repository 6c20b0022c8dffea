// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: makes the animators that show (a) and
// hide (b) a float window; either may give null for no animation.
package com.lzf.easyfloat.interfaces;

import android.animation.Animator;
import android.view.View;
import android.view.WindowManager;

import app.floatenum.FloatSide;

public interface OnFloatAnimator {
    Animator a(View view, WindowManager.LayoutParams params, WindowManager windowManager, FloatSide sidePattern);

    Animator b(View view, WindowManager.LayoutParams params, WindowManager windowManager, FloatSide sidePattern);
}
