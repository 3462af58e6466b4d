package com.calranor.farcry.outpost;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.Server;

/** Runs the app under Robolectric against the stand-in services and drives it through its screens. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = ManagedDialogsShadow.class)
public abstract class AppTest {
  protected FarCry3Activity activity;
  /** The app's calls (AsyncTasks) started and not yet ended. */
  private static final AtomicInteger calls = new AtomicInteger();

  @BeforeClass
  public static void startServer() throws Exception {
    Server.start();
  }

  @Before
  public void freshServer() throws Exception {
    Server.resume();
    Server.reset();
    WebAPI.mTimeStamp = 0;
    calls.set(0);
    ShadowPausedAsyncTask.overrideExecutor(task -> {
      calls.incrementAndGet();
      AsyncTask.SERIAL_EXECUTOR.execute(() -> {
        try {
          task.run();
        } finally {
          calls.decrementAndGet();
        }
      });
    });
    // a new process: no decoding slots or map list from an earlier activity, not in a match
    com.calranor.farcry.outpost.layouts.DecodingLayout.mSlots = null;
    FarCry3Activity.mIsInGame = false;
    for (String field : new String[] {"mList", "mAdapter"}) {
      java.lang.reflect.Field f = com.calranor.farcry.outpost.layouts.MyMapsLayout.class.getDeclaredField(field);
      f.setAccessible(true);
      f.set(null, null);
    }
  }

  /** Lets the calls still running, and those their results start, end within the test that made them. */
  @After
  public void settle() {
    do {
      waitFor(() -> calls.get() == 0);
      idle();
    } while (calls.get() != 0);
  }

  /** Creates the launcher activity; start-up then runs in the background. */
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

  protected View screen(int index) {
    return ((ViewFlipper) activity.findViewById(R.id.viewflipper)).getChildAt(index);
  }

  /** Fills in the sign-in screen and signs in on the platform whose button is given. */
  protected void signIn(String user, String password, int platformButton) {
    View login = screen(Constants.VIEW_LOGIN);
    ((EditText) login.findViewById(R.id.editUsername)).setText(user);
    ((EditText) login.findViewById(R.id.editPassword)).setText(password);
    click(login, platformButton);
    click(login, R.id.btnSignIn);
  }

  /** Waits until the refresh chain has run to its end on the main menu. */
  protected void waitForRefresh() {
    waitFor(() -> shown() == Constants.VIEW_MAIN_MENU && !FarCry3Activity.isRefreshing()
        && activity.findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
  }

  /** Starts the app, signs in as alice on PC and waits for the main menu's data. */
  protected void startSignedIn() {
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    signIn("alice", "secret", R.id.btnpc);
    waitForRefresh();
  }

  protected Dialog dialog() {
    return ShadowDialog.getLatestDialog();
  }

  /** Waits for a dialog with the given message, then closes it. */
  protected void expectDialog(int message) {
    String expected = activity.getString(message);
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.txtMessage) != null
        && expected.equals(text(dialog().getWindow().getDecorView(), R.id.txtMessage)));
    dialog().dismiss();
  }

  protected String text(View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }

  protected void click(View root, int id) {
    assertTrue(root.findViewById(id).performClick());
  }
}
