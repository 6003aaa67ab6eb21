/*
 * All the work happens in onCreate. The extras set the title and the result first, then a scroll
 * view around a vertical layout is shown. The decoded data is written to a cache file named after
 * docName, and PdfRenderer draws each page into a screen-wide bitmap that is added as an
 * ImageView. A write failure leaves the page empty; a render failure keeps the pages drawn so far.
 */
package com.jalrarix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalrarix.utils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the PDF given as a Base64 "data" extra, every page in a vertical scroll, with "title" (or
 * "docName") as its title. Its result hands the docName back as "result".
 */
public class PDFViewerActivity extends Activity {

  private static final String TAG = "PDFViewerActivity";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String docName = getIntent().getStringExtra("docName");
    if (TextUtils.isEmpty(docName)) {
      docName = "document.pdf";
    }
    String title = getIntent().getStringExtra("title");
    setTitle(TextUtils.isEmpty(title) ? docName : title);
    // Set before decoding, so bad data still answers with the docName.
    setResult(RESULT_OK, new Intent().putExtra("result", docName));

    LinearLayout pages = new LinearLayout(this);
    pages.setOrientation(LinearLayout.VERTICAL);
    ScrollView scrollView = new ScrollView(this);
    scrollView.addView(pages);
    setContentView(scrollView);

    // getName keeps only the last path segment, so "x/a.pdf" is written as a.pdf in the cache dir,
    // replacing any earlier file of that name.
    File file = new File(getCacheDir(), new File(docName).getName());
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(Base64.decode(getIntent().getStringExtra("data"), Base64.DEFAULT));
    } catch (IOException | IllegalArgumentException e) {
      MXLog.e(TAG, "cannot write " + file + ": " + e);
      return;
    }

    try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
      int width = getResources().getDisplayMetrics().widthPixels;
      for (int i = 0; i < renderer.getPageCount(); i++) {
        try (PdfRenderer.Page page = renderer.openPage(i)) {
          // Height keeps the page's aspect: a 612 × 792 page on a 1080-pixel-wide screen gives
          // 1080 × 792 / 612 = 1397 after integer division.
          Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
          // New bitmaps are transparent; white gives the page its background.
          bitmap.eraseColor(Color.WHITE);
          page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
          ImageView view = new ImageView(this);
          view.setAdjustViewBounds(true);
          view.setImageBitmap(bitmap);
          pages.addView(view);
        }
      }
    } catch (IOException e) {
      MXLog.e(TAG, "cannot render " + file + ": " + e);
    }
  }
}
