/*
 * Declares an empty model type with no fields or methods.
 */
package com.pridevio.worldone.models;

public class MarkCard {
}
