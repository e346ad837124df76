/*
 * Exposes the nested endpoint constants under the shorter name ExtraEndpoints.
 */
package com.pridevio.worldone.api;

public class ExtraEndpoints extends ApiEndpoints.ExtraEndpoints {
}
