package com.pridevio.worldone;

public interface ResponseListener
{
    void onResponse(String response);
}
