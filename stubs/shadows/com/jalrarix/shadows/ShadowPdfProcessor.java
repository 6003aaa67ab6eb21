/*
 * Stand-in for PdfRenderer's native side (pdfium on a device), which does not run under
 * Robolectric: a shadow of SDK 35's PdfProcessor that reads and renders the PDF with PDFBox.
 */
package com.jalrarix.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.PdfProcessor;
import android.graphics.pdf.RenderParams;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = PdfProcessor.class, isInAndroidSdk = false, minSdk = 35)
public class ShadowPdfProcessor {

  private PDDocument document;

  @Implementation
  protected void create(ParcelFileDescriptor input, LoadParams params) throws IOException {
    FileInputStream in = new FileInputStream(input.getFileDescriptor());
    in.getChannel().position(0);
    document = Loader.loadPDF(in.readAllBytes());
  }

  @Implementation
  protected int getNumPages() {
    return document.getNumberOfPages();
  }

  @Implementation
  protected int getPageWidth(int pageNum) {
    return (int) box(pageNum).getWidth();
  }

  @Implementation
  protected int getPageHeight(int pageNum) {
    return (int) box(pageNum).getHeight();
  }

  private PDRectangle box(int pageNum) {
    return document.getPage(pageNum).getMediaBox();
  }

  @Implementation
  protected void renderPage(int pageNum, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params,
                            boolean renderFormFields) throws IOException {
    // The clip, transform, params and renderFormFields arguments are ignored here. The page is
    // scaled so its width fills the bitmap and is drawn from the bitmap's top-left corner.
    // PdfRenderer, by contrast, applies any clip and transform it is given.
    float scale = bitmap.getWidth() / box(pageNum).getWidth();
    BufferedImage image = new PDFRenderer(document).renderImage(pageNum, scale);
    int width = Math.min(bitmap.getWidth(), image.getWidth());
    int height = Math.min(bitmap.getHeight(), image.getHeight());
    int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }

  @Implementation
  protected void retainPage(int pageNum) {
  }

  @Implementation
  protected void releasePage(int pageNum) {
  }

  @Implementation
  protected void ensurePdfDestroyed() throws IOException {
    if (document != null) {
      document.close();
      document = null;
    }
  }
}
