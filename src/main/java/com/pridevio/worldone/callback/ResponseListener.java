/*
 * Callback that receives the raw response text of an HTTP task.
 */
package com.pridevio.worldone.callback;

public interface ResponseListener {
    void onResponse(String response);
}
