package jersey.async;

import com.sun.jersey.api.client.GenericType;

public abstract class AbstractResultHandler<T> implements ResultHandler<T> {

    private final Class<T> responseClass;

    private final GenericType<T> webResource;

    public AbstractResultHandler(Class<T> responseClass) {
        this.responseClass = responseClass;
        this.webResource = null;
    }

    public AbstractResultHandler(GenericType<T> webResource) {
        this.responseClass = webResource.getRawClass();
        this.webResource = webResource;
    }

    @Override
    public Class<T> getResponseClass() {
        return responseClass;
    }

    @Override
    public GenericType<T> getWebResource() {
        return webResource;
    }

}
