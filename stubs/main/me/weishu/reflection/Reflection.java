// Stand-in for FreeReflection (me.weishu.reflection), which no registry here serves: lifts the hidden-API limits of
// Android P and later. This host puts no such limits on the app, so there is nothing to lift and it reports success (0).
package me.weishu.reflection;

import android.content.Context;

public class Reflection {
    private Reflection() {
    }

    public static int unseal(Context context) {
        return 0;
    }
}
