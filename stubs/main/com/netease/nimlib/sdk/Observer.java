// Stand-in for the NetEase IM SDK (com.netease.nimlib), which no registry here serves: an event listener the in-memory SDK calls.
package com.netease.nimlib.sdk;

public interface Observer<T> {
    void onEvent(T event);
}
