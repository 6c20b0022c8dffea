/*
 * Singly linked chain of CallbackNode objects: append links each node after the tail, and dispatch
 * runs the head.
 */
package app.permission;

/**
 * === 回调队列 ===
 * 以链表形式串联回调节点
 */
public class CallbackQueue {
    private CallbackNode head;
    private CallbackNode tail;

    /** 添加回调节点 */
    public void append(CallbackNode node) {
        if (head == null) {
            head = node;
        }
        if (tail != null) {
            tail.next = node;
        }
        tail = node;
    }

    /** 从头节点开始执行 */
    public void dispatch() {
        // Needs a prior append, since head is null otherwise.
        head.run();
    }
}
