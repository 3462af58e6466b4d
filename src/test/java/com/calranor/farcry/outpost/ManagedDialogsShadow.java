package com.calranor.farcry.outpost;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Robolectric's removeDialog forgets a managed dialog without closing it; Android closes it. */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {
  @Implementation
  @Override
  protected void removeDialog(int id) {
    Dialog dialog = getDialogById(id);
    if (dialog != null) {
      dialog.dismiss();
    }
    super.removeDialog(id);
  }
}
