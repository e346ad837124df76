/*
 * Stand-in for pdfium-android's PdfDocument (a PDF renderer whose native code cannot load on
 * the app's host here): an opened PDF file with the size of its first MediaBox.
 */
package com.shockwave.pdfium;

public class PdfDocument {
    final int width;
    final int height;

    PdfDocument(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
