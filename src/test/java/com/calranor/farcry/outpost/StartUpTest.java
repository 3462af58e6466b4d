/*
 * Checks that start-up downloads, parses and caches the game data. The first start fills the
 * Weapon, Mods, Assets, Skills and Tactics tables. A second start fetches only the timestamps
 * again, and a third reaches sign-in with the server stopped. A separate test covers Retry after a
 * failed start.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.calranor.farcry.outpost.data.Assets;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.Skills;
import com.calranor.farcry.outpost.data.Tactics;
import com.calranor.farcry.outpost.data.Weapon;

import java.util.Collections;

import org.junit.Test;

import standin.Server;

public class StartUpTest extends AppTest {
  @Test
  public void theGameDataIsFetchedParsedAndCachedForTheNextStart() {
    java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    assertEquals(8, Weapon.mWeapons.size());
    // a skipped category's and an unknown weapon's stats go nowhere
    assertEquals(50, Weapon.getStat(1, 0));
    assertEquals(30, Weapon.getStat(3, 0));
    assertEquals("Assault Rifle", Weapon.mPrimaryWeapons.get(0).mName);
    assertEquals(2, Weapon.mSecondaryWeapons.get(0).mItems.size());
    assertEquals(8, Weapon.mWeapons.get(0).mAttachments.size());
    assertEquals(18, Mods.mMods.size());
    assertEquals(7, Assets.mAssets.size());
    assertEquals(3, Skills.mCategories.size());
    assertEquals(3, Tactics.mTactics.size());

    start();
    waitForScreen(Constants.VIEW_LOGIN);
    // Timestamps are requested on both starts but the two data files only once, so the second
    // start takes them from the cache.
    assertEquals(2, Collections.frequency(Server.requests, "/syncData/timeStamps"));
    assertEquals(1, Collections.frequency(Server.requests, "/data/unlockservice.xml"));
    assertEquals(1, Collections.frequency(Server.requests, "/data/settings.xml"));

    Server.stop();
    // Called directly while the server is down; the start that follows must still reach sign-in.
    WebAPI.getUnlockService("https://game-api.example/data/unlockservice.xml");
    WebAPI.getUnlockSettings("https://game-api.example/data/settings.xml");
    start();
    waitForScreen(Constants.VIEW_LOGIN);
  }

  @Test
  public void retryAfterTheServerIsBackGoesOn() throws Exception {
    Server.stop();
    start();
    waitFor(() -> activity.findViewById(R.id.btnRetry).isShown());
    Server.resume();
    click(activity.getWindow().getDecorView(), R.id.btnRetry);
    waitForScreen(Constants.VIEW_LOGIN);
    assertEquals(View.GONE, activity.findViewById(R.id.refresh).getVisibility());
  }
}
