package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ProgressBar;

import android.widget.ListView;

import com.calranor.farcry.outpost.data.Entity;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

import org.junit.Test;

import standin.Server;

public class DecodingTest extends AppTest {
  private Server.Player alice() {
    return Server.players.get("1001");
  }

  private View decoding() {
    return screen(FarCry3Activity.OT_DECODINGVIEW);
  }

  private DecodeSlot slot(int id) {
    return (DecodeSlot) decoding().findViewById(id);
  }

  private void openDecoding() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnDecoding);
    waitFor(() -> shown() == FarCry3Activity.OT_DECODINGVIEW && decoding().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
  }

  /** Lets time pass on the server; the app follows it with a refresh, as it keeps the server's clock. */
  private void passTime(long seconds) {
    Server.clockOffset += seconds;
    FarCry3Activity.refresh();
    waitFor(() -> !FarCry3Activity.isRefreshing() && activity.findViewById(R.id.btnRefresh).getVisibility() == View.VISIBLE);
    idle();
  }

  private int progress(int slot) {
    return ((ProgressBar) slot(slot).findViewById(R.id.progress)).getProgress();
  }

  private Dialog waitForDialog(int layoutView) {
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(layoutView) != null);
    return dialog();
  }

  /** Picks the given data type for the slot's decode. */
  private void decode(int slot, int type) {
    click(decoding(), slot);
    Dialog pick = waitForDialog(R.id.entity1);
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
    assertEquals(activity.getString(R.string.MP_Intel_ServerStatus_Locked_UnlockAt) + " 5", text(slot(R.id.slot3), R.id.txtLocked));
    click(decoding(), R.id.btnGifts);
    assertTrue(decoding().findViewById(R.id.viewNoGifts).isShown());
    click(decoding(), R.id.btnDecode);
    assertTrue(decoding().findViewById(R.id.viewDecoding).isShown());
  }

  @Test
  public void retryAfterAFailedLoadBringsTheServers() throws Exception {
    openDecoding();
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
    assertTrue(pick.isShowing());
    decode(R.id.slot3, 0);
    waitFor(() -> slot(R.id.slot3).getStatus() == DecodingLayout.SERVER_ACTIVE);
    assertEquals(2, alice().data[0]);
    assertEquals(activity.getString(R.string.MP_Intel_RewardPreview_Desc_25), text(slot(R.id.slot3), R.id.txtDescription));
    passTime(1800);
    assertEquals(50, progress(R.id.slot3));
    assertEquals(activity.getString(R.string.MP_Intel_RewardPreview_XP_Level2_Medium), text(slot(R.id.slot3), R.id.txtDescription));
    assertEquals("00", text(slot(R.id.slot3), R.id.txtHour));
    passTime(1000);
    assertEquals("750 XP", text(slot(R.id.slot3), R.id.txtDescription));
  }

  @Test
  public void aServerOutOfSyncSaysSoAndRefreshes() {
    openDecoding();
    alice().data[0] = 0;
    int before = Server.requests.size();
    decode(R.id.slot3, 0);
    expectDialog(R.string.strDecodingOutOfSync);
    waitFor(() -> Server.requests.get(Server.requests.size() - 1).startsWith("intel/getState"));
    assertTrue(Server.requests.size() > before + 1);
  }

  @Test
  public void abortingAsksFirstNoKeepsTheDecodeYesEndsIt() {
    openDecoding();
    click(decoding(), R.id.slot1);
    Dialog ask = waitForDialog(R.id.viewSlot);
    click(ask.getWindow().getDecorView(), R.id.btnNo);
    assertFalse(ask.isShowing());
    assertEquals(0, alice().machineType[0]);
    click(decoding(), R.id.slot1);
    ask = waitForDialog(R.id.viewSlot);
    click(ask.getWindow().getDecorView(), R.id.btnYes);
    waitFor(() -> alice().machineType[0] == -1 && slot(R.id.slot1).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void aFinishedXpRewardIsCollected() {
    openDecoding();
    passTime(3100);
    assertEquals(DecodingLayout.SERVER_DONE, slot(R.id.slot1).getStatus());
    assertEquals("750 XP", text(slot(R.id.slot1), R.id.txtXPReward));
    click(decoding(), R.id.slot1);
    waitFor(() -> FarCry3Activity.mPlayer.mXP == 5250);
    assertEquals(6, FarCry3Activity.mPlayer.mRank);
    waitFor(() -> slot(R.id.slot1).getStatus() == DecodingLayout.SERVER_IDLE);
  }

  @Test
  public void theUnlockedServerOpens() {
    openDecoding();
    click(decoding(), R.id.slot2);
    waitFor(() -> slot(R.id.slot2).getStatus() == DecodingLayout.SERVER_IDLE);
    assertTrue(alice().machineUnlocked[1]);
  }
}
