/*
 * Covers the stats, challenge and my-maps screens. open taps a main-menu button and waits until
 * that screen shows with its loading view gone. row builds a stats row straight from the list's
 * adapter, so checks do not depend on which rows are on screen; medal uses it to find a medal row
 * by name. retry makes the next load fail by stopping the server, waits for the error view, then
 * resumes the server and taps Retry. Expected values come from the server's player data for alice
 * and bob.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.calranor.farcry.outpost.layouts.FC3Layout;

import org.junit.Test;

import standin.Server;

public class StatsTest extends AppTest {
  private View open(int button, int screen) {
    click(activity.getWindow().getDecorView(), button);
    waitFor(() -> shown() == screen && screen(screen).findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    idle();
    return screen(screen);
  }

  /** The row the stats list shows at a position, made by its adapter. */
  private View row(View stats, int position) {
    ListView list = (ListView) stats.findViewById(R.id.statsList);
    // A null convertView makes the adapter build a new row, unrelated to the views the list
    // currently holds.
    return list.getAdapter().getView(position, null, list);
  }

  /** The medal row that shows the given name. */
  private View medal(View stats, String name) {
    // Starts at row 3, so the overview, top-weapons and following row are never searched.
    for (int i = 3; i < ((ListView) stats.findViewById(R.id.statsList)).getCount(); i++) {
      if (text(row(stats, i), R.id.txtMedalName).equals(name)) {
        return row(stats, i);
      }
    }
    // Null when no row shows the name; the friend test checks for it with assertNotNull.
    return null;
  }

  /** Fails the screen's next load, then lets Retry bring it. */
  private void retry(View screen) throws Exception {
    // With the server stopped the reload must end on the error view; Retry after resuming must
    // bring the loading view down again.
    Server.stop();
    ((FC3Layout) screen).showLoadingView();
    ((FC3Layout) screen).refresh();
    waitFor(() -> screen.findViewById(R.id.infoError).isShown());
    Server.resume();
    click(screen, R.id.btnRetry);
    waitFor(() -> screen.findViewById(R.id.viewLoading).getVisibility() == View.GONE);
  }

  @Test
  public void ownStatsShowTheOverviewTopWeaponsAndMedals() {
    startSignedIn();
    View stats = open(R.id.btnStats, Constants.VIEW_STATS);
    View overview = row(stats, 0);
    assertEquals("alice", text(overview, R.id.txtProfileName));
    assertNotNull(((ImageView) overview.findViewById(R.id.imgEmblem)).getDrawable());
    assertEquals("5", text(overview, R.id.txtLevelValue));
    assertEquals("500/1000 XP", text(overview, R.id.txtNextLevelValue));
    assertEquals("12", text(overview, R.id.txtHours));
    assertEquals("30", text(overview, R.id.txtMins));
    assertEquals("320", text(overview, R.id.txtKills));
    assertEquals("20", text(overview, R.id.txtLosses));
    assertEquals("28%", text(overview, R.id.txtAccuracyValue));
    assertEquals("7100 shots fired", text(overview, R.id.txtShotsFired));
    assertEquals("12", text(overview, R.id.txtDailyChallenge));

    View weapons = row(stats, 1);
    assertEquals("AK47", text(weapons.findViewById(R.id.topweapon1), R.id.txtWeaponName));
    assertEquals("Desert Eagle", text(weapons.findViewById(R.id.topweapon4), R.id.txtWeaponName));

    // Six rows; the medals found from row 3 on are Sharpshooter 5, Hunter 1 and Medic, which is
    // last.
    assertEquals(6, ((ListView) stats.findViewById(R.id.statsList)).getCount());
    assertEquals("Medic", text(row(stats, 5), R.id.txtMedalName));
    assertEquals(View.VISIBLE, medal(stats, "Sharpshooter 5").findViewById(R.id.txtMedalCompleted).getVisibility());
    assertEquals("15/20", text(medal(stats, "Hunter 1"), R.id.txtMedalProgress));
    // A colour filter marks a medal not started: Hunter 1 has progress and no filter, while Medic
    // has one.
    assertNull(((ImageView) medal(stats, "Hunter 1").findViewById(R.id.imgMedal)).getColorFilter());
    assertNotNull(((ImageView) medal(stats, "Medic").findViewById(R.id.imgMedal)).getColorFilter());
  }

  @Test
  public void aFriendsStatsAndMedalsShowThenMyStatsGoesBack() {
    startSignedIn();
    View stats = open(R.id.btnStats, Constants.VIEW_STATS);
    click(stats, R.id.btnFriends);
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.listFriends) != null);
    ListView friends = (ListView) dialog().findViewById(R.id.listFriends);
    idle();
    // Picks the first friend; the stats reload as bob's and the dialog closes.
    friends.performItemClick(friends.getChildAt(0), 0, 0);
    waitFor(() -> text(row(stats, 0), R.id.txtProfileName).equals("bob") && !dialog().isShowing());
    ListView list = (ListView) stats.findViewById(R.id.statsList);
    // Waited for rather than asserted, since the name can show before the list reaches its five
    // rows.
    waitFor(() -> list.getAdapter().getCount() == 5);
    assertNotNull(medal(stats, "Survivor"));
    assertNotNull(medal(stats, "Driver"));
    // Scrolls so medal rows become the list's own children, which get recycled when alice's stats
    // return.
    list.setSelection(3);
    idle();
    click(stats, R.id.btnMyStats);
    assertEquals("alice", text(row(stats, 0), R.id.txtProfileName));
    assertEquals(6, list.getAdapter().getCount());
    list.setSelection(3);
    idle();
    // the list's own rows, reused from the friend's grey medals: only Medic is not started
    assertEquals(5, list.getLastVisiblePosition());
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (row instanceof MedalItem) {
        // Checked both ways: a filter on Medic, and none left on any other reused row.
        assertEquals(text(row, R.id.txtMedalName).equals("Medic"), ((ImageView) row.findViewById(R.id.imgMedal)).getColorFilter() != null);
      }
    }
  }

  @Test
  public void retryBringsTheStats() throws Exception {
    startSignedIn();
    retry(open(R.id.btnStats, Constants.VIEW_STATS));
  }

  @Test
  public void challengesShowDailyAndWeeklyProgressAndTheXpEarned() throws Exception {
    startSignedIn();
    View challenges = open(R.id.btnChallenge, Constants.VIEW_CHALLENGE);
    assertEquals("Kills with the AK-47", text(challenges, R.id.txtChallengeDesc1));
    assertEquals("100 XP", text(challenges, R.id.txtChallengePrg2));
    assertEquals("100 XP", text(challenges, R.id.txtXP));
    assertEquals("TOTAL XP EARNED", text(challenges, R.id.txtTotalXP));
    assertEquals(50, ((android.widget.ProgressBar) challenges.findViewById(R.id.barChallenge1)).getProgress());
    assertFalse(challenges.findViewById(R.id.viewComplete).isShown());
    // Focusing the Weekly button is enough to switch the tab.
    challenges.findViewById(R.id.btnWeekly).requestFocus();
    idle();
    assertEquals("Kills with the MP5", text(challenges, R.id.txtChallengeDesc1));
    assertEquals("400 XP", text(challenges, R.id.txtXP));
    // After a failed load and Retry, the weekly tab is still the one shown.
    retry(challenges);
    assertEquals("Kills with the MP5", text(challenges, R.id.txtChallengeDesc1));
  }

  @Test
  public void allDailyChallengesDoneShowTheAllDoneView() {
    // Daily progress set before sign-in, so the screen opens with every daily challenge done.
    Server.players.get("1001").daily = new int[] {20, 5, 3, 4, 2};
    startSignedIn();
    View challenges = open(R.id.btnChallenge, Constants.VIEW_CHALLENGE);
    assertTrue(challenges.findViewById(R.id.viewComplete).isShown());
    assertEquals("1000 XP", text(challenges, R.id.txtXP));
  }

  @Test
  public void withoutChallengesOrMapsTheEmptyViewsShow() {
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    // bob's account has no challenges and no published maps.
    signIn("bob", "hunter2", R.id.btnpc);
    waitForRefresh();
    View challenges = open(R.id.btnChallenge, Constants.VIEW_CHALLENGE);
    assertTrue(challenges.findViewById(R.id.txtEmpty).isShown());
    activity.onBackPressed();
    View maps = open(R.id.btnMyMaps, Constants.VIEW_MYMAPS);
    assertTrue(maps.findViewById(R.id.viewNoMaps).isShown());
    assertEquals("You have not published any maps yet.",
        ((android.widget.TextView) ((android.view.ViewGroup) maps.findViewById(R.id.viewNoMaps)).getChildAt(1)).getText().toString());
  }

  @Test
  public void myMapsAreGroupedByTierWithTheirThumbnails() throws Exception {
    startSignedIn();
    View maps = open(R.id.btnMyMaps, Constants.VIEW_MYMAPS);
    ListView list = (ListView) maps.findViewById(R.id.listMaps);
    // Row 0 is a tier header; rows 1 and 5 are maps.
    assertEquals(6, list.getCount());
    // Thumbnails arrive after the list is filled, so the test waits until both map rows show one.
    waitFor(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.imgThumb).getVisibility() == View.VISIBLE
        && list.getAdapter().getView(5, null, list).findViewById(R.id.imgThumb).getVisibility() == View.VISIBLE);
    assertEquals("GOLD LEVEL", text(list.getAdapter().getView(0, null, list), R.id.txtTier));
    View jungle = list.getAdapter().getView(1, null, list);
    assertEquals("Jungle Run", text(jungle, R.id.txtName));
    assertEquals("12", text(jungle, R.id.txtLikes));
    assertEquals("3", text(jungle, R.id.txtFavs));
    assertEquals(96, ((android.graphics.drawable.BitmapDrawable) ((ImageView) jungle.findViewById(R.id.imgThumb)).getDrawable()).getBitmap().getWidth());
    assertEquals("Quarry", text(list.getAdapter().getView(5, null, list), R.id.txtName));
    // After a failed reload and Retry, the list holds the same six rows.
    retry(maps);
    assertEquals(6, list.getCount());
  }
}
