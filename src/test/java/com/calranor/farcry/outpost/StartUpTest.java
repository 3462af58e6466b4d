package com.calranor.farcry.outpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.calranor.farcry.outpost.data.Weapon;

import org.junit.Test;

import standin.Server;

public class StartUpTest extends AppTest {
  @Test
  public void newUserGetsTheGameDataAndTheSignInScreen() {
    start();
    waitForScreen(FarCry3Activity.OT_LOGINVIEW);
    assertEquals(8, Weapon.mWeapons.size());
    assertEquals("AK47", Weapon.getName(0));
  }
}
