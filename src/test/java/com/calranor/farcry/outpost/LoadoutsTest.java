/*
 * Drives the loadout list and editor against the test Server, signed in as alice. Each test opens
 * the list or a loadout, works through the editor's sub-screens (weapons, attachments, mods,
 * equipment, skills, battle cries) with the helpers below, and checks both what the views show and
 * the JSON the server stores under the loadout's name. swipe and touch feed raw touch events to
 * HorizontalPager: a drag changes a weapon or category, and a tap opens the next screen. The
 * remaining tests cover the empty and in-match states, failed loads and calls, renaming, deleting,
 * and the prompt on leaving unsaved changes.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.EditText;
import android.widget.ListView;

import com.calranor.farcry.outpost.layouts.FC3Layout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Server;

public class LoadoutsTest extends AppTest {
  private Server.Player alice() {
    return Server.players.get("1001");
  }

  private View loadouts() {
    return screen(Constants.VIEW_LOADOUTS);
  }

  private ListView list() {
    return (ListView) loadouts().findViewById(R.id.listLoadouts);
  }

  /**
   * Signs in afresh, then idles after the load so the list rows are laid out before getChildAt
   * reads them.
   */
  private void openLoadouts() {
    startSignedIn();
    click(activity.getWindow().getDecorView(), R.id.btnLoadouts);
    waitFor(() -> shown() == Constants.VIEW_LOADOUTS && loadouts().findViewById(R.id.viewLoading).getVisibility() == View.GONE);
    idle();
  }

  /** Opens the loadout at the given row for editing. */
  private View edit(int row) {
    // Goes through openLoadouts itself, so every test using it starts from a new sign-in.
    openLoadouts();
    list().performItemClick(list().getChildAt(row), row, row);
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT);
    idle();
    return screen(Constants.VIEW_EDIT_LOADOUT);
  }

  private Dialog waitForDialog(int layoutView) {
    waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(layoutView) != null);
    return dialog();
  }

  /** The loadout JSON that the server holds under the given name. */
  private String saved(String name) {
    // Each server entry holds the name at [0] and the JSON at [1]. The first entry with that exact
    // name wins, and null means none.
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
    // Rows are sorted by name and shown in capitals; the server stores "Rifleman" and the row
    // reads RIFLEMAN.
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
    // In a match the load ends in the error view, which its own helper waits for instead of the
    // loading view.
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
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT);
    idle();
    // A new loadout opens straight in the editor, named after its primary weapon, and the server
    // then holds three.
    assertEquals("AK47 #1", text(screen(Constants.VIEW_EDIT_LOADOUT), R.id.screenName));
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
    // The name is saved exactly as typed, though the editor's title shows it in capitals.
    waitFor(() -> saved("Sniper") != null);
    waitFor(() -> text(edit, R.id.screenName).equals("SNIPER"));

    click(edit, R.id.btnEdit);
    rename = waitForDialog(R.id.editTitle);
    ((EditText) rename.findViewById(R.id.editTitle)).setText("");
    click(rename.getWindow().getDecorView(), R.id.btnOk);
    // An empty name makes the name fall back to the weapon's, both on the server and on screen.
    waitFor(() -> saved("AK47 #1") != null);
    waitFor(() -> text(edit, R.id.screenName).equals("AK47 #1"));
  }

  @Test
  public void deleteAsksFirstThenTheListNoLongerHasIt() {
    View edit = edit(0);
    click(edit, R.id.btnDeleteLoadout);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnNo);
    // "No" deletes nothing on the server.
    assertEquals(2, alice().loadouts.size());
    click(edit, R.id.btnDeleteLoadout);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
    waitFor(() -> shown() == Constants.VIEW_LOADOUTS);
    idle();
    assertEquals(1, list().getCount());
    // Row 0, CLOSE QUARTERS, was deleted, so RIFLEMAN moves up to row 0.
    assertEquals("RIFLEMAN", text(list().getChildAt(0), R.id.txtName));
  }

  @Test
  public void aFailedCreateDeleteOrSaveClosesItsProgressAndSaysSo() {
    openLoadouts();
    Server.stop();
    click(loadouts(), R.id.btncreateloadout);
    expectDialog(R.string.strCouldNotConnect);
    // Opening a loadout needs no server call, so the editor still opens while the server is
    // stopped.
    list().performItemClick(list().getChildAt(1), 1, 1);
    View edit = show(Constants.VIEW_EDIT_LOADOUT);
    click(edit, R.id.btnDeleteLoadout);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
    expectDialog(R.string.strCouldNotConnect);
    click(edit, R.id.btnEdit);
    Dialog rename = waitForDialog(R.id.editTitle);
    ((EditText) rename.findViewById(R.id.editTitle)).setText("Sniper");
    click(rename.getWindow().getDecorView(), R.id.btnOk);
    expectDialog(R.string.strCouldNotConnect);
    // After the three failures, every dialog shown in the test, progress dialogs included, must be
    // closed.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      assertFalse(d.isShowing());
    }
  }

  private void touch(View pager, int action, float x) {
    long now = SystemClock.uptimeMillis();
    // One event at x, with y fixed at 20; since the pager intercepts everything, it handles the
    // event itself.
    pager.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 20, 0));
  }

  /** Drags a pager from one x to another; a drag of no length is a tap. */
  private void swipe(View pager, float from, float to) {
    try {
      Thread.sleep(5);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
    // Down at from, then move and up at to. A drag beyond a quarter of the pager's width changes
    // screen, while from == to gives dx = 0, which the pager reports as a centre tap.
    touch(pager, MotionEvent.ACTION_DOWN, from);
    touch(pager, MotionEvent.ACTION_MOVE, to);
    touch(pager, MotionEvent.ACTION_UP, to);
    // Lets the snap animation and the switch or tap listeners run.
    idle();
  }

  private View show(int screen) {
    waitFor(() -> shown() == screen);
    idle();
    return screen(screen);
  }

  private void pick(View screen, int list, int row) {
    ListView rows = (ListView) screen.findViewById(list);
    idle();
    // Goes through the list's item-click listener.
    rows.performItemClick(rows.getChildAt(row), row, row);
    idle();
  }

  private void clickRow(View screen, int list, int row) {
    ListView rows = (ListView) screen.findViewById(list);
    idle();
    // Clicks the row view itself, for lists whose rows handle their own clicks; performClick is
    // true only if the row has a listener.
    assertTrue(rows.getChildAt(row).performClick());
    idle();
  }

  /** Whether a loading view lies over the screen. */
  private boolean loading(View screen) {
    View loading = screen.findViewById(R.id.viewLoading);
    return loading != null && loading.isShown();
  }

  private int bar(View screen, int id) {
    return ((ProgressBar) screen.findViewById(id)).getProgress();
  }

  @Test
  public void aPrimaryWeaponIsSwipedToComparedEquippedAndSavedWithAttachmentsAndMod() {
    View edit = edit(1);
    click(edit, R.id.btnPrimary);
    View weapons = show(7);
    HorizontalPager categories = (HorizontalPager) weapons.findViewById(R.id.indicator);
    HorizontalPager pager = (HorizontalPager) weapons.findViewById(R.id.weaponsPager);
    assertEquals("AK47", text(weapons, R.id.txtName));
    View mobility = weapons.findViewById(R.id.barMobility);
    // The mobility bar must fit inside its parent, not be pushed off the bottom.
    assertTrue(mobility.getBottom() <= ((View) mobility.getParent()).getHeight());
    // A 200 px drag to the left moves to the next weapon, FAMAS. It is locked, so Save is hidden
    // and the unlock level is shown.
    swipe(pager, 250, 50);
    assertEquals("FAMAS", text(weapons, R.id.txtName));
    assertFalse(weapons.findViewById(R.id.btnSave).isShown());
    assertEquals("Unlocks at level 7", text(weapons, R.id.txtDesc));
    // Swiping the category strip is expected to move the weapon pager to screen 2, MP5.
    swipe(categories, 250, 50);
    assertEquals(2, pager.getCurrentScreen());
    assertEquals("MP5", text(weapons, R.id.txtName));
    assertEquals(40, bar(weapons, R.id.barRange));
    // A tap on the weapon opens its attachments (screen 12).
    swipe(pager, 100, 100);

    View attachments = show(12);
    clickRow(attachments, R.id.listAttachments, 0);
    click(attachments, R.id.btnTab2);
    clickRow(attachments, R.id.listAttachments, 1);
    click(attachments, R.id.btnTab3);
    clickRow(attachments, R.id.listAttachments, 0);
    // Once every slot holds something, a further pick asks which slot to replace; slot 1 is then
    // given attachment 4.
    assertTrue(attachments.findViewById(R.id.txtSelectSlot).isShown());
    click(attachments, R.id.imgBtnSlot1);
    assertEquals(4, FarCry3Activity.getLoadout().getPrimaryAttachment(0));
    ListView list = (ListView) attachments.findViewById(R.id.listAttachments);
    idle();
    click(list.getChildAt(0), R.id.btnClear);
    // Clearing the row frees that attachment slot again, to -1.
    assertEquals(-1, FarCry3Activity.getLoadout().getPrimaryAttachment(0));
    click(attachments, R.id.btnTab4);
    clickRow(attachments, R.id.listAttachments, 0);
    click(attachments, R.id.btnSave);

    View mods = show(14);
    ListView modList = (ListView) mods.findViewById(R.id.listAssets);
    idle();
    assertFalse(loading(mods));
    assertEquals("NO MOD", text(modList.getChildAt(0), R.id.txtAttachmentName));
    assertEquals("Locked. Decode intel to unlock this mod.", text(modList.getChildAt(2), R.id.txtAttachmentDesc));
    // Picking the locked mod in row 2 leaves the primary mod unset.
    pick(mods, R.id.listAssets, 2);
    assertEquals(-1, FarCry3Activity.getLoadout().getPrimaryMod());
    pick(mods, R.id.listAssets, 1);
    assertEquals(50, bar(mods, R.id.barRange));
    click(mods, R.id.btnSave);
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT && text(edit, R.id.txtPrimaryName).equals("MP5"));
    // Checks the saved JSON's primary part: weapon, the two attachments in order, and the mod.
    assertTrue(saved("Rifleman").startsWith("{\"primary\":{\"wpn\":3,\"att\":[6,3],\"mod\":2}"));
  }

  @Test
  public void aSecondaryWeaponIsEquippedWithItsAttachmentKeepingThePrimaryMod() {
    View edit = edit(1);
    click(edit, R.id.btnSecondary);
    View weapons = show(8);
    assertEquals("KW1911", text(weapons, R.id.txtName));
    swipe(weapons.findViewById(R.id.weaponsPager), 250, 50);
    assertEquals("Desert Eagle", text(weapons, R.id.txtName));
    // Tapping the weapon opens its single attachment list (screen 15) instead of the tabbed one.
    swipe(weapons.findViewById(R.id.weaponsPager), 100, 100);

    View attachment = show(15);
    ListView list = (ListView) attachment.findViewById(R.id.listAssets);
    idle();
    assertFalse(loading(attachment));
    assertEquals(2, list.getCount());
    assertEquals(activity.getString(R.string.MP_WeaponUpgrade_Scope_RedDot_Desc), text(list.getChildAt(1), R.id.txtAttachmentDesc));
    clickRow(attachment, R.id.listAssets, 1);
    assertEquals(60, bar(attachment, R.id.barAccuracy));
    click(attachment, R.id.btnSave);
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT && text(edit, R.id.txtSecondaryName).equals("Desert Eagle"));
    // The primary mod saved earlier must stay in place before the new secondary entry.
    assertTrue(saved("Rifleman").contains("\"mod\":1},\"secondary\":{\"wpn\":8,\"att\":[0]}"));
  }

  @Test
  public void equipmentSkillsAndBattleCryAreChosenAndSaved() {
    View edit = edit(1);
    click(edit, R.id.btnEquipment);
    View equipment = show(9);
    // Row 2 puts equipment 2 into slot 1.
    pick(equipment, R.id.listAssets, 2);
    assertEquals(2, FarCry3Activity.getLoadout().getEquipment(1));
    click(equipment, R.id.btnSave);

    click(show(Constants.VIEW_EDIT_LOADOUT), R.id.btnSkills);
    View skills = show(10);
    click(skills, R.id.btnAsset2);
    pick(skills, R.id.listAssets, 0);
    assertTrue(skills.findViewById(R.id.txtSelectSlot).isShown());
    // Both skill slots are full, so the chosen skill is placed into slot 2.
    click(skills, R.id.imgBtnSlot2);
    click(skills, R.id.btnSave);

    click(show(Constants.VIEW_EDIT_LOADOUT), R.id.btnBattleCry);
    View cries = show(11);
    pick(cries, R.id.listAssets, 2);
    // Picking row 2 leaves the battle cry at 0, so that row cannot be chosen.
    assertEquals(0, FarCry3Activity.getLoadout().getBattleCry());
    pick(cries, R.id.listAssets, 1);
    // Sets a default locale whose digits are not ASCII before saving; the exact JSON check then
    // shows the numbers are written independently of the default locale.
    java.util.Locale.setDefault(new java.util.Locale("ar", "EG"));
    click(cries, R.id.btnSave);
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT && saved("Rifleman").contains("\"tactics\":[1]"));
    // The whole saved loadout: the equipment and skill arrays use ", " between values, and the
    // other arrays use none.
    assertEquals("{\"primary\":{\"wpn\":1,\"att\":[0,2],\"mod\":1},\"secondary\":{\"wpn\":7,\"att\":[0]},\"assets\":[2, 2],\"skills\":[0, 4],\"tactics\":[1]}",
        saved("Rifleman"));
  }

  @Test
  public void backWithUnsavedChangesAsksFirst() {
    View edit = edit(1);
    click(edit, R.id.btnEquipment);
    View equipment = show(9);
    pick(equipment, R.id.listAssets, 2);
    click(equipment, R.id.btnBack);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnNo);
    // "No" keeps the user on the equipment screen (9) with the change still pending.
    assertEquals(9, shown());
    click(equipment, R.id.btnBack);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
    show(Constants.VIEW_EDIT_LOADOUT);
    // "Yes" drops the change, so slot 1 returns to its saved 3.
    assertEquals(3, FarCry3Activity.getLoadout().getEquipment(1));

    click(edit, R.id.btnEquipment);
    pick(show(9), R.id.listAssets, 2);
    // Reuses the view from the first visit: screen() returns the flipper's same child each time.
    click(equipment, R.id.btnSave);
    waitFor(() -> shown() == Constants.VIEW_EDIT_LOADOUT && saved("Rifleman").contains("\"assets\":[2, 2]"));
    click(edit, R.id.btnEquipment);
    pick(show(9), R.id.listAssets, 1);
    click(equipment, R.id.btnBack);
    click(waitForDialog(R.id.btnYes).getWindow().getDecorView(), R.id.btnYes);
    show(Constants.VIEW_EDIT_LOADOUT);
    // Going back discards only what was not saved, so the 2 saved just before remains.
    assertEquals(2, FarCry3Activity.getLoadout().getEquipment(1));
  }
}
