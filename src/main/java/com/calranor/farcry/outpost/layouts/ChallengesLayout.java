/*
 * Shows five daily or five weekly challenges, each with a progress bar and an XP label, plus a
 * combined bar and an XP total. APIResult parses the JSON reply into static arrays that every
 * instance shares. reloadData draws whichever set mDaily selects, but only after mHasData is set
 * and loadView has bound the views. Focus moving to the daily or weekly button flips mDaily and
 * redraws. refresh clears the flags before asking WebAPI for new data, and destroyView drops the
 * view references.
 */
package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calranor.farcry.outpost.ComparisonBar;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChallengesLayout extends FC3Layout implements View.OnFocusChangeListener {
	/**
	 * Static, so parsed challenge data is shared by instances and outlives destroyView, which
	 * clears only views.
	 */
	private static Vector<String> mDailyNames = new Vector<String>();
	private static Vector<String> mWeeklyNames = new Vector<String>();
	/**
	 * Fixed at five entries to match the five rows drawn by reloadData; a stats array longer than
	 * five throws inside APIResult and is caught there.
	 */
	private static int[] mDailyProgress 	= new int[5];
	private static int[] mWeeklyProgress 	= new int[5];
	private static int[] mDailyTarget 		= new int[5];
	private static int[] mWeeklyTarget 		= new int[5];
	/**
	 * XP rewards from the reply: the All pair comes from allDone (every challenge in a set
	 * finished), the One pair from oneDone (per finished challenge).
	 */
	private static int mDailyAll = 0;
	private static int mWeeklyAll = 0;
	private static int mDailyOne = 0;
	private static int mWeeklyOne = 0;
	

	/**
	 * Set by APIResult when "daily" is not a JSON object; reloadData then hides the progress views
	 * and shows only txtEmpty.
	 */
	public static boolean isEmpty = false;
	
	/**
	 * True shows the daily set, false the weekly; reset to true each time this layout becomes
	 * visible.
	 */
	private boolean mDaily = true;
	
	private TextView[] mChallengeDescriptions = new TextView[5];
	private TextView[] mChallengeProgress = new TextView[5];
	private ComparisonBar[] mChallengeBars = new ComparisonBar[5];
	private ComparisonBar mTotalProgress;
	private TextView mTxtTotalXP,mTxtCompleteHeader,mTxtCompleteBody;
	private Button mBtnDaily,mBtnWeekly;
		
	private View mContentView;
	
	/****************************************************************************************/
	
	/**
	 * Constructor.
	 * @param context The context this is to be attached to.
	 * @param attrs The attributes for this view.
	 */
	public ChallengesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		if (!isInEditMode()) {
			initHeader(R.string.strChallenges);
		}
	}
		
	@Override
	public void reloadData() {
		// Stays idle until APIResult has set mHasData and the views exist; mTxtCompleteBody is
		// null before loadView and after destroyView.
		if(!mHasData || mTxtCompleteBody == null) return;

		hideLoadingView();
		
		mTxtCompleteBody.setGravity(Gravity.LEFT);
			
		if(!isEmpty) {
			// make everything visible
			FarCry3Activity.setAllChildrenVisibility((ViewGroup)findViewById(R.id.viewProgress), View.VISIBLE);
			FarCry3Activity.setAllChildrenVisibility((ViewGroup)findViewById(R.id.viewTotal), View.VISIBLE);
			findViewById(R.id.viewButtons).setVisibility(View.VISIBLE);
			mTxtCompleteHeader.setVisibility(View.VISIBLE);
			mTxtCompleteBody.setVisibility(View.VISIBLE);
			findViewById(R.id.txtEmpty).setVisibility(View.GONE);
			
			// get appropriate XP reward
			int reward_one = 0;
			int reward_all = 0;
			if(mDaily) {
				reward_one = mDailyOne;
				reward_all = mDailyAll;
				((TextView)findViewById(R.id.txtDaily)).setText(R.string.strDaily);
				mTxtCompleteBody.setText(R.string.strCompletedAllDailyChallenges);
			}else{
				reward_one = mWeeklyOne;
				reward_all = mWeeklyAll;
				((TextView)findViewById(R.id.txtDaily)).setText(R.string.strWeekly);
				mTxtCompleteBody.setText(R.string.strCompletedAllWeeklyChallenges);
			}
			
			// update texts
			String header = FarCry3Activity.getResString(R.string.strAllChallengesCompleted).replace("[xp_value]", reward_all+"");
			mTxtCompleteHeader.setText(header);
			
			// update progress bars and titles
			int xp = 0;
			int done = 0;
			for(int i=0; i<5; i++) {
				mChallengeDescriptions[i].setText(getChallengeTitle(i, mDaily));
				// A ratio of 1 or more counts as finished and shows the per-challenge reward in
				// orange instead of the fraction: 3 of 3 gives 1.0 and the reward, 2 of 3 gives
				// about 0.67 and "2/3" in white.
				if(getChallengeProgress(i, mDaily) >= 1F) {
					mChallengeProgress[i].setText(FarCry3Activity.getResString(R.string.strXPValue).replace("[xp_value]", reward_one+""));
					mChallengeProgress[i].setTextColor(FarCry3Activity.resolveColor(R.color.fc3_orange));
				}else{
					mChallengeProgress[i].setText(getChallengeProgressString(i, mDaily));
					mChallengeProgress[i].setTextColor(FarCry3Activity.resolveColor(R.color.fc3_white));
				}
				if(getChallengeProgress(i, mDaily) >= 1F) {
					xp += reward_one;
					done++;
				}
				// The ratio is passed unclamped, so progress past the target gives a value above
				// 1.
				mChallengeBars[i].setProgress(getChallengeProgress(i, mDaily));
				mChallengeBars[i].setOldValue(getChallengeProgress(i, mDaily));
			}
			// With a daily per-challenge reward of 100 and an all-done reward of 500, five
			// finished gives 5*100+500 = 1000 XP and shows viewComplete; three finished gives 300
			// XP and hides it.
			if(done == 5){
				xp += reward_all;
				findViewById(R.id.viewComplete).setVisibility(View.VISIBLE);
			} else
				findViewById(R.id.viewComplete).setVisibility(View.GONE);
			// Dividing by 5.0 keeps the fraction, so 3 finished gives 0.6 rather than integer 0.
			mTotalProgress.setProgress(done/5.0);
			mTotalProgress.setOldValue(done/5.0);
			mTxtTotalXP.setText(xp + " XP");
		}else{
            // INVISIBLE keeps these views' layout space while the header and body use GONE, so
            // txtEmpty appears without the screen shifting around the empty areas.
            FarCry3Activity.setAllChildrenVisibility((ViewGroup)findViewById(R.id.viewProgress), View.INVISIBLE);
            FarCry3Activity.setAllChildrenVisibility((ViewGroup)findViewById(R.id.viewTotal), View.INVISIBLE);
            findViewById(R.id.viewButtons).setVisibility(View.INVISIBLE);
            mTxtCompleteHeader.setVisibility(View.GONE);
            mTxtCompleteBody.setVisibility(View.GONE);
            findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Reacts only when this layout itself turns visible. mDaily is set true before
		// requestFocus, so the focus listener's check fails and does not trigger a second redraw.
		if (!isInEditMode() && changedView == this && visibility == View.VISIBLE) {
            if(FarCry3Activity.refreshFailed()) APIFail();
            else {
                mDaily = true;
                mBtnDaily.requestFocus();
            }
		}
	}
	
	@Override
	public void APIResult(String result, int code) {
		try{
			// Expects "daily" and "weekly" objects with "wpn" and "stats", plus "allDone" and
			// "oneDone" objects holding "daily" and "weekly" ints.
			JSONObject ret = new JSONObject(result);
			
			// A "daily" value that is not an object marks the data empty; a missing key makes get
			// throw, which the catch logs, leaving mHasData unchanged.
			if(ret.get("daily") instanceof JSONObject) {
				// get daily challenges
				JSONObject daily = ret.getJSONObject("daily");
				String weapon = daily.getString("wpn");
				JSONArray dailyStats = daily.getJSONArray("stats");
				for(int i=0; i<dailyStats.length(); i++) {
					JSONObject item = dailyStats.getJSONObject(i);
					String default_label = item.getString("name");
					// Each name's "[weapon]" placeholder becomes the set's "wpn" string.
					String label = default_label.replace("[weapon]", weapon);
					
					// populate mDailyNames
					if (mDailyNames.size() == i){
						mDailyNames.add(label);
					} else {
						mDailyNames.set(i, label);
					}					
					mDailyProgress[i] = item.getInt("progress");
					mDailyTarget[i] = item.getInt("required");
				}
				
				// get weekly challenges
				JSONObject weekly = ret.getJSONObject("weekly");
				weapon = weekly.getString("wpn");
				JSONArray weeklyStats = weekly.getJSONArray("stats");
				for(int i=0; i<weeklyStats.length(); i++) {
					JSONObject item = weeklyStats.getJSONObject(i);
					String default_label = item.getString("name");
					String label = default_label.replace("[weapon]", weapon);

					// populate mWeeklyNames
					if (mWeeklyNames.size() == i){
						mWeeklyNames.add(label);
					} else {
						mWeeklyNames.set(i, label);
					}	
					mWeeklyProgress[i] = item.getInt("progress");
					mWeeklyTarget[i] = item.getInt("required");
				}
				
				// get all done rewards
				JSONObject allDone = ret.getJSONObject("allDone");
				mDailyAll = allDone.getInt("daily");
				mWeeklyAll = allDone.getInt("weekly");
				
				// get one done rewards
				JSONObject oneDone = ret.getJSONObject("oneDone");
				mDailyOne = oneDone.getInt("daily");
				mWeeklyOne = oneDone.getInt("weekly");
				
				isEmpty = false;
			}else{
				isEmpty = true;
			}
			// Reached only when parsing finished without an exception, so partial failures leave
			// the previous mHasData state.
			mHasData = true;
		}catch(Exception ex){
			DebugLog.exception(ex);
		}
	}
	
	/**
	 * Vector.get throws if this index was never filled by APIResult.
	 */
	private static String getChallengeTitle(int id, boolean daily) {
		if(daily) return mDailyNames.get(id);
		else	  return mWeeklyNames.get(id);
	}
	
	private static String getChallengeProgressString(int id, boolean daily) {
		int prog;
		int req;
		if(daily) {
			prog = mDailyProgress[id];
			req  = mDailyTarget[id];
		}
		else {
			prog = mWeeklyProgress[id];
			req  = mWeeklyTarget[id];
		}
		// Plain text such as "2/3", with no clamping when progress exceeds the target.
		return prog + "/" + req;
	}
	
	private static float getChallengeProgress(int id, boolean daily) {
		int prog;
		int req;
		if(daily) {
			prog = mDailyProgress[id];
			req  = mDailyTarget[id];
		}
		else {
			prog = mWeeklyProgress[id];
			req  = mWeeklyTarget[id];
		}
		// Float division: a zero target gives Infinity (counted as finished by reloadData's check)
		// or NaN for 0/0 (counted as unfinished).
		return ((float)prog)/((float)req);
	}
	
	/**
	 * Integer percentages, rounded down at each step. For example, 3 of 4 adds 75, and the sum is
	 * divided by 5. Each entry is capped at 100. A zero target throws
	 * ArithmeticException here.
	 */
	public int getTotalProgress(boolean daily){
		int total_percent = 0;
		for(int i=0; i<5; i++) {
			// Daily divides first and then caps; weekly compares first, so a finished weekly entry
			// adds 100 without dividing.
			if(daily) total_percent += Math.min(mDailyProgress[i]*100/mDailyTarget[i], 100);
			else {
				if(mWeeklyProgress[i] >= mWeeklyTarget[i])
					total_percent += 100;
				else
					total_percent += mWeeklyProgress[i]*100/mWeeklyTarget[i];
			}
		}
		// Integer division, e.g. entries 75+100+0+50+20 = 245 gives 49.
		return (total_percent/5);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Acts only on gaining focus and only when the set actually changes, so refocusing the
		// current button does not redraw.
		if(v == mBtnDaily && !mDaily && hasFocus) {
			mDaily = true;
			reloadData();
		}
		else if(v == mBtnWeekly && mDaily && hasFocus) {
			mDaily = false;
			reloadData();
		}
	}

	@Override
	public void loadView() {
		FarCry3Activity.mThis.updateLanguage();
		
		// inflate content view
		LayoutInflater vi = (LayoutInflater) FarCry3Activity.mThis.getApplicationContext()
	            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated without a parent, then attached under contentView further down.
	    mContentView = vi.inflate(R.layout.challenge_content,null);
		
	    // setup progress bars and texts
	    mChallengeDescriptions[0] = (TextView) mContentView.findViewById(R.id.txtChallengeDesc1);
	    mChallengeDescriptions[1] = (TextView) mContentView.findViewById(R.id.txtChallengeDesc2);
	    mChallengeDescriptions[2] = (TextView) mContentView.findViewById(R.id.txtChallengeDesc3);
	    mChallengeDescriptions[3] = (TextView) mContentView.findViewById(R.id.txtChallengeDesc4);
	    mChallengeDescriptions[4] = (TextView) mContentView.findViewById(R.id.txtChallengeDesc5);
	    mChallengeProgress[0] = (TextView) mContentView.findViewById(R.id.txtChallengePrg1);
	    mChallengeProgress[1] = (TextView) mContentView.findViewById(R.id.txtChallengePrg2);
	    mChallengeProgress[2] = (TextView) mContentView.findViewById(R.id.txtChallengePrg3);
	    mChallengeProgress[3] = (TextView) mContentView.findViewById(R.id.txtChallengePrg4);
	    mChallengeProgress[4] = (TextView) mContentView.findViewById(R.id.txtChallengePrg5);
		FarCry3Activity.setGothic(mChallengeProgress[0]);
		FarCry3Activity.setGothic(mChallengeProgress[1]);
		FarCry3Activity.setGothic(mChallengeProgress[2]);
		FarCry3Activity.setGothic(mChallengeProgress[3]);
		FarCry3Activity.setGothic(mChallengeProgress[4]);
		
	    mChallengeBars[0] = (ComparisonBar) mContentView.findViewById(R.id.barChallenge1);
	    mChallengeBars[1] = (ComparisonBar) mContentView.findViewById(R.id.barChallenge2);
	    mChallengeBars[2] = (ComparisonBar) mContentView.findViewById(R.id.barChallenge3);
	    mChallengeBars[3] = (ComparisonBar) mContentView.findViewById(R.id.barChallenge4);
	    mChallengeBars[4] = (ComparisonBar) mContentView.findViewById(R.id.barChallenge5);
		
	    mChallengeBars[0].setBitmap(R.drawable.challengebar1);
	    mChallengeBars[1].setBitmap(R.drawable.challengebar2);
	    mChallengeBars[2].setBitmap(R.drawable.challengebar3);
	    mChallengeBars[3].setBitmap(R.drawable.challengebar4);
	    mChallengeBars[4].setBitmap(R.drawable.challengebar5);
		
		// setup buttons
		mBtnDaily = (Button) mContentView.findViewById(R.id.btnDaily);
		mBtnWeekly = (Button) mContentView.findViewById(R.id.btnWeekly);
		// Focus, not clicks, switches between the daily and weekly sets through onFocusChange.
		mBtnDaily.setOnFocusChangeListener(this);
		mBtnWeekly.setOnFocusChangeListener(this);
		
		// set up total progress bar
 	    mTotalProgress = (ComparisonBar) mContentView.findViewById(R.id.barProgress);
 	    mTotalProgress.setBitmap(R.drawable.challengebar0);
	    mTxtTotalXP = (TextView) mContentView.findViewById(R.id.txtXP);
	    mTxtCompleteHeader = (TextView) mContentView.findViewById(R.id.txtCompleteHeader);
	    mTxtCompleteBody = (TextView) mContentView.findViewById(R.id.txtCompleteBody);
	    FarCry3Activity.setGothic(mTxtCompleteHeader);
	    
	    // fix texts
	    FarCry3Activity.setGothic((TextView) mContentView.findViewById(R.id.txtDaily));
	    FarCry3Activity.setGothic((TextView) mContentView.findViewById(R.id.txtTotalXP));
	    FarCry3Activity.setGothic(mTxtTotalXP);
	    FarCry3Activity.setGothic(mBtnDaily);
	    FarCry3Activity.setGothic(mBtnWeekly);
	    
	    // insert content view
	    ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
	    // Content becomes part of this layout only here, after every view reference above is
	    // bound.
	    insertPoint.addView(mContentView);
	    
	    hideLoadingView();
	}
	
	@Override
	public void destroyView() {
		// clear data
		for(int i=0; i<5; i++) {
			// Nulling mTxtCompleteBody makes reloadData return early until loadView runs again;
			// the static challenge data is kept.
			mChallengeDescriptions[i] = null;
			mChallengeProgress[i] = null;
			mChallengeBars[i] = null;
		}
		mTotalProgress = null;
	    mTxtTotalXP = null;
	    mTxtCompleteHeader = null;
	    mTxtCompleteBody = null;
	    mBtnDaily = null;
		mBtnWeekly = null;

		mContentView = null;
		
		// clear complete view
		ViewGroup insertPoint = (ViewGroup) findViewById(R.id.contentView);
		// Removes the inflated content so a later loadView can insert a fresh copy.
		FarCry3Activity.closeAllChildren(insertPoint);
		
		// show loading view
		showLoadingView();
		
	    // finalize
	    System.gc();
	    System.runFinalization();
	}

	@Override
	public void refresh() {
		// Clearing mHasData keeps reloadData idle until APIResult sets it again.
		mHasData = false;
		mHasError = false;
		WebAPI.updateChallenges();
	}

}
