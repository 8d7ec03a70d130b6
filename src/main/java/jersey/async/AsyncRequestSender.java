/*
 * Contract for sending a Jersey ClientRequest asynchronously: it returns a Future of the
 * ClientResponse and takes a FutureCallback for that same response type.
 */
package jersey.async;

import com.sun.jersey.api.client.ClientRequest;
import com.sun.jersey.api.client.ClientResponse;

import java.util.concurrent.Future;

public interface AsyncRequestSender {

    Future<ClientResponse> sendAsync(final ClientRequest request, FutureCallback<ClientResponse> callback);

}
