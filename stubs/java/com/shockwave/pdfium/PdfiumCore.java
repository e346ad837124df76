/*
 * Stand-in for pdfium-android's PdfiumCore (a PDF renderer whose native code cannot load on
 * the app's host here): opens a PDF file, reads its page size from the MediaBox, and renders a
 * page as a plain white sheet.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the whole file once and takes the size of its first MediaBox, or 612 by 792 when there is
 * none, for every page. Unlike pdfium, openPage returns the index rather than a native page
 * handle, and renderPageBitmap only fills the bitmap white.
 */
public class PdfiumCore {
    private static final Pattern MEDIA_BOX =
            Pattern.compile("/MediaBox\\s*\\[\\s*[\\d.]+\\s+[\\d.]+\\s+([\\d.]+)\\s+([\\d.]+)\\s*\\]");

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
        }
        String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) throw new IOException("not a PDF file");
        Matcher box = MEDIA_BOX.matcher(text);
        return box.find() ? new PdfDocument((int) Float.parseFloat(box.group(1)), (int) Float.parseFloat(box.group(2)))
                : new PdfDocument(612, 792);
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int pageIndex) {
        return doc.width;
    }

    public int getPageHeightPoint(PdfDocument doc, int pageIndex) {
        return doc.height;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument doc) {
    }
}
