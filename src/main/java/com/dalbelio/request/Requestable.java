package com.dalbelio.request;

/**
 * Receives the outcome of a request on the main thread, under the tag the request was started
 * with.
 */
public interface Requestable {

    /**
     * A cancelled run calls neither this method nor setException.
     */
    public void setData(int tag, Object data);

    public void setException(int tag, Exception e);
}
