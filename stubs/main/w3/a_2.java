// Stand-in for vivo push's query callback (renamed package w3, as the callers import it), which no registry here
// serves: gets the registration id, or the error code when there is none.
package w3;

public interface a_2 {
    void onSuccess(String regId);

    void onFail(Integer errorCode);
}
