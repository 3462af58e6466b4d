/*
 * Plays the sliding-piece minigame end to end. newGame looks up the level the server handed out
 * and clones its piece positions into at. drag turns a piece index and a direction into touch
 * events on that piece's cell, then mirrors the move into at with level.slide. frames keeps
 * drawing the board until its private moving flag clears. wrongMove and play read at, so each move
 * made on screen must be applied to at in the same order, or later drags touch the wrong cells.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calranor.farcry.outpost.layouts.DecodingLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.Grid;
import standin.Server;

public class MiniGameTest extends AppTest {
  private Grid level;
  /**
   * Each piece's cell index, counted row by row across six columns; it has to match the board
   * after every move.
   */
  private int[] at;

  /** The host plays no sound: every clip is a long silent one to it. */
  @Before
  public void silentClips() {
    // The provider answers for any data source, so every clip the game loads has media info:
    // 3,600,000 ms (an hour) with no preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
  }

  private View game() {
    return screen(Constants.VIEW_MINIGAME);
  }

  private void openGame() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnMinigame);
    waitFor(() -> shown() == Constants.VIEW_MINIGAME && game().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    idle();
  }

  /** Chooses a difficulty and waits for its level. */
  private void newGame(int button) {
    click(game(), R.id.btnNewGame);
    click(game(), button);
    waitFor(() -> game().findViewById(R.id.viewMiniGamePlayArea).isShown());
    idle();
    // The game id may carry further comma-separated fields; only the first names the level on the
    // server.
    level = Server.levels.get(FarCry3Activity.getGame().split(",")[0]);
    at = level.pieces.clone();
  }

  private boolean moving() {
    try {
      // Read through reflection because MiniGameView keeps mMoving private; a missing field
      // surfaces as a RuntimeException and fails the test.
      java.lang.reflect.Field f = MiniGameView.class.getDeclaredField("mMoving");
      f.setAccessible(true);
      return f.getBoolean(game().findViewById(R.id.viewGame));
    } catch (ReflectiveOperationException e) {
      throw new RuntimeException(e);
    }
  }

  private void touch(View view, int action, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
  }

  /** Drags a piece one way and waits for it to stop. */
  private void drag(int piece, int dir) {
    View board = game().findViewById(R.id.viewGame);
    // On a board 632 pixels wide a cell is 102 pixels. A piece at index 8 is in column 2, row 1,
    // so it is touched at x = 12 + 2.5 × 102 = 267 and y = 20 + 1.5 × 102 = 173.
    float cell = 102 * board.getWidth() / 632f;
    float x = 12 + (at[piece] % 6 + 0.5f) * cell, y = 20 + (at[piece] / 6 + 0.5f) * cell;
    touch(board, MotionEvent.ACTION_DOWN, x, y);
    // The move point is one cell away: direction 0 is up, 1 right, 2 down and 3 left, with screen
    // y growing downward.
    touch(board, MotionEvent.ACTION_MOVE, x + new int[] {0, 1, 0, -1}[dir] * cell, y + new int[] {-1, 0, 1, 0}[dir] * cell);
    touch(board, MotionEvent.ACTION_UP, x, y);
    // Applied with the level's own slide rule before waiting, so at already holds the cell where
    // the piece will stop.
    at[piece] = level.slide(at, piece, dir);
    frames(() -> !moving());
  }

  /**
   * Draws the board until done holds: the pieces move as it is drawn, and the host draws a view
   * only when its layout changes, where a device draws every frame.
   */
  private void frames(java.util.function.BooleanSupplier done) {
    View board = game().findViewById(R.id.viewGame);
    Canvas canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      board.draw(canvas);
      shadowOf(Looper.getMainLooper()).idle();
      SystemClock.sleep(16);
    }
    idle();
  }

  /** A move that is not the solution's first and changes the board. */
  private int[] wrongMove() {
    for (int p = 0; p < at.length; p++) {
      for (int d = 0; d < 4; d++) {
        int to = level.slide(at, p, d);
        // Skips moves that leave the piece in place, end on the goal cell or repeat the solution's
        // first step, so the chosen move counts, can be undone, and does not solve anything.
        if (to != at[p] && to != level.goal && !(p == level.solution.get(0)[0] && d == level.solution.get(0)[1])) {
          return new int[] {p, d};
        }
      }
    }
    throw new AssertionError("no wrong move");
  }

  private void play(int from) {
    // Starts at from, so a test that already made the first solution moves itself can finish the
    // rest.
    for (int i = from; i < level.solution.size(); i++) {
      drag(level.solution.get(i)[0], level.solution.get(i)[1]);
    }
    waitFor(() -> game().findViewById(R.id.viewMiniGameVictory).isShown());
  }

  @Test
  public void theGameOpensWithItsMenuAndInstructions() {
    openGame();
    assertTrue(game().findViewById(R.id.viewMenu).isShown());
    click(game(), R.id.btnInstructions);
    assertEquals("Slide the pieces across the grid.", text(game(), R.id.txtInstructionHeader));
    click(game(), R.id.btnOK);
    assertTrue(game().findViewById(R.id.viewMenu).isShown());
    click(game(), R.id.btnReturnToMenu);
    assertEquals(Constants.VIEW_MAIN_MENU, shown());
  }

  @Test
  public void anEasyLevelIsPlayedWithUndoAndWonForData() {
    openGame();
    newGame(R.id.btnEasy);
    // A fresh game counts no moves, shows the solution's length as the perfect score and has
    // nothing to undo.
    assertEquals("0", text(game(), R.id.txtMovesValue));
    assertEquals("" + level.solution.size(), text(game(), R.id.txtPerfectValue));
    assertFalse(game().findViewById(R.id.btnUndo).isEnabled());
    int[] wrong = wrongMove();
    int before = at[wrong[0]];
    drag(wrong[0], wrong[1]);
    assertEquals("1", text(game(), R.id.txtMovesValue));
    click(game(), R.id.btnUndo);
    // Undo animates too, so the board is drawn until the piece stops and the count is back to
    // zero; at is then restored by hand.
    frames(() -> !moving() && text(game(), R.id.txtMovesValue).equals("0"));
    at[wrong[0]] = before;
    play(0);
    Server.Player alice = Server.players.get("1001");
    // The win must raise the server's used-rewards count to 3, and the victory panel then reports
    // 2 left.
    assertEquals(3, alice.rewardsUsed);
    String done = Server.requests.get(Server.requests.size() - 1);
    // named as the decoding screen names the data type
    assertEquals("You gained one " + DecodingLayout.mEntities[Integer.parseInt(done.replaceAll(".*entityType=(\\d+).*", "$1"))].mName + ".",
        text(game(), R.id.txtVictoryBody));
    assertEquals("2", text(game(), R.id.txtVictoryRewardsLeftValue));
    assertTrue(Server.requests.get(Server.requests.size() - 1).startsWith("minigame/registerComplete {entityType=")
        && Server.requests.get(Server.requests.size() - 1).contains("mode=easy"));
    click(game(), R.id.btnPlayAgain);
    assertTrue(game().findViewById(R.id.viewMiniGameLevel).isShown());
  }

  @Test
  public void aHardWinIsRegisteredAsHard() {
    openGame();
    newGame(R.id.btnHard);
    assertTrue(level.solution.size() >= 6);
    play(0);
    assertTrue(Server.requests.get(Server.requests.size() - 1).contains("mode=hard"));
  }

  @Test
  @Config(qualifiers = "w632dp")
  public void onADisplayAsWideAsTheDesignTheBoardDraws() {
    openGame();
    newGame(R.id.btnEasy);
    drag(level.solution.get(0)[0], level.solution.get(0)[1]);
  }

  @Test
  public void withNoRewardsLeftTheGridIsDepleted() {
    // Set before opening, so the game starts at 5 used; the win then shows the depleted text and
    // the server count stays at 5.
    Server.players.get("1001").rewardsUsed = 5;
    openGame();
    newGame(R.id.btnNormal);
    play(0);
    assertEquals(activity.getString(R.string.strGridDepleted), text(game(), R.id.txtVictoryBody));
    assertEquals(5, Server.players.get("1001").rewardsUsed);
  }

  @Test
  public void aHintAsksFirstRewindsTheWrongMoveAndPlaysTheRightOne() {
    openGame();
    newGame(R.id.btnEasy);
    int[] wrong = wrongMove();
    int before = at[wrong[0]];
    drag(wrong[0], wrong[1]);
    click(game(), R.id.btnHint);
    assertTrue(game().findViewById(R.id.viewHint).isShown());
    assertEquals("5", text(game(), R.id.txtDailyHintsLeftValue2));
    // Accepting rewinds the wrong move and plays the solution's first step, leaving exactly one
    // move counted.
    click(game(), R.id.btnYes);
    frames(() -> !moving() && text(game(), R.id.txtMovesValue).equals("1"));
    assertEquals("4", text(game(), R.id.txtHintLeftValue));
    assertEquals(1, Server.players.get("1001").hintsUsed);
    at[wrong[0]] = before;
    int[] first = level.solution.get(0);
    // Mirrors both steps the hint made: the wrong piece goes back, then the first solution move is
    // applied, so play resumes at step 1.
    at[first[0]] = level.slide(at, first[0], first[1]);
    play(1);
  }

  @Test
  public void aGameLeftResumesAndAnAbandonedOneIsGone() {
    openGame();
    newGame(R.id.btnNormal);
    drag(level.solution.get(0)[0], level.solution.get(0)[1]);
    // Leaving by Back after one move keeps the game; reopening must resume it with that move
    // counted and a request carrying cfgid.
    activity.onBackPressed();
    click(activity.getWindow().getDecorView(), R.id.btnMinigame);
    waitFor(() -> game().findViewById(R.id.viewMiniGamePlayArea).isShown() && text(game(), R.id.txtMovesValue).equals("1"));
    assertTrue(Server.requests.get(Server.requests.size() - 1).contains("cfgid="));
    play(1);
    assertTrue(Server.requests.get(Server.requests.size() - 1).contains("mode=medium"));

    click(game(), R.id.btnPlayAgain);
    click(game(), R.id.btnEasy);
    waitFor(() -> game().findViewById(R.id.viewMiniGamePlayArea).isShown());
    click(game(), R.id.btnMenu);
    click(game(), R.id.btnNewGame2);
    assertTrue(game().findViewById(R.id.viewAbort).isShown());
    click(game(), R.id.btnYes2);
    assertTrue(game().findViewById(R.id.viewMiniGameLevel).isShown());
    assertEquals("", FarCry3Activity.getGame());
  }
}
