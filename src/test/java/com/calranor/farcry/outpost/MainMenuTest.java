/*
 * Exercises the main menu through the shared AppTest helpers. After a signed-in start, one test
 * changes the player's XP on the server, taps Refresh, and checks the request count and each value
 * the menu derives. The other picks a language from the dialog, checks that it is confirmed and
 * saved, then restarts the activity to see the saved choice show up in resources, layout and
 * outgoing requests.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ProgressBar;

import org.junit.Test;

import standin.Server;

public class MainMenuTest extends AppTest {
  @Test
  public void refreshRunsTheChainAgainAndTheMenuShowsWhatItComputes() {
    startSignedIn();
    View menu = activity.getWindow().getDecorView();
    // Changed on the server only after sign-in, so the level and bar values below appear only if
    // Refresh really fetches again.
    Server.players.get("1001").xp = 4800;
    int before = Server.requests.size();
    click(menu, R.id.btnRefresh);
    waitForRefresh();
    assertEquals(9, Server.requests.size() - before);

    assertEquals("16%", text(menu, R.id.txtDecoding));
    assertEquals("00", text(menu, R.id.txtHours));
    // Either minute is accepted, since the clock can cross a minute boundary between the menu
    // computing the countdown and this check.
    assertTrue(text(menu, R.id.txtMinutes).equals("50") || text(menu, R.id.txtMinutes).equals("49"));
    assertEquals("1", text(menu, R.id.txtNotification));
    assertEquals("50%", text(menu, R.id.txtDaily));
    assertEquals("46%", text(menu, R.id.txtWeekly));
    assertEquals("5", text(menu, R.id.txtLevel));
    assertEquals(80, ((ProgressBar) menu.findViewById(R.id.barLevel)).getProgress());
    assertEquals("3", text(menu, R.id.txtRewardsValue));
    assertEquals(View.VISIBLE, menu.findViewById(R.id.viewProgress).getVisibility());
  }

  @Test
  public void theChosenLanguageIsSavedConfirmedAndUsedFromTheNextStart() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnLanguage);
    waitFor(() -> dialog() != null && dialog().isShowing());
    android.widget.ListView list = (android.widget.ListView) dialog().findViewById(R.id.listFriends);
    idle();
    assertEquals(4, list.getCount());
    assertEquals(activity.getResources().getColor(R.color.fc3_locked),
        ((android.graphics.drawable.ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    // Clicks the fourth and last entry, which the saved preference below shows to be French.
    list.performItemClick(list.getChildAt(3), 3, 3);
    expectDialog(R.string.strLanguageChanged);
    assertEquals("fr", activity.getPreferences(0).getString("language", ""));

    // A second start has to pick the language up from the saved preference alone.
    start();
    waitForRefresh();
    assertEquals("fr", activity.getString(R.string.LANGUAGE_CODE));
    View menu = activity.getWindow().getDecorView();
    assertEquals("DÉCONNEXION", text(menu, R.id.btnSignOut));
    assertTrue(menu.findViewById(R.id.txtRewardsValue).getWidth() > 0);
    assertTrue(Server.requests.get(Server.requests.size() - 1).contains("ubiLang=fr"));
  }
}
