/*
 * Launches the activity, then waits until the start-up view is gone or the refresh view is
 * showing. It prints the text of each visible text view found by walking the view tree, and
 * renders the whole decor view into a PNG.
 */
package com.calranor.farcry.outpost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;

/**
 * The start (see README): runs the launcher activity against the stand-ins, lets start-up finish,
 * prints the texts of the screen shown and saves a screenshot to target/screenshot.png.
 */
public class Start extends AppTest {
  @Test
  public void run() throws Exception {
    start();
    waitFor(() -> activity.findViewById(R.id.startup).getVisibility() == View.GONE
        || activity.findViewById(R.id.refresh).getVisibility() == View.VISIBLE);
    idle();
    View root = activity.getWindow().getDecorView();
    print(root);
    // Sized to the decor view, so the capture covers the whole window.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Screenshot: target/screenshot.png");
  }

  private void print(View v) {
    // A hidden view is skipped together with everything inside it.
    if (!v.isShown()) {
      return;
    }
    // A text view with text is printed and not searched further; empty text views and other
    // non-group views print nothing.
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
      System.out.println(((TextView) v).getText());
    } else if (v instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
        print(((ViewGroup) v).getChildAt(i));
      }
    }
  }
}
