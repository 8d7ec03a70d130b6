package callback;

/** Receives an answer (an http.ApiResponse) on the main thread. */
public interface ResponseCallback {

    /**
     * Implementations here cast obj to http.ApiResponse.
     */
    void callback(Object obj);
}
