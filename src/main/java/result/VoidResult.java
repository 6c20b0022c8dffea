package result;

/**
 * The result type of listeners that give nothing back (NetworkMonitor's listeners). They return
 * null.
 */
public final class VoidResult {

    private VoidResult() {
    }
}
