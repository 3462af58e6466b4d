package com.calranor.farcry.outpost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.Server;

/** Runs the app under Robolectric against the stand-in services and drives it through its screens. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {
  protected FarCry3Activity activity;

  @BeforeClass
  public static void startServer() throws Exception {
    Server.start();
  }

  @Before
  public void freshServer() throws Exception {
    Server.resume();
    Server.reset();
    WebAPI.mTimeStamp = 0;
  }

  /** Creates the launcher activity and lets start-up run until the given screen shows. */
  protected FarCry3Activity start() {
    activity = Robolectric.buildActivity(FarCry3Activity.class).setup().get();
    return activity;
  }

  protected void idle() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** Lets the main looper and the background calls run until done holds. */
  protected void waitFor(BooleanSupplier done) {
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      idle();
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  protected int shown() {
    return ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getDisplayedChild();
  }

  protected void waitForScreen(int screen) {
    waitFor(() -> shown() == screen && activity.findViewById(R.id.startup).getVisibility() == View.GONE);
  }

  protected Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  /** The text of the latest dialog's message, once it shows. */
  protected String dialogMessage() {
    waitFor(() -> dialog() != null && dialog().isShowing());
    return ((TextView) dialog().findViewById(R.id.txtMessage)).getText().toString();
  }

  protected String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  protected void click(View root, int id) {
    assertTrue(root.findViewById(id).performClick());
  }
}
