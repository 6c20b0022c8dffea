// Stand-in for AndroidAutoSize (me.jessyan.autosize), which no registry here serves: an Activity
// that implements this marker keeps the system density instead of the adapted one.
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
