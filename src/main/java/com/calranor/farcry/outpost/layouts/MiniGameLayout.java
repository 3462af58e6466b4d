/*
 * Runs a grid puzzle mini-game screen and its menus, with server calls for levels, wins and daily
 * allowances. loadView inflates the contents into the contentView child, binds every widget and
 * registers this layout as the click listener, so it must run before any other method touches the
 * views. When the layout becomes visible it either resumes a saved game or shows the main menu.
 * WebAPI replies come back through APIResult. A finished board goes checkVictory, startVictory,
 * continueVictory, registerComplete, then the victory panel, and clearGame resets the state.
 * mDifficulty, mReward, mHintsLeft, mRewardsLeft and mCount carry state between these steps, and
 * destroyView sets the widget fields back to null.
 */
package com.calranor.farcry.outpost.layouts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.MiniGameView;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;

import java.util.Random;

import org.json.JSONObject;

/**
 * A RelativeLayout that is also the single OnClickListener for every button wired in loadView.
 * onClick tells the buttons apart by comparing references, so a new button needs both a listener
 * registration and a branch there.
 */
public class MiniGameLayout extends RelativeLayout implements android.view.View.OnClickListener
{
	/**
	 * Widget fields stay null until loadView binds them from minigame_contents, and destroyView
	 * sets them back to null.
	 */
	private TextView 	mTxtInstructionBody		= null;
	private TextView 	mTxtInstructionHeader	= null;
	/**
	 * These are panels switched by the show methods. showInstructions, showNewGame, showMenu,
	 * showLevelMenu and showVictory each make one of the instructions, new game, menu, level or
	 * victory panels visible and hide the other four.
	 */
	private View 		mViewMiniGamePlayArea	= null;
	private View 		mViewMiniGameMenu		= null;
	private View 		mViewMiniGameVictory	= null;
	private View 		mViewMiniGameLevel		= null;
	private View 		mViewMenu				= null;
	private View 		mViewNewGame			= null;
	private View 		mViewInstructions		= null;
	private View 		mViewHint				= null;
	private View 		mViewAbort				= null;
	
	private TextView 	mTxtDailyRewardsLeftValue2	= null;
	private TextView 	mTxtDailyRewardsLeft2		= null;
	private TextView 	mTxtHintLeftValue			= null;
	private TextView 	mTxtHintLeft            	= null;
	private TextView 	mTxtPerfectValue        	= null;
	private TextView 	mTxtPerfect             	= null;
	private TextView 	mTxtMovesValue          	= null;
	private TextView 	mTxtMoves               	= null;
	private TextView 	mTxtRewardProbabilityValue	= null;
	private TextView 	mTxtRewardProbability		= null;
	private TextView 	mTxtVictoryRewardsLeftValue	= null;
	private TextView 	mTxtVictoryRewardsLeft		= null;
	private Button 		mBtnPlayAgain           	= null;
	private Button 		mBtnQuitPlaying         	= null;
	private ImageView 	mImgVictoryIcon         	= null;
	private TextView 	mTxtVictoryExplain      	= null;
	private TextView 	mTxtVictoryBody         	= null;
	private TextView 	mTxtVictoryHeader       	= null;
	private TextView 	mTxtDailyHintsLeftValue2	= null;
	private TextView 	mTxtDailyHintsLeft2			= null;
	private Button 		mBtnInstructions2			= null;
	private Button 		mBtnReturnToMenu2			= null;
	private Button 		mBtnOk						= null;
	private Button 		mBtnHint					= null;
	private Button 		mBtnUndo					= null;
	private Button 		mBtnMenu					= null;
	private Button 		mBtnContinue				= null;
	private Button 		mBtnNewGame2				= null;
	private Button 		mBtnEasy					= null;
	private Button 		mBtnNormal					= null;
	private Button 		mBtnHard					= null;
	private Button 		mBtnCancel					= null;
	private Button 		mBtnNewGame					= null;
	private Button 		mBtnReturnToMenu			= null;
	private Button 		mBtnInstructions			= null;
	private Button 		mBtnCancel2					= null;
	private Button 		mBtnYes						= null;
	private Button 		mBtnNo						= null;
	private Button 		mBtnYes2					= null;
	
	/**
	 * Difficulty 0, 1 or 2 comes from a difficulty button or from the saved game. It selects the
	 * thresholds in calculateProbability and the tier table in startVictory, and it is sent with
	 * registerWin.
	 */
	private int			mDifficulty						= 0;
	/**
	 * -1 means no reward has been drawn. startVictory only runs its draw while this is -1, and
	 * clearGame puts it back to -1. startVictory yields 0 to 2, and registerComplete maps 0 to 4
	 * to tier names and icons.
	 */
	private int			mReward							= -1;
	/**
	 * Last computed reward chance in percent: 100, 50, 33 or 25.
	 */
	private int			mOdds							= -1;
	/**
	 * Stays -1 until updateDailyRewards parses a server reply, then holds 0 to 5.
	 */
	private int			mHintsLeft						= -1;
	/**
	 * Stays -1 until the first daily rewards reply. startVictory treats any value of 0 or less as
	 * nothing left to win.
	 */
	public int			mRewardsLeft					= -1;
	private View		mContentView					= null;
	private MiniGameView	mGameView					= null;
	/**
	 * Move count last passed to updateMoveCount. startVictory uses it to recompute the odds at the
	 * moment of victory.
	 */
	private int			mCount							= 0;
	
	/**
	 * Only the inflation constructor. The game contents are not built here but in loadView.
	 */
	public MiniGameLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
    protected void onVisibilityChanged (View changedView, int visibility) 
    {
        // Visibility callbacks also fire when an ancestor changes. Comparing changedView with this
        // limits the work to this layout's own show and hide.
        if(changedView == this && visibility == View.VISIBLE)
        {
        	// A non-empty saved game string means a game was in progress, so the level is fetched
        	// again instead of showing the menu.
        	String game = FarCry3Activity.getGame();
            
            if(game != null && game.length() > 0)
            {
				// The saved game is comma-separated: the level to load, then its difficulty. The
				// reply arrives as APIResult LOAD_LEVEL.
				String[] save = game.split(",");
				// The save needs at least two fields, and the second must parse as an integer
				// after trimming. For example "L7, 1" requests level L7 and sets mDifficulty to 1.
				mDifficulty = Integer.parseInt(save[1].trim());
				
	            // The panels are hidden while the fetching dialog is up. LOAD_LEVEL in APIResult
	            // makes the play area visible again.
	            mViewMiniGameLevel.setVisibility(View.GONE);
	            mViewMiniGamePlayArea.setVisibility(View.GONE);
	            mViewInstructions.setVisibility(View.GONE);
	            mViewMenu.setVisibility(View.GONE);
				// This can still show -1 if no daily rewards reply has arrived yet.
				mTxtHintLeftValue.setText("" + mHintsLeft);
	            
	            FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_GAME_DATA);				
	            // The request passes difficulty 0. The restored mDifficulty is what APIResult
	            // later hands to the game view's loadLevel.
	            WebAPI.loadLevel(save[0], 0);
            }
            else
            {
            	showMenu();
            }
        }
        else if(changedView == this && visibility != View.VISIBLE)
        {
        	// Hiding the layout releases the game view's sound. Before loadView the game view is
        	// null and nothing happens.
        	if(mGameView != null){
        		mGameView.destroySound();
        	}
        }
    }
	
	/**
	 * Forwards to the game view. Before loadView or after destroyView the game view is null and
	 * this does nothing.
	 */
	public void pauseSound()
	{
		if(mGameView != null){
			mGameView.pause();
		}
		
	}
	
	public void resumeSound()
	{
		if(mGameView != null){
			mGameView.resume();
		}
		
	}
	
	
	/**
	 * Dispatches a WebAPI reply by its call code. Codes not listed are ignored, but the hints
	 * label below is refreshed for every call.
	 */
	public void APIResult(String result, int call)
	{
		switch(call)
		{
		case WebAPI.LOAD_LEVEL:
			// Resets the move labels to 0 before the level arrives. Because victory is false, the
			// odds shown are those for the first move.
			updateMoveCount(0, false);
			
            // The level text and difficulty go to the game view first. The play area is then
            // shown, and only after that is loadGame given whatever loadGameData returns.
            mGameView.loadLevel(result, mDifficulty);
            mViewMiniGameMenu.setVisibility(View.GONE);
            mViewMiniGameLevel.setVisibility(View.GONE);
            mViewMiniGamePlayArea.setVisibility(View.VISIBLE);
            mGameView.loadGame(FarCry3Activity.loadGameData());
			break;

		case WebAPI.REGISTER_COMPLETE:
			// registerComplete reads mReward before its own clearGame resets it. The game view is
			// cleared once more after it returns.
			registerComplete(result);
			mGameView.clearGame();
			break;

		case WebAPI.GET_DAILY_REWARDS:
			updateDailyRewards(result);
			break;
		}
		
		// Guarded because a reply can arrive after destroyView has set this label to null.
		if(mTxtHintLeftValue != null){
			mTxtHintLeftValue.setText("" + mHintsLeft);
		}
	}
	
	/**
	 * Hides the menu container together with the hint and abort confirmations. This returns the
	 * player to whatever sits under them.
	 */
	private void hideMenu()
	{
		mViewMiniGameMenu.setVisibility(View.GONE);
		mViewHint.setVisibility(View.GONE);
		mViewAbort.setVisibility(View.GONE);
	}
	
	private void showInstructions()
	{
		// The first line of the help text becomes the header and the remaining lines the body,
		// each with a newline in front. For example "Title\nA\nB" gives the header "Title" and the
		// body "\nA\nB". With a single line the body keeps its previous text.
		String instructions = FarCry3Activity.getResString(R.string.strTheGridHelp);
		String[] paras = instructions.split("\\n");
		
		if(paras.length > 0)
		{
			mTxtInstructionHeader.setText(paras[0]);
			
			String body = "";
			
			if(paras.length > 1)
			{
				for(int i = 1; i < paras.length; i++){
					body += "\n" + paras[i];
				}
				
				mTxtInstructionBody.setText(body);
			}
		}
		else
		{
			mTxtInstructionHeader.setText(instructions);
			mTxtInstructionBody.setText("");
		}
		
		mViewInstructions.setVisibility(View.VISIBLE);
		mViewNewGame.setVisibility(View.GONE);
		mViewMenu.setVisibility(View.GONE);
		mViewMiniGameLevel.setVisibility(View.GONE);
		mViewMiniGameVictory.setVisibility(View.GONE);
		mViewMiniGameMenu.setVisibility(View.VISIBLE);
		
		// Restores the logo height that showVictory collapses to 0.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewMiniGameMenu.findViewById(R.id.imgGridLogo).getLayoutParams();
		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mViewMiniGameMenu.findViewById(R.id.imgGridLogo).setLayoutParams(rl);
	}
	
	/**
	 * Shows the new game panel inside the menu container and leaves the play area visibility as it
	 * is. The Menu button and the OK branch use it during play.
	 */
	private void showNewGame()
	{
		mViewInstructions.setVisibility(View.GONE);
		mViewNewGame.setVisibility(View.VISIBLE);
		mViewMenu.setVisibility(View.GONE);
		mViewMiniGameLevel.setVisibility(View.GONE);
		mViewMiniGameVictory.setVisibility(View.GONE);
		mViewMiniGameMenu.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewMiniGameMenu.findViewById(R.id.imgGridLogo).getLayoutParams();
		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mViewMiniGameMenu.findViewById(R.id.imgGridLogo).setLayoutParams(rl);
	}
	
	/**
	 * Unlike the other show methods, this one also hides the play area, returning to the main menu
	 * outside any game.
	 */
	private void showMenu()
	{
		mViewInstructions.setVisibility(View.GONE);
		mViewNewGame.setVisibility(View.GONE);
		mViewMenu.setVisibility(View.VISIBLE);
		mViewMiniGameLevel.setVisibility(View.GONE);
		mViewMiniGameVictory.setVisibility(View.GONE);
		mViewMiniGamePlayArea.setVisibility(View.GONE);
		mViewMiniGameMenu.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewMiniGameMenu.findViewById(R.id.imgGridLogo).getLayoutParams();
		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mViewMiniGameMenu.findViewById(R.id.imgGridLogo).setLayoutParams(rl);
	}
	
	/**
	 * Difficulty picker. The logo height is reset before the menu container becomes visible. Play
	 * area visibility is left unchanged.
	 */
	private void showLevelMenu()
	{
		mViewInstructions.setVisibility(View.GONE);
		mViewNewGame.setVisibility(View.GONE);
		mViewMenu.setVisibility(View.GONE);
		mViewMiniGameLevel.setVisibility(View.VISIBLE);
		mViewMiniGameVictory.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewMiniGameMenu.findViewById(R.id.imgGridLogo).getLayoutParams();
		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		mViewMiniGameMenu.findViewById(R.id.imgGridLogo).setLayoutParams(rl);
		
		mViewMiniGameMenu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Collapses the logo to height 0 so the victory panel gets the room.
	 */
	private void showVictory()
	{
		mViewInstructions.setVisibility(View.GONE);
		mViewNewGame.setVisibility(View.GONE);
		mViewMenu.setVisibility(View.GONE);
		mViewMiniGameLevel.setVisibility(View.GONE);
		mViewMiniGameVictory.setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mViewMiniGameMenu.findViewById(R.id.imgGridLogo).getLayoutParams();
		rl.height = 0;
		mViewMiniGameMenu.findViewById(R.id.imgGridLogo).setLayoutParams(rl);
		
		mViewMiniGameMenu.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets the saved game, the board and the labels. With 0 moves the delta is minus the perfect
	 * count, so any perfect count of 0 or more shows 100%. Resetting mReward to -1 lets the next
	 * victory draw again.
	 */
	private void clearGame()
	{
		FarCry3Activity.clearGame();
		mGameView.clearGame();
		mTxtMovesValue.setText("0");
		mTxtPerfectValue.setText("" + mGameView.mPerfect);
		mOdds = calculateProbability(0, mGameView.mPerfect);
		mTxtRewardProbabilityValue.setText(mOdds + "%");
		mTxtHintLeftValue.setText("" + mHintsLeft);
		mReward = -1;
	}	
	
	/**
	 * An empty result means no reward was sent. A non-empty result is parsed first so the
	 * remaining count shown is current.
	 */
	private void registerComplete(String result)
	{
		if(result.length() > 0){
			updateDailyRewards(result);
		}
		
		// No item was won. The depleted text shows only when the allowance is exactly 0. At -1,
		// meaning it was never loaded, or after a lost draw, the no-data text shows.
		if(mReward == -1)
		{
			mImgVictoryIcon.setVisibility(View.INVISIBLE);
			mTxtVictoryExplain.setVisibility(View.INVISIBLE);
			
			if(mRewardsLeft == 0){
				mTxtVictoryBody.setText(R.string.strGridDepleted);
			}else{
				mTxtVictoryBody.setText(R.string.strNoDataFound);
			}
		}
		else
		{
			mImgVictoryIcon.setVisibility(View.VISIBLE);
			mTxtVictoryExplain.setVisibility(View.VISIBLE);
			
			String item = "";
			
			// Any value outside 0 to 4 leaves the item name empty and the icon unchanged.
			switch(mReward)
			{
				case 0:{item = FarCry3Activity.getResString(R.string.MP_Intel_Common_Tier1_Name);	mImgVictoryIcon.setImageResource(R.drawable.type_0_large);}break;
				case 1:{item = FarCry3Activity.getResString(R.string.MP_Intel_Common_Tier2_Name);	mImgVictoryIcon.setImageResource(R.drawable.type_1_large);}break;
				case 2:{item = FarCry3Activity.getResString(R.string.MP_Intel_Common_Tier3_Name);	mImgVictoryIcon.setImageResource(R.drawable.type_2_large);}break;
				case 3:{item = FarCry3Activity.getResString(R.string.MP_Intel_Common_Tier4_Name);	mImgVictoryIcon.setImageResource(R.drawable.type_3_large);}break;
				case 4:{item = FarCry3Activity.getResString(R.string.MP_Intel_Common_Tier5_Name);	mImgVictoryIcon.setImageResource(R.drawable.type_4_large);}break;
			}
			
			// Adds one to the data count of the matching entry in DecodingLayout's shared entity
			// array, indexed by the reward tier.
			DecodingLayout.mEntities[mReward].mDataCount++;
			
			// The tier name replaces the "[data source type]" placeholder in the localized
			// message.
			String label = FarCry3Activity.getResString(R.string.strDataGained).replace("[data source type]", item);
			mTxtVictoryBody.setText(label);
		}
		
		mTxtVictoryRewardsLeftValue.setText("" + mRewardsLeft);
		
		// The victory panel is built before clearGame resets mReward and the board.
		showVictory();
		clearGame();
	}
	
	/**
	 * Reads usageLock.reward.exhausted and usageLock.hint.exhausted from the reply. Each remaining
	 * count is 5 minus its exhausted value, clamped at 0: exhausted 2 gives 3, and exhausted 7
	 * gives 0. On a parse error the exception is logged and the earlier values stay. If only the
	 * hint's exhausted value is missing, mRewardsLeft has already been updated.
	 */
	private void updateDailyRewards(String result)
	{
		// Update daily rewards
		try
		{
		    JSONObject usageLock = new JSONObject(result).getJSONObject("usageLock");
		    JSONObject reward			= usageLock.getJSONObject("reward");
		    JSONObject hint				= usageLock.getJSONObject("hint");
		    
			mRewardsLeft	= 5 - reward.getInt("exhausted");
			mHintsLeft		= 5 - hint.getInt("exhausted");
		    
		    if(mRewardsLeft < 0){
		    	mRewardsLeft = 0;
		    }
		    if(mHintsLeft < 0){
		    	mHintsLeft = 0;
		    }
		}
		catch(Exception e)
		{
			DebugLog.exception(e);
		}
	}

	@Override
	protected void onFinishInflate() 
	{
		// Nothing is bound at inflation. The views are created later by loadView.
		if(isInEditMode()) return;
	}
	
	/**
	 * Builds the game contents on demand. It inflates minigame_contents, binds every widget,
	 * applies the gothic typeface, registers the click listener, opens the main menu, and then
	 * places the contents into this layout's contentView.
	 */
	public void loadView()
	{
		// Inflates with a null root, so the contents' own root layout parameters from the XML are
		// not applied until addView below.
		mContentView = ((LayoutInflater)FarCry3Activity.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.minigame_contents, null);

    	mBtnInstructions		= (Button)		mContentView.findViewById(R.id.btnInstructions);
    	mBtnNewGame				= (Button)		mContentView.findViewById(R.id.btnNewGame);
    	mBtnReturnToMenu		= (Button)		mContentView.findViewById(R.id.btnReturnToMenu);
    	mBtnEasy				= (Button)		mContentView.findViewById(R.id.btnEasy);
    	mBtnNormal				= (Button)		mContentView.findViewById(R.id.btnNormal);
    	mBtnHard				= (Button)		mContentView.findViewById(R.id.btnHard);
    	mBtnCancel				= (Button)		mContentView.findViewById(R.id.btnCancel);
		mBtnYes					= (Button)		mContentView.findViewById(R.id.btnYes);
		mBtnCancel2				= (Button)		mContentView.findViewById(R.id.btnCancel2);
		mBtnYes2				= (Button)		mContentView.findViewById(R.id.btnYes2);
		mBtnNo					= (Button)		mContentView.findViewById(R.id.btnNo);
    	mBtnOk					= (Button)		mContentView.findViewById(R.id.btnOK);
    	mGameView				= (MiniGameView)mContentView.findViewById(R.id.viewGame);
    	mBtnUndo				= (Button)		mContentView.findViewById(R.id.btnUndo);
    	mBtnMenu				= (Button)		mContentView.findViewById(R.id.btnMenu);
		mBtnHint				= (Button)		mContentView.findViewById(R.id.btnHint);
    	mBtnContinue			= (Button)		mContentView.findViewById(R.id.btnContinue);
    	mBtnNewGame2			= (Button)		mContentView.findViewById(R.id.btnNewGame2);
    	mBtnInstructions2		= (Button)		mContentView.findViewById(R.id.btnInstructions2);
    	mBtnReturnToMenu2		= (Button)		mContentView.findViewById(R.id.btnReturnToMenu2);
		mTxtRewardProbability	= (TextView)	mContentView.findViewById(R.id.txtRewardProbability);
		mTxtRewardProbabilityValue	= (TextView)mContentView.findViewById(R.id.txtRewardProbabilityValue);
		mTxtMoves					= (TextView)mContentView.findViewById(R.id.txtMoves);
		mTxtMovesValue				= (TextView)mContentView.findViewById(R.id.txtMovesValue);
		mTxtPerfect					= (TextView)mContentView.findViewById(R.id.txtPerfect);
		mTxtPerfectValue			= (TextView)mContentView.findViewById(R.id.txtPerfectValue);
		mTxtHintLeft				= (TextView)mContentView.findViewById(R.id.txtHintLeft);
		mTxtHintLeftValue			= (TextView)mContentView.findViewById(R.id.txtHintLeftValue);
		mTxtVictoryHeader			= (TextView)mContentView.findViewById(R.id.txtVictoryHeader);
		mTxtVictoryBody				= (TextView)mContentView.findViewById(R.id.txtVictoryBody);
		mImgVictoryIcon				= (ImageView)mContentView.findViewById(R.id.imgVictoryIcon);
		mTxtVictoryExplain			= (TextView)mContentView.findViewById(R.id.txtVictoryExplain);
		mBtnPlayAgain				= (Button)	mContentView.findViewById(R.id.btnPlayAgain);
		mBtnQuitPlaying				= (Button)	mContentView.findViewById(R.id.btnQuitPlaying);
		mTxtVictoryRewardsLeft		= (TextView)mContentView.findViewById(R.id.txtVictoryRewardsLeft);
		mTxtVictoryRewardsLeftValue	= (TextView)mContentView.findViewById(R.id.txtVictoryRewardsLeftValue);
		mTxtDailyHintsLeft2			= (TextView)mContentView.findViewById(R.id.txtDailyHintsLeft2);
		mTxtDailyHintsLeftValue2	= (TextView)mContentView.findViewById(R.id.txtDailyHintsLeftValue2);
		mTxtInstructionHeader		= (TextView)mContentView.findViewById(R.id.txtInstructionHeader);
		mTxtInstructionBody			= (TextView)mContentView.findViewById(R.id.txtInstructionBody);
		
		FarCry3Activity.setGothic(mTxtDailyHintsLeft2);
		FarCry3Activity.setGothic(mTxtDailyHintsLeftValue2);
		
		mTxtDailyRewardsLeft2		= (TextView)mContentView.findViewById(R.id.txtRewardsLeftIngame);
		mTxtDailyRewardsLeftValue2	= (TextView)mContentView.findViewById(R.id.txtRewardsLeftIngameValue);
		
		FarCry3Activity.setGothic(mTxtDailyRewardsLeft2);
		FarCry3Activity.setGothic(mTxtDailyRewardsLeftValue2);
		
		mViewInstructions		= mContentView.findViewById(R.id.viewInstructions);
		mViewNewGame			= mContentView.findViewById(R.id.viewNewGame);
		mViewMenu				= mContentView.findViewById(R.id.viewMenu);
		mViewMiniGameLevel		= mContentView.findViewById(R.id.viewMiniGameLevel);
		mViewMiniGameVictory	= mContentView.findViewById(R.id.viewMiniGameVictory);
		mViewMiniGameMenu		= mContentView.findViewById(R.id.viewMiniGameMenu);
		mViewHint				= mContentView.findViewById(R.id.viewHint);
		mViewAbort				= mContentView.findViewById(R.id.viewAbort);
		mViewMiniGamePlayArea	= mContentView.findViewById(R.id.viewMiniGamePlayArea);
		
		FarCry3Activity.setGothic(mTxtVictoryHeader);
		FarCry3Activity.setGothic(mTxtVictoryBody);
		FarCry3Activity.setGothic(mBtnPlayAgain);
		FarCry3Activity.setGothic(mBtnQuitPlaying);
		FarCry3Activity.setGothic(mTxtVictoryRewardsLeft);
		FarCry3Activity.setGothic(mTxtVictoryRewardsLeftValue);
		FarCry3Activity.setGothic(mTxtHintLeft);
		FarCry3Activity.setGothic(mTxtHintLeftValue);
		FarCry3Activity.setGothic(mTxtRewardProbability);
		FarCry3Activity.setGothic(mTxtRewardProbabilityValue);
		FarCry3Activity.setGothic(mTxtMoves);
		FarCry3Activity.setGothic(mTxtMovesValue);
		FarCry3Activity.setGothic(mTxtPerfect);
		FarCry3Activity.setGothic(mTxtPerfectValue);
		FarCry3Activity.setGothic(mBtnInstructions);
		FarCry3Activity.setGothic(mBtnNewGame);
		FarCry3Activity.setGothic(mBtnReturnToMenu);
		FarCry3Activity.setGothic(mBtnOk);
		FarCry3Activity.setGothic(mBtnUndo);
		FarCry3Activity.setGothic(mBtnMenu);
		FarCry3Activity.setGothic(mBtnHint);
		FarCry3Activity.setGothic(mBtnEasy);
		FarCry3Activity.setGothic(mBtnNormal);
		FarCry3Activity.setGothic(mBtnHard);
		FarCry3Activity.setGothic(mBtnCancel);
		FarCry3Activity.setGothic(mBtnContinue);
		FarCry3Activity.setGothic(mBtnNewGame2);
		FarCry3Activity.setGothic(mBtnInstructions2);
		FarCry3Activity.setGothic(mBtnReturnToMenu2);
		FarCry3Activity.setGothic(mBtnYes);
		FarCry3Activity.setGothic(mBtnCancel2);
		
		mBtnYes.setOnClickListener(this);
		mBtnCancel2.setOnClickListener(this);
		
		// System click sounds are turned off because onClick plays the game's own menu sound for
		// every press, which would otherwise double it.
		mBtnYes.setSoundEffectsEnabled(false);
		mBtnCancel2.setSoundEffectsEnabled(false);
		
		FarCry3Activity.setGothic(mBtnYes2);
		FarCry3Activity.setGothic(mBtnNo);
		
		mBtnYes2.setOnClickListener(this);
		mBtnNo.setOnClickListener(this);
		
		mBtnYes2.setSoundEffectsEnabled(false);
		mBtnNo.setSoundEffectsEnabled(false);
		
		mBtnContinue.setOnClickListener(this);
		mBtnNewGame2.setOnClickListener(this);
		mBtnInstructions2.setOnClickListener(this);
		mBtnReturnToMenu2.setOnClickListener(this);
		
		mBtnContinue.setSoundEffectsEnabled(false);
		mBtnNewGame2.setSoundEffectsEnabled(false);
		mBtnInstructions2.setSoundEffectsEnabled(false);
		mBtnReturnToMenu2.setSoundEffectsEnabled(false);
		
		mBtnUndo.setOnClickListener(this);
		mBtnMenu.setOnClickListener(this);
		mBtnInstructions.setOnClickListener(this);
		
		mBtnUndo.setSoundEffectsEnabled(false);
		mBtnMenu.setSoundEffectsEnabled(false);
		mBtnInstructions.setSoundEffectsEnabled(false);
		
		mBtnEasy.setOnClickListener(this);
		mBtnNormal.setOnClickListener(this);
		mBtnHard.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		
		mBtnEasy.setSoundEffectsEnabled(false);
		mBtnNormal.setSoundEffectsEnabled(false);
		mBtnHard.setSoundEffectsEnabled(false);
		mBtnCancel.setSoundEffectsEnabled(false);
		
		mBtnNewGame.setOnClickListener(this);
		mBtnReturnToMenu.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mBtnHint.setOnClickListener(this);
		
		mBtnNewGame.setSoundEffectsEnabled(false);
		mBtnReturnToMenu.setSoundEffectsEnabled(false);
		mBtnOk.setSoundEffectsEnabled(false);
		mBtnHint.setSoundEffectsEnabled(false);
		
		mBtnPlayAgain.setOnClickListener(this);
		mBtnQuitPlaying.setOnClickListener(this);
		
		mBtnPlayAgain.setSoundEffectsEnabled(false);
		mBtnQuitPlaying.setSoundEffectsEnabled(false);
		
		// showMenu runs before the contents are attached. By then every panel field it uses has
		// just been bound.
		showMenu();
		
		// contentView and viewLoading are looked up in this layout itself, not in the inflated
		// contents.
		ViewGroup insertPoint = (ViewGroup)this.findViewById(R.id.contentView);
    	insertPoint.addView(mContentView);
    	
    	// The loading placeholder is hidden only once the real contents are in place.
    	this.findViewById(R.id.viewLoading).setVisibility(View.GONE);
	}
	
	/**
	 * Refreshes the hint count before showing the confirmation. mBtnYes confirms and mBtnCancel2
	 * dismisses.
	 */
	private void showHintMenu()
	{
		mTxtDailyHintsLeftValue2.setText("" + mHintsLeft);
		mViewHint.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Confirmation for abandoning the running game, answered by mBtnYes2 or mBtnNo.
	 */
	private void showAbortGame()
	{
		mViewAbort.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Closes the game view, drops every widget reference, removes the children of contentView
	 * through closeAllChildren, and asks the VM to collect. loadView has to run again before the
	 * screen can be used.
	 */
	public void destroyView()
	{
		if(mGameView != null){
			mGameView.close();
		}
		
		mGameView				= null;
		
		mBtnInstructions		= null;
		mBtnNewGame				= null;
		mBtnReturnToMenu		= null;
		mBtnEasy				= null;
		mBtnNormal				= null;
		mBtnHard				= null;
		mBtnCancel				= null;
    	mBtnOk					= null;
    	mBtnContinue			= null;
    	mBtnNewGame2			= null;
    	mBtnInstructions2		= null;
    	mBtnReturnToMenu2		= null;
    	mBtnUndo				= null;
    	mBtnMenu				= null;
		mBtnHint				= null;
		
		mBtnYes					= null;
    	mBtnCancel2				= null;
		mBtnYes2				= null;
		mBtnNo					= null;

		mTxtDailyHintsLeft2			= null;
		mTxtDailyHintsLeftValue2	= null;
		
		mTxtVictoryHeader			= null;
		mTxtVictoryBody				= null;
		mImgVictoryIcon				= null;
		mTxtVictoryExplain			= null;
		mBtnPlayAgain				= null;
		mBtnQuitPlaying				= null;
		mTxtVictoryRewardsLeft		= null;
		mTxtVictoryRewardsLeftValue	= null;
		
		mTxtRewardProbability		= null;
		mTxtRewardProbabilityValue	= null;
		mTxtMoves					= null;
		mTxtMovesValue				= null;
		mTxtPerfect					= null;
		mTxtPerfectValue			= null;
		mTxtHintLeft				= null;
		mTxtHintLeftValue			= null;

		mTxtDailyRewardsLeft2		= null;
		mTxtDailyRewardsLeftValue2	= null;
		
		mTxtInstructionHeader		= null;
		mTxtInstructionBody			= null;
		
		mViewInstructions		= null;
		mViewNewGame			= null;
		mViewMenu				= null;
		mViewMiniGameLevel		= null;
		mViewMiniGameVictory	= null;
		mViewMiniGameMenu		= null;
		mViewHint				= null;
		mViewAbort				= null;
		mViewMiniGamePlayArea	= null;
    	
		mGameView				= null;
    	mContentView			= null;
		
    	ViewGroup insertPoint = (ViewGroup)this.findViewById(R.id.contentView);
    	
    	if(insertPoint != null){
    		FarCry3Activity.closeAllChildren(insertPoint);
    	}
    	
		// Both calls are only requests to the VM. They do not force collection or finalization to
		// complete.
		System.gc();
		System.runFinalization();
	}

	@Override
	public void onClick(View v) 
	{
		// Every press first plays the menu sound through the game view, so this expects loadView
		// to have run.
		mGameView.playMenuButton();

		if(v == mBtnContinue)
		{
			hideMenu();
		}
		else if(v == mBtnPlayAgain)
		{
			hideMenu();
			clearGame();
			showLevelMenu();
		}
		else if(v == mBtnQuitPlaying)
		{
			// Quit and both return buttons leave the screen through the activity's back handling.
			FarCry3Activity.mThis.onBackPressed();
		}
		else if(v == mBtnReturnToMenu)
		{
			FarCry3Activity.mThis.onBackPressed();
		}
		else if(v == mBtnReturnToMenu2)
		{
			FarCry3Activity.mThis.onBackPressed();
		}
		else if(v == mBtnInstructions)
		{
			showInstructions();
		}
		else if(v == mBtnInstructions2)
		{
			showInstructions();
		}
		else if(v == mBtnOk)
		{
			// Instructions opened during play return to the in-game new game panel. Opened from
			// the main menu, they return to the main menu.
			if(mViewMiniGamePlayArea.getVisibility() == View.VISIBLE){
				showNewGame();
			}else{
				showMenu();
				}
		}
		else if(v == mBtnNewGame)
		{
			showLevelMenu();
		}
		else if(v == mBtnNewGame2)
		{
			// Starting over mid-game asks for confirmation first.
			hideMenu();
			showAbortGame();
		}
		else if(v == mBtnYes2)
		{
			//Abandon the running game
			mGameView.mSoundPool.play(mGameView.GAME_FAIL_SOUND, 1, 1, 1, 0, 1.0f);
			// Abandoning resets the game and goes straight to the difficulty picker.
			hideMenu();
			clearGame();
			showLevelMenu();
		}
		else if(v == mBtnNo)
		{
			hideMenu();
		}
		else if(v == mBtnEasy)
		{
			// Each difficulty button requests a fresh level with an empty id and difficulty 0, 1
			// or 2. The reply arrives as APIResult LOAD_LEVEL.
			mDifficulty = 0;
			FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_GAME_DATA);
			WebAPI.loadLevel("", 0);
		}
		else if(v == mBtnNormal)
		{
			mDifficulty = 1;
			FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_GAME_DATA);
			WebAPI.loadLevel("", 1);
		}
		else if(v == mBtnHard)
		{
			mDifficulty = 2;
			FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_GAME_DATA);
			WebAPI.loadLevel("", 2);
		}
		else if(v == mBtnCancel)
		{
			showMenu();
		}
		else if(v == mBtnUndo)
		{
			// Only reachable after at least one move, since updateMoveCount disables the button at
			// 0 moves.
			mGameView.undo();
		}
		else if(v == mBtnHint)
		{
			showHintMenu();
		}
		else if(v == mBtnMenu)
		{
			showNewGame();
		}
		else if(v == mBtnYes)
		{
			hideMenu();
			// The local count drops immediately, and the server is told through useHint. The label
			// and button state catch up on the next updateMoveCount or APIResult.
			mHintsLeft--;
			mGameView.hint();
			WebAPI.useHint();
		}
		else if(v == mBtnCancel2)
		{
			hideMenu();
		}
	}
	
	/**
	 * The delta is count minus perfect. A delta of 0 or less gives 100%, and otherwise the delta
	 * falls into bands giving 50, 33 or 25. Easy breaks at 3 and 5, hard at 5 and 9, and normal or
	 * any other difficulty at 4 and 7. For example, normal with perfect 10 and count 15 gives
	 * delta 5, which is not below 4 but is below 7, so 33%.
	 */
	private int calculateProbability(int count, int perfect)
	{
		int odds = 100;
		int delta = (count - perfect);
		
		switch(mDifficulty)
		{
		case 0:
			if(delta > 0){
				odds = (delta < 3 ? 50 : (delta < 5 ? 33 : 25));
			}
			break;
		case 2:
			if(delta > 0){
				odds = (delta < 5 ? 50 : (delta < 9 ? 33 : 25));
			}
			break;
		default:
			if(delta > 0){
				odds = (delta < 4 ? 50 : (delta < 7 ? 33 : 25));
			}
			break;
		}
		return odds;
	}
	
	/**
	 * Draws a reward once per board, and only while mReward is -1. A first roll of 0 to 99 below
	 * the odds wins. A second roll then picks the tier: easy 60/30/10 for tiers 0/1/2, normal
	 * 20/60/20, hard 30/70 for tiers 1/2. For example, normal with a second roll of 85 gives tier
	 * 2.
	 */
	private void startVictory()
	{
		if(mReward == -1)
		{
			// This also covers -1, an allowance never loaded, so no draw happens then.
			if(mRewardsLeft <= 0){
				mReward = -1;
			}else{

				Random rnd = new Random();
				int random = rnd.nextInt(100);

				// The odds use the exact move count without the plus one that updateMoveCount adds
				// outside victory.
				mOdds = calculateProbability(mCount, mGameView.mPerfect);
				
				if(random < mOdds)
				{
					random = rnd.nextInt(100);
					
					switch(mDifficulty)
					{
					case 0:
						if(random < 60){
							mReward = 0;
						}else if(random < 90){
							mReward = 1;
						}else{
							mReward = 2;
						}
						break;
					case 1:
						if(random < 20){
							mReward = 0;
						}else if(random < 80){
							mReward = 1;
						}else{
							mReward = 2;
						}
						break;
					case 2:
						if(random < 30){
							mReward = 1;
						}else{
							mReward = 2;
						}
						break;
					}
				}
			}
			
			// Music pauses and the victory sound plays whether or not a reward was drawn.
			mGameView.mBackgroundMusic.pause();
			mGameView.mSoundPool.play(mGameView.GAME_VICTORY_SOUND, 1, 1, 1, 0, 1.0f);
			
			continueVictory(mReward);
		}
	}
	
	private void continueVictory(int reward)
	{
		// A reward is sent to the server under the fetching dialog and comes back as APIResult
		// REGISTER_COMPLETE, which then runs registerComplete. With no reward, the victory screen
		// shows at once with an empty result.
		if(reward >= 0){
			FarCry3Activity.showFC3Dialog(Constants.DLG_FETCH_GAME_DATA);
			WebAPI.registerWin(reward, mDifficulty);
		}else{
			registerComplete("");
		}
	}
	
	/**
	 * Public entry that asks the game view whether the board is finished and starts the victory
	 * flow if it is.
	 */
	public void checkVictory()
	{
		if(mGameView.checkFinish()){
			startVictory();
		}
	}
		
	/**
	 * Refreshes the counters, the odds and the undo and hint buttons. NewApi is suppressed because
	 * setAlpha may not exist, and the catches below handle that.
	 */
	@SuppressLint("NewApi")
	public void updateMoveCount(int count, boolean victory)
	{
		mTxtMovesValue.setText("" + count);
		mTxtDailyRewardsLeftValue2.setText("" + mRewardsLeft);
		mTxtPerfectValue.setText("" + mGameView.mPerfect);
		mCount = count;
		
		if(victory)
		{
			// After victory the odds reflect the moves actually made. Otherwise they show the
			// chance if one more move is made. For example, on easy with perfect 6 and count 6, a
			// non-victory call gives delta 1 and 50%, while a victory call gives delta 0 and 100%.
			mOdds = calculateProbability(count, mGameView.mPerfect);
		}
		else
		{
			mOdds = calculateProbability(count+1, mGameView.mPerfect);
		}
		
		mTxtRewardProbabilityValue.setText(mOdds + "%");
		mTxtHintLeftValue.setText("" + mHintsLeft);
		
		// Fall back to the text colour where setAlpha is not available
		if(mCount > 0)
		{
			try{
				mBtnUndo.setAlpha(1);
			}catch(NoSuchMethodError e){
				mBtnUndo.setTextColor(0xFFFFFFFF);
			}
			mBtnUndo.setEnabled(true);
		}
		else
		{
			try{
				mBtnUndo.setAlpha(.25f);
			}catch(NoSuchMethodError e){
				// 0x40FFFFFF is white with a low alpha, to match the 0.25 dimming used where
				// setAlpha works.
				mBtnUndo.setTextColor(0x40FFFFFF);
			}
			mBtnUndo.setEnabled(false);
		}
		
		// This also disables the hint button while the count is still -1, before any daily rewards
		// reply.
		if(mHintsLeft <= 0)
		{
			try{
				mBtnHint.setAlpha(.25f);
			}catch(NoSuchMethodError e){
				mBtnHint.setTextColor(0x40FFFFFF);
			}
			mBtnHint.setEnabled(false);
		}
		else
		{
			try{
				mBtnHint.setAlpha(1);
			}catch(NoSuchMethodError e){
				mBtnHint.setTextColor(0xFFFFFFFF);
			}
			mBtnHint.setEnabled(true);
		}
	}
	
}
