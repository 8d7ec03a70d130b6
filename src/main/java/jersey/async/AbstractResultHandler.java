/*
 * Base ResultHandler that stores the response type it expects, given either as a plain Class or as
 * a Jersey GenericType for parameterized types. When built from a Class, getGenericType returns
 * null; when built from a GenericType, the class is that type's raw class. Subclasses still have
 * to implement onComplete.
 */
package jersey.async;

import com.sun.jersey.api.client.GenericType;

public abstract class AbstractResultHandler<T> implements ResultHandler<T> {

    private final Class<T> responseClass;

    private final GenericType<T> genericType;

    public AbstractResultHandler(Class<T> responseClass) {
        this.responseClass = responseClass;
        this.genericType = null;
    }

    public AbstractResultHandler(GenericType<T> genericType) {
        // Takes the raw class, so GenericType<List<String>> yields List.class here, while the full
        // type stays in genericType.
        this.responseClass = genericType.getRawClass();
        this.genericType = genericType;
    }

    @Override
    public Class<T> getResponseClass() {
        return responseClass;
    }

    @Override
    public GenericType<T> getGenericType() {
        return genericType;
    }

}
