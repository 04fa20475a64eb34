/*
 * Generic reply wrapper with a success flag, a message and a payload whose type T is chosen per
 * use.
 */
package com.jalsatro.masterclient.model;

public class BaseResponseData<T> {

    private boolean success;
    private String message;
    private T model;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getModel() {
        return model;
    }
}
