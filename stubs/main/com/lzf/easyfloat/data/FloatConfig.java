// Stand-in for EasyFloat (com.lzf.easyfloat), which no registry here serves: the settings of one float window that
// its animators read: the animator (null for none) and the side the window docks to.
package com.lzf.easyfloat.data;

import com.lzf.easyfloat.interfaces.OnFloatAnimator;

import app.floatenum.FloatSide;

public class FloatConfig {
    private OnFloatAnimator floatAnimator;
    private FloatSide sidePattern;

    public OnFloatAnimator getFloatAnimator() {
        return floatAnimator;
    }

    public FloatSide getSidePattern() {
        return sidePattern;
    }
}
