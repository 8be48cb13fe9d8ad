/*
 * Receives either a result or an error message, cause and status code.
 */
package com.solberen.soda.wske;

public interface WSKECallback<Result> {

    public void onSuccess(final Result result);

    public void onError(final String message, final Throwable error, final int statusCode);

}
