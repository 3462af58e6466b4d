package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.farcry.outpost.layouts.FC3Layout;

import org.junit.Test;

import standin.Server;

public class LoadoutsTest extends AppTest {
  private Server.Player alice() {
    return Server.players.get("1001");
  }

  private View loadouts() {
    return screen(FarCry3Activity.OT_LOADOUTSVIEW);
  }

  private ListView list() {
    return (ListView) loadouts().findViewById(R.id.listLoadouts);
  }

  private void openLoadouts() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnLoadouts);
    waitFor(() -> shown() == FarCry3Activity.OT_LOADOUTSVIEW && loadouts().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    idle();
  }

  /** Opens the loadout at the given row for editing. */
  private View edit(int row) {
    openLoadouts();
    list().performItemClick(list().getChildAt(row), row, row);
    waitFor(() -> shown() == FarCry3Activity.OT_EDIT_LOADOUT_VIEW);
    idle();
    return screen(FarCry3Activity.OT_EDIT_LOADOUT_VIEW);
  }

  private Dialog waitForDialog(int layoutView) {
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(layoutView) != null);
    return dialog();
  }

  /** The loadout JSON that the server holds under the given name. */
  private String saved(String name) {
    for (String[] l : alice().loadouts.values()) {
      if (l[0].equals(name)) {
        return l[1];
      }
    }
    return null;
  }

  @Test
  public void theListIsSortedByNameWithThePrimaryWeapon() {
    openLoadouts();
    assertEquals(2, list().getCount());
    assertEquals("CLOSE QUARTERS", text(list().getChildAt(0), R.id.txtName));
    assertEquals("RIFLEMAN", text(list().getChildAt(1), R.id.txtName));
    assertFalse(loadouts().findViewById(R.id.viewNoLoadouts).isShown());
  }

  @Test
  public void withNoLoadoutsTheEmptyViewShows() {
    alice().loadouts.clear();
    openLoadouts();
    assertTrue(loadouts().findViewById(R.id.viewNoLoadouts).isShown());
    assertFalse(list().isShown());
  }

  @Test
  public void inAMatchTheLoadoutsCannotBeEdited() {
    alice().inGame = true;
    openLoadoutsInGame();
    assertEquals(activity.getString(R.string.strCannotLoadoutIngame), text(loadouts(), R.id.txtError));
  }

  private void openLoadoutsInGame() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnLoadouts);
    waitFor(() -> loadouts().findViewById(R.id.infoError).isShown());
  }

  @Test
  public void retryAfterAFailedLoadBringsTheList() throws Exception {
    openLoadouts();
    Server.stop();
    ((FC3Layout) loadouts()).showLoadingView();
    ((FC3Layout) loadouts()).refresh();
    waitFor(() -> loadouts().findViewById(R.id.infoError).isShown());
    Server.resume();
    click(loadouts(), R.id.btnRetry);
    waitFor(() -> loadouts().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    assertEquals(2, list().getCount());
  }

  @Test
  public void aNewLoadoutOpensForEditing() {
    openLoadouts();
    click(loadouts(), R.id.btncreateloadout);
    waitFor(() -> shown() == FarCry3Activity.OT_EDIT_LOADOUT_VIEW);
    idle();
    assertEquals("AK47 #1", text(screen(FarCry3Activity.OT_EDIT_LOADOUT_VIEW), R.id.screenName));
    assertEquals(3, alice().loadouts.size());
  }

  @Test
  public void renamingSavesTheNameAndAnEmptyNameFallsBackToTheWeapon() {
    View edit = edit(1);
    assertEquals("RIFLEMAN", text(edit, R.id.screenName));
    click(edit, R.id.btnEdit);
    Dialog rename = waitForDialog(R.id.editTitle);
    ((EditText) rename.findViewById(R.id.editTitle)).setText("Sniper");
    click(rename.getWindow().getDecorView(), R.id.btnOk);
    waitFor(() -> saved("Sniper") != null);
    waitFor(() -> text(edit, R.id.screenName).equals("SNIPER"));

    click(edit, R.id.btnEdit);
    rename = waitForDialog(R.id.editTitle);
    ((EditText) rename.findViewById(R.id.editTitle)).setText("");
    click(rename.getWindow().getDecorView(), R.id.btnOk);
    waitFor(() -> saved("AK47 #1") != null);
    waitFor(() -> text(edit, R.id.screenName).equals("AK47 #1"));
  }

  @Test
  public void deleteAsksFirstThenTheListNoLongerHasIt() {
    View edit = edit(0);
    click(edit, R.id.btnDeleteLoadout);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnNo);
    assertEquals(2, alice().loadouts.size());
    click(edit, R.id.btnDeleteLoadout);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
    waitFor(() -> shown() == FarCry3Activity.OT_LOADOUTSVIEW);
    idle();
    assertEquals(1, list().getCount());
    assertEquals("RIFLEMAN", text(list().getChildAt(0), R.id.txtName));
  }

  @Test
  public void aFailedSaveClosesItsProgressAndSaysSo() {
    View edit = edit(1);
    Server.stop();
    click(edit, R.id.btnEdit);
    Dialog rename = waitForDialog(R.id.editTitle);
    ((EditText) rename.findViewById(R.id.editTitle)).setText("Sniper");
    click(rename.getWindow().getDecorView(), R.id.btnOk);
    expectDialog(R.string.strCouldNotConnect);
    assertFalse(dialog().isShowing());
  }
}
