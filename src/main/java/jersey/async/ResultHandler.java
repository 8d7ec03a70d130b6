/*
 * FutureCallback that also exposes its response type, both as a Class and as an optional Jersey
 * GenericType.
 */
package jersey.async;

import com.sun.jersey.api.client.GenericType;

public interface ResultHandler<T> extends FutureCallback<T> {

    Class<T> getResponseClass();

    GenericType<T> getGenericType();

}
