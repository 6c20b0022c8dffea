// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl), which no registry here serves: the
// refresh listener (renamed a_2 in the callers); b() is called when a refresh starts.
package me.dkzwm.widget.srl;

public interface a_2 {

    /** Called once each time the layout starts refreshing (pulled past the header or auto). */
    void b();
}
