package app.permission;

/**
 * One step of a CallbackQueue. The queue links each appended node to the one after it through
 * {@link #next}; a node that has done its work runs {@code next} when there is one.
 */
public abstract class CallbackNode {
    /** The node after this one in its queue, or null for the last. */
    CallbackNode next;

    /** Does this node's work. */
    public abstract void run();
}
