/*
 * Runs a sliding-piece puzzle on a 6-column by 7-row grid: a dragged piece slides in one direction
 * until a wall, another piece or the grid edge stops it, and the level is won when a piece lands
 * on the goal cell. loadLevel parses a JSON level into the piece, wall and solution lists and the
 * static mGridWalls table, and loadGame replays saved moves onto it. Touch drags, hint and undo
 * change a piece's grid cell at once and give it a pixel target; drawCharacters then moves it
 * toward that target each frame by a step taken from mDelta, which mUpdateTimeTask measures and
 * onDraw reposts after every draw. mMoves, mCorrectMoves and mMoving are shared by these paths,
 * and mMoving blocks new input until the current animation ends. Sounds come from a SoundPool plus
 * a looping MediaPlayer, and close releases them along with the bitmaps and lists.
 */
package com.calranor.farcry.outpost;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;

import com.calranor.farcry.outpost.layouts.MiniGameLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiniGameView extends View
{
   /**
    * Moves made so far, oldest first; saveGame writes them out, loadGame rebuilds them, and undo
    * pops the last one.
    */
   private java.util.Vector<Move> mMoves = new java.util.Vector<Move>();
   private java.util.Vector<Character> mCharacters = null;
   private java.util.Vector<Wall> mWalls = null;
   /**
    * Solution steps for the level; entry i is compared with move i to decide whether the player is
    * still on the solution path.
    */
   private java.util.Vector<Step> mSolution = new java.util.Vector<Step>();    
   /**
    * Holds the level's "moves" value read by loadLevel.
    */
   public int mPerfect = 0;
   /**
    * Length of the leading run of mMoves that matches mSolution step by step; undo keeps it no
    * larger than mMoves.size(), and hint rewinds until the two are equal.
    */
   private int mCorrectMoves = 0; 
   /**
    * Wall flags indexed [row][col][type]; type 1 marks a wall on the left side of that cell and
    * blocks horizontal slides, type 0 marks one on the top side and blocks vertical slides.
    * Static, so every instance shares it; the constructor and clearGame replace it and close nulls
    * it.
    */
   public static int[][][] mGridWalls = null;
   private Handler mHandler = new Handler();
    
	public static final int COL_COUNT = 6;
	public static final int ROW_COUNT = 7;
	/**
	 * Cell pitch in design units; positions are computed in design units and multiplied by mScale
	 * to get pixels.
	 */
	public static final int CELL_SIZE = 102;
	public static int GRID_WIDTH = 0;   
	public static int GRID_HEIGHT = 0;

	/**
	 * Offset of the grid inside the view in design units, added by getLeft/getTop and subtracted
	 * from touch coordinates.
	 */
	public static int LEFT_PADDING = 12;
	public static int TOP_PADDING = 20;

   /**
    * Direction codes used by Move.mDirection and by the solution's "direction" values.
    */
   public static final int UP = 0;
   public static final int RIGHT = 1;
   public static final int DOWN = 2;
   public static final int LEFT = 3;
   /**
    * Drag distance in pixels, half a scaled cell, that a touch must exceed on either axis before
    * it commits a move.
    */
   private int mThreshold;
  
   /**
    * Raw touch position where the current drag started, before padding is removed.
    */
   private int startX;
   private int startY;
   /**
    * Farthest reachable row or column in each direction for the selected piece, filled by
    * findStops and read by touch handling, hint and drawGrid.
    */
   private int mBottomStop;
   private int mTopStop;
   private int mLeftStop;
   private int mRightStop;
   
   /**
    * mRewinding doubles animation speed and makes each finished animation call hint again;
    * mUndoing shows the rewind image until checkFinish clears it; mMoving blocks touch, undo and
    * hint while a piece animates.
    */
   private boolean mRewinding = false;
   private boolean mUndoing = false;
   private boolean mMoving = false;
   /**
    * Animation speed in pixels per second; onSizeChanged resets it to twice the view width.
    */
   public static int SPEED = 480;
    
   private Character mSelectedCharacter = null;
   private Paint p = null;
   
   private Bitmap mImgGoal = null;
   private Bitmap mImgGoalGlow = null;
   private Bitmap mImgCharacter1 = null;
   private Bitmap mImgCellGlow = null;
   private Bitmap mImgWallVertical = null;
   private Bitmap mImgWallHorizontal = null;
   private Bitmap mImgArrowLeft = null;
   private Bitmap mImgArrowRight = null;
   private Bitmap mImgArrowUp = null;
   private Bitmap mImgArrowDown = null;
   private Bitmap mImgSelected = null;
   private Bitmap mImgEndCell = null;
   private Bitmap mImgRewind = null;
   
   /**
    * Grid cell under the latest touch; left unchanged when the touch falls past the last column or
    * row.
    */
   private int mPressedRow;
   private int mPressedCol;
   
   private int mGoalCol;
   private int mGoalRow;

   private Rect mCellRect = new Rect();
   
   private MiniGameLayout mParent = null;
   /**
    * View width divided by 632, the design width, so design units times mScale give pixels.
    */
   float mScale = 1.0f;
   
   /**
    * Phases in radians, kept within one turn, that drive the sine-based glow alpha and the arrow
    * bobbing.
    */
   private double mGlowPhase = 0;
   private double mArrowPhase = 0;
   
   /**
    * mDelta is the milliseconds since the previous tick and sets the animation step; mLastTime of
    * 0 means there was no previous tick.
    */
   private long mDelta = 0;
   private long mLastTime = 0;
   
   public MiniGameView(Context context, AttributeSet attrs)
   {
       super(context, attrs);

       // Skipped in the layout editor preview, where the sound resources and the activity are not
       // available.
       if(!isInEditMode())
       {
          // Pool allows up to 10 sounds playing at once; each load returns an id that unloadSound
          // releases later.
          mSoundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
          GAME_START_SOUND = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_start, 1);
          GAME_VICTORY_SOUND = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_goal, 1);
          GAME_FAIL_SOUND = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_fail, 1);
          GAME_COLLISION_SOUND = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_collide, 1);
          GAME_MOVE_1 = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_move_0, 1);
          GAME_MOVE_2 = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_move_1, 1);
          GAME_MOVE_3 = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_move_2, 1);
          GAME_MOVE_4 = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_move_3, 1);
          GAME_REWIND_SOUND = mSoundPool.load(FarCry3Activity.mThis, R.raw.game_hint_loop, 1);
          MENU_BUTTON_TAP = mSoundPool.load(FarCry3Activity.mThis, R.raw.menu_button_tap, 1);
          
          mCharacters = new java.util.Vector<Character>();
          mWalls = new java.util.Vector<Wall>();

          mGridWalls = new int[ROW_COUNT][COL_COUNT][2];
       }
   }
   
   /**
    * Releases sounds and bitmaps and nulls every list, the handler and the paint, so no other
    * method of this view may be called afterwards.
    */
   public void close()
   {
       unloadSound();
       unloadBitmaps();

       mMoves.clear();
       mMoves = null;
       mWalls.clear();
       mWalls = null;
       mCharacters.clear();
       mCharacters = null;
       mSolution.clear();
       mSolution = null;
       mGridWalls = null;
       mHandler = null;
       mSelectedCharacter = null;
       p = null;
       mCellRect = null;
       mParent = null;
       mUpdateTimeTask = null;
       
   }
   
   /**
    * Milliseconds left before a hinted move starts animating; hint sets it to 500 and
    * mUpdateTimeTask counts it down.
    */
   private int mHintDelay = 0;

   /**
    * Tick that measures elapsed time, advances the animation phases and requests a redraw; onDraw
    * posts it again after each draw, which keeps frames coming.
    */
   private Runnable mUpdateTimeTask = new Runnable()
   {
        public void run()
        {
        	long time = System.currentTimeMillis();
        	mDelta = 0;
        	// The first tick after mLastTime is 0 leaves mDelta at 0, so the animation does not
        	// jump on its first frame.
        	if(mLastTime != 0)
        	{
        		mDelta = time - mLastTime;

        		// Phases grow in proportion to elapsed milliseconds, so pulse and bob speed do not
        		// depend on the frame rate.
        		mGlowPhase += 0.004363323129985824 * mDelta;
                mArrowPhase += 0.004908738521234052 * mDelta;

                if( mGlowPhase > 2 * Math.PI )
                	mGlowPhase -= 2 * Math.PI;

                if( mArrowPhase > 2 * Math.PI )
                	mArrowPhase -= 2 * Math.PI;

                // While a hint delay runs, elapsed time is swallowed: with 500 left and a 16 ms
                // tick it drops to 484 and mDelta becomes 0; when a 30 ms tick takes it from 10 to
                // -20, mDelta becomes 30 + (-20) = 10, only the time past the delay.
                if( mHintDelay > 0 )
                {
                	mHintDelay -= mDelta;

                	if( mHintDelay < 0 )
                		mDelta += mHintDelay;
                	else
                		mDelta = 0;

                	DebugLog.log("hint delay: " + mHintDelay + " mMoving: " + mMoving + " ");
                }
        	}
        	mLastTime = time;

            // postInvalidate can be called from any thread and leads to onDraw, which posts this
            // task again.
            postInvalidate();
        }
   };
    
   public MediaPlayer mBackgroundMusic = null;
   /**
    * Stream id of the looping rewind sound started by hint or undo, kept so checkFinish or hint
    * can stop it; -1 until the sound first plays.
    */
   private int mRewindStream = -1;
   
   /**
    * Sound ids returned by SoundPool.load in the constructor.
    */
   public int GAME_START_SOUND;
   public int GAME_VICTORY_SOUND;
   public int GAME_FAIL_SOUND;
   public int GAME_COLLISION_SOUND;
   public int GAME_MOVE_1;
   public int GAME_MOVE_2; 
   public int GAME_MOVE_3;
   public int GAME_MOVE_4;
   public int GAME_REWIND_SOUND;
   public int MENU_BUTTON_TAP;
   
   public SoundPool mSoundPool;
   
   /**
    * Each block checks for null and nulls its field, so a second call does nothing; mSoundPool is
    * null afterwards, so every play call needs it reloaded first.
    */
   public void unloadSound()
   {
	   if( null != mSoundPool )
	   {
		   mSoundPool.unload(GAME_START_SOUND);
		   mSoundPool.unload(GAME_VICTORY_SOUND);
		   mSoundPool.unload(GAME_FAIL_SOUND);
		   mSoundPool.unload(GAME_COLLISION_SOUND);
		   mSoundPool.unload(GAME_MOVE_1);
		   mSoundPool.unload(GAME_MOVE_2);
		   mSoundPool.unload(GAME_MOVE_3);
		   mSoundPool.unload(GAME_MOVE_4);
		   mSoundPool.unload(GAME_REWIND_SOUND);
		   mSoundPool.unload(MENU_BUTTON_TAP);
           mSoundPool.release();
           mSoundPool = null;
	   }
	   if(mBackgroundMusic != null)
	   {
		   mBackgroundMusic.stop();
		   mBackgroundMusic.release();
		   mBackgroundMusic = null;
	   }
   }
	   
	   /**
	    * Needs mSoundPool, so it must run before unloadSound.
	    */
	   public void playMenuButton()
	   {
		   mSoundPool.play(MENU_BUTTON_TAP, 1.0f, 1.0f, 1, 0, 1.0f);  		  

	   }
   
   /**
    * Pauses only when music is playing; resume starts it again whenever a player exists.
    */
   public void pause()
   {
	   if( null != mBackgroundMusic && mBackgroundMusic.isPlaying() )
		   mBackgroundMusic.pause();
   }
   
   public void resume()
   {
	  if( null != mBackgroundMusic )
		  mBackgroundMusic.start();
   }
   
   /**
    * Each bitmap is recycled and nulled; onSizeChanged decodes them again at the current scale.
    */
   public void unloadBitmaps()
   {
	   if(  null != mImgGoal )
	   {
		   mImgGoal.recycle();
		   mImgGoal = null;
	   }
	   if(  null != mImgGoalGlow )
	   {
		   mImgGoalGlow.recycle();
		   mImgGoalGlow = null;
	   }
	   if(  null != mImgCharacter1 )
	   {
		   mImgCharacter1.recycle();
		   mImgCharacter1 = null;
	   }
	   if(  null != mImgCellGlow )
	   {
		   mImgCellGlow.recycle();
		   mImgCellGlow = null;
	   }
	   if(  null != mImgWallVertical )
	   {
		   mImgWallVertical.recycle();
		   mImgWallVertical = null;
	   }
	   if(  null != mImgWallHorizontal )
	   {
		   mImgWallHorizontal.recycle();
		   mImgWallHorizontal = null;
	   }
	   if(  null != mImgArrowLeft )
	   {
		   mImgArrowLeft.recycle();
		   mImgArrowLeft = null;
	   }
	   if(  null != mImgArrowRight )
	   {
		   mImgArrowRight.recycle();
		   mImgArrowRight = null;
	   }
	   if(  null != mImgArrowUp )
	   {
		   mImgArrowUp.recycle();
		   mImgArrowUp = null;
	   }
	   if(  null != mImgArrowDown )
	   {
		   mImgArrowDown.recycle();
		   mImgArrowDown = null;
	   }
	   if(  null != mImgSelected )
	   {
		   mImgSelected.recycle();
		   mImgSelected = null;
	   }
	   if(  null != mImgEndCell )
	   {
		   mImgEndCell.recycle();
		   mImgEndCell = null;
	   }
	   if(  null != mImgRewind )
	   {
		   mImgRewind.recycle();
		   mImgRewind = null;
	   }
	   
   }
   
	/**
	 * Empties moves, solution, walls and pieces and allocates a fresh wall table; loadLevel only
	 * sets wall flags, so this must run before loading a different level.
	 */
	public void clearGame()
    {
   		mMoves.clear();
    	mSolution.clear();
    	mWalls.clear();
    	mCharacters.clear();
   		mCorrectMoves = 0;
   		mGridWalls = new int[ROW_COUNT][COL_COUNT][2];		
    	
    }
   
	/**
	 * Decodes the resource and scales it to w by h design units times mScale, e.g. 98 at mScale
	 * 0.5 gives 49 px; the source is recycled only when a new bitmap was returned, since
	 * createScaledBitmap can return the same object when no resize is needed.
	 */
	public Bitmap getImage(int id, int w, int h)
	{
		Bitmap b = BitmapFactory.decodeResource(getResources(), id);	
		Bitmap image = Bitmap.createScaledBitmap(b, (int)(w * mScale), (int)(h * mScale), true);
		if (image != b)
			b.recycle();
		
		return image;
	}
	
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom) 
    {
	
		// Walks up the ancestors once to find the enclosing MiniGameLayout and reports the current
		// move count; if none is found mParent stays null, and every call on it is null-checked.
		if( !isInEditMode() && mParent == null )
		{
	    	ViewParent vp;
	    	
		    for(vp = getParent(); vp != null; vp = vp.getParent())
		    {
		    	if( vp instanceof MiniGameLayout )
		    	{ 
		    		mParent = (MiniGameLayout) vp;
		    		if( mParent != null )
		    			mParent.updateMoveCount(mMoves.size(), false);
		    		break;
		    	}
		    }
		}
	    super.onLayout(changed, left, top, right, bottom);
    }
   @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
   {
	   // Measure specs are ignored: width is the display width and height keeps a 632 by 750
	   // ratio, e.g. width 1080 gives 1080 * 750 / 632 = 1281.
	   WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);   
	   Display display = wm.getDefaultDisplay();
	   
	   int width = display.getWidth();  // deprecated
	   int height = (width * 750) / 632;
	   setMeasuredDimension(width, height);
   }

	
   /**
    * Replaces pieces, walls and solution from a level JSON whose "cfg" object holds "goal",
    * "pieces", "blocks" and "solution" as strings that are parsed again; 1-based c, r and t values
    * become 0-based indexes.
    */
   public void loadLevel(String s, int event)
   {
     
	   if(!isInEditMode())
	   {
		   

		   mCharacters.clear();
		   mWalls.clear();
	   
		   mSolution.clear();
		   try
		   {
			   JSONObject root = new JSONObject(s);       
     
			   JSONObject o = root.getJSONObject("cfg");
           
			   // Reports the level's "cfgid" and the caller's event code to the activity.
			   FarCry3Activity.setGame(o.getString("cfgid"), event);
           
			   JSONObject goal = new JSONObject(o.getString("goal"));  
			   mGoalCol = goal.getInt("c") - 1;
			   mGoalRow = goal.getInt("r") - 1;

			   JSONArray pieces = new JSONArray(o.getString("pieces")); 
			   for(int i = 0; i < pieces.length(); i++)
			   {
				   JSONObject piece = pieces.getJSONObject(i);
				   	Character c = new Character();
				   	c.x = piece.getInt("c") - 1;
				   	c.y = piece.getInt("r") - 1;
				   	// mIndex equals the piece's position in mCharacters, which is the value stored
				   	// in Move.mPiece and used to look the piece up again.
				   	c.mIndex = mCharacters.size();
				   	mCharacters.add(c);
			   }

			   JSONArray blocks = new JSONArray(o.getString("blocks"));
			   for(int i = 0; i < blocks.length(); i++)
			   {
				   JSONObject block = blocks.getJSONObject(i);
				   Wall w = new Wall();
				   w.x = block.getInt("c") - 1;
				   w.y = block.getInt("r") - 1;
				   w.t = block.getInt("t") - 1;
				   mWalls.add(w);
				   // After the -1 shift, t selects flag 0 or 1 of mGridWalls for that cell.
				   mGridWalls[w.y][w.x][w.t] = 1;
			   }

			   mPerfect = o.getInt("moves");

			   JSONArray moves = new JSONArray(o.getString("solution"));
			   for(int i = 0; i < moves.length(); i++)
			   {
				   JSONObject move = moves.getJSONObject(i);
				   Step s1 = new Step();
				   s1.mDirection = move.getInt("direction");
				   // Solution piece numbers are 1-based, like the piece list, so they are shifted
				   // to match mIndex.
				   s1.mPiece = move.getInt("piece") - 1;
				   mSolution.add(s1);
			   }

		   }
		   catch(Exception e)
		   {e.printStackTrace();}
           
           
           // start update time task
           mHandler.removeCallbacks(mUpdateTimeTask);
           // Removing pending callbacks first means a reload leaves one pending tick from this
           // call, not two.
           mHandler.postDelayed(mUpdateTimeTask, 100);
	   
		   // The background player is created once and reused across levels; later loads only
		   // restart it.
		   if( null == mBackgroundMusic )
		   {
			   mBackgroundMusic = MediaPlayer.create(FarCry3Activity.mThis, R.raw.game_bg_loop);
			   mBackgroundMusic.setLooping(true);
		   }
           mBackgroundMusic.start();
 			mSoundPool.play(GAME_START_SOUND, 1.0f, 1.0f, 1, 0, 1.0f);
           
	   }
   }

   /**
    * Stops and releases only the background music; the sound pool stays loaded.
    */
   public void destroySound()
   {
	   if( null != mBackgroundMusic )
	   {
		   if( mBackgroundMusic.isPlaying() )
			   mBackgroundMusic.stop();
		   mBackgroundMusic.release();
		   mBackgroundMusic = null;
	   }
   }

   
   /**
    * Replays a saved JSON move list by placing each piece directly at its end cell, with no
    * animation, and recounts mCorrectMoves; it relies on loadLevel having filled mCharacters and
    * mSolution. An empty string resets the count and keeps the current moves. On the non-empty
    * path mCorrectMoves is not reset and counts on from its current value.
    */
   public void loadGame(String s)
	{
		if(s.length() == 0)
   	{
   		// start fresh
   			mCorrectMoves = 0;
   		if(mParent != null)
   			mParent.updateMoveCount(mMoves.size(), false);
   		return;
   	}
   	
       mMoves.clear();
       try
       {
           JSONObject root = new JSONObject(s); 

           JSONArray moves = root.getJSONArray("moves");

           for(int i = 0; i < moves.length(); i++)
           {
               JSONObject p = moves.getJSONObject(i);
               Move m = new Move();
               m.mPiece = p.getInt("p");
               m.mStartX = p.getInt("sx");
               m.mStartY = p.getInt("sy");
               m.mEndX = p.getInt("ex");
               m.mEndY = p.getInt("ey");
               m.mDirection = p.getInt("dir");
            // A move counts only while every earlier move matched; once one differs, later moves
            // cannot raise the count. With solution (piece 0 UP, piece 1 LEFT) and saved (0 UP, 0
            // LEFT, 1 LEFT), the count ends at 1.
            if( mMoves.size() == mCorrectMoves )
            {
            	if( m.mDirection == mSolution.get(mCorrectMoves).mDirection && m.mPiece == mSolution.get(mCorrectMoves).mPiece )
            	{
            			mCorrectMoves++;
            	}
            }
            mMoves.add(m);
            
               Character c = mCharacters.get(m.mPiece);
               c.x = m.mEndX;
               c.y = m.mEndY;
           		// The parent receives the count after each replayed move and whether that piece
           		// ended on the goal cell.
           		if(mParent != null)
           			mParent.updateMoveCount(mMoves.size(), c.x == mGoalCol && c.y == mGoalRow);

           }
       }
       catch(Exception e)
		{}
	}

   /**
    * Writes mMoves as JSON using the same keys loadGame reads and passes it to the activity, e.g.
    * one move gives {"moves":[{"p":0, "dir":2, "sx":1, "sy":0, "ex":1, "ey":6}]}.
    */
   private void saveGame()
   {
       String s = "{\"moves\":[";
       for(int i = 0; i < mMoves.size(); i++)
       {
           Move m = mMoves.get(i);

           s += "{\"p\":" + m.mPiece + ", \"dir\":" + m.mDirection + ", ";
           s += "\"sx\":" + m.mStartX + ", \"sy\":" + m.mStartY + ", ";
           s += "\"ex\":" + m.mEndX + ", \"ey\":" + m.mEndY + "}";
           // Separator only between objects, not after the last.
           if( i < mMoves.size() - 1 )
        	   s += ", ";
       }
       s += "]}";

       FarCry3Activity.saveGameData(s);
   }

   /**
    * Works in two phases. While moves exist past the correct prefix, it starts the looping rewind
    * sound once and undoes the last move; each undo animation ends in drawCharacters, which calls
    * hint again, until mMoves.size() equals mCorrectMoves. Then it plays the next solution step
    * after a 500 ms pause.
    */
   public void hint()
   {
	   if( mCorrectMoves < mMoves.size() && !mMoving )
	   {
		   if( !mRewinding ) 
			   mRewindStream = mSoundPool.play(GAME_REWIND_SOUND, 1.0f, 1.0f, 1, -1, 1.0f);
		   
		   mRewinding = true;
		   undo();
	   }
	   else if( mCorrectMoves == mMoves.size() && !mMoving )
	   {
		   // Does nothing more once every solution step has been played.
		   if( mMoves.size() < mSolution.size() )
		   {
			   if( mRewinding)
				   mSoundPool.stop(mRewindStream);
			   mRewinding = false; 
			   mUndoing  = false; 
			   // mMoving is set before the move so touch, undo and another hint are rejected until
			   // the animation ends.
			   mMoving = true;
			   
			   mHintDelay = 500;
			   Step step = mSolution.get(mMoves.size());
			   Character c = mCharacters.get(step.mPiece);
			   
			   mSelectedCharacter = c;
			   c.mSelected = true;
			   // findStops reads mSelectedCharacter, so the piece must be selected first; the
			   // stops come from the piece's current cell and the other pieces.
			   findStops();
			  
			   Move m = new Move();
			   m.mStartX = c.x; 
			   m.mStartY = c.y; 
			   m.mPiece = step.mPiece;
			   m.mDirection = step.mDirection;
	           
			   // The grid position jumps at once; only the pixel position animates from sX/sY
			   // toward the target.
			   switch(m.mDirection)
			   {
				case UP:
					c.y = mTopStop;
					c.mTargetY = getTop(c.y);
					break;
				case RIGHT:
					c.x = mRightStop;
					c.mTargetX = getLeft(c.x);
					break;
				case DOWN:
					c.y = mBottomStop;
					c.mTargetY = getTop(c.y);
					break;
				case LEFT:
					c.x = mLeftStop;
					c.mTargetX = getLeft(c.x);
					break;
			   }
			   
			   m.mEndX = c.x; 
			   m.mEndY = c.y;
			   
			   // The animation starts from the pixel position of the old cell, since the grid cell
			   // has already changed.
			   c.sX = getLeft(m.mStartX);
			   c.sY = getTop(m.mStartY);
			   mMoves.add(m);
			   // A hinted move is the solution step itself, so it extends the correct prefix.
			   mCorrectMoves++;
			   
			   // Deselecting lets drawCharacters animate the piece toward its target instead of
			   // drawing it fixed at sX/sY.
			   c.mSelected = false;
			   mSelectedCharacter = null;
			   
			   saveGame();
			   
			   if(mParent != null)
				   mParent.updateMoveCount(mMoves.size(), c.x == mGoalCol && c.y == mGoalRow);

		   }
	   }
   }
   
   /**
    * Stops the rewind sound if an undo was running, clears mUndoing, and returns true when any
    * piece sits on the goal cell, also clearing mMoving in that case.
    */
   public boolean checkFinish()
   {
       boolean finished = false;
       
          // check victory
       if(mUndoing)
    	   mSoundPool.stop(mRewindStream);
       
       mUndoing = false;
       for(int i = 0; i < mCharacters.size(); i++)
       {
           Character c = mCharacters.get(i);
           if(c.x == mGoalCol && c.y == mGoalRow)
           {
        	   mMoving = false;
               finished = true;
               break;
           }
       }

       return finished;
   }

   /**
    * Pops the last move, sets the piece's grid cell back to the start, and animates it from the
    * end pixel toward the start pixel. mUndoing is set even when there is no move to pop, which
    * keeps the rewind image shown until checkFinish clears it.
    */
   public void undo()
   {
	   if( !mMoving )
	   {
		   mUndoing = true;
		   if( !mRewinding ) 
			   mRewindStream = mSoundPool.play(GAME_REWIND_SOUND, 1.0f, 1.0f, 1, -1, 1.0f);
		   if( mMoves.size() > 0 )
		   {
			   mMoving = true;
			   
			   Move m = mMoves.lastElement();
		   
			   mMoves.removeElementAt(mMoves.size() - 1);
		   
			   Character c = mCharacters.get(m.mPiece);
			   // Only the axis of the move gets a target and the other is set to -1, because
			   // drawCharacters checks mTargetX before mTargetY.
			   if( m.mDirection == RIGHT || m.mDirection == LEFT )
			   {	   
				   c.mTargetX = getLeft(m.mStartX);
				   c.mTargetY = -1;
			   }
			   else
			   {
				   c.mTargetX = -1;
				   c.mTargetY = getTop(m.mStartY);
			   }
			   c.x = m.mStartX;
			   c.y = m.mStartY;
			   c.sX = getLeft(m.mEndX);
			   c.sY = getTop(m.mEndY);
			   
			   saveGame();
			   if(mParent != null)
				   mParent.updateMoveCount(mMoves.size(), c.x == mGoalCol && c.y == mGoalRow);

			   // Keeps the correct prefix inside the list: with 3 moves all correct, one undo
			   // brings the count to 2.
			   if(mCorrectMoves > mMoves.size())
           		mCorrectMoves = mMoves.size();
		   }
	   }
   }

   /**
    * Scans from the piece's column toward column 0 for a wall on the left side of cell i, and
    * stops in that cell; e.g. a piece in column 4 with a wall flagged at column 2 stops at 2. With
    * no wall found it reaches column 0.
    */
   private int findLeftStop(int row, int col)
   {
       int stop = 0;
       for(int i = col; i > 0; i--)
       {
           if(mGridWalls[row][i][1] != 0)
           {
               stop = i;
               break;
           }
       }
       return stop;
   }
   /**
    * Checks the wall on the left side of the next cell, since that is what blocks entering it;
    * e.g. from column 1 with a wall flagged at column 4, the check at i = 3 hits and the stop is
    * 3. With no wall found the stop is the last column, 5.
    */
   private int findRightStop(int row, int col)
   {
      int stop = COL_COUNT - 1;
      for(int i = col; i < (COL_COUNT - 1); i++)
      {
          if(mGridWalls[row][i + 1][1] != 0)
          {
              stop = i;
              break;
          }
      }
      return stop;
   }
   /**
    * Same scan upward using top-side walls; a wall flagged at row i stops the piece in row i,
    * otherwise at row 0.
    */
   private int findTopStop(int row, int col)
   {
      int stop = 0;
      for(int i = row; i > 0; i--)
      {
          if(mGridWalls[i][col][0] != 0)
          {
              stop = i;
              break;
          }
      }
      return stop;
   }
   /**
    * Checks the top-side wall of the row below each step; with no wall the stop is the last row,
    * 6.
    */
   private int findBottomStop(int row, int col)
   {
      int stop = ROW_COUNT - 1;
      for(int i = row; i < ROW_COUNT - 1; i++)
      {
        	if(mGridWalls[i + 1][col][0] != 0)
        	{
        		stop = i;
        		break;
        	}
      }
      return stop;
   }
   /**
    * Sets the four stops from walls, then pulls each in to the cell next to any other piece lying
    * between the selected piece and that stop. The "<=" and ">=" checks make the nearest piece win
    * in any order: from row 1 with a bottom stop of 6, pieces at rows 5 and 3 give 4 and then 2.
    * It also marks the piece selected, so drawCharacters draws it at sX/sY.
    */
   private void findStops()
   {
       mSelectedCharacter.mSelected = true;
       int col = mSelectedCharacter.x;
       int row = mSelectedCharacter.y;
       
       mLeftStop = findLeftStop(row, col);
       mRightStop = findRightStop(row, col);
       mTopStop = findTopStop(row, col);
       mBottomStop = findBottomStop(row, col);

       for(int i = 0; i < mCharacters.size(); i++)
       {
           Character c = mCharacters.get(i);
         
           if(c != mSelectedCharacter)
           {
               if(c.x == mSelectedCharacter.x)
               {
                  if( c.y > mSelectedCharacter.y && c.y <= mBottomStop)
                  {
                    mBottomStop = c.y - 1;
                  }
                  else if( c.y < mSelectedCharacter.y && c.y >= mTopStop)
                  {
                     mTopStop = c.y + 1;
                  }
               }
               else if(c.y == mSelectedCharacter.y)
               {
                  if( c.x > mSelectedCharacter.x && c.x <= mRightStop)
                  {
                      mRightStop = c.x - 1;
                  }
                  else if( c.x < mSelectedCharacter.x && c.x >= mLeftStop)
                  {
                      mLeftStop = c.x + 1;
                  }
               }
           }
       }
   }
   
   /**
    * Picks a sound by cells travelled minus one: 1 cell plays the first, 2 the second, 3 or 4 the
    * third, 5 or more the fourth; a zero-length move gives -1 and plays nothing.
    */
   private void playMoveSound(Move m)
   {
	   int count = 0;

	   if( m.mDirection == LEFT || m.mDirection == RIGHT )
		   count = Math.abs( m.mEndX - m.mStartX);
	   else   
		   count = Math.abs( m.mEndY - m.mStartY);

	   count--;
	   
	   if( count >= 0 )
	   {
		   if( count < 1  )
				mSoundPool.play(GAME_MOVE_1, 1.0f, 1.0f, 1, 0, 1.0f);
		   else if( count < 2 )
				mSoundPool.play(GAME_MOVE_2, 1.0f, 1.0f, 1, 0, 1.0f);  		  
		   else if( count < 4 )
				mSoundPool.play(GAME_MOVE_3, 1.0f, 1.0f, 1, 0, 1.0f);
		   else 
			   mSoundPool.play(GAME_MOVE_4, 1.0f, 1.0f, 1, 0, 1.0f);
	   }
	   
   }

   
   /**
    * Ignored while a piece animates. A down event selects the piece on the touched cell and
    * computes its stops; a move past mThreshold commits a slide along the dominant axis to the
    * stop on that side; an up event clears the selection.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
	   if(!isInEditMode() && !mMoving )
       {

	       int x = (int) event.getX();
	       int y = (int) event.getY();
	        
	       int eventaction = event.getAction();
	
	       x -= LEFT_PADDING;
	       y -= TOP_PADDING;
	       // Compound division truncates to an int cell index: at mScale 0.5 a cell is 51 px, so x
	       // = 200 gives (200 - 12) / 51 = 3.68, cell 3. A small negative offset in the padding
	       // truncates to 0.
	       x /= (CELL_SIZE * mScale);
	       y /= (CELL_SIZE * mScale);

	       if( x < COL_COUNT )
	    	   mPressedCol = x;
	       if( y < ROW_COUNT )
	    	   mPressedRow = y;
	        
	       switch (eventaction )
	       {
	
	        case MotionEvent.ACTION_DOWN:
	         	for(int i = 0; i < mCharacters.size(); i++)
	         	{
	         	    Character c = mCharacters.get(i);
	         	
	         	    if(mPressedCol == c.x && mPressedRow == c.y)
	         	    {
	         	        // Raw coordinates are kept because the drag delta is measured against raw
	         	        // event positions.
	         	        startX = (int)event.getX();
	         	        startY = (int)event.getY();
	         	        mSelectedCharacter = c;
	         	        // Places the piece's pixel position at its cell, so the selected piece is
	         	        // drawn in place while findStops marks it selected.
	         	        mSelectedCharacter.sX = getLeft(mSelectedCharacter.x);
	         	        mSelectedCharacter.sY = getTop(mSelectedCharacter.y);
	         	        findStops();
	         	    }
	         	 }
	             break;
	
	        case MotionEvent.ACTION_UP:
	            if( null != mSelectedCharacter )
	            {
	            	mSelectedCharacter.mSelected = false;
	            		mSelectedCharacter = null;
	            }
	                break;
	
	        case MotionEvent.ACTION_MOVE:
	       	if( null != mSelectedCharacter )
	       	{
	       		
	       		int newX = (int) event.getX();
	       		int newY = (int) event.getY();
	
	       		int deltaX = newX - startX;
	       		int deltaY = newY - startY;

	       		// With a threshold of 51 px, a drag of 30 by 40 px does not yet move; later move
	       		// events keep testing.
	       		if(Math.abs(deltaX) < mThreshold && Math.abs(deltaY) < mThreshold)
	       		{ 
	       			// not dragged far enough yet
	       			return true;
	       		}
	       		else
	       		{
	       			mMoving = true;
	           
	       			Move m = new Move();
	           	
	       			m.mStartX = mSelectedCharacter.x;
	       			m.mStartY = mSelectedCharacter.y;
	       			m.mPiece = mSelectedCharacter.mIndex;
	           
	       			// Equal horizontal and vertical distances choose the vertical branch.
	       			if(Math.abs(deltaX) > Math.abs(deltaY))
	       			{
	       				if(deltaX < 0)
	       				{
	       					mSelectedCharacter.x = mLeftStop;
	       					mSelectedCharacter.mTargetX = mLeftStop;
	       					m.mDirection = LEFT;
	       				}
	       				else
	       				{
	       					mSelectedCharacter.x = mRightStop;
	       					mSelectedCharacter.mTargetX = mRightStop;
	       					m.mDirection = RIGHT;
	       				}
	       				// The target is the pixel left of the new column, which drawCharacters
	       				// moves toward from sX.
	       				mSelectedCharacter.mTargetX = getLeft(mSelectedCharacter.x);               
	       			}
	       			else
	       			{
	       				if(deltaY < 0)
	       				{
	       					mSelectedCharacter.mTargetY = mTopStop;
	       					mSelectedCharacter.y = mTopStop;
	       					m.mDirection = UP;
	       				}
	       				else
	       				{
	       					mSelectedCharacter.y = mBottomStop;
	       					mSelectedCharacter.mTargetY = mBottomStop;
	       					m.mDirection = DOWN;
	       				}
	       				mSelectedCharacter.mTargetY = getTop(mSelectedCharacter.y);
	       			}

	       			m.mEndX = mSelectedCharacter.x;
	       			m.mEndY = mSelectedCharacter.y;
	               
	       			mSelectedCharacter.mSelected = false; 
	           
	       			// A slide that stays in place is not recorded, counted or saved; the piece
	       			// still reaches its unchanged target on the next frame, which clears mMoving.
	       			if( m.mStartX != m.mEndX || m.mStartY != m.mEndY )
	       			{
	       				// The count can only grow while the prefix is intact and the solution
	       				// still has a step at this index.
	       				if( mMoves.size() == mCorrectMoves && mSolution.size() > mMoves.size() )
	       				{
	       					if( m.mDirection == mSolution.get(mCorrectMoves).mDirection && m.mPiece == mSolution.get(mCorrectMoves).mPiece )
	       					{
	       						mCorrectMoves++;
	       					}
	       				}

	       				mMoves.add(m);
	       				playMoveSound(m);
	       				saveGame();
	       				if(mParent != null)
	       					mParent.updateMoveCount(mMoves.size(),	m.mEndX == mGoalCol && m.mEndY == mGoalRow);
	       			}

	       			// With the selection cleared, later move events of this drag do nothing until
	       			// the next down event.
	       			mSelectedCharacter = null;
	       		}
	       	}
	       	break;
	           
	        }
	
	        postInvalidate();
   	}
   // Returning true keeps delivering the rest of the gesture to this view.
   return true;
   }    

   /**
    * Walls with t 1 use the vertical image; only the left and top of the rect are used as the draw
    * position.
    */
   private void drawWalls(Canvas canvas)
   {
       p.setColor(Color.RED);

       p.setStrokeWidth(5);
       
       for(int i = 0; i < mWalls.size(); i++)
       {
           Wall w = mWalls.get(i);
           getFrameRect(w.x, w.y, mCellRect);
           if(w.t == 1)
           {
               getWallRect(w.x, w.y, true, mCellRect);
               canvas.drawBitmap(mImgWallVertical, mCellRect.left, mCellRect.top, p);    
           }
           else
           {
               getWallRect(w.x, w.y, false, mCellRect);
               canvas.drawBitmap(mImgWallHorizontal, mCellRect.left, mCellRect.top, p);
           }
       }
       p.setStrokeWidth(1);
   }    
      

   /**
    * Draws each piece in one of three ways: a selected piece at sX/sY; a piece with a target moved
    * toward it by SPEED times elapsed time; an idle piece at its cell with a pulsing glow. When a
    * moving piece reaches its target, the target is cleared and mMoving is released, then hint
    * continues a rewind or the collision sound plays and the parent checks for victory.
    */
   private void drawCharacters(Canvas canvas)
   {
       for(int i = 0; i < mCharacters.size(); i++)
       {
           Character c = mCharacters.get(i);
           if (c.mSelected)
           {
        	   p.setColor(Color.WHITE);

               canvas.drawBitmap(mImgCharacter1, c.sX, c.sY, p);    
           }
           else if( mDelta >= 0 )
           {
              {
              	// E.g. SPEED 2160 (width 1080) and a 16 ms frame give 34.56 px this frame; mDelta
              	// is 0 while a hint delay runs, so the piece waits.
              	float distance = (SPEED * mDelta) / 1000.0f;

              	if( mRewinding )
              	{
              		distance *= 2;
              	}
              	
          		p.setColor(Color.WHITE);
          		
          		// The X target is checked first; each move path sets a target on only the axis it
          		// moves along.
          		if( c.mTargetX >= 0 )
          		{
          			if( c.mTargetX > c.sX )
          			{
          				c.sX += distance;
          				// Clamping to the target prevents overshoot when the last step is larger
          				// than the distance left.
          				if( c.sX >= c.mTargetX )
          				{
          					c.sX = c.mTargetX;
          					c.mTargetX = -1;

          					mMoving = false;
          					if( mRewinding )
                    		  hint();
          					else
          					{
          						mSoundPool.play(GAME_COLLISION_SOUND, 1.0f, 1.0f, 1, 0, 1.0f);  		  
          						if(mParent != null)
          							mParent.checkVictory();
          					}
          				}
          			}
          			else
          			{
          				c.sX -= distance;
          				if( c.sX <= c.mTargetX )
          				{
          					c.sX = c.mTargetX;
          					c.mTargetX = -1;

          					mMoving = false;
          					if( mRewinding )
            				{
          						hint();
            				}
          					else
          					{
          						if(mParent != null)
          							mParent.checkVictory();
          						mSoundPool.play(GAME_COLLISION_SOUND, 1.0f, 1.0f, 1, 0, 1.0f);  		  
          					}
          				}
          			}
             	    canvas.drawBitmap(mImgCharacter1, c.sX, c.sY, p);

          		}
          		else if( c.mTargetY >= 0 )
          		{
          			if( c.mTargetY > c.sY )
          			{
          				c.sY += distance;
          				if( c.sY >= c.mTargetY )
          				{
          					c.sY = c.mTargetY;
          					c.mTargetY = -1;

          					mMoving = false;
          					if( mRewinding )
          					{	
          						hint();
          					}
          					else
          					{
          						mSoundPool.play(GAME_COLLISION_SOUND, 1.0f, 1.0f, 1, 0, 1.0f);  		  
          						if(mParent != null)
          							mParent.checkVictory();
          					}
          				}
          			}
          			else
          			{
          				c.sY -= distance;
          				if( c.sY <= c.mTargetY )
          				{
          					c.sY = c.mTargetY;
	                        c.mTargetY = -1;

          					mMoving = false;
          					if( mRewinding )
          					{
          						hint();
          					}
          					else
          					{
          						mSoundPool.play(GAME_COLLISION_SOUND, 1.0f, 1.0f, 1, 0, 1.0f);  		  

          						if(mParent != null)
          							mParent.checkVictory();
          					}
          				}
          			}
          			canvas.drawBitmap(mImgCharacter1, c.sX, c.sY, p);
          		}
          		else
          		{
          			getFrameRect(c.x, c.y, mCellRect);
          			canvas.drawBitmap(mImgCharacter1, mCellRect.left, mCellRect.top, p);
                    // Alpha follows (1 + sin) / 2 scaled to 255, so it pulses from 0 at sin -1 to
                    // 255 at sin 1.
                    p.setAlpha((int) (255 * ((1 + Math.sin(mGlowPhase)) / 2)));
          			canvas.drawBitmap(mImgSelected, mCellRect.left - 4, mCellRect.top - 4, p);
          		}
              }
           }
           else
           {
        	       // Reached only when mDelta is negative, as when the wall clock moves backward;
        	       // the piece is drawn at its cell without animating.
        	       getFrameRect(c.x, c.y, mCellRect);

        	       canvas.drawBitmap(mImgCharacter1, mCellRect.left, mCellRect.top, p);
                   p.setAlpha((int) (255 * ((1 + Math.sin(mGlowPhase)) / 2)));
        	       canvas.drawBitmap(mImgSelected, mCellRect.left - 4, mCellRect.top - 4, p);
           }
           
       }
   }


   /**
    * Pixel top of a row, e.g. row 2 at mScale 0.5 gives (20 + 204) * 0.5 = 112.
    */
   public int getTop(int row)
   {
	   return (int)((TOP_PADDING + row * CELL_SIZE) * mScale);
   }
   
   /**
    * Pixel left of a column, e.g. column 3 at mScale 1 gives 12 + 306 = 318.
    */
   public int getLeft(int col)
   {
	   return (int)((LEFT_PADDING + col * CELL_SIZE) * mScale);
   }
	   
   /**
    * Places a wall image on the cell edge it blocks, a 24 by 118 strip for vertical walls and 118
    * by 24 for horizontal ones, without the grid padding; e.g. a vertical wall at column 2, row 1,
    * scale 1 starts at (202, 112).
    */
   private void getWallRect(int col, int row, boolean vertical, Rect r)
   {
       if( vertical )
       {
           r.left = (int)(((col * CELL_SIZE) - 2) * mScale);
           r.top = (int)(((row * CELL_SIZE) + 10) * mScale);
           r.right = (int)(r.left + 24 * mScale);
           r.bottom = (int)(r.top + 118 * mScale);
       }
       else
       {
           r.left = (int)(((col * CELL_SIZE) + 2) * mScale);
           r.top = (int)(((row * CELL_SIZE) + 6) * mScale);
           r.right = (int)(r.left + 118 * mScale);
           r.bottom = (int)(r.top + 24 * mScale);
       }
   }

   /**
    * A 98-unit square image box placed at the cell's top-left corner inside the 102-unit pitch.
    */
   private void getFrameRect(int col, int row, Rect r)
   {
      r.left = getLeft(col);
      r.top = getTop(row);
      
      r.bottom = (int)(r.top + 98 * mScale);
      r.right = (int)(r.left + 98 * mScale);
   }
   
   /**
    * Draws one path highlight: dir 0 is the end-cell frame and 1 to 4 are left, right, up and down
    * arrows that bob up to 10 px along their direction; color is the alpha used, and a pulsing
    * glow is drawn over it.
    */
   private void drawCell(Canvas canvas, int row, int col, int color, int dir)
   {
	    getFrameRect(col, row, mCellRect);
      
	    p.setAlpha(color);

	    switch(dir)
	    {
	    case 0:
	    	 canvas.drawBitmap(mImgEndCell, mCellRect.left, mCellRect.top, p); 
	    	 break;
	    case 1:
	             canvas.drawBitmap(mImgArrowLeft, (float)(mCellRect.left - 10 * Math.sin(mArrowPhase)) , mCellRect.top, p);                      
	    	 break;
	    case 2:
	             canvas.drawBitmap(mImgArrowRight, (float)(mCellRect.left + 10 * Math.sin(mArrowPhase)), mCellRect.top, p);                      
	    	 break;
	    case 3:
	             canvas.drawBitmap(mImgArrowUp, mCellRect.left, (float)(mCellRect.top - 10 * Math.sin(mArrowPhase)), p);                      
	    	 break;
	    case 4:
	             canvas.drawBitmap(mImgArrowDown, mCellRect.left, (float)(mCellRect.top + 10 * Math.sin(mArrowPhase)), p);                      
	    	 
	    }

	    p.setAlpha((int) (255 * ((1 + Math.sin(mGlowPhase)) / 2)));
	    canvas.drawBitmap(mImgCellGlow, mCellRect.left, mCellRect.top, p);
	    
  
   } 
   
   @Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
   {
		super.onSizeChanged(w, h, oldw, oldh);
		if( !isInEditMode() )
		{
			// E.g. w = 632 gives mScale 1, a 51 px threshold and SPEED 1264, so a slide across the
			// full width takes about half a second.
			mScale = (float)w / 632;
			mThreshold = (int)(CELL_SIZE * mScale * 0.5f);  
			SPEED =  2 * w;  
			GRID_WIDTH = 612;
			GRID_HEIGHT = 714;
	
			// Every bitmap is rebuilt at the new scale, and the previous one is recycled first so
			// resizes do not keep old copies.
			if( null != mImgGoal )
				mImgGoal.recycle();
			mImgGoal = getImage(R.drawable.goal_frame, 114, 114);
			if( null != mImgGoalGlow )
				mImgGoalGlow.recycle();
			mImgGoalGlow = getImage(R.drawable.goal_glow, 114, 114);
			if( null != mImgCharacter1 )
				mImgCharacter1.recycle();
			mImgCharacter1 = getImage(R.drawable.mini_piece, 98, 98);
			if( null != mImgCellGlow )
				mImgCellGlow.recycle();
			mImgCellGlow = getImage(R.drawable.mini_highlight_end, 98, 98);
			if( null != mImgArrowLeft )
				mImgArrowLeft.recycle();
			mImgArrowLeft = getImage(R.drawable.mini_arrow3, 102, 102);
			if( null != mImgArrowRight )
				mImgArrowRight.recycle();
			mImgArrowRight = getImage(R.drawable.mini_arrow, 102, 102);
			if( null != mImgArrowUp )
				mImgArrowUp.recycle();
			mImgArrowUp = getImage(R.drawable.mini_arrow4, 102, 102);
			if( null != mImgArrowDown )
				mImgArrowDown.recycle();
			mImgArrowDown = getImage(R.drawable.mini_arrow2, 102, 102);
			if( null != mImgSelected )
				 mImgSelected.recycle();
			mImgSelected = getImage(R.drawable.mini_piece_glow, 106, 106);
		    if(null != mImgWallVertical)
		        mImgWallVertical.recycle();
			mImgWallVertical = getImage(R.drawable.mini_wall, 24, 118);
			if( null != mImgWallHorizontal )
				mImgWallHorizontal.recycle();
			mImgWallHorizontal = getImage(R.drawable.mini_wall2, 118, 24);
			if( null != mImgEndCell )
		 	 	mImgEndCell.recycle();
		 	 mImgEndCell = getImage(R.drawable.mini_highlight, 102, 102);
		 	if( null != mImgRewind )
		 	 	mImgRewind.recycle();
		 	 mImgRewind = getImage(R.drawable.rewind, 374, 232);
		}
   }
 
	/**
	 * Draws the centered rewind image while rewinding or undoing, the goal frame with a pulsing
	 * glow, and, when a piece is selected, its reachable path: a faint mark on its own cell,
	 * arrows on the cells it passes, and a brighter frame on each stop.
	 */
	private void drawGrid(Canvas canvas)
	{

        p.setColor(Color.WHITE);
        p.setPathEffect(null);

        
        if(mRewinding || mUndoing )
        	canvas.drawBitmap(mImgRewind, (canvas.getWidth() - mImgRewind.getWidth()) / 2, (canvas.getHeight() - mImgRewind.getHeight()) / 2, p);                      
        
	    getFrameRect(mGoalCol, mGoalRow, mCellRect);

	     canvas.drawBitmap(mImgGoal, mCellRect.left - 7, mCellRect.top - 7, p);
	     try{
	     p.setAlpha((int) (255 * ((1 + Math.sin(mGlowPhase)) / 2)));
	     }catch(Exception e){}
	     
	     canvas.drawBitmap(mImgGoalGlow, mCellRect.left - 7, mCellRect.top - 7, p);
	     
	     try{
	     p.setAlpha(100);
	     }catch(Exception e){}

	     if( null != mSelectedCharacter )
	     {
       
		     int col = mSelectedCharacter.x;
		     int row = mSelectedCharacter.y;
        
		     // Alpha 64 is faint; stop cells use 192 so the possible end cells stand out.
		     drawCell(canvas, row, col, 64, 0);
		        
		     if( mLeftStop != col )
		     {
		    	 // Arrows go only on cells strictly between the piece and its stop; a stop equal
		    	 // to the piece's own cell draws nothing on that side.
		    	 for( int i = mLeftStop + 1; i < col; i++ )
		    		 drawCell(canvas, row, i, 64, 1);
        	
		    	 drawCell(canvas, row, mLeftStop, 192, 0);
		     }
		     if( mRightStop != col )
		     {
		    	 for( int i = col + 1; i <= mRightStop - 1; i++ )
		    		 drawCell(canvas, row, i, 64, 2);
        	
		    	 drawCell(canvas, row, mRightStop, 192, 0);
		     }
		     if( mTopStop != row )
		     {
		    	 for( int i = mTopStop + 1; i < row; i++ )
		    		 drawCell(canvas, i, col, 64, 3);
        	
		    	 drawCell(canvas, mTopStop, col, 192, 0);
		     }
		     if( mBottomStop != row )
		     {
		    	 for( int i = row + 1; i <= mBottomStop - 1; i++ )
		    		 drawCell(canvas, i, col, 64, 4);
        	
		    	 drawCell(canvas, mBottomStop, col, 192, 0);
		     }
	     }

	 }

   /**
    * Creates the paint on first draw, then draws grid, pieces and walls in that order so walls
    * cover pieces; reposting the tick here is what keeps the frame loop running.
    */
   @Override
   public void onDraw(Canvas canvas)
   {
	
	   if(!isInEditMode())
       {
           if(p == null)
           {
               p = new Paint();
           }
       
           drawGrid(canvas);
           drawCharacters(canvas);
           drawWalls(canvas);

		   mHandler.postDelayed(mUpdateTimeTask, 0);
        
       }
   }

    /**
     * x and y are the grid cell, updated as soon as a move starts; sX and sY are the current pixel
     * position; a target of -1 means no animation on that axis.
     */
    private class Character
    {
        int x;
        int y;
        float sX;
        float sY;
        
        float mTargetX = -1;
        float mTargetY = -1;
        int mIndex;
        boolean mSelected = false;
    }

    /**
     * Column, row and wall type; t after the shift is 0 or 1 and picks both the flag in mGridWalls
     * and the image drawWalls uses.
     */
    private class Wall
    {
        int x;
        int y;
        int t;
    }
    /**
     * One made move: piece index into mCharacters, direction code, and start and end cells, stored
     * in this form by saveGame.
     */
    private class Move
    {
        int mPiece;
        int mDirection;
        int mStartX;
        int mStartY;
        int mEndX;
        int mEndY;
    }

    /**
     * One solution step with a 0-based piece index and a direction code, compared with Move by
     * piece and direction only.
     */
    private class Step
    {
        int mPiece;
        int mDirection;
    }
    
}
