/*
 * Callback handed a request's response body as a string.
 */
package com.pridevio.worldone;

public interface ResponseListener extends com.pridevio.worldone.callback.ResponseListener
{
    void onResponse(String response);
}
