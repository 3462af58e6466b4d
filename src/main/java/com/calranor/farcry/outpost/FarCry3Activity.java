/*
 * Hosts the app's screens in one ViewFlipper and keeps the shared session in static fields, so
 * dialogs, layouts and web code can reach the running instance through mThis. Startup runs
 * onCreate, which builds the menu, and then UpdateTask, which downloads and parses the unlock
 * definitions on a background thread. After that it either signs in with stored credentials or
 * shows the login screen. WebAPI results arrive in the static APIResult and APIFail, keyed by call
 * id; these feed each layout, close the matching progress dialog and, during a full refresh, issue
 * further update requests. A one-second UpdateTimer keeps the decode countdown current, and
 * mScreenStack records the screens that back navigation returns to.
 */
package com.calranor.farcry.outpost;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.FlurryAgent;
import com.calranor.farcry.outpost.data.AssetData;
import com.calranor.farcry.outpost.data.Assets;
import com.calranor.farcry.outpost.data.AttachmentData;
import com.calranor.farcry.outpost.data.Attachments;
import com.calranor.farcry.outpost.data.CategoryParser;
import com.calranor.farcry.outpost.data.Gift;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.ModData;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.Player;
import com.calranor.farcry.outpost.data.Reward;
import com.calranor.farcry.outpost.data.SkillData;
import com.calranor.farcry.outpost.data.Skills;
import com.calranor.farcry.outpost.data.TacticData;
import com.calranor.farcry.outpost.data.Tactics;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.data.WeaponData;
import com.calranor.farcry.outpost.dialogs.AbortDecodeDialog;
import com.calranor.farcry.outpost.dialogs.CancelEditLoadoutDialog;
import com.calranor.farcry.outpost.dialogs.DeleteLoadoutDialog;
import com.calranor.farcry.outpost.dialogs.EditTitleDialog;
import com.calranor.farcry.outpost.dialogs.OKDialog;
import com.calranor.farcry.outpost.dialogs.SelectFriendDialog;
import com.calranor.farcry.outpost.dialogs.SelectLanguageDialog;
import com.calranor.farcry.outpost.dialogs.SendSpeedBoostDialog;
import com.calranor.farcry.outpost.layouts.ChallengesLayout;
import com.calranor.farcry.outpost.layouts.DecodingLayout;
import com.calranor.farcry.outpost.layouts.EditLoadoutLayout;
import com.calranor.farcry.outpost.layouts.FC3Layout;
import com.calranor.farcry.outpost.layouts.LoadoutsLayout;
import com.calranor.farcry.outpost.layouts.LoginLayout;
import com.calranor.farcry.outpost.layouts.MiniGameLayout;
import com.calranor.farcry.outpost.layouts.MyMapsLayout;
import com.calranor.farcry.outpost.layouts.StatsLayout;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;

public class FarCry3Activity extends Activity {

  /**
   * Typefaces are loaded from assets in onCreate and resetEverything. setGothic applies mGothic,
   * so they must be loaded before any setGothic call.
   */
  public static Typeface mRoboto = null;
  public static Typeface mGothic = null;

  /**
   * The live activity, set in onCreate, initData and resetEverything and cleared first thing in
   * close. Static helpers dereference it; getResString, resolveColor and isConnected return a
   * fallback when it is null.
   */
  public static FarCry3Activity mThis = null;

  /**
   * Holds the inGame flag parsed from API responses; setInGameStatus acts only when the value
   * changes.
   */
  public static boolean mIsInGame = false;
  
  public static Player mPlayer = new Player();
  public static Player mFriend = new Player();

  /**
   * Working copy handed out by getLoadout. mBackupLoadout holds the object last passed to
   * setLoadout and is null until then.
   */
  private static Loadout mCurrentLoadout = new Loadout();
  /**
   * Flipper child indices to return to on back. showView pushes the screen being left, except when
   * going to login, and onBackPressed pops it.
   */
  public static Stack<Integer> mScreenStack = new Stack<Integer>();
  
  private static Loadout mBackupLoadout = null;
  
  /**
   * Decode server slot that the abort, collect, sell and reward dialogs act on; it indexes
   * DecodingLayout.mSlots and is -1 until one is chosen.
   */
  public static int mCurrentServer = -1;

  private static ChallengesLayout mViewChallenges;
  private static DecodingLayout   mViewDecoding;
  private static EditLoadoutLayout mViewEditLoadout;
  private static LoadoutsLayout   mViewLoadouts;
  private static MyMapsLayout     mViewMaps;
  private static StatsLayout      mViewStats;
  private static MiniGameLayout  mViewMinigame;
  
  public static Reward mCurrentReward = null;
  public static Gift mCurrentGift = null;
  
  public static AbortDecodeDialog mAbortDecodeDialog = null;

  private Handler mHandler = new Handler();
  private UpdateTimer mUpdateTimer = null;

  private LinearLayout mBtnDecoding = null;
  private LinearLayout mBtnMiniGame = null;
  private LinearLayout mBtnLoadouts = null;
  private LinearLayout mBtnChallenge = null;
  private LinearLayout mBtnStats = null;
  private LinearLayout mBtnMyMaps = null;

  private Button mBtnRetry = null;
  private Button mBtnRefresh = null;
  private Button mBtnSignOut = null;
  private Button mBtnLanguage = null;

  private LinearLayout mViewRefresh = null;
  /**
   * True while a full refresh is running. It starts true, so the first load also runs as a full
   * refresh. APIResult issues follow-up requests only while it is set, and refreshFinished clears
   * it.
   */
  private static boolean mRefreshAll = true;
  /**
   * Set by APIFail when a call fails during a full refresh; refresh() clears it before starting
   * again.
   */
  private static boolean mRefreshFail = false;

  /**
   * Id of the last progress dialog built in onCreateDialog, so APIFail can remove whichever one is
   * open; -1 when none is recorded.
   */
  public static int mCurrentDlg = -1;
  
  /**
   * Set by saveLanguage. onPause then finishes the activity, and onStart rebuilds the UI through
   * resetEverything while it is set.
   */
  private boolean mLanguageChanged = false;
  /**
   * Language code from the language preference; an empty value keeps the system locale in onCreate
   * and updateLanguage.
   */
  public String mLocale = "";
  
  private ViewFlipper mViewFlipper = null;
  public JSONObject mJSONState = null;

  private MainMenuClickListener mMainMenuClicked = null;
  
  private boolean mCanShowDecodeProgress = true;
  /**
   * Server whose progress the main menu shows, taken from getBestServer; -1 hides the progress
   * view and makes updateDecodes skip the countdown.
   */
  private int mShownServer;
  private boolean mDecoding = false;
  
  /**
   * mIsPaused and mHasFocus together decide when minigame sound resumes: only once the activity is
   * both resumed and focused.
   */
  private boolean mIsPaused;
  private boolean mHasFocus;

  /**
   * Recurses depth first, so nested children are handled before their own group changes
   * visibility; vg itself keeps its visibility.
   */
  public static void setAllChildrenVisibility(ViewGroup vg, int visibility) {
    for (int i = 0; i < vg.getChildCount(); i++) {
      View v = vg.getChildAt(i);
      if (v instanceof ViewGroup) {
        setAllChildrenVisibility((ViewGroup) v, visibility);
      }
      v.setVisibility(visibility);
    }
  }
  
  /**
   * Releases a view tree depth first. It removes children, detaches background drawables and
   * clears image bitmaps so the views stop holding drawables. AdapterView subtrees are skipped
   * entirely because AdapterView does not support removeAllViews.
   */
  public static void closeAllChildren(View v) {
    if (!(v instanceof AdapterView<?>)) {
      if (v instanceof ViewGroup) {
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
          closeAllChildren(vg.getChildAt(i));
        }
        vg.removeAllViews();
      }

      if (v.getBackground() != null) {
        Drawable d = v.getBackground();
        // Clearing the callback breaks the drawable's link back to the view before the background
        // is dropped.
        d.setCallback(null);
        v.setBackgroundResource(0);
      }

      if (v instanceof ImageView) {
        ImageView iv = (ImageView) v;
        iv.clearColorFilter();
        iv.clearAnimation();
        iv.setImageBitmap(null);
      }
    }
  }

  /**
   * Reads a private app file as text and returns it from the first '<' onward, or null on any
   * failure.
   */
  static String readString(String filename) {
    try {
      FileInputStream fis = mThis.openFileInput(filename);
      InputStreamReader reader = new InputStreamReader(fis);
      String s = null;
      char[] buffer = new char[1024];
      for (;;) {
        int len = reader.read(buffer, 0, buffer.length);
        if (len < 0) {
          break;
        }
        // Because s starts as null, string concatenation puts the text "null" in front; the cut at
        // the first '<' below removes it.
        s += new String(buffer, 0, len);
      }
      reader.close();
      // If the file has no '<', indexOf returns -1, substring throws, and the catch returns null.
      s = s.substring(s.indexOf("<"));
      return s;
    } catch (Exception e) {
      DebugLog.exception(e);
    }
    return null;
  }

  /**
   * Returns null when no activity is alive.
   */
  public static String getResString(int resId) {
    if (mThis != null) {
      return mThis.getResources().getString(resId);
    }
    return null;
  }

  /**
   * Called when a new player id arrives. It empties the cached data of five of the layouts and
   * then redraws the main menu summary from the emptied state.
   */
  public void clearAllViews() {
    mViewChallenges.clear();
    mViewDecoding.clear();
    mViewLoadouts.clear();
    mViewMaps.clear();
    mViewStats.clear();
    reloadData();
  }

  /**
   * Reports false when the activity is gone or there is no active, connected network.
   */
  public static boolean isConnected() {
    if (mThis != null) {
      ConnectivityManager cm = (ConnectivityManager)mThis.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      if (netInfo != null && netInfo.isConnected()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns 0 when no activity is alive.
   */
  public static int resolveColor(int resId) {
    if (mThis != null) {
      return mThis.getResources().getColor(resId);
    }
    return 0;
  }

  /**
   * Reads a UTF-8 asset line by line and appends a newline after every line, the last included.
   * Returns null if the asset cannot be opened or read.
   */
  public static String getAssetString(String filename) {
    try {
      InputStream is = mThis.getAssets().open(filename);
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"), 8);
      StringBuilder sb = new StringBuilder();
      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();
      return sb.toString();
    } catch (Exception e) {
      DebugLog.exception(e);
    }
    return null;
  }

  /**
   * Ends the refresh indicator: the refresh button shows again, the spinner area hides, and
   * mRefreshAll is cleared so later results stop requesting more data.
   */
  private void refreshFinished() {
    mBtnRefresh.setVisibility(View.VISIBLE);
    mViewRefresh.setVisibility(View.INVISIBLE);
    mRefreshAll = false;
  }

  public static boolean refreshFailed() {
    return mRefreshFail;
  }

  /**
   * Shows a managed dialog by id. Activity.showDialog reuses a dialog built by onCreateDialog
   * until removeDialog is called. The gift and reward dialogs are therefore removed first, so they
   * are rebuilt for the current item. The cached abort dialog is pointed at the current server's
   * slot after it is shown.
   */
  public static void showFC3Dialog(int id) {
    if (id == Constants.DLG_HANDLE_GIFT || id == Constants.DLG_HANDLE_REWARD) {
      mThis.removeDialog(id);
    }
    mThis.showDialog(id);
    if (id == Constants.DLG_ABORT_DECODE) {
      mAbortDecodeDialog.setSlot(DecodingLayout.mSlots[mCurrentServer]);
    } else if (id == Constants.DLG_DECODING_DESYNC) {
      // The desync notice also puts the decoding screen into its loading state and asks it to
      // refresh.
      mViewDecoding.showLoadingView();
      mViewDecoding.refresh();
    }
  }

  /**
   * Central failure handler, given the call id and an error code. It records a failed full
   * refresh, stops the refresh indicator and closes the open progress dialog. It then does
   * call-specific cleanup, mostly showing the could-not-connect dialog; other call ids go to the
   * displayed layout's own APIFail.
   */
  public static void APIFail(int call, int code) {
    DebugLog.log("APIFail " + code + " for call " + call);
    FlurryAgent.onEvent("API Error Detected");
    if (mThis != null) {
      View v = mThis.mViewFlipper.getCurrentView();
      // mRefreshFail must be set before refreshFinished runs, because that call clears
      // mRefreshAll, the same flag isRefreshing reads.
      if (mRefreshAll) {
        mRefreshFail = true;
      }
      if (isRefreshing()) {
        mThis.refreshFinished();
      }
      if (mCurrentDlg >= 0) {
        mThis.removeDialog(mCurrentDlg);
      }
      mCurrentDlg = -1;
      switch (call) {
        // Player id lookup failed: return to login and choose the message by code, either no
        // response or an account not associated.
        case WebAPI.GET_PID: {
          mThis.removeDialog(Constants.DLG_LOGIN_PROGRESS);
          showView(Constants.VIEW_LOGIN);
          if (code == WebAPI.API_NORESPONSE) {
            mThis.showDialog(Constants.DLG_NO_RESPONSE);
          } else {
            mThis.showDialog(Constants.DLG_NOT_ASSOCIATED);
          }
          break;
        }
        case WebAPI.LOGIN: {
          // On the login screen this was a manual attempt. Otherwise the stored name is cleared,
          // so initDone, which finishes the startup screen, switches to login when its animation
          // ends.
          if (mThis.mViewFlipper.getDisplayedChild() == Constants.VIEW_LOGIN) {
            mThis.removeDialog(Constants.DLG_LOGIN_PROGRESS);
            ((LoginLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_LOGIN)).loginFailed(code);
          } else {
            mPlayer.mAccountName = "";
            mThis.initDone();
            ((LoginLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_LOGIN)).loginFailed(code);
          }
          break;
        }
        case WebAPI.START_DECODING: {
          mThis.removeDialog(Constants.DLG_START_DECODE);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.SELL_REWARD: {
          mThis.removeDialog(Constants.DLG_SELL_REWARD);
          mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.COLLECT_REWARD: {
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.ACTIVATE_SPEEDBOOST: {
          mThis.removeDialog(Constants.DLG_ACTIVATE_SPEEDBOOST);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.GIFT_REWARD: {
          mThis.removeDialog(Constants.DLG_SENDING_GIFT);
          mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.FRIEND_STATS: {
          mThis.removeDialog(Constants.DLG_FETCH_STATS);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.GET_FRIEND_MEDALS: {
          mThis.removeDialog(Constants.DLG_FETCH_STATS);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.FRIEND_SPEEDBOOST: {
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.SEND_SPEEDBOOST: {
          mThis.removeDialog(Constants.DLG_SELECT_FRIEND_SPEEDBOOST);
          mThis.removeDialog(Constants.DLG_SENDING_BOOST);
          mThis.removeDialog(Constants.DLG_SEND_BOOST);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.ABORT_DECODE: {
          mThis.removeDialog(Constants.DLG_ABORTING_DECODE);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.DELETE_LOADOUT: {
          mThis.removeDialog(Constants.DLG_DELETING_LOADOUT);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.CREATE_LOADOUT: {
          mThis.removeDialog(Constants.DLG_CREATE_LOADOUT);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.UNLOCK_SERVER: {
          mThis.removeDialog(Constants.DLG_UNLOCK_SERVER);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.COLLECT_GIFT: {
          mThis.removeDialog(Constants.DLG_KEEP_REWARD);
          mThis.removeDialog(Constants.DLG_SELL_REWARD);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        case WebAPI.SAVE_LOADOUT: {
          mThis.removeDialog(Constants.DLG_SAVE_LOADOUT);
          mThis.showDialog(Constants.DLG_NO_RESPONSE);
          break;
        }
        default:
          if (v instanceof FC3Layout) {
            ((FC3Layout) v).APIFail();
          }
          break;
      }
    }
  }
  

  /**
   * Central success handler; result is the response text for call. A response containing an inGame
   * field first updates the in-game status. The call id then selects the layout that parses the
   * result and the progress dialogs to close, and every accepted result ends with a main-menu
   * redraw. A null result is ignored except for GET_THUMB.
   */
  public static void APIResult(int call, String result) {
    if (result != null || call == WebAPI.GET_THUMB) {
      if (mThis != null) {
        if (result != null) {
          // Extracts the inGame value without full JSON parsing. The value runs from just after
          // the next ':' to the next ',' or '}', whichever comes first. For {"x":2,"inGame":1} the
          // text is "1", which gives true. A non-numeric value such as false fails parseInt and
          // goes to parseBoolean. The > 0 test ignores a match at position 0.
          if (result.indexOf("inGame") > 0) {
            int start = result.indexOf("inGame");
            start = result.indexOf(":", start);
            if (start > 0) {
              start++;
            }
            int end = result.indexOf(",", start);
            int brace = result.indexOf("}", start);
            if (end < 0 || (brace >= 0 && brace < end)) {
              end = brace;
            }
            try {
              setInGameStatus(Integer.parseInt(result.substring(start, end).trim()) != 0);
            } catch (Exception e) {
              setInGameStatus(Boolean.parseBoolean(result.substring(start, end).trim()));
            }
          }
        }
        // While mRefreshAll is set, the state, daily rewards, mods, friends, challenges, player
        // stats and loadouts cases each issue a further WebAPI update request. The medals case
        // always requests maps, and the maps result calls refreshFinished, which ends the refresh.
        switch (call) {
          case WebAPI.GET_PID: {
            // A new player id means a fresh session: cached layout data is cleared and a full
            // refresh is flagged before getPID sends the decoding request.
            mThis.clearAllViews();
            mRefreshAll = true;
            getPID(result);
            mThis.removeDialog(Constants.DLG_LOGIN_PROGRESS);
            // Credentials are saved only after the server has returned a player id.
            mThis.saveKeyChain();
            break;
          }
          case WebAPI.GET_STATE: {
            if( mRefreshAll ) {
              WebAPI.updateDailyRewards();
            }
            mViewDecoding.APIResult(result, call);
            mViewDecoding.reloadData();
            break;
          }
          case WebAPI.GET_MEDALS: {
            ((StatsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_STATS)).updateMedals(result, WebAPI.GET_MEDALS);
            WebAPI.updateMaps();
            break;
          }
          case WebAPI.LIST_LOADOUTS: {
            if (mRefreshAll) {
              WebAPI.updateMedals();
            }
            mViewLoadouts.APIResult(result, call);
            break;
          }
          case WebAPI.GET_CHALLENGES: {
            if (mRefreshAll) {
              WebAPI.updatePlayer();
            }
            mViewChallenges.APIResult(result, call);
            mViewChallenges.reloadData();
            break;
          }
          case WebAPI.GET_PLAYER_STATS: {
            if (mRefreshAll) {
              WebAPI.updateLoadouts();
            }
            mPlayer.loadJSON(result, call);
            mViewStats.loadWeapons(result, WebAPI.GET_PLAYER_STATS);
            break;
          }
          case WebAPI.GET_UNLOCKED_MODS: {
            if (mRefreshAll) {
              WebAPI.updateFriends();
            }
            Mods.loadJSON(result);
            break;
          }
          case WebAPI.START_DECODING: {
            DecodingLayout.startDecodeOnServer(result);
            mViewDecoding.reloadData();
            mThis.removeDialog(Constants.DLG_START_DECODE);
            break;
          }
          case WebAPI.SELL_REWARD: {
            mViewDecoding.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_SELL_REWARD);
            mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
            break;
          }
          case WebAPI.COLLECT_REWARD: {
            mViewDecoding.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_KEEP_REWARD);
            mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
            mThis.removeDialog(Constants.DLG_KEEP_XP);
            break;
          }
          case WebAPI.ACTIVATE_SPEEDBOOST: {
            mViewDecoding.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_ACTIVATE_SPEEDBOOST);
            break;
          }
          case WebAPI.UPDATE_FRIENDS: {
            if (mRefreshAll) {
              WebAPI.updateChallenges();
            }
            mViewDecoding.APIResult(result, call);
            break;
          }
          case WebAPI.GIFT_REWARD: {
            mThis.removeDialog(Constants.DLG_SENDING_GIFT);
            mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
            mViewDecoding.APIResult(result, call);
            break;
          }
          case WebAPI.FRIEND_STATS: {
            if (result != null) {
              mFriend.loadJSON(result, call);
              mViewStats.loadWeapons(result, WebAPI.FRIEND_STATS);
              // Friend stats lead into the friend's medals request; the medals result then closes
              // the fetch dialog.
              WebAPI.getFriendMedals(mFriend.mPID);
            }
            break;
          }
          case WebAPI.GET_FRIEND_MEDALS: {
            ((StatsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_STATS)).updateMedals(result, WebAPI.GET_FRIEND_MEDALS);
            mThis.removeDialog(Constants.DLG_FETCH_STATS);
            break;
          }
          case WebAPI.SEND_SPEEDBOOST: {
            mThis.removeDialog(Constants.DLG_SELECT_FRIEND_SPEEDBOOST);
            mThis.removeDialog(Constants.DLG_SENDING_BOOST);
            mThis.removeDialog(Constants.DLG_SEND_BOOST);
            break;
          }
          case WebAPI.ABORT_DECODE: {
            mViewDecoding.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_ABORTING_DECODE);
            break;
          }
          case WebAPI.GET_MAPS: {
            mViewMaps.APIResult(result, call);
            mViewMaps.reloadData();
            mThis.refreshFinished();
            break;
          }
          // GET_THUMB passes the outer check even with a null result and only redraws the maps.
          case WebAPI.GET_THUMB: {
            mViewMaps.reloadData();
            break;
          }
          case WebAPI.DELETE_LOADOUT: {
            mViewLoadouts.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_DELETING_LOADOUT);
            // After a delete the activity goes back one screen, leaving the deleted loadout's edit
            // screen.
            mThis.onBackPressed();
            break;
          }
          case WebAPI.CREATE_LOADOUT: {
            mViewLoadouts.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_CREATE_LOADOUT);
            break;
          }
          case WebAPI.UNLOCK_SERVER: {
            mThis.removeDialog(Constants.DLG_UNLOCK_SERVER);
            mViewDecoding.APIResult(result, call);
            break;
          }
          case WebAPI.COLLECT_GIFT: {
            mViewDecoding.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_KEEP_REWARD);
            mThis.removeDialog(Constants.DLG_SELL_REWARD);
            mThis.removeDialog(Constants.DLG_HANDLE_GIFT);
            break;
          }
          case WebAPI.SAVE_LOADOUT: {
            mViewLoadouts.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_SAVE_LOADOUT);
            // After a save, every stacked screen is popped and its FC3Layout destroyed. The stack
            // is then rebuilt as main menu and loadouts, so back from the edit screen returns to
            // the loadout list.
            while (mScreenStack.size() > 0) {
              Integer i = mScreenStack.pop();
              View v = mThis.mViewFlipper.getChildAt(i);
              if (v instanceof FC3Layout) {
                ((FC3Layout) v).destroyView();
              }
            }
            mScreenStack.push(Constants.VIEW_MAIN_MENU);
            mScreenStack.push(Constants.VIEW_LOADOUTS);
            View v = mThis.mViewFlipper.getChildAt(Constants.VIEW_EDIT_LOADOUT);
            if (v instanceof FC3Layout) {
              ((FC3Layout) v).loadView();
            }
            // The edit screen is displayed directly rather than through showView, so nothing extra
            // is pushed. setLoadout is called again with the backup to reload the editor.
            mThis.mViewFlipper.setDisplayedChild(Constants.VIEW_EDIT_LOADOUT);
            setLoadout(mBackupLoadout);
            break;
          }
          case WebAPI.LOAD_LEVEL: {
            mViewMinigame.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_FETCH_GAME_DATA);
            break;
          }
          case WebAPI.REGISTER_COMPLETE: {
            mViewMinigame.APIResult(result, call);
            mThis.removeDialog(Constants.DLG_FETCH_GAME_DATA);
            break;
          }
          case WebAPI.GET_DAILY_REWARDS: {
            if( mRefreshAll ) {
              WebAPI.updateMods();
            }
            if( mViewMinigame != null ) {
              mViewMinigame.APIResult(result, call);
            }
            break;
          }
        }
        // The main-menu summary is redrawn after every accepted result, including call ids with no
        // case here.
        mThis.reloadData();
      }
    }
  }

  /**
   * Reads the player id from a GET_PID response, then sends the decoding request and shows the
   * main menu. Parse errors are only logged, so navigation still happens, and the method returns
   * true in every case.
   */
  private static boolean getPID(String json) {
    try {
      JSONObject o = new JSONObject(json);
      if (o.has("pid")) {
        mPlayer.mPID = o.getString("pid");
      }
      // By operator precedence this reads: id is null, or it is shorter than two characters and
      // clientPID is present. With a null id and no clientPID, getString throws and the catch logs
      // it.
      if( mPlayer.mPID == null || mPlayer.mPID.length() < 2 && o.has("clientPID") ) {
        mPlayer.mPID = o.getString("clientPID");
      }
    } catch (Exception e) {
      DebugLog.exception(e);
    }
    WebAPI.updateDecoding();
    showView(Constants.VIEW_MAIN_MENU);
    
    if (mThis.mViewFlipper.getDisplayedChild() == Constants.VIEW_LOGIN) {
      mThis.removeDialog(Constants.DLG_LOGIN_PROGRESS);
    } else {
      mThis.initDone();      
    }
    
    return true;
  }

  /**
   * While the player is in a game, the decoding and loadouts screens are marked as having no data
   * and an error; when the game ends, both are refreshed. Passing the current status again does
   * nothing.
   */
  public static void setInGameStatus(boolean status) {
    if (status != mIsInGame) {
      mIsInGame = status;
      if (mIsInGame) {
        mViewDecoding.mHasData = false;
        mViewDecoding.mHasError = true;
        mViewLoadouts.mHasData = false;
        mViewLoadouts.mHasError = true;
      } else {
        mViewDecoding.refresh();
        mViewLoadouts.refresh();
      }
    }
  }

  /**
   * Decodes an asset image; returns null if the asset cannot be opened or decoded.
   */
  public static Bitmap getBitmapFromAsset(String strName) {
    AssetManager assetManager = mThis.getAssets();
    InputStream istr;
    Bitmap bitmap = null;
    try {
      istr = assetManager.open(strName);
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inPurgeable = true;
      options.inInputShareable = true;
      bitmap = BitmapFactory.decodeStream(istr);
      istr.close();
    } catch (Exception e) {
      DebugLog.exception(e);
    }
    return bitmap;
  }

  /**
   * Returns the string saved under "game", or an empty string when nothing is stored. clearGame
   * removes it along with the game id.
   */
  public static String loadGameData() {
    SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
    return prefs.getString("game", "");
  }

  /**
   * Commits synchronously; failures are only logged.
   */
  public static void saveGameData(String s) {
    try {
      SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("game", s);
      editor.commit();
    } catch (Exception e) {
      DebugLog.exception(e);
    }
  }

  public static int getUserLevel() {
    return mPlayer.mRank;
  }

  public static String getUserName() {
    return mPlayer.mAccountName;
  }

  /**
   * Loads a loadout into the editor. The passed object's copy is called with mCurrentLoadout as
   * argument, and the object itself is kept as mBackupLoadout for getOrigLoadout and resetLoadout.
   * The edit screen then redraws.
   */
  public static void setLoadout(Loadout loadout) {
    loadout.copy(mCurrentLoadout);
    mBackupLoadout = loadout;
    mViewEditLoadout.reloadData();
  }

  public static Loadout getOrigLoadout() {
    return mBackupLoadout;
  }
  
  public static Loadout getLoadout() {
    return mCurrentLoadout;
  }
  
  /**
   * Repeats the copy step setLoadout performs on the same backup, with the working copy as
   * argument. mBackupLoadout is null until setLoadout runs, so this must come after it.
   */
  public static void resetLoadout() {
    mBackupLoadout.copy(mCurrentLoadout);
  }

  /**
   * Switches the flipper to a child index and returns that view. The screen being left is pushed
   * for back navigation unless the target is login, so showView never makes login a back target.
   * FC3Layout screens and the minigame are told to load before they appear.
   */
  public static View showView(int view) {
    if( view != Constants.VIEW_LOGIN ) {
      mScreenStack.push(mThis.mViewFlipper.getDisplayedChild());
    }
    View v = mThis.mViewFlipper.getChildAt(view);
    if (v instanceof FC3Layout) {
      ((FC3Layout) v).loadView();
    } else if (view == Constants.VIEW_MINIGAME) {
      ((MiniGameLayout) v).loadView();
    }
    mThis.mViewFlipper.setDisplayedChild(view);
    return v;
  }
  
  public static View getView(int view) {
    return mThis.mViewFlipper.getChildAt(view);
  }

  /**
   * Starts a full refresh from the menu. It clears the failure flag, swaps the refresh button for
   * the spinner, and sends the decoding request whose result continues in APIResult.
   */
  public static void refresh() {
    mRefreshAll = true;
    mRefreshFail = false;
    mThis.mBtnRefresh.setVisibility(View.INVISIBLE);
    mThis.mViewRefresh.setVisibility(View.VISIBLE);
    WebAPI.updateDecoding();
  }

  /**
   * Applies the bold display typeface and upper-cases the current text; text set later is not
   * upper-cased.
   */
  public static void setGothic(TextView tv) {
    tv.setTypeface(mGothic, Typeface.BOLD);
    makeUpperCase(tv);
  }

  /**
   * Recurses through the group. Button extends TextView, so buttons get the typeface too.
   */
  public static void setGothic(ViewGroup vg) {
    int count = vg.getChildCount();
    View v;
    for (int i = 0; i < count; i++) {
      v = vg.getChildAt(i);
      if (v instanceof TextView) {
        TextView tv = (TextView) v;
        tv.setTypeface(mGothic, Typeface.BOLD);
        makeUpperCase(tv);
      } else if (v instanceof ViewGroup) {
        setGothic((ViewGroup) v);
      }
    }
  }

  public static void makeUpperCase(ViewGroup vg) {
    int count = vg.getChildCount();
    View v;
    for (int i = 0; i < count; i++) {
      v = vg.getChildAt(i);
      if (v instanceof TextView) {
        makeUpperCase((TextView) v);
      } else if (v instanceof ViewGroup) {
        makeUpperCase((ViewGroup) v);
      }
    }
  }

  public static void makeUpperCase(TextView tv) {
    String s = tv.getText().toString();
    // Uses the default locale, which onCreate and resetEverything may have switched to the chosen
    // language.
    tv.setText(s.toUpperCase(Locale.getDefault()));
  }

  /**
   * Leaves the app when there is nowhere to go back to: an empty stack, login or main menu on
   * screen, or login on top of the stack. Otherwise it destroys the current screen and shows the
   * popped one.
   */
  public void onBackPressed() {
    if (mScreenStack.isEmpty() || mThis.mViewFlipper.getDisplayedChild() == Constants.VIEW_LOGIN || mThis.mViewFlipper.getDisplayedChild() == Constants.VIEW_MAIN_MENU || mScreenStack.lastElement() == Constants.VIEW_LOGIN) {
      close();
      finish();
    } else {
      // Orientation is locked to portrait again, the same lock onCreate sets, before the current
      // screen is left.
      mThis.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      View v = mThis.mViewFlipper.getCurrentView();
      if( v instanceof FC3Layout ) {
        ((FC3Layout)v).destroyView();
      } else if( v instanceof MiniGameLayout ) {
        ((MiniGameLayout)v).destroyView();
      }
      Integer i = mScreenStack.pop();
      mThis.mViewFlipper.setDisplayedChild(i);
    }
  }

  public void refreshLogin() {

  }

  /**
   * Tears down all static state: static data holders are closed, the menu buttons and flipper tree
   * are released, every static reference is nulled, and the process exits. mThis is cleared first,
   * so static helpers that check it return their fallbacks for the rest of the teardown.
   */
  public void close() {
    mThis = null;
    Weapon.close();
    Skills.close();
    Tactics.close();
    Assets.close();
    Loadout.close();
    Attachments.close();
    AttachmentData.close();
    AssetData.close();
    WeaponData.close();
    ModData.close();
    SkillData.close();
    TacticData.close();
    if (mViewStats != null) {
      mViewStats.close();
    }
    if (mViewMaps != null) {
      mViewMaps.close();
    }
    if (mViewDecoding != null) {
      mViewDecoding.close();
    }
    if (mBtnDecoding != null) {
      closeAllChildren(mBtnDecoding);
      mBtnDecoding.setOnClickListener(null);
    }
    if (mBtnMiniGame != null) {
      closeAllChildren(mBtnMiniGame);
      mBtnMiniGame.setOnClickListener(null);
    }
    if (mBtnLoadouts != null) {
      closeAllChildren(mBtnLoadouts);
      mBtnLoadouts.setOnClickListener(null);
    }
    if (mBtnChallenge != null) {
      closeAllChildren(mBtnChallenge);
      mBtnChallenge.setOnClickListener(null);
    }
    if (mBtnStats != null) {
      closeAllChildren(mBtnStats);
      mBtnStats.setOnClickListener(null);
    }
    if (mBtnMyMaps != null) {
      closeAllChildren(mBtnMyMaps);
      mBtnMyMaps.setOnClickListener(null);
    }
    mBtnDecoding = null;
    mBtnMiniGame = null;
    mBtnLoadouts = null;
    mBtnChallenge = null;
    mBtnStats = null;
    mBtnMyMaps = null;

    mRoboto = null;
    mGothic = null;
    mPlayer = null;
    mFriend = null;
    mCurrentLoadout = null;
    mBackupLoadout = null;
    mCurrentReward = null;
    mCurrentGift = null;
    // The stack is nulled here. onCreate recreates it, along with the player objects, working
    // loadout and handler, if it finds them null.
    mScreenStack.clear();
    mScreenStack = null;
    mBtnRetry = null;
    mBtnRefresh = null;
    mBtnSignOut = null;
    mBtnLanguage = null;
    mViewRefresh = null;
    mAbortDecodeDialog = null;
    mLocale = null;
    closeAllChildren(mViewFlipper);
    mViewFlipper.removeAllViews();
    mViewFlipper = null;
    mJSONState = null;
    mMainMenuClicked = null;
    mHandler = null;
    mViewChallenges = null;
    mViewDecoding = null;
    mViewLoadouts = null;
    mViewEditLoadout = null;
    mViewMinigame = null;
    mViewMaps = null;
    mViewStats = null;
    mUpdateTimer = null;
    System.gc();
    System.runFinalization();
    System.exit(0); // Forcibly remove the process in order to kill all threads
  }

  /**
   * After a language change the activity finishes instead of pausing; otherwise minigame sound
   * pauses and mIsPaused is set for the focus logic.
   */
  public void onPause() {
    super.onPause();
    DebugLog.log("onPause");
    if( mLanguageChanged ) {
      finish();
    } else {
      mIsPaused = true;
      mViewMinigame.pauseSound();
    }
  }

  /**
   * Sound resumes here only if the window already has focus; otherwise onWindowFocusChanged
   * resumes it when focus arrives.
   */
  public void onResume() {
    super.onResume();
    if( mHasFocus ) {
      mIsPaused = false;
    }
    if( !mIsPaused ) {
      mViewMinigame.resumeSound();
    }
    DebugLog.log("onResume");
  }
  
  /**
   * Gaining focus clears the pause and resumes sound if the minigame is on screen and was paused;
   * losing focus only records that fact.
   */
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if( hasFocus ) {
      if( mThis.mViewFlipper.getDisplayedChild() == Constants.VIEW_MINIGAME && mIsPaused ) {
        mViewMinigame.resumeSound();
      }
      mIsPaused = false;
      mHasFocus = true;
    } else {
      mHasFocus = false;
    }
    DebugLog.log("onWindowFocusChanged " + hasFocus);
  }

  /**
   * Starts an analytics session. If the language was changed, the whole UI is rebuilt before the
   * flag is cleared.
   */
  public void onStart() {
    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    super.onStart();
    if (mLanguageChanged) {
      resetEverything();
    }
    mLanguageChanged = false;
  }
  public void onStop() {
    super.onStop();
    FlurryAgent.onEndSession(this);
  }

  /**
   * Stops the one-second update timer so it does not fire after destruction.
   */
  public void onDestroy() {
    super.onDestroy();
    mHandler.removeCallbacks(mUpdateTimer);
  }
  
  /**
   * Builds a full-screen translucent message dialog that neither back nor an outside touch can
   * cancel. It stays until removeDialog is called, normally from APIResult or APIFail.
   */
  private Dialog createProgress(int resId) {
    Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    d.setContentView(R.layout.progressdialog);
    ((TextView) d.findViewById(R.id.txtMessage)).setText(resId);
    d.setCanceledOnTouchOutside(false);
    d.setCancelable(false);
    return d;
  }
  
  /**
   * Factory for every managed dialog id. Progress dialogs record their id in mCurrentDlg so
   * APIFail can remove them. The activity caches each result until removeDialog, so a side effect
   * here runs only when the dialog is built, not on every show.
   */
  protected Dialog onCreateDialog(int id) {
    Dialog d = null;
    switch (id) {
      case Constants.DLG_LOGIN_PROGRESS: {
        mCurrentDlg = id;
        d = createProgress(R.string.strSigningIn);
        break;
      }
      case Constants.DLG_LOGIN_ERROR: {
        d = new OKDialog(this, R.string.strInvalidUserName);
        break;
      }
      case Constants.DLG_HANDLE_REWARD: {
        d = createHandleRewardDialog();
        break;
      }
      case Constants.DLG_KEEP_REWARD: {
        mCurrentDlg = id;
        d = createProgress(R.string.strRetrievingMod);
        break;
      }
      case Constants.DLG_SELL_REWARD: {
        mCurrentDlg = id;
        d = createProgress(R.string.strCollectingXP);
        break;
      }
      case Constants.DLG_ACTIVATE_SPEEDBOOST: {
        mCurrentDlg = id;
        d = createProgress(R.string.strActivatingSpeedBoost);
        break;
      }
      case Constants.DLG_START_DECODE: {
        mCurrentDlg = id;
        d = createProgress(R.string.strStartingDecoder);
        break;
      }
      case Constants.DLG_SELECT_FRIEND_DECODE: {
        d = new SelectFriendDialog(this, WebAPI.GIFT_REWARD);
        break;
      }
      case Constants.DLG_SELECT_FRIEND_STATS: {
        d = new SelectFriendDialog(this, WebAPI.FRIEND_STATS);
        break;
      }
      case Constants.DLG_FETCH_STATS: {
        mCurrentDlg = id;
        d = createProgress(R.string.strFetchingStats);
        break;
      }
      case Constants.DLG_SENDING_GIFT: {
        mCurrentDlg = id;
        d = createProgress(R.string.strSendingGift);
        break;
      }
      case Constants.DLG_SEND_BOOST: {
        d = new SendSpeedBoostDialog(this);
        break;
      }
      case Constants.DLG_SELECT_FRIEND_SPEEDBOOST: {
        d = new SelectFriendDialog(this, WebAPI.FRIEND_SPEEDBOOST);
        break;
      }
      case Constants.DLG_SENDING_BOOST: {
        mCurrentDlg = id;
        d = createProgress(R.string.strSendingSpeedBoost);
        break;
      }
      case Constants.DLG_ABORT_DECODE: {
        // Built for the current server's slot; showFC3Dialog updates the slot when the cached
        // dialog is shown again.
        mAbortDecodeDialog = new AbortDecodeDialog(this, DecodingLayout.mSlots[mCurrentServer], mViewDecoding);
        d = mAbortDecodeDialog;
        break;
      }
      case Constants.DLG_ABORTING_DECODE: {
        mCurrentDlg = id;
        d = createProgress(R.string.strAbortingDecode);
        break;
      }
      case Constants.DLG_SIGNING_OUT: {
        mCurrentDlg = id;
        d = createProgress(R.string.strSigningOut);
        break;
      }
      case Constants.DLG_CREATE_LOADOUT: {
        mCurrentDlg = id;
        d = createProgress(R.string.strCreateNewLoadout);
        break;
      }
      case Constants.DLG_DELETE_LOADOUT: {
        d = new DeleteLoadoutDialog(this);
        break;
      }
      case Constants.DLG_DELETING_LOADOUT: {
        mCurrentDlg = id;
        d = createProgress(R.string.strDeletingLoadout);
        // The delete request starts when this progress dialog is built. APIResult or APIFail
        // removes the dialog, so the next delete builds it again and sends a new request.
        mViewEditLoadout.deleteLoadout();
        break;
      }
      case Constants.DLG_HANDLE_GIFT: {
        d = createHandleGiftDialog();
        break;
      }
      case Constants.DLG_NOT_ASSOCIATED: {
        d = new OKDialog(this, R.string.strSelectedAccountNotAssociated);
        break;
      }
      case Constants.DLG_CANCEL_EDIT_LOADOUT: {
        d = new CancelEditLoadoutDialog(this);
        break;
      }
      case Constants.DLG_UNLOCK_SERVER: {
        mCurrentDlg = id;
        d = createProgress(R.string.strUnlockingDecoder);
        break;
      }
      case Constants.DLG_LOGIN_HELP: {
        // Help message that the button, back or an outside touch can dismiss.
        d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        d.setContentView(R.layout.messagedialog);
        ((TextView) d.findViewById(R.id.txtMessage)).setText(R.string.strLoginUsingUPlay);
        Button b = (Button)d.findViewById(R.id.btnOk);
        b.setText(R.string.strOK);
        b.setSoundEffectsEnabled(false);
        b.setOnClickListener(new View.OnClickListener() {
          public void onClick(View arg0) {
            mThis.removeDialog(Constants.DLG_LOGIN_HELP);
          }
        });
        d.setCanceledOnTouchOutside(true);
        d.setCancelable(true);
        break;
      }
      case Constants.DLG_SAVE_LOADOUT: {
        mCurrentDlg = id;
        d = createProgress(R.string.strSaveLoadout);
        break;
      }
      case Constants.DLG_NO_RESPONSE: {
        d = new OKDialog(this, R.string.strCouldNotConnect);
        break;
      }
      case Constants.DLG_EDIT_TITLE: {
        d = new EditTitleDialog(this);
        break;
      }
      case Constants.DLG_SELECT_LANGUAGE: {
        d = new SelectLanguageDialog(this);
        break;
      }
      case Constants.DLG_LANGUAGE_SELECTED: {
        d = new OKDialog(this,R.string.strLanguageChanged);
        break;
      }
      case Constants.DLG_KEEP_XP: {
        mCurrentDlg = id;
        d = createProgress(R.string.strCollectingXP);
        break;
      }
      case Constants.DLG_FETCH_GAME_DATA: {
        mCurrentDlg = id;
        d = createProgress(R.string.strFetchingGameData);
        break;
      }
      case Constants.DLG_DECODING_DESYNC: {
        d = new OKDialog(this,R.string.strDecodingOutOfSync);
        break;
      }
    }
    return d;
  }

  /**
   * Maps a mod tier from 0 to 5 to its localized mark label; any other tier gives an empty string.
   */
  private String getModRankString(int tier) {
    String resString;
    switch (tier) {
      case 0:
        resString = getResString(R.string.MP_WeaponMods_Mk0);
        break;
      case 1:
        resString = getResString(R.string.MP_WeaponMods_Mk1);
        break;
      case 2:
        resString = getResString(R.string.MP_WeaponMods_Mk2);
        break;
      case 3:
        resString = getResString(R.string.MP_WeaponMods_Mk3);
        break;
      case 4:
        resString = getResString(R.string.MP_WeaponMods_Mk4);
        break;
      case 5:
        resString = getResString(R.string.MP_WeaponMods_Mk5);
        break;
      default:
        resString = "";
    }
    return resString;
  }

  /**
   * Builds the dialog for a received gift, showing its weapon, mod and mark and offering keep and
   * sell, which call collectGift or sellGift with the gift id. mCurrentGift must be set. Its data
   * becomes mCurrentReward, so both dialogs read the same fields.
   */
  @SuppressLint("NewApi")
  public Dialog createHandleGiftDialog() {
    Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    d.setContentView(R.layout.dlghandlegift);

    // The heading is upper-cased, a trailing period is dropped, and the text is split at the last
    // space over two text views. For "A B C." the first view shows "A B" and the second " C",
    // keeping its leading space. If there is no space after position 0, the second view is hidden.
    String s = getResString(R.string.strGiftReceived).toUpperCase(Locale.getDefault());
    if (s.endsWith(".")) {
      s = s.substring(0, s.length() - 1);
    }
    int lastSpace = s.lastIndexOf(" ");
    if (lastSpace > 0) {
      ((TextView) d.findViewById(R.id.txtDecoding)).setText(s.substring(0, lastSpace));
      ((TextView) d.findViewById(R.id.txtFinished)).setText(s.substring(lastSpace));
    } else {
      ((TextView) d.findViewById(R.id.txtDecoding)).setText(s);
      d.findViewById(R.id.txtFinished).setVisibility(View.INVISIBLE);
    }

    mCurrentReward = mCurrentGift.mData;
    // Weapon indexes in rewards are one-based, so 1 is subtracted for Mods and for Weapon names
    // and icons.
    UnlockParser.ModStruct m = Mods.get(mCurrentReward.mWeaponIndex - 1, mCurrentReward.mModIndex);

    TextView txtWeapon = (TextView) d.findViewById(R.id.txtWeapon);
    txtWeapon.setText(Weapon.getName(mCurrentReward.mWeaponIndex - 1));
    setGothic(txtWeapon);

    TextView txtMod = (TextView) d.findViewById(R.id.txtMod);
    txtMod.setText(m.mName);

    TextView txtMark = (TextView) d.findViewById(R.id.txtMark);
    Button btnKeep = (Button) d.findViewById(R.id.btnKeep);

    String newRank = getModRankString(mCurrentReward.mTier);
    // A level of 0 means the mod is not owned yet. Otherwise the owned mark and the offered mark
    // are both shown, with an arrow between them.
    int oldRank = m.mLevel;
    if (oldRank != 0) {
      TextView txtMark2 = (TextView) d.findViewById(R.id.txtMark2);
      txtMark2.setVisibility(View.VISIBLE);
      txtMark2.setText(newRank);
      d.findViewById(R.id.imgArrow).setVisibility(View.VISIBLE);
      txtMark.setText(getModRankString(oldRank));
      TextView txtDescription = (TextView) d.findViewById(R.id.txtDescription);
      // When the owned mark is at least the offered tier, Keep is disabled and dimmed. Where
      // setAlpha is missing on the platform, the Throwable is caught and the text color becomes
      // white at alpha 0x40, about a quarter of full opacity.
      if (oldRank >= mCurrentReward.mTier) {
        txtDescription.setText(R.string.MP_WeaponMods_Already_Owned);
        try {
          btnKeep.setAlpha(0.25f);
        } catch (Throwable e) {
          btnKeep.setTextColor(0xFFFFFFFF & 0x40FFFFFF);
        }
        btnKeep.setEnabled(false);
      } else {
        txtDescription.setText(Mods.getDescription(mCurrentReward.mWeaponIndex - 1, mCurrentReward.mModIndex));
        btnKeep.setSoundEffectsEnabled(false);
        btnKeep.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            showFC3Dialog(Constants.DLG_KEEP_REWARD);
            WebAPI.collectGift(mCurrentGift.mGiftId);
          }
        });
      }
    } else {
      txtMark.setText(newRank);
      d.findViewById(R.id.txtMark2).setVisibility(View.GONE);
      d.findViewById(R.id.imgArrow).setVisibility(View.GONE);
      TextView txtDescription = (TextView) d.findViewById(R.id.txtDescription);
      txtDescription.setText(Mods.getDescription(mCurrentReward.mWeaponIndex - 1, mCurrentReward.mModIndex));
      btnKeep.setSoundEffectsEnabled(false);
      btnKeep.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showFC3Dialog(Constants.DLG_KEEP_REWARD);
          WebAPI.collectGift(mCurrentGift.mGiftId);
        }
      });
    }

    ImageView imgIcon = (ImageView) d.findViewById(R.id.imgIcon);
    imgIcon.setImageBitmap(Weapon.getIcon(mCurrentReward.mWeaponIndex - 1));

    setGothic((Button) d.findViewById(R.id.btnSell));
    setGothic((Button) d.findViewById(R.id.btnGift));
    setGothic((Button) d.findViewById(R.id.btnKeep));

    // The [xp_amount] placeholder in the label is replaced by the reward's XP.
    String sell = getResString(R.string.strSellForXP);
    sell = sell.replace("[xp_amount]", "" + mCurrentReward.mXP);

    ((Button) d.findViewById(R.id.btnSell)).setText(sell);
    d.findViewById(R.id.btnSell).setSoundEffectsEnabled(false);

    ((Button) d.findViewById(R.id.btnSell)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        showFC3Dialog(Constants.DLG_SELL_REWARD);
        WebAPI.sellGift(mCurrentGift.mGiftId);
      }
    });
    // The gift button is hidden for received gifts.
    d.findViewById(R.id.btnGift).setVisibility(View.GONE);
    d.findViewById(R.id.btnClose).setSoundEffectsEnabled(false);
    ((ImageButton) d.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
      public void onClick(View arg0) {
        mThis.removeDialog(Constants.DLG_HANDLE_GIFT);
      }
    });

    return d;
  }
  
  /**
   * Builds the dialog for a finished decode on mCurrentServer. It uses the same mark comparison as
   * the gift dialog and adds a gift option; keep and sell act on the server slot instead of a gift
   * id. If mCurrentReward is null, the dialog is returned with its layout but no text or handlers.
   */
  @SuppressLint("NewApi")
  public Dialog createHandleRewardDialog() {
    Dialog d = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    d.setContentView(R.layout.dlghandlegift);
    if( mCurrentReward != null ) {
      String s = getResString(R.string.MP_Intel_ServerStatus_Decoding_Finished).toUpperCase(Locale.getDefault());
      if (s.endsWith(".")) {
        s = s.substring(0, s.length() - 1);
      }
      int lastSpace = s.lastIndexOf(" ");
      if (lastSpace > 0) {
        ((TextView) d.findViewById(R.id.txtDecoding)).setText(s.substring(0, lastSpace));
        ((TextView) d.findViewById(R.id.txtFinished)).setText(s.substring(lastSpace));
      } else {
        ((TextView) d.findViewById(R.id.txtDecoding)).setText(s);
        d.findViewById(R.id.txtFinished).setVisibility(View.INVISIBLE);
      }
  
      UnlockParser.ModStruct m = Mods.get(mCurrentReward.mWeaponIndex - 1, mCurrentReward.mModIndex);
  
      TextView txtWeapon = (TextView) d.findViewById(R.id.txtWeapon);
      txtWeapon.setText(Weapon.getName(mCurrentReward.mWeaponIndex - 1));
      setGothic(txtWeapon);
      
      TextView txtMod = (TextView) d.findViewById(R.id.txtMod);
      txtMod.setText(m.mName);
  
      TextView tv = (TextView) d.findViewById(R.id.txtMark);
      Button btnKeep = (Button) d.findViewById(R.id.btnKeep);


      String newRank = getModRankString(mCurrentReward.mTier);
      int oldRank = m.mLevel;
      if( oldRank != 0 ) {
        d.findViewById(R.id.txtMark2).setVisibility(View.VISIBLE);
        d.findViewById(R.id.imgArrow).setVisibility(View.VISIBLE);
        tv.setText(getModRankString(oldRank));
        TextView tv2 = (TextView)d.findViewById(R.id.txtMark2);
        tv2.setText(newRank);
        TextView txtDescription = (TextView) d.findViewById(R.id.txtDescription);
        if (oldRank >= mCurrentReward.mTier) {
          txtDescription.setText(R.string.MP_WeaponMods_Already_Owned);
          btnKeep.setEnabled(false);

          try {
            btnKeep.setAlpha(0.25f);
          } catch (Throwable e) {
            btnKeep.setTextColor(0xFFFFFFFF & 0x40FFFFFF);
          }
        } else {
          txtDescription.setText(Mods.getDescription(mCurrentReward.mWeaponIndex-1,mCurrentReward.mModIndex));
          btnKeep.setSoundEffectsEnabled(false);
          btnKeep.setOnClickListener(new View.OnClickListener () {
            public void onClick(View v) {
              showFC3Dialog(Constants.DLG_KEEP_REWARD);
              WebAPI.collectReward(mCurrentServer);
            }
          });
        }
      } else {
        tv.setText(newRank);
        d.findViewById(R.id.txtMark2).setVisibility(View.GONE);
        d.findViewById(R.id.imgArrow).setVisibility(View.GONE);
        TextView txtDescription = (TextView) d.findViewById(R.id.txtDescription);
        txtDescription.setText(Mods.getDescription(mCurrentReward.mWeaponIndex-1,mCurrentReward.mModIndex));
        btnKeep.setSoundEffectsEnabled(false);
        btnKeep.setOnClickListener(new View.OnClickListener () {
          public void onClick(View v) {
            showFC3Dialog(Constants.DLG_KEEP_REWARD);
            WebAPI.collectReward(mCurrentServer);
          }
        });
      }
   
      ImageView imgIcon = (ImageView) d.findViewById(R.id.imgIcon);
      imgIcon.setImageBitmap(Weapon.getIcon(mCurrentReward.mWeaponIndex-1));
  
      setGothic((Button) d.findViewById(R.id.btnSell));
      setGothic((Button) d.findViewById(R.id.btnGift));
      setGothic((Button) d.findViewById(R.id.btnKeep));
  
      String sell = getResString(R.string.strSellForXP);
      sell = sell.replace("[xp_amount]", "" + mCurrentReward.mXP);
  
      // Dismissing also removes the dialog from the activity's cache, so the next show rebuilds it
      // for the reward current at that time.
      d.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface arg0) {
          removeDialog(Constants.DLG_HANDLE_REWARD);
          System.gc();                    
        }
      });
  
      ((Button) d.findViewById(R.id.btnSell)).setText(sell);
      d.findViewById(R.id.btnSell).setSoundEffectsEnabled(false);
      ((Button) d.findViewById(R.id.btnSell)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          showFC3Dialog(Constants.DLG_SELL_REWARD);
          WebAPI.sellReward(mCurrentServer);
        }
      });
      d.findViewById(R.id.btnGift).setSoundEffectsEnabled(false);
      ((Button) d.findViewById(R.id.btnGift)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          // Gift opens friend selection, which onCreateDialog builds for the GIFT_REWARD call.
          showFC3Dialog(Constants.DLG_SELECT_FRIEND_DECODE);
        }
      });
      d.findViewById(R.id.btnClose).setSoundEffectsEnabled(false);
      ((ImageButton) d.findViewById(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
        public void onClick(View arg0) {
          mThis.removeDialog(Constants.DLG_HANDLE_REWARD);
        }
      });
    }
    return d;
  }
  
  /**
   * Shows the startup progress state with menu and retry hidden, and starts UpdateTask to fetch
   * unlock definitions. The retry button calls this again after initError.
   */
  private void initData() {
    findViewById(R.id.menu).setVisibility(View.GONE);
    findViewById(R.id.bottomButtons).setVisibility(View.GONE);
    findViewById(R.id.prgUpdate).setVisibility(View.VISIBLE);
    findViewById(R.id.refresh).setVisibility(View.INVISIBLE);
    mThis = this;
    new UpdateTask().execute();
  }
  
  /**
   * Startup failed: the spinner is hidden and the retry area shown; retrying runs initData again.
   */
  private void initError() {
    findViewById(R.id.prgUpdate).setVisibility(View.INVISIBLE);
    findViewById(R.id.refresh).setVisibility(View.VISIBLE);
  }
  
  /**
   * Ends startup: the startup views are hidden and the spacer collapses over 300 ms. When the
   * animation ends the menu appears, after switching to login first if the stored account name is
   * empty.
   */
  private void initDone() {
    ImageView spacing = (ImageView) findViewById(R.id.spacing);
    // Scales from full to zero height while the bottom margin shrinks, then sets the spacer GONE.
    MarginScaleAnimation scale = new MarginScaleAnimation(1, 1, 1, 0, 300, spacing,true);
    spacing.startAnimation(scale);

    findViewById(R.id.startup).setVisibility(View.GONE);
    findViewById(R.id.prgUpdate).setVisibility(View.GONE);
    findViewById(R.id.refresh).setVisibility(View.GONE);
    scale.setAnimationListener(new Animation.AnimationListener() {
      public void onAnimationStart(Animation arg0) {
      }

      public void onAnimationRepeat(Animation arg0) {
      }
      public void onAnimationEnd(Animation arg0) {
        if (mPlayer != null && mPlayer.mAccountName != null) {
          if (mPlayer.mAccountName.length() == 0) {
            showView(Constants.VIEW_LOGIN);
          }
          findViewById(R.id.menu).setVisibility(View.VISIBLE);
          findViewById(R.id.bottomButtons).setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Keeps the chosen language when the system configuration changes by writing it into the new
   * configuration before applying it.
   */
  public void onConfigurationChanged(Configuration newConfig) {
    if (!"".equals(mLocale)) {
      newConfig.locale = new Locale(mLocale);
    }
    super.onConfigurationChanged(newConfig);
    Locale.setDefault(newConfig.locale);
    getResources().updateConfiguration(newConfig, getResources().getDisplayMetrics());
  }

  /**
   * Rebuilds the activity after a language change, repeating onCreate's layout setup without
   * re-running the data init or starting a second timer. Unlike onCreate, an empty language
   * setting here still rewrites the configuration with the default locale when the languages
   * differ.
   */
  private void resetEverything() {
    mThis = this;
    Configuration config = getBaseContext().getResources().getConfiguration();
    mLocale = getPreferences(Context.MODE_PRIVATE).getString("language", "");
    if (!config.locale.getLanguage().equals(mLocale)) {
      Locale locale;
      if (mLocale.length() > 0) {
        locale = new Locale(mLocale);
      } else {
        locale = Locale.getDefault();
      }
      Locale.setDefault(locale);
      config.locale = locale;
      getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    mThis.fetchKeyChain();
    mRoboto = Typeface.createFromAsset(getAssets(), "roboto.ttf");
    mGothic = Typeface.createFromAsset(getAssets(), "farcry3.ttf");

    setContentView(R.layout.main);
    ((TextView)findViewById(R.id.txtStartup)).setText(R.string.strUpdating);
    mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
    mMainMenuClicked = new MainMenuClickListener();
    ((ComparisonBar) findViewById(R.id.prgDecode)).setBitmap(R.drawable.main_bar);
    ((ComparisonBar) findViewById(R.id.barLevel)).setBitmap(R.drawable.main_bar2);
    mBtnDecoding = (LinearLayout) findViewById(R.id.btnDecoding);
    setGothic((TextView) mBtnDecoding.findViewById(R.id.txtTitle));
    mBtnMiniGame = (LinearLayout) findViewById(R.id.btnMinigame);
    setGothic(mBtnMiniGame);
    mBtnLoadouts = (LinearLayout) findViewById(R.id.btnLoadouts);
    setGothic(mBtnLoadouts);
    mBtnChallenge = (LinearLayout) findViewById(R.id.btnChallenge);
    setGothic(mBtnChallenge);
    mBtnStats = (LinearLayout) findViewById(R.id.btnStats);
    setGothic(mBtnStats);
    mBtnMyMaps = (LinearLayout) findViewById(R.id.btnMyMaps);
    setGothic(mBtnMyMaps);
    mBtnRefresh = (Button)findViewById(R.id.btnRefresh);
    setGothic(mBtnRefresh);
    mBtnSignOut = (Button)findViewById(R.id.btnSignOut);
    setGothic(mBtnSignOut);
    mBtnRetry = (Button)findViewById(R.id.btnRetry);
    setGothic(mBtnRetry);
    mBtnLanguage = (Button)findViewById(R.id.btnLanguage);
    setGothic(mBtnLanguage);
    mViewRefresh = (LinearLayout)findViewById(R.id.viewRefreshing);
    mBtnDecoding.setOnClickListener(mMainMenuClicked);
    mBtnMiniGame.setOnClickListener(mMainMenuClicked);
    mBtnLoadouts.setOnClickListener(mMainMenuClicked);
    mBtnChallenge.setOnClickListener(mMainMenuClicked);
    mBtnStats.setOnClickListener(mMainMenuClicked);
    mBtnMyMaps.setOnClickListener(mMainMenuClicked);
    mBtnRefresh.setOnClickListener(mMainMenuClicked);
    mBtnRetry.setOnClickListener(mMainMenuClicked);
    mBtnSignOut.setOnClickListener(mMainMenuClicked);
    mBtnLanguage.setOnClickListener(mMainMenuClicked);
    
    mBtnDecoding.setSoundEffectsEnabled(false);
    mBtnMiniGame.setSoundEffectsEnabled(false);
    mBtnLoadouts.setSoundEffectsEnabled(false);
    mBtnChallenge.setSoundEffectsEnabled(false);
    mBtnStats.setSoundEffectsEnabled(false);
    mBtnMyMaps.setSoundEffectsEnabled(false);
    mBtnRefresh.setSoundEffectsEnabled(false);
    mBtnRetry.setSoundEffectsEnabled(false);
    mBtnSignOut.setSoundEffectsEnabled(false);
    mBtnLanguage.setSoundEffectsEnabled(false);
    
    mViewChallenges = (ChallengesLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_CHALLENGE);
    mViewDecoding = (DecodingLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_DECODING);
    mViewLoadouts = (LoadoutsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_LOADOUTS);
    mViewMaps = (MyMapsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_MYMAPS);
    mViewStats = (StatsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_STATS);
    mViewEditLoadout = (EditLoadoutLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_EDIT_LOADOUT);
    mViewMinigame = (MiniGameLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_MINIGAME);
    
    showView(Constants.VIEW_MAIN_MENU);
    mBtnRefresh.setVisibility(View.INVISIBLE);
    reloadData();
    initData();
  }
  
  /**
   * Applies the stored language to the resources if one is set and differs from the current one;
   * no views are rebuilt.
   */
  public void updateLanguage() {
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    Configuration config = getBaseContext().getResources().getConfiguration();
    mLocale = prefs.getString("language", "");
    if (!"".equals(mLocale) && !config.locale.getLanguage().equals(mLocale)) {
      Locale locale = new Locale(mLocale);
      Locale.setDefault(locale);
      config.locale = locale;
      getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
  }
  
  /**
   * Sets up the session. It recreates static objects that close() nulled, initializes the static
   * data tables and starts the update timer. The chosen language is applied before the layout is
   * inflated, so resources resolve in it. It then wires the menu and starts loading through
   * initData.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mThis = this;
    if (mPlayer == null) {
      mPlayer = new Player();
    }
    if (mFriend == null) {
      mFriend = new Player();
    }
    if (mCurrentLoadout == null) {
      mCurrentLoadout = new Loadout();
    }
    if (mScreenStack == null) {
      mScreenStack = new Stack<Integer>();
    }
    if (mHandler == null) {
      mHandler = new Handler();
    }
    AttachmentData.init();
    AssetData.init();
    WeaponData.init();
    ModData.init();
    SkillData.init();
    TacticData.init();
    mUpdateTimer = new UpdateTimer();
    // First tick after one second; UpdateTimer reposts itself from then on.
    mThis.mHandler.postDelayed(mUpdateTimer, 1000);
    Configuration config = getBaseContext().getResources().getConfiguration();
    mLocale = getPreferences(Context.MODE_PRIVATE).getString("language", "");
    // Only a non-empty stored language that differs from the current one is applied; otherwise the
    // system locale stays.
    if (!"".equals(mLocale) && !config.locale.getLanguage().equals(mLocale)) {
      Locale locale = new Locale(mLocale);
      Locale.setDefault(locale);
      config.locale = locale;
      getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    mThis.fetchKeyChain();
    // Fonts must load before the setGothic calls below.
    mRoboto = Typeface.createFromAsset(getAssets(), "roboto.ttf");
    mGothic = Typeface.createFromAsset(getAssets(), "farcry3.ttf");

    setContentView(R.layout.main);
    ((TextView)findViewById(R.id.txtStartup)).setText(R.string.strUpdating);
    mViewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
    mMainMenuClicked = new MainMenuClickListener();
    ((ComparisonBar) findViewById(R.id.prgDecode)).setBitmap(R.drawable.main_bar);
    ((ComparisonBar) findViewById(R.id.barLevel)).setBitmap(R.drawable.main_bar2);
    mBtnDecoding = (LinearLayout) findViewById(R.id.btnDecoding);
    setGothic((TextView) mBtnDecoding.findViewById(R.id.txtTitle));
    mBtnMiniGame = (LinearLayout) findViewById(R.id.btnMinigame);
    setGothic(mBtnMiniGame);
    // onCreate makes the minigame button visible explicitly; resetEverything does not.
    mBtnMiniGame.setVisibility(View.VISIBLE);
    mBtnLoadouts = (LinearLayout) findViewById(R.id.btnLoadouts);
    setGothic(mBtnLoadouts);
    mBtnChallenge = (LinearLayout) findViewById(R.id.btnChallenge);
    setGothic(mBtnChallenge);
    mBtnStats = (LinearLayout) findViewById(R.id.btnStats);
    setGothic(mBtnStats);
    mBtnMyMaps = (LinearLayout) findViewById(R.id.btnMyMaps);
    setGothic(mBtnMyMaps);
    mBtnRefresh = (Button)findViewById(R.id.btnRefresh);
    setGothic(mBtnRefresh);
    mBtnSignOut = (Button)findViewById(R.id.btnSignOut);
    setGothic(mBtnSignOut);
    mBtnRetry = (Button)findViewById(R.id.btnRetry);
    setGothic(mBtnRetry);
    mBtnLanguage = (Button)findViewById(R.id.btnLanguage);
    setGothic(mBtnLanguage);
    mViewRefresh = (LinearLayout)findViewById(R.id.viewRefreshing);
    mBtnDecoding.setOnClickListener(mMainMenuClicked);
    mBtnMiniGame.setOnClickListener(mMainMenuClicked);
    mBtnLoadouts.setOnClickListener(mMainMenuClicked);
    mBtnChallenge.setOnClickListener(mMainMenuClicked);
    mBtnStats.setOnClickListener(mMainMenuClicked);
    mBtnMyMaps.setOnClickListener(mMainMenuClicked);
    mBtnRefresh.setOnClickListener(mMainMenuClicked);
    mBtnRetry.setOnClickListener(mMainMenuClicked);
    mBtnSignOut.setOnClickListener(mMainMenuClicked);
    mBtnLanguage.setOnClickListener(mMainMenuClicked);
    
    mBtnDecoding.setSoundEffectsEnabled(false);
    mBtnMiniGame.setSoundEffectsEnabled(false);
    mBtnLoadouts.setSoundEffectsEnabled(false);
    mBtnChallenge.setSoundEffectsEnabled(false);
    mBtnStats.setSoundEffectsEnabled(false);
    mBtnMyMaps.setSoundEffectsEnabled(false);
    mBtnRefresh.setSoundEffectsEnabled(false);
    mBtnRetry.setSoundEffectsEnabled(false);
    mBtnSignOut.setSoundEffectsEnabled(false);
    mBtnLanguage.setSoundEffectsEnabled(false);
    
    // Screens are found by fixed child index, so these constants must match the child order of the
    // flipper in the layout.
    mViewChallenges = (ChallengesLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_CHALLENGE);
    mViewDecoding = (DecodingLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_DECODING);
    mViewLoadouts = (LoadoutsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_LOADOUTS);
    mViewMaps = (MyMapsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_MYMAPS);
    mViewStats = (StatsLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_STATS);
    mViewEditLoadout = (EditLoadoutLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_EDIT_LOADOUT);
    mViewMinigame = (MiniGameLayout) mThis.mViewFlipper.getChildAt(Constants.VIEW_MINIGAME);
    
    // Shows the main menu and pushes whichever child was displayed before onto the back stack.
    showView(Constants.VIEW_MAIN_MENU);
    mBtnRefresh.setVisibility(View.INVISIBLE);
    reloadData();
    initData();
  }

  /**
   * Shows progress as a bar and a whole percentage, and the remaining time as two-digit parts. For
   * 3725 seconds: s=5, l=62, m=2, h=1, shown as 01:02:05. Hours are taken modulo 60, so 61 hours
   * shows 01; progress 0.456 shows 45%.
   */
  private void setDecodingProgress(double progress, long secsLeft) {
    ComparisonBar decode = ((ComparisonBar) findViewById(R.id.prgDecode));
    decode.setProgress(progress);
    decode.setOldValue(progress);
    ((TextView) findViewById(R.id.txtDecoding)).setText((int) (progress * 100) + "%");
    int s = (int) (secsLeft % 60);
    long l = secsLeft / 60;
    int m = (int) (l % 60);
    int h = (int) ((l / 60) % 60);
    ((TextView) findViewById(R.id.txtSeconds)).setText(String.format("%02d", s));
    ((TextView) findViewById(R.id.txtMinutes)).setText(String.format("%02d", m));
    ((TextView) findViewById(R.id.txtHours)).setText(String.format("%02d", h));
  }

  /**
   * Redraws the main-menu summary from cached layout data: best decode progress and countdown,
   * new-item badge, rewards left, challenge percentages and player level. Each part is hidden
   * while its source has no data.
   */
  private void reloadData() {
    if (mViewDecoding.mHasData && mCanShowDecodeProgress) {
      long timestamp = DecodingLayout.getTimeStamp();
      // The decoding screen picks the best server for the current timestamp; -1 means there is
      // none to show.
      mShownServer = mViewDecoding.getBestServer(timestamp);
      DebugLog.log("Best server is " + mShownServer);
      if (mShownServer != -1) {
        findViewById(R.id.viewProgress).setVisibility(View.VISIBLE);
        double progress = DecodingLayout.getServerProgress(mShownServer, timestamp);
        long timeRemaining = DecodingLayout.getServerTimeRemaining(mShownServer, timestamp);
        setDecodingProgress(progress, timeRemaining);
        if (!mDecoding) {
          mDecoding = true;
        }
      } else {
        mDecoding = false;
        findViewById(R.id.viewProgress).setVisibility(View.INVISIBLE);
      }
      // The badge shows counts up to 9 and "!" for 10 or more.
      int itemCount = mViewDecoding.getNewItems(timestamp);
      if( itemCount > 0 ) {
        findViewById(R.id.viewNotification).setVisibility(View.VISIBLE);
        if( itemCount > 9 ) {
          ((TextView) findViewById(R.id.txtNotification)).setText("!");
        } else {
          ((TextView) findViewById(R.id.txtNotification)).setText(""+itemCount);
        }
      } else {
        findViewById(R.id.viewNotification).setVisibility(View.INVISIBLE);
      }
    } else {
      findViewById(R.id.viewProgress).setVisibility(View.INVISIBLE);
      findViewById(R.id.viewNotification).setVisibility(View.INVISIBLE);
    }


    // Shown once the minigame reports a count of zero or more; this method never hides it again.
    if( mViewMinigame.mRewardsLeft >= 0 ) {
      findViewById(R.id.viewRewards).setVisibility(View.VISIBLE);
      ((TextView)findViewById(R.id.txtRewardsValue)).setText(""+mViewMinigame.mRewardsLeft);
    }
    
    // Challenge progress is hidden when the chosen language is "de", and also when there is no
    // data or the list is empty.
    if( mViewChallenges.mHasData && !ChallengesLayout.isEmpty && !mLocale.equals("de")) {
      findViewById(R.id.viewChallenges).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.txtDaily)).setText(mViewChallenges.getTotalProgress(true) + "%");
      ((TextView) findViewById(R.id.txtWeekly)).setText(mViewChallenges.getTotalProgress(false) + "%");
    } else {
      findViewById(R.id.viewChallenges).setVisibility(View.INVISIBLE);
    }
    if( mPlayer.mHasData ) {
      ComparisonBar bar = ((ComparisonBar) findViewById(R.id.barLevel));
      bar.setOldValue(mPlayer.getLevelProgress());
      bar.setProgress(mPlayer.getLevelProgress());
      ((TextView)findViewById(R.id.txtLevel)).setText(""+mPlayer.mRank);
      findViewById(R.id.viewLevel).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.viewLevel).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Called every second by UpdateTimer. It keeps the abort dialog and decoding screen ticking.
   * When the shown server reaches full progress it falls back to reloadData, which picks a new
   * best server and updates the badge.
   */
  public void updateDecodes() {
    if (mViewDecoding != null && mViewDecoding.mHasData) {
      if( mAbortDecodeDialog != null && mAbortDecodeDialog.isShowing() ) {
        mAbortDecodeDialog.update();
      }
      if (mShownServer >= 0) {
        long timestamp = DecodingLayout.getTimeStamp();
        double progress = DecodingLayout.getServerProgress(mShownServer, timestamp);
        if( progress >= 1.0 ) {
          reloadData();
        } else {
          long timeRemaining = DecodingLayout.getServerTimeRemaining(mShownServer, timestamp);
          setDecodingProgress(progress, timeRemaining);
          mViewDecoding.updateGUI();
        }
      } else {
        mViewDecoding.updateGUI();
      }
    }
  }

  /**
   * One listener for all menu buttons, dispatching on the tapped view's identity. Navigation taps
   * also log an analytics event naming the section, and exceptions are caught and logged.
   */
  private class MainMenuClickListener implements View.OnClickListener {
    public void onClick(View button) {
      HashMap<String, String> parameters = new HashMap<String, String>();
      try {
        if( button == mBtnRetry ) {
          initData();
        } else if (button == mBtnDecoding) {
          showView(Constants.VIEW_DECODING);
          mViewDecoding.updateGUI();
          parameters.put("Tapped","Decoding");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnMiniGame) {
          showView(Constants.VIEW_MINIGAME);
          parameters.put("Tapped","The Grid");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnLoadouts) {
          showView(Constants.VIEW_LOADOUTS);
          parameters.put("Tapped","Loadouts");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnChallenge) {
          ((ChallengesLayout) showView(Constants.VIEW_CHALLENGE)).reloadData();
          parameters.put("Tapped","Challenges");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnStats) {
          showView(Constants.VIEW_STATS);
          parameters.put("Tapped","Stats");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnMyMaps) {
          showView(Constants.VIEW_MYMAPS);
          parameters.put("Tapped","Maps");
          FlurryAgent.onEvent("Main menu",parameters);
        } else if (button == mBtnRefresh) {
          FarCry3Activity.refresh();
        } else if (button == mBtnSignOut) {
          // Sign out clears stored credentials and the back stack. showView does not push when
          // going to login, so back from there closes the app.
          WebAPI.logout();
          mThis.clearKeyChain();
          mScreenStack.clear();
          showView(Constants.VIEW_LOGIN);
        } else if( button == mBtnLanguage ) {
          showFC3Dialog(Constants.DLG_SELECT_LANGUAGE);
        }
      } catch (Exception e) {
        DebugLog.exception(e);
      }
    }
  }

  /**
   * Runs updateDecodes and reposts itself aiming at a one-second period: if the update took 30 ms,
   * the next run is 970 ms later. A run longer than a second gives a negative delay, which Handler
   * treats as zero. Reposting stops once mHandler is null.
   */
  private class UpdateTimer implements Runnable {
    public void run() {
      long s = System.currentTimeMillis();
      updateDecodes();
      long diff = 1000 + s - System.currentTimeMillis();
      if (mHandler != null) {
        mHandler.postDelayed(this, diff);
      }
    }
  }

  /**
   * Loads unlock definitions off the UI thread. It reads a manifest with times and URLs for the
   * unlock service and settings documents and fetches both. It then parses them, publishes the
   * results to the static data holders and sorts items by unlock rank. Returns false on any
   * missing document or parse error.
   */
  class UpdateTask extends AsyncTask<Void, Void, Boolean> {
    @Override
    protected Boolean doInBackground(Void... arg0) {
      String unlockService = null;
      String unlockSettings = null;
      String unlockServiceURL = "";
      String unlockSettingsURL = "";
      long unlockServiceTime = 0;
      long unlockSettingsTime = 0;

      JSONObject o = WebAPI.getUpdate();
      // Without a manifest both times stay 0, so a stored time of 0 or more passes the checks
      // below; if the null-URL call then fails, the URL call uses an empty string.
      if( o == null ) {
        unlockServiceTime = 0;
        unlockSettingsTime = 0;
      } else {
        try {
          JSONObject service = o.getJSONObject("unlockservice");
          JSONObject settings = o.getJSONObject("CUnlockUISettings");
          unlockServiceTime = service.getLong("time");
          unlockServiceURL = service.getString("url");
          unlockSettingsTime = settings.getLong("time");
          unlockSettingsURL = settings.getString("url");
        } catch (Exception e) {
          DebugLog.exception(e);
        }
      }
      
      SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      
      // First get unlock service
      long oldServiceTime = prefs.getLong("unlockServiceTime", 0);
      // The null-URL call is tried only when the remote time is not newer than the stored one. A
      // null result from it falls back to the URL, and a second null aborts startup.
      if( oldServiceTime >= unlockServiceTime ) {
        unlockService = WebAPI.getUnlockService(null);
      }
      if( unlockService == null ) {
        unlockService = WebAPI.getUnlockService(unlockServiceURL);
        if( unlockService == null ) {
          return false;
        }
      }
      
      // Then unlock settings
      long oldSettingsTime = prefs.getLong("unlockSettingsTime", 0);
      if( oldSettingsTime >= unlockSettingsTime ) {
        unlockSettings = WebAPI.getUnlockSettings(null);
      }
      if( unlockSettings == null ) {
        unlockSettings = WebAPI.getUnlockSettings(unlockSettingsURL);
        if( unlockSettings == null ) {
          return false;
        }
      }

      // Now to parse them, if they're not null, from above
      if (unlockService == null || unlockSettings == null) {
        return false;
      } else {
        // Settings are parsed by a CategoryParser built on the unlock parser, so the unlock
        // service must be parsed first; each document gets a fresh SAX parser.
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        try {
          SAXParser parser = factory.newSAXParser();
          StringReader sr = new StringReader(unlockService);
          InputSource is = new InputSource(sr);
          UnlockParser unlocks = new UnlockParser();
          parser.parse(is, unlocks);
          CategoryParser categories = new CategoryParser(unlocks);
          parser = factory.newSAXParser();
          parser.parse(new InputSource(new StringReader(unlockSettings)), categories);
          
          Weapon.mWeapons = unlocks.mWeapons;
          // Remove empty categories
          int i;
          // Iterates from the end, so removing an empty category does not shift categories not yet
          // checked.
          for( i = categories.mPrimaryWeapons.size(); i > 0; i-- ) {
            if( categories.mPrimaryWeapons.get(i-1).mItems.size() == 0 ) {
              categories.mPrimaryWeapons.remove(i-1);
            }
          }
          
          Weapon.mPrimaryWeapons = categories.mPrimaryWeapons;          
          Weapon.mSecondaryWeapons = categories.mSecondaryWeapons;
          Weapon.mAttachments = unlocks.mAttachments;
          Attachments.mUpgrades = categories.mUpgrades;
          Assets.mAssets = unlocks.mAssets;
          Assets.mCategories = categories.mAssets;
          Skills.mSkills = unlocks.mSkills;
          Skills.mCategories = categories.mSkills;
          Tactics.mTactics = unlocks.mTactics;
          Mods.mMods = unlocks.mMods;
          // The parser fields are nulled after their lists are handed to the static holders, so
          // the parsers no longer reference them.
          unlocks.mAssets = null;
          unlocks.mAttachments = null;
          unlocks.mMods = null;
          unlocks.mSkills = null;
          unlocks.mTactics = null;
          unlocks.mWeapons = null;
          categories.mAssets = null;
          categories.mMods = null;
          categories.mPrimaryWeapons = null;
          categories.mSecondaryWeapons = null;
          categories.mSkills = null;
          categories.mTactics = null;
          categories.mUpgrades = null;
          
          // Each list is ordered by ascending unlock rank with a bubble sort that swaps only when
          // the later item ranks strictly lower, so equal ranks keep their parsed order. Items are
          // ids looked up in the matching holder to get their rank.
          for (UnlockParser.WeaponStruct weapon : Weapon.mWeapons) {
            if (weapon.mIsPrimary) {
              for( UnlockParser.CategoryStruct cat : weapon.mAttachmentCategories ) {
                for (i = cat.mItems.size(); i > 1; i--) {
                  for (int j = 1; j < i; j++) {
                    int id1 = cat.mItems.get(j - 1);
                    int id2 = cat.mItems.get(j);
                    int rank1 = Weapon.mAttachments.get(id1).mUnlockAtRank;
                    int rank2 = Weapon.mAttachments.get(id2).mUnlockAtRank;
                    if (rank2 < rank1) {
                      cat.mItems.set(j - 1, id2);
                      cat.mItems.set(j, id1);
                    }
                  }
                }
              }
            } else {
              // Secondary weapons get a sorted copy in mSortedAttachments, leaving mAttachments in
              // parsed order; primary weapons are sorted in place within each attachment category.
              for (i = 0; i < weapon.mAttachments.size(); i++) {
                weapon.mSortedAttachments.add(weapon.mAttachments.get(i));
              }
              for (i = weapon.mSortedAttachments.size(); i > 1; i--) {
                for (int j = 1; j < i; j++) {
                  int id1 = weapon.mSortedAttachments.get(j - 1);
                  int id2 = weapon.mSortedAttachments.get(j);
                  int rank1 = Weapon.mAttachments.get(id1).mUnlockAtRank;
                  int rank2 = Weapon.mAttachments.get(id2).mUnlockAtRank;
                  if (rank2 < rank1) {
                    weapon.mSortedAttachments.set(j - 1, id2);
                    weapon.mSortedAttachments.set(j, id1);
                  }
                }
              }
            }
          }
          for (UnlockParser.CategoryStruct cat : Skills.mCategories) {
            for (i = cat.mItems.size(); i > 1; i--) {
              for (int j = 1; j < i; j++) {
                int id1 = cat.mItems.get(j - 1);
                int id2 = cat.mItems.get(j);
                int rank1 = Skills.mSkills.get(id1).mUnlockAtRank;
                int rank2 = Skills.mSkills.get(id2).mUnlockAtRank;
                if (rank2 < rank1) {
                  cat.mItems.set(j - 1, id2);
                  cat.mItems.set(j, id1);
                }
              }
            }
          }
          for (UnlockParser.CategoryStruct cat : Assets.mCategories) {
            for (i = cat.mItems.size(); i > 1; i--) {
              for (int j = 1; j < i; j++) {
                int id1 = cat.mItems.get(j - 1);
                int id2 = cat.mItems.get(j);
                int rank1 = Assets.mAssets.get(id1).mUnlockAtRank;
                int rank2 = Assets.mAssets.get(id2).mUnlockAtRank;
                if (rank2 < rank1) {
                  cat.mItems.set(j - 1, id2);
                  cat.mItems.set(j, id1);
                }
              }
            }
          }
          // Tactics are sorted as objects directly rather than as ids.
          for (i = Tactics.mTactics.size(); i > 1; i--) {
            for (int j = 1; j < i; j++) {
              int rank1 = Tactics.mTactics.get(j - 1).mUnlockAtRank;
              int rank2 = Tactics.mTactics.get(j).mUnlockAtRank;
              if (rank2 < rank1) {
                UnlockParser.TacticStruct temp = Tactics.mTactics.get(j - 1);
                Tactics.mTactics.set(j - 1, Tactics.mTactics.get(j));
                Tactics.mTactics.set(j, temp);
              }
            }
          }
          for (UnlockParser.CategoryStruct cat : Weapon.mPrimaryWeapons) {
            for (i = cat.mItems.size(); i > 1; i--) {
              for (int j = 1; j < i; j++) {
                int rank1 = Weapon.getUnlockRank(cat.mItems.get(j - 1));
                int rank2 = Weapon.getUnlockRank(cat.mItems.get(j));
                if (rank2 < rank1) {
                  int temp = cat.mItems.get(j - 1);
                  cat.mItems.set(j - 1, cat.mItems.get(j));
                  cat.mItems.set(j, temp);
                }
              }
            }
          }
          for (UnlockParser.CategoryStruct cat : Weapon.mSecondaryWeapons) {
            for (i = cat.mItems.size(); i > 1; i--) {
              for (int j = 1; j < i; j++) {
                int rank1 = Weapon.getUnlockRank(cat.mItems.get(j - 1));
                int rank2 = Weapon.getUnlockRank(cat.mItems.get(j));
                if (rank2 < rank1) {
                  int temp = cat.mItems.get(j - 1);
                  cat.mItems.set(j - 1, cat.mItems.get(j));
                  cat.mItems.set(j, temp);
                }
              }
            }
          }
          
          // Reorders primary categories: the first moves to the end, then the third moves to the
          // front, so [A,B,C,D] becomes [B,C,D,A] and then [D,B,C,A]. With fewer than three
          // categories get(2) throws, and the catch turns that into a failed update.
          UnlockParser.CategoryStruct temp = Weapon.mPrimaryWeapons.get(0);
          Weapon.mPrimaryWeapons.remove(0);
          Weapon.mPrimaryWeapons.add(temp);
          UnlockParser.CategoryStruct temp2 = Weapon.mPrimaryWeapons.get(2);
          Weapon.mPrimaryWeapons.remove(2);
          Weapon.mPrimaryWeapons.insertElementAt(temp2,0);

          // Times are stored only after a successful parse, so a failed run takes the download
          // path again next time.
          editor.putLong("unlockServiceTime",unlockServiceTime);
          editor.putLong("unlockSettingsTime",unlockSettingsTime);
          editor.commit();
          
        } catch (Exception e) {
          DebugLog.exception(e);
          return false;
        }
      }
      return true;
    }
    /**
     * Runs on the UI thread. Failure shows the retry button. With a stored account name the saved
     * credentials are used to sign in; with none, initDone leads to the login screen.
     */
    @Override
    protected void onPostExecute(Boolean result) {
      if( result == false ) {
        initError();
      } else if (mPlayer.mAccountName.length() > 0) {
        Player p = mPlayer;
        WebAPI.login(p.mAccountName, p.mPassword, p.mPlatform, true);
      } else {
        initDone();
      }
    }
  }

  /**
   * Scale animation that also animates the view's bottom margin and requests layout each frame, so
   * the views below move with it; it can set the view GONE at the end. The view must sit in a
   * LinearLayout, since its params are cast to LinearLayout.LayoutParams.
   */
  public class MarginScaleAnimation extends ScaleAnimation {
    private View mView;
    private LinearLayout.LayoutParams mLayoutParams;
    private int mMarginBottomFromY;
    private int mMarginBottomToY;
    private boolean mVanishAfter = false;

    public MarginScaleAnimation(float fromX, float toX, float fromY, float toY, int duration, View view, boolean vanishAfter) {
      super(fromX, toX, fromY, toY);
      super.setInterpolator(new DecelerateInterpolator());
      setDuration(duration);
      mView = view;
      mVanishAfter = vanishAfter;
      mLayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
      // Margins are computed from the height at construction time. With height 40, bottom margin
      // 10, fromY 1 and toY 0, the margin runs from 10 to -50; a negative margin pulls the
      // following views up over the collapsing one.
      int height = mView.getHeight();
      mMarginBottomFromY = (int) (height * fromY) + mLayoutParams.bottomMargin - height;
      mMarginBottomToY = (int) (0 - ((height * toY) + mLayoutParams.bottomMargin)) - height;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
      super.applyTransformation(interpolatedTime, t);
      // Frames before the end interpolate the margin. The final frame only hides the view when
      // vanishAfter is set and leaves the margin at its last interpolated value.
      if (interpolatedTime < 1.0f) {
        int newMarginBottom = mMarginBottomFromY + (int) ((mMarginBottomToY - mMarginBottomFromY) * interpolatedTime);
        mLayoutParams.setMargins(mLayoutParams.leftMargin, mLayoutParams.topMargin, mLayoutParams.rightMargin, newMarginBottom);
        mView.getParent().requestLayout();
      } else if (mVanishAfter) {
        mView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Resets the in-memory credentials, with the platform back to "1", and blanks the stored user
   * and password; the stored platform is kept.
   */
  void clearKeyChain() {
    mPlayer.mAccountName = "";
    mPlayer.mPassword = "";
    mPlayer.mPlatform = "1";
    mPlayer.mToken = "";
    mPlayer.mPID = "";
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("user","");
    editor.putString("pass","");
    editor.commit();
  }
  
  /**
   * True during a full refresh, including the first load, since the flag starts true.
   */
  public static boolean isRefreshing() {
    return mRefreshAll;
  }
  
  /**
   * Removes both the saved game id and the game data string.
   */
  public static void clearGame() {
    SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("gameid");
    editor.remove("game");
    editor.commit();
  }
  
  /**
   * Stores id and level as one string: id "g7" with level 3 gives "g7, 3". getGame returns it
   * unparsed, or an empty string when unset.
   */
  public static void setGame(String gameId, int gameLevel) {
    SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("gameid", gameId + ", " + gameLevel);
    editor.commit();
  }
  
  public static String getGame() {
    SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
    return prefs.getString("gameid", "");
  }
  
  /**
   * Loads stored credentials into mPlayer, defaulting to an empty name and password and platform
   * "1". UpdateTask signs in automatically when the name is non-empty.
   */
  public void fetchKeyChain() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    Player p = mPlayer;
    p.mAccountName = prefs.getString("user", "");
    p.mPassword = prefs.getString("pass", "");
    p.mPlatform = prefs.getString("platform", "1");
  }
  
  /**
   * Persists the language code and sets the flag that makes onPause finish the activity and
   * onStart rebuild it with resetEverything.
   */
  public static void saveLanguage(String langCode) {
    SharedPreferences prefs = mThis.getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("language", langCode);
    editor.commit();
    mThis.mLanguageChanged = true;
  }
  
  
  /**
   * Persists the current name, password and platform; APIResult calls it once a player id has
   * arrived.
   */
  private void saveKeyChain() {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    SharedPreferences.Editor editor = prefs.edit();
    Player p = mPlayer;
    editor.putString("user", p.mAccountName);
    editor.putString("pass", p.mPassword);
    editor.putString("platform", p.mPlatform);
    editor.commit();
  }
  
}
