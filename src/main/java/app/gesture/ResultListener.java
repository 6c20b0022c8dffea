/*
 * Callback that receives a single result as an int and a string.
 */
package app.gesture;

public interface ResultListener {

    void onResult(int p, String s);
}
