/*
 * Drives the decoding screen against the test Server, whose player records the tests preset before
 * opening and read back afterwards. openDecoding signs in once per test and then waits out the
 * screen's load. passTime moves the server clock and makes the app refresh, so timed states such
 * as progress, finished decodes and expired boosts appear without real waiting. The tests cover
 * server slot states, failed loads and calls, starting, aborting and collecting decodes, keeping,
 * selling and gifting mod rewards, received gifts, speed boosts, and the preview images of a slot.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.calranor.farcry.outpost.data.Entity;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

import java.time.Duration;

import org.junit.Test;

import standin.Server;

public class DecodingTest extends AppTest {
  /**
   * The server's record of the account the tests sign in to as alice; bob's is "1002", as the
   * boost and gift tests show.
   */
  private Server.Player alice() {
    return Server.players.get("1001");
  }

  private View decoding() {
    return screen(Constants.VIEW_DECODING);
  }

  private DecodeSlot slot(int id) {
    return (DecodeSlot) decoding().findViewById(id);
  }

  private void openDecoding() {
    // Signs in only if nothing is running yet, so a test that has already switched accounts keeps
    // that session when it opens the screen.
    if (activity == null) {
      startSignedIn();
    }
    click(activity.getWindow().getDecorView(), R.id.btnDecoding);
    // Waiting for the loading view to go makes sure the slot states come from the server's reply
    // and not from the empty layout.
    waitFor(() -> shown() == Constants.VIEW_DECODING && decoding().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
  }

  /** Lets time pass on the server; the app follows it with a refresh, as it keeps the server's clock. */
  private void passTime(long seconds) {
    // Only the server's clock moves. The refresh makes the app fetch the new state, and the final
    // idle runs the UI updates posted once the refresh ends.
    Server.clockOffset += seconds;
    FarCry3Activity.refresh();
    waitFor(() -> !FarCry3Activity.isRefreshing() && activity.findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
    idle();
  }

  private int progress(int slot) {
    return ((ProgressBar) slot(slot).findViewById(R.id.progress)).getProgress();
  }

  private Dialog waitForDialog(int layoutView) {
    // dialog() only gives the latest dialog, so the wanted one is recognised by a view its layout
    // contains.
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(layoutView) != null);
    return dialog();
  }

  /** Picks the given data type for the slot's decode. */
  private void decode(int slot, int type) {
    click(decoding(), slot);
    Dialog pick = waitForDialog(R.id.entity1);
    // Lets the pick dialog lay out its entity views before one is looked up and clicked.
    idle();
    click(pick.getWindow().getDecorView(), Entity.getViewId(type));
  }

  @Test
  public void decodingShowsTheThreeServersAndTheGiftTabs() {
    alice().xp = 3500;
    alice().level = 4;
    alice().gifts.clear();
    openDecoding();
    assertEquals(DecodingLayout.SERVER_ACTIVE, slot(R.id.slot1).getStatus());
    assertEquals(DecodingLayout.SERVER_LOCKED, slot(R.id.slot2).getStatus());
    assertEquals(activity.getString(R.string.strTapToUnlock), text(slot(R.id.slot2), R.id.txtLocked));
    assertEquals(DecodingLayout.SERVER_LOCKED, slot(R.id.slot3).getStatus());
    // With level 4 set above, the third server's lock text ends in its unlock level, 5.
    assertEquals(activity.getString(R.string.MP_Intel_ServerStatus_Locked_UnlockAt) + " 5", text(slot(R.id.slot3), R.id.txtLocked));
    click(decoding(), R.id.btnGifts);
    assertTrue(decoding().findViewById(R.id.viewNoGifts).isShown());
    click(decoding(), R.id.btnDecode);
    assertTrue(decoding().findViewById(R.id.viewDecoding).isShown());
  }

  @Test
  public void retryAfterAFailedLoadBringsTheServers() throws Exception {
    openDecoding();
    // With the server down, a forced reload ends in the error view; Retry after resume must load
    // the servers again.
    Server.stop();
    ((com.calranor.farcry.outpost.layouts.FC3Layout) decoding()).showLoadingView();
    ((com.calranor.farcry.outpost.layouts.FC3Layout) decoding()).refresh();
    waitFor(() -> decoding().findViewById(R.id.infoError).isShown());
    Server.resume();
    click(decoding(), R.id.btnRetry);
    waitFor(() -> decoding().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    assertEquals(DecodingLayout.SERVER_ACTIVE, slot(R.id.slot1).getStatus());
  }

  @Test
  public void aDecodeStartsOnAnIdleServerWithDataAndShowsItsPreviewStages() {
    openDecoding();
    assertEquals(DecodingLayout.SERVER_IDLE, slot(R.id.slot3).getStatus());
    click(decoding(), R.id.slot3);
    Dialog pick = waitForDialog(R.id.entity1);
    idle();
    click(pick.getWindow().getDecorView(), R.id.entity3);
    // Tapping entity3 keeps the dialog open, so that choice does not start a decode.
    assertTrue(pick.isShowing());
    TextView orders = (TextView) pick.findViewById(R.id.entity2).findViewById(R.id.txtName);
    assertEquals("INTERCEPTED ORDERS", orders.getText().toString());
    // Checks that the name view is tall enough for its whole text layout, so the text is not cut
    // off.
    assertTrue(orders.getHeight() >= orders.getLayout().getHeight());
    decode(R.id.slot3, 0);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_ACTIVE);
    assertEquals(2, alice().data[0]);
    assertEquals(activity.getString(R.string.MP_Intel_RewardPreview_Desc_25), text(slot(R.id.slot3), R.id.txtDescription));
    passTime(1800);
    // A type 0 decode takes 3600 s (see finishedReward), so 1800 s in is 1800 / 3600 = 50 %; the
    // description moves to its next preview stage.
    assertEquals(50, progress(R.id.slot3));
    assertEquals(activity.getString(R.string.MP_Intel_RewardPreview_XP_Level2_Medium), text(slot(R.id.slot3), R.id.txtDescription));
    assertEquals("00", text(slot(R.id.slot3), R.id.txtHour));
    passTime(1000);
    // By 2800 s the preview names the actual reward.
    assertEquals("750 XP", text(slot(R.id.slot3), R.id.txtDescription));
  }

  @Test
  public void aServerOutOfSyncSaysSoAndRefreshes() {
    openDecoding();
    // The server now has no type 0 data while the app still shows some, so the decode is refused
    // as out of sync.
    alice().data[0] = 0;
    int before = Server.requests.size();
    decode(R.id.slot3, 0);
    expectDialog(R.string.strDecodingOutOfSync);
    waitFor(() -> Server.requests.get(Server.requests.size() - 1).startsWith("intel/getState"));
    // More than one request was made: the refused decode, then an intel/getState reload.
    assertTrue(Server.requests.size() > before + 1);
  }

  @Test
  public void abortingAsksFirstNoKeepsTheDecodeYesEndsIt() {
    openDecoding();
    click(decoding(), R.id.slot1);
    Dialog ask = waitForDialog(R.id.viewSlot);
    click(ask.getWindow().getDecorView(), R.id.btnNo);
    assertFalse(ask.isShowing());
    // "No" sends nothing, and slot 0 keeps its type 0 decode; "Yes" clears it to -1 on the server.
    assertEquals(0, alice().machineType[0]);
    click(decoding(), R.id.slot1);
    ask = waitForDialog(R.id.viewSlot);
    click(ask.getWindow().getDecorView(), R.id.btnYes);
    waitFor(() -> alice().machineType[0] == -1 && slot(R.id.slot1).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void aFinishedXpRewardIsCollected() {
    openDecoding();
    // Slot 1 starts with a decode already running, and 3100 s is enough to finish it.
    passTime(3100);
    assertEquals(DecodingLayout.SERVER_DONE, slot(R.id.slot1).getStatus());
    assertEquals("750 XP", text(slot(R.id.slot1), R.id.txtXPReward));
    click(decoding(), R.id.slot1);
    // Collecting the 750 XP reward should bring the app's player to 5250 XP and rank 6.
    waitFor(() -> FarCry3Activity.mPlayer.mXP == 5250);
    assertEquals(6, FarCry3Activity.mPlayer.mRank);
    waitFor(() -> slot(R.id.slot1).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void theUnlockedServerOpens() {
    openDecoding();
    click(decoding(), R.id.slot2);
    // Tapping the server that says "tap to unlock" unlocks it on the server and makes it idle.
    waitFor(() -> slot(R.id.slot2).getStatus() == DecodingLayout.SERVER_IDLE);
    assertTrue(alice().machineUnlocked[1]);
  }

  /** Decodes the given data type on the third server until it is done, and taps it. */
  private Dialog finishedReward(int type) {
    openDecoding();
    decode(R.id.slot3, type);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_ACTIVE);
    // Waits for the given type: 3600 s for type 0, doubling with each type, up to 57600 s for type
    // 4.
    passTime(new int[] {3600, 7200, 14400, 28800, 57600}[type]);
    assertEquals(DecodingLayout.SERVER_DONE, slot(R.id.slot3).getStatus());
    click(decoding(), R.id.slot3);
    // The reward dialog is recognised by its Keep button.
    return waitForDialog(R.id.btnKeep);
  }

  private void pickFriend(String name) {
    Dialog friends = waitForDialog(R.id.listFriends);
    ListView list = (ListView) friends.findViewById(R.id.listFriends);
    idle();
    // The friend list's first row must be the expected friend before it is chosen.
    assertEquals(name, text(list.getChildAt(0), R.id.txtName));
    list.performItemClick(list.getChildAt(0), 0, 0);
  }

  @Test
  public void aKeptModRaisesTheOwnedTierAndItsSpeedBoostGoesToAFriend() {
    Dialog reward = finishedReward(1);
    // Type 1 yields a mod one tier above the one owned: Mk III now, Mk IV offered.
    assertEquals("Mk III", text(reward.getWindow().getDecorView(), R.id.txtMark));
    assertEquals("Mk IV", text(reward.getWindow().getDecorView(), R.id.txtMark2));
    click(reward.getWindow().getDecorView(), R.id.btnKeep);
    Dialog boost = waitForDialog(R.id.btnSend);
    // Keeping it raises the tier both in the app's Mods table and in the server's modTiers.
    assertEquals(4, Mods.get(0, 0).mLevel);
    assertEquals(Integer.valueOf(4), alice().modTiers.get("AK47_Power"));
    click(boost.getWindow().getDecorView(), R.id.btnSend);
    pickFriend("bob");
    // Sending the boost must reach bob's record and close the boost dialog.
    waitFor(() -> "alice".equals(Server.players.get("1002").boostFrom) && !boost.isShowing());
  }

  @Test
  public void aModAlreadyOwnedCannotBeKeptButSells() {
    Dialog reward = finishedReward(3);
    // A type 3 mod alice already owns cannot be kept; selling it credits XP instead.
    assertFalse(reward.findViewById(R.id.btnKeep).isEnabled());
    click(reward.getWindow().getDecorView(), R.id.btnSell);
    waitFor(() -> FarCry3Activity.mPlayer.mXP == 4700);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void anotherAccountHasItsOwnModTiers() {
    startSignedIn();
    // Switches to bob in the same activity. finishedReward's openDecoding then skips signing in,
    // so bob's own tiers must replace alice's.
    click(activity.getWindow().getDecorView(), R.id.btnSignOut);
    signIn("bob", "hunter2", R.id.btnpc);
    waitForRefresh();
    Dialog reward = finishedReward(3);
    // With no tier of this mod owned, no second mark is shown and Keep is allowed.
    assertEquals(View.GONE, reward.findViewById(R.id.txtMark2).getVisibility());
    assertTrue(reward.findViewById(R.id.btnKeep).isEnabled());
  }

  @Test
  public void aModIsGiftedToAFriend() {
    Dialog reward = finishedReward(4);
    click(reward.getWindow().getDecorView(), R.id.btnGift);
    pickFriend("bob");
    // Gifting puts exactly one gift into bob's server record and frees the slot.
    waitFor(() -> Server.players.get("1002").gifts.size() == 1);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void receivedGiftsAreKeptOrSoldAndLeaveTheList() {
    // Adds a second gift; with the one the account already holds, the list shows two.
    alice().gifts.add(new Server.Gift(2, Server.players.get("1002"), new Server.Reward(7002, 300, "VZ61_Power", 1, false)));
    openDecoding();
    click(decoding(), R.id.btnGifts);
    ListView gifts = (ListView) decoding().findViewById(R.id.listGifts);
    idle();
    assertEquals(2, gifts.getCount());
    assertEquals("From bob", text(gifts.getChildAt(0), R.id.txtFrom));
    gifts.performItemClick(gifts.getChildAt(0), 0, 0);
    click(waitForDialog(R.id.btnKeep).getWindow().getDecorView(), R.id.btnKeep);
    // A kept gift leaves the list, and its mod tier appears in the app's Mods table.
    waitFor(() -> gifts.getCount() == 1);
    assertEquals(2, Mods.get(2, 2).mLevel);
    gifts.performItemClick(gifts.getChildAt(0), 0, 0);
    click(waitForDialog(R.id.btnKeep).getWindow().getDecorView(), R.id.btnSell);
    waitFor(() -> decoding().findViewById(R.id.viewNoGifts).isShown());
    // Selling the last gift empties the list and credits its XP.
    assertEquals(4800, FarCry3Activity.mPlayer.mXP);
  }

  @Test
  public void aReceivedSpeedBoostShowsItsSenderAndDoublesTheDecodingSpeed() {
    Server.Player bob = Server.players.get("1002");
    bob.boostFrom = "alice";
    // bob has a type 0 decode on slot 0 that started 600 s ago, plus an unused boost from alice.
    bob.machineType[0] = 0;
    bob.machineStart[0] = Server.now() - 600;
    bob.machineReward[0] = new Server.Reward(7003, 750, null, 0, false);
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    signIn("bob", "hunter2", R.id.btnpc);
    waitForRefresh();
    click(activity.getWindow().getDecorView(), R.id.btnDecoding);
    waitFor(() -> decoding().findViewById(R.id.viewBoost).isShown());
    assertEquals("alice sent you a speed boost!", text(decoding(), R.id.txtSpeedBoostReceived));

    // The clock moves without a refresh before activation, so the boost starts 1200 s into the
    // 3600 s decode, which is 1/3.
    Server.clockOffset += 600;
    click(decoding(), R.id.btnActivate);
    waitFor(() -> decoding().findViewById(R.id.viewActivate).isShown());
    assertEquals(activity.getString(R.string.strDecodingTwiceAsFast), text(decoding(), R.id.txtSpeedBoostReceived));
    assertEquals(1 / 3.0, DecodingLayout.getServerProgress(0, bob.boostStart), 0.01);

    passTime(600);
    // Doubled speed makes 600 real seconds count as 1200: 2400 / 3600 = 66 %, with a tolerance of
    // 1.
    assertEquals(66, progress(R.id.slot1), 1);
    // Accepts either minute, since the clock may tick between checks.
    waitFor(() -> text(decoding(), R.id.txtMinute).equals("49") || text(decoding(), R.id.txtMinute).equals("50"));

    passTime(3000);
    // Leaving and reopening the screen rebuilds it, and by then the boost view must be gone.
    activity.onBackPressed();
    click(activity.getWindow().getDecorView(), R.id.btnDecoding);
    idle();
    assertFalse(decoding().findViewById(R.id.viewBoost).isShown());
  }

  @Test
  public void aReceivedBoostStartedElsewhereIsNoLongerOffered() {
    alice().boostFrom = "bob";
    openDecoding();
    waitFor(() -> decoding().findViewById(R.id.viewBoost).isShown());
    // The boost is started on the server directly, so the app only learns of it on its next
    // refresh.
    alice().boostStart = Server.now();
    passTime(3700);
    assertFalse(decoding().findViewById(R.id.viewBoost).isShown());
  }

  @Test
  public void aServerKeepsNoPreviewOfItsLastDecode() {
    openDecoding();
    decode(R.id.slot3, 1);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_ACTIVE);
    passTime(3600);
    ImageView preview = (ImageView) slot(R.id.slot3).findViewById(R.id.itemLevel);
    // At 3600 s into the 7200 s type 1 decode, the preview image is 64 px wide.
    assertEquals(64, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
    passTime(2000);
    // Runs two seconds of the main looper so that delayed UI work after the refresh takes effect
    // before the image is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    ImageView mod = (ImageView) slot(R.id.slot3).findViewById(R.id.itemType);
    assertEquals(0xffe74c3c, ((BitmapDrawable) mod.getDrawable()).getBitmap().getPixel(0, 0));
    passTime(3600);
    click(decoding(), R.id.slot3);
    click(waitForDialog(R.id.btnKeep).getWindow().getDecorView(), R.id.btnSell);
    // Selling is followed by the boost dialog, which is discarded so the slot can go idle.
    click(waitForDialog(R.id.btnSend).getWindow().getDecorView(), R.id.btnDiscard);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_IDLE);
    decode(R.id.slot3, 0);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_ACTIVE);
    passTime(1800);
    // The new type 0 decode shows a 32 px preview at its halfway point, so nothing of the previous
    // decode's preview remains.
    assertEquals(32, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
  }

  @Test
  public void aFailedCallClosesItsProgressAndSaysSo() {
    openDecoding();
    Server.stop();
    decode(R.id.slot3, 0);
    // With the server down, the decode shows the connection error, closes its progress and leaves
    // the slot idle.
    expectDialog(R.string.strCouldNotConnect);
    assertEquals(DecodingLayout.SERVER_IDLE, slot(R.id.slot3).getStatus());
  }
}
