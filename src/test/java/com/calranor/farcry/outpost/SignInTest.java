/*
 * Exercises sign-in against the server's request log, the saved preferences and
 * FarCry3Activity.mPlayer: PC and console sign-in, the error dialogs, automatic sign-in from a
 * saved account, sign-out, and token upkeep. Token age is faked by moving WebAPI.mTimeStamp back.
 * At 31 minutes a refresh first validates the token and keeps it. At 61 minutes it signs in again
 * and gets a new token. If that sign-in is refused, the refresh ends on the sign-in screen.
 */
package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;

import standin.Server;

public class SignInTest extends AppTest {
  private SharedPreferences prefs() {
    return activity.getPreferences(Context.MODE_PRIVATE);
  }

  @Test
  public void signInOnPcLoadsThePlayerAndSavesTheAccount() {
    startSignedIn();
    assertEquals("1001", FarCry3Activity.mPlayer.mPID);
    assertEquals(5, FarCry3Activity.mPlayer.mRank);
    assertTrue(Server.requests.get(Server.requests.size() - 1).startsWith("map/getOwnList"));
    assertEquals("alice", prefs().getString("user", ""));
    assertEquals("secret", prefs().getString("pass", ""));
  }

  @Test
  public void signInOnAConsoleNamesTheAccountForThatPlatform() {
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    // Console sign-in also asks for the platform account ("soap Get") and saves the platform as
    // "2".
    signIn("alice", "secret", R.id.btnxbox380);
    waitForRefresh();
    assertTrue(Server.requests.contains("soap Get"));
    assertEquals("AliceX", FarCry3Activity.mPlayer.mAccountName);
    assertEquals("2", prefs().getString("platform", ""));
  }

  @Test
  public void signInErrorsShowTheirDialogs() {
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    int before = Server.requests.size();
    signIn("alice", "", R.id.btnpc);
    expectDialog(R.string.strInvalidUserName);
    // An empty password is refused before any request goes out.
    assertEquals(before, Server.requests.size());

    signIn("alice", "wrong", R.id.btnpc);
    expectDialog(R.string.strInvalidUserName);
    assertTrue(Server.requests.contains("soap LogIn"));
    assertEquals(Constants.VIEW_LOGIN, shown());

    ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network, sign-in must report that it could not connect.
    shadowOf(cm).setActiveNetworkInfo(null);
    signIn("alice", "secret", R.id.btnpc);
    expectDialog(R.string.strCouldNotConnect);

    click(screen(Constants.VIEW_LOGIN), R.id.btninfo);
    expectDialog(R.string.strLoginUsingUPlay);

    // The reply handlers are fed a bare envelope directly; a reply they cannot use must still show
    // the invalid-name dialog.
    new LoginTask().onPostExecute("<s:Envelope>");
    expectDialog(R.string.strInvalidUserName);
    new GetPlatformTask().onPostExecute("<s:Envelope>");
    expectDialog(R.string.strInvalidUserName);
  }

  @Test
  public void aPasswordBeyondLatin1SignsInAndRenews() {
    // The € lies outside Latin-1, so the password has to survive an encoding wider than one byte
    // per character, at sign-in and again at renewal.
    Server.add("zoe", "z\u00f6e\u20ac", "1003");
    start();
    waitForScreen(Constants.VIEW_LOGIN);
    signIn("zoe", "z\u00f6e\u20ac", R.id.btnpc);
    waitForRefresh();
    String token = FarCry3Activity.mPlayer.mToken;
    WebAPI.mTimeStamp = System.currentTimeMillis() - 61 * 60 * 1000;
    FarCry3Activity.refresh();
    waitForRefresh();
    assertFalse(token.equals(FarCry3Activity.mPlayer.mToken));
  }

  @Test
  public void aSavedAccountSignsInByItselfAndSignOutForgetsIt() {
    startSignedIn();
    start();
    waitForRefresh();
    // Two sign-ins: one from startSignedIn and one made by the restart from the saved account.
    assertEquals(2, Server.requests.stream().filter(r -> r.equals("soap LogIn")).count());
    assertEquals(Constants.VIEW_MAIN_MENU, shown());

    String token = FarCry3Activity.mPlayer.mToken;
    click(activity.getWindow().getDecorView(), R.id.btnSignOut);
    waitFor(() -> Server.requests.contains("soap LogOut"));
    waitFor(() -> !Server.tokens.containsKey(token));
    assertEquals(Constants.VIEW_LOGIN, shown());
    // The default "x" tells a stored empty string apart from a missing key.
    assertEquals("", prefs().getString("user", "x"));
    assertEquals("", prefs().getString("pass", "x"));
    // Signing out must not be followed by another intel request.
    assertFalse(Server.requests.get(Server.requests.size() - 1).startsWith("intel"));
  }

  @Test
  public void aSavedAccountTheServerNoLongerKnowsGoesToSignIn() {
    startSignedIn();
    Server.players.remove("1001");
    start();
    expectDialog(R.string.strInvalidUserName);
    waitForScreen(Constants.VIEW_LOGIN);
  }

  @Test
  public void anOldTokenIsValidatedAndAnExpiredOneSignsInAgainBeforeTheCall() {
    startSignedIn();
    String token = FarCry3Activity.mPlayer.mToken;
    WebAPI.mTimeStamp = System.currentTimeMillis() - 31 * 60 * 1000;
    int before = Server.requests.size();
    FarCry3Activity.refresh();
    waitForRefresh();
    // before is the index where this refresh's own requests begin.
    assertEquals("soap ValidateToken", Server.requests.get(before));
    assertTrue(Server.requests.get(before + 1).startsWith("intel/getState"));
    assertEquals(token, FarCry3Activity.mPlayer.mToken);

    WebAPI.mTimeStamp = System.currentTimeMillis() - 61 * 60 * 1000;
    before = Server.requests.size();
    FarCry3Activity.refresh();
    waitForRefresh();
    assertEquals("soap LogIn", Server.requests.get(before));
    assertTrue(Server.requests.get(before + 1).startsWith("intel/getState"));
    assertFalse(token.equals(FarCry3Activity.mPlayer.mToken));
  }

  @Test
  public void aRefusedRenewalSaysSoEndsTheRefreshAndGoesToSignIn() {
    startSignedIn();
    Server.players.remove("1001");
    WebAPI.mTimeStamp = System.currentTimeMillis() - 61 * 60 * 1000;
    click(activity.getWindow().getDecorView(), R.id.btnRefresh);
    expectDialog(R.string.strInvalidUserName);
    // The refused renewal puts Refresh back and hides its progress view before leaving for
    // sign-in.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());
    assertFalse(activity.findViewById(R.id.viewRefreshing).isShown());
    waitForScreen(Constants.VIEW_LOGIN);
  }
}
