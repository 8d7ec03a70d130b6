/*
 * Callback handed a Future; onComplete is declared to throw InterruptedException, as a blocking
 * Future.get can.
 */
package jersey.async;

import java.util.concurrent.Future;

public interface FutureCallback<T> {

    void onComplete(Future<T> future) throws InterruptedException;

}
