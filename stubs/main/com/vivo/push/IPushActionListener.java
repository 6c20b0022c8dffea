// Stand-in for vivo push (com.vivo.push), which no registry here serves: the callback that reports the state code
// of a push switch request (0 is success).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
