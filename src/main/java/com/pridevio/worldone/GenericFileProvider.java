package com.pridevio.worldone;

public class GenericFileProvider extends c.g.e.b_2 {

}
