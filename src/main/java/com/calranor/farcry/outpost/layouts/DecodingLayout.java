package com.calranor.farcry.outpost.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calranor.farcry.outpost.Constants;
import com.calranor.farcry.outpost.DebugLog;
import com.calranor.farcry.outpost.DecodeSlot;
import com.calranor.farcry.outpost.FarCry3Activity;
import com.calranor.farcry.outpost.R;
import com.calranor.farcry.outpost.WebAPI;
import com.calranor.farcry.outpost.adapters.GiftAdapter;
import com.calranor.farcry.outpost.data.Entity;
import com.calranor.farcry.outpost.data.Friend;
import com.calranor.farcry.outpost.data.Gift;
import com.calranor.farcry.outpost.data.Machine;
import com.calranor.farcry.outpost.data.Mods;
import com.calranor.farcry.outpost.data.Reward;
import com.calranor.farcry.outpost.data.UnlockParser;
import com.calranor.farcry.outpost.data.Weapon;
import com.calranor.farcry.outpost.dialogs.SelectEntityDialog;

import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DecodingLayout extends FC3Layout implements View.OnClickListener
{
	//	Machine status
	public static final int SERVER_UNKNOWN	= 0;
	public static final int SERVER_LOCKED	= 1;
	public static final int SERVER_DONE		= 2;
	public static final int SERVER_ACTIVE	= 3;
	public static final int SERVER_IDLE		= 4;	
	/**
	 * A timestamp equal to this sentinel means "now", resolved through getTimeStamp(). A real
	 * timestamp of 0 can therefore not be asked for.
	 */
	public static final long CURRENT_TIME = 0L;
	private Button mBtnDecode;
	private Button mBtnGifts;
	private Button mBtnActivate;	
	private TextView mTxtSpeedBoostReceived;
	
	private static TextView mTxtHour, mTxtMinute, mTxtSecond;
	private static View mViewBoost;
	private ListView mListGifts = null;
	
	private View mContentView;
	
	//	View references
	public static DecodeSlot[] mSlots = new DecodeSlot[3];		//	Decoding slots
	
	//	DataObjects
	public static Machine[] mMachines = new Machine[3];	//	Current machine data
	public static Entity[] mEntities = new Entity[Entity.ENTITY_TYPE_COUNT];	//	Entity types
	public static Vector<Gift> mGifts = new Vector<Gift>();
	public static Vector<Friend> mFriends = new Vector<Friend>();
	
	private static double mTimeOffset = 0;		//	server.time() - device.time()
	private static double mSpeedBoostStart = 0, mSpeedBoostTime = 0;
	public static int mXPMedium = 0, mXPLarge = 0;
	private static String mSpeedBoostSender = null;
	
	private static int mCurrentServer;
	private static int mCurrentEntity;
	
	/**
	 * The arrays are static and shared by all instances. They are recreated here after close() set
	 * them to null, and every Entity is reset.
	 */
	public DecodingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		if(mSlots == null) {
			mSlots = new DecodeSlot[3];
		}
		if(mMachines == null) {
			mMachines = new Machine[3];
		}
		if(mEntities == null) {
			mEntities = new Entity[Entity.ENTITY_TYPE_COUNT];
		}
		if(mGifts == null) {
			mGifts = new Vector<Gift>();
		}
		if(mFriends == null) {
			mFriends = new Vector<Friend>();
		}
		
		for(int i = 0; i < mEntities.length; i++) {
			mEntities[i] = new Entity();
		}
	}
	
	/**
	 * Releases the shared static state. A later constructor call rebuilds it.
	 */
	@Override
	public void close()
	{
		destroyView();
		
		mSpeedBoostSender = null;
		
		if(mGifts != null) mGifts.clear();
		if(mFriends != null) mFriends.clear();
		mGifts = null;
		mFriends = null;
		
		if(mEntities != null) {
			for(int i = 0; i < mEntities.length; i++) {
				mEntities[i].close();
				mEntities[i] = null;
			}
		}
		mEntities = null;
		
		mMachines = null;
		mSlots = null;
		mTxtSecond = null;
		mTxtMinute = null;
		mTxtHour = null;
		mTxtSpeedBoostReceived = null;
		mViewBoost = null;
	}
	
	/**
	 * Creates a reward from incoming JSON data
	 * @param dict	Incoming JSONObject
	 * @return		A new reward object or null on error
	 */
	private static Reward createReward(JSONObject dict)
	{
		try {
			JSONObject rewardInfo = dict.getJSONObject("rewardInfo");
			
			// rewardId is optional and defaults to 0.
			long crc = 0;
			if(dict.has("rewardId")) {
				crc = dict.getLong("rewardId");
			}
			
			int type = rewardInfo.getInt("selType");
			
			//	Is this an XP reward?
			if(type == 0) {
				int xp = rewardInfo.getInt("XP");
				
				Reward r = new Reward();
				r.mType = type;
				r.mXP = xp;
				r.mCRC = crc;
				r.mModIndex = -1;
				r.mWeaponIndex = -1;
				r.mTier = -1;
				return r;
			}
			
			//	No, it's a mod
			int xp = rewardInfo.getInt("SellValue");
			String id = rewardInfo.getString("ID");
			// The ID is split on "_". Index 2 holds the weapon name, index 3 the mod name and
			// index 4 the tier. A shorter ID throws, and the catch returns null.
			String[] words = id.split("_");
			
			UnlockParser.WeaponStruct foundWeapon = null;
			
			for(int i = 0; i < Weapon.mWeapons.size(); i++) {
				if(Weapon.mWeapons.get(i).sName.equalsIgnoreCase(words[2])) {
					foundWeapon = Weapon.mWeapons.get(i);
					break;
				}
			}
			
			// An unknown weapon or mod name yields null, so callers skip that gift or machine.
			if(foundWeapon == null) return null;
			
			for(int i = 0; i < foundWeapon.mMods.size(); i++) {
				UnlockParser.ModStruct m = Mods.mMods.get(foundWeapon.mMods.get(i).intValue());
				if(m.sName.equalsIgnoreCase(words[3])) {
					int weaponIndex = foundWeapon.ID;
					// The mod index is the position in this weapon's mod list, not the index into
					// Mods.mMods.
					int modIndex = i;
					int tier = Integer.parseInt(words[4]);
					
					Reward r = new Reward();
					r.mType = type;
					r.mXP = xp;
					r.mCRC = crc;
					r.mModIndex = modIndex;
					r.mWeaponIndex = weaponIndex;
					r.mTier = tier;
					return r;
				}
			}
		}
		catch(Exception e) {
			DebugLog.exception(e);
		}
		
		return null;
	}
	
	/**
	 * Loads user data from an incoming JSON object
	 * @param json	Incoming JSON data
	 */
	public void loadJSON(String json)
	{
		try
		{
			JSONObject o = new JSONObject(json);
			int i, type;
			
			//	Load entity attributes
			JSONArray eAttributes = o.getJSONArray("eAttributes");
			for(i = 0; i < eAttributes.length(); i++) {
				JSONObject e = eAttributes.getJSONObject(i);
				
				type = e.getInt("entityType");
				
				mEntities[type] = new Entity();
				mEntities[type].mDecodingTime = e.getInt("decodingTime");
				mEntities[type].mSpeedBoostMul = e.getInt("speedBoostMul");
				// Every entry overwrites the single boost length, so the last entity listed sets
				// it for all.
				mSpeedBoostTime = e.getInt("speedBoostTime");
				mEntities[type].mType = type;
			}
			
			//	Get player attributes from the reply
			JSONObject attributes = o.getJSONObject("pAttributes");
			
			//	Fetch time
			long fetchTimeStamp = attributes.getLong("fetchTimestamp");
			// Whole seconds to add to the device clock to get server time, measured at fetch.
			mTimeOffset = fetchTimeStamp - (System.currentTimeMillis() / 1000);
			
			//	Speed boost info
			mSpeedBoostStart = attributes.getLong("speedBoostTimestamp");
			// The sender name is kept only for a received boost that has not yet been started.
			mSpeedBoostSender = null;
			if(attributes.getInt("newSpeedBoostReceived") != 0 && mSpeedBoostStart == 0) {
				mSpeedBoostSender = attributes.getString("speedBoostSenderName");
			}
			
			//	Get entity data (rewards being decoded)
			JSONArray dict = o.getJSONArray("entities");
			for(i = 0; i < dict.length(); i++) {
				//	For servers still active, get the number of remaining ents
				JSONObject e = dict.getJSONObject(i);
				type = e.getInt("entityType");
				// Entity types above 4 are skipped. Any other type must index mEntities, or the
				// exception aborts the rest of the load.
				if(type > 4) continue;
				// Entities still available to decode: the total held minus those already decoding.
				int count = e.getInt("data") - e.getInt("decoding");
				int id = e.getInt("id");
				mEntities[type].mDataCount = count;
				mEntities[type].mId = id;
			}
			
			//	Entity names
			dict = o.getJSONArray("entityTypes");
			for(i = 0; i < dict.length(); i++) {
				JSONObject eType = dict.getJSONObject(i);
				type = eType.getInt("type");
				mEntities[type].mName = eType.getString("name");
			}
			
			//	Get gifts
			mGifts.clear();
			dict = o.getJSONArray("gifts");
			for(i = 0; i < dict.length(); i++) {
				JSONObject gift = dict.getJSONObject(i);
				Reward r = createReward(gift);
				
				if(r == null) continue;
				
				Gift g = new Gift();
				g.mIsNew = gift.getInt("isNew");
				g.mGiftId = gift.getInt("id");
				g.mSenderPid = gift.getInt("senderPid");
				g.mSenderName = gift.getString("senderName");
				g.mData = r;
				
				mGifts.add(g);
			}
			
			//	Get decoding machine data
			dict = o.getJSONArray("machines");
			for(i = 0; i < dict.length(); i++) {
				//	Get the type of machine
				JSONObject machine = dict.getJSONObject(i);
				type = machine.getInt("machineType");
				
				//	Create a new machine object
				mMachines[type] = new Machine();
				
				//	Is this server unlocked?
				switch(type)
				{
					case 0:
						//	First server is always unlocked
						mMachines[type].mUnlocked = true;
						mMachines[type].mUnlockLevel = 0;
						break;
					case 1:
						//	Second server might be unlocked
						mMachines[type].mUnlocked = machine.has("isUnlocked") && machine.getInt("isUnlocked") != 0;
						mMachines[type].mUnlockLevel = 0;
						break;
					case 2:
						//	Third server might be unlocked, or unlocks at a level
						mMachines[type].mUnlocked = machine.has("isUnlocked") && machine.getInt("isUnlocked") != 0;
						mMachines[type].mUnlockLevel = machine.getInt("unlockedAt");
						break;
				}
				
				//	Is the server currently in use?
				if(machine.has("entityId") && !machine.isNull("entityId")) {
					int entityId = machine.getInt("entityId");
					long start = machine.getLong("startTimestamp");
					
					//	Skip cases where values are 0
					if(start <= 0 || entityId <= 0) {
						continue;
					}
					
					//	Verify reward
					Reward r = createReward(machine);
					if(r == null) continue;

					long end = machine.getLong("finishTimestamp");

					//	find the entity type index for this entity id
					int entityType = -1;
					for(int j = 0; j < mEntities.length; j++) {
						if(mEntities[j].mId == entityId) {
							entityType = j;
							break;
						}
					}
					// The running entity is located by its server id. If no loaded type matches,
					// the machine stays idle.
					if(entityType < 0) continue;

					mMachines[type].mGiveSpeedBoost = machine.getInt("giveSpeedBoost");
					mMachines[type].mBaseTime = fetchTimeStamp;
					// The base counts as boosted when the boost window ends after the fetch time.
					// Every branch below relies on that.
					mMachines[type].mBaseBoosted = (mSpeedBoostStart + mSpeedBoostTime) > fetchTimeStamp;
					
					if(mMachines[type].mBaseBoosted) {
						if(end > (mSpeedBoostStart + mSpeedBoostTime)) {
							//	boost ends before the decode finishes
							if(start > mSpeedBoostStart) {
								//	started during the boost
								mMachines[type].mBaseProgress = mEntities[entityType].mSpeedBoostMul * (mMachines[type].mBaseTime - start);
							}
							
							else {
								//	started before the boost
								double progressLeft = end - (mSpeedBoostStart + mSpeedBoostTime);
								progressLeft += mEntities[entityType].mSpeedBoostMul * ((mSpeedBoostStart + mSpeedBoostTime) - mMachines[type].mBaseTime);
								// Work still owed is counted in unboosted decode seconds: the part
								// after the boost ends, plus the boosted remainder times the
								// multiplier. For example, with a multiplier of 2, a boost ending
								// 600 s after fetch and a finish 1000 s after fetch, 400 + 2 × 600
								// = 1600 are owed; with a 3600 s decode, 2000 s are done.
								mMachines[type].mBaseProgress = mEntities[entityType].mDecodingTime - progressLeft;
							}
						}						
						else {
							//	decode finishes while the boost is still active
							if(start < mSpeedBoostStart) {
								//	started before the boost
								mMachines[type].mBaseProgress = (mEntities[entityType].mDecodingTime) - (end - mMachines[type].mBaseTime) * (mEntities[entityType].mSpeedBoostMul);
							}
							else {
								//	started during the boost
								mMachines[type].mBaseProgress = mEntities[entityType].mSpeedBoostMul * (mMachines[type].mBaseTime - start);
							}
						}
					}
					else {
						// Without a boost, seconds done equal decoding time minus seconds until
						// the end. For example, 3600 s with the end 2700 s after fetch gives 900
						// s, which becomes 0.25 after the division below.
						mMachines[type].mBaseProgress = mEntities[entityType].mDecodingTime + mMachines[type].mBaseTime - end;
					}
					
					// Converts decode seconds into a 0..1 fraction. mBaseProgress is always the
					// fraction reached at mBaseTime, and getServerProgress extrapolates from that
					// pair.
					mMachines[type].mBaseProgress /= mEntities[entityType].mDecodingTime;
					mMachines[type].mReward = r;
					mMachines[type].mCurrentDecode = entityId;
				}
			}
			// mHasData becomes true only if every section above parsed. The XP values are read
			// after it, so a missing XP key leaves mHasData set.
			mHasData = true;
			mXPMedium = o.getInt("xpMedium");
			mXPLarge = o.getInt("xpLarge");
		}
		catch(Exception e) {
			DebugLog.exception(e);
		}
	}
	
	/**
	 * Load the list of available friends
	 * @param json	JSON data
	 */
	private void loadFriends(String json)
	{
		if(json == null) return;
		mFriends.clear();
		try {
			JSONObject o = new JSONObject(json);
			JSONArray arr = o.getJSONArray("players");
			for(int i = 0; i < arr.length(); i++) {
				JSONObject p = arr.getJSONObject(i);
				String pid = p.getString("pid");
				
				//	Do not include self
				if(pid.equals(FarCry3Activity.mPlayer.mPID)) continue;
				
				//	Do not include friends who have never played
				if(pid.equals("0")) continue;
				
				Friend f = new Friend();
				f.mPID = pid;
				f.mName = p.getString("name");
				mFriends.add(f);
			}
		}
		catch(Exception e) {
			
		}
	}
	
	public static void startDecodeOnServer(String json)
	{
		try {
			JSONObject o = new JSONObject(json);
			if(o.has("success")) {
				if(o.getBoolean("success") == false) {
					FarCry3Activity.showFC3Dialog(Constants.DLG_DECODING_DESYNC);
					return;
				}
			}
			
			//	Decrease available decoding entities
			//	and start a decoding
			mEntities[mCurrentEntity].mDataCount--;
			Reward r = createReward(o);
			if(r != null) {
				mMachines[mCurrentServer].mBaseTime = o.getDouble("start");
				mMachines[mCurrentServer].mBaseProgress = 0.0;
				// The new decode's base is its own start time at 0 progress, boosted if a boost
				// covers that start.
				mMachines[mCurrentServer].mBaseBoosted = isSpeedBoostActive((long)mMachines[mCurrentServer].mBaseTime);
				
				mMachines[mCurrentServer].mReward = r;
				mMachines[mCurrentServer].mCurrentDecode = mEntities[mCurrentEntity].mId;
			}
		}
		catch(Exception e) {
			DebugLog.exception(e);
		}
	}
	
	/**
	 * Returns the remaining time to finish a decode
	 * @param server	Server id to check
	 * @param timestamp	An optional timestamp to check for, CURRENT_TIME can be used for current time
	 * @return			Time remaining, in seconds
	 */
	public static final int getServerTimeRemaining(int server, long timestamp)
	{
		if(timestamp == CURRENT_TIME) timestamp = getTimeStamp();
		int entityType = getServerEntityType(server);
		// Time left is (1 - progress) × decoding time, divided by the multiplier only if a boost
		// is active at the timestamp. For example, 0.5 of 3600 s with a multiplier of 2 gives 900
		// s.
		double timeleft = ((1.0 - getServerProgress(server, timestamp)) * mEntities[entityType].mDecodingTime);
		if(isSpeedBoostActive(timestamp)) {
			//	reduced time
			timeleft /= mEntities[entityType].mSpeedBoostMul;
		}
		return (int)timeleft;
	}
	
	/**
	 * Returns the current server time
	 * @return	Time in seconds
	 */
	public static long getTimeStamp()
	{
		// Device time in seconds plus the server offset, with the offset truncated to whole
		// seconds.
		return (System.currentTimeMillis() / 1000) + (long)mTimeOffset;
	}
	
	public Entity getEntity(int index)
	{
		return mEntities[index];
	}
	
	public void setState(int slot, int state)
	{
		// Only slots 0 to 2 have a glow. Any other slot changes nothing.
		ImageView iv = null;
		
		switch(slot)
		{
			case 0:
				iv = (ImageView)findViewById(R.id.imgGlow1);
				break;
			case 1:
				iv = (ImageView)findViewById(R.id.imgGlow2);
				break;
			case 2:
				iv = (ImageView)findViewById(R.id.imgGlow3);
				break;
		}
		if(state == SERVER_DONE)
		{
			if(iv != null)
			{
				iv.setVisibility(View.VISIBLE);
				Animation myFadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pulse);
				iv.startAnimation(myFadeInAnimation);
			}
		}
		else
		{
			if(iv != null)
			{
				iv.setAnimation(null);
				iv.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		if(isInEditMode()) return;
		initHeader(R.string.strDecoding);
	}
	
	@Override
	public void reloadData()
	{
		if(!mHasData) return;
		if(mSlots[0] == null) return;
		
		hideLoadingView();
		
		//	Fill slots
		for(int i = 0; i < 3; i++) {
			mSlots[i].update(i);
		}
		
		//	process speed boost data
		mViewBoost = findViewById(R.id.viewBoost);
		
		//	hide speed boost view if it's not active
		// The boost panel shows while a boost runs or while a received boost waits to be started.
		if(mSpeedBoostSender == null && !isSpeedBoostActive(CURRENT_TIME)) {
			mViewBoost.setVisibility(View.GONE);
		}
		else {
			mViewBoost.setVisibility(View.VISIBLE);
			
			if(isSpeedBoostActive(CURRENT_TIME)) {
				String speedBoostAvailable = FarCry3Activity.getResString(R.string.MP_Intel_Common_SpeedBoost_Active).toUpperCase(Locale.getDefault());
				// The label is split at its last space across two views. For example, "SPEED BOOST
				// ACTIVE" gives "SPEED BOOST" and " ACTIVE", with the second part keeping its
				// leading space.
				int lastSpace = speedBoostAvailable.lastIndexOf(" ");
				if(lastSpace >= 0) {
					TextView tvSpeedBoost = (TextView)mViewBoost.findViewById(R.id.txtSpeedBoost);
					tvSpeedBoost.setText(speedBoostAvailable.substring(0, lastSpace));
					TextView tvActive = (TextView)mViewBoost.findViewById(R.id.txtActive);
					tvActive.setText(speedBoostAvailable.substring(lastSpace));
					mViewBoost.findViewById(R.id.txtActive).setVisibility(View.VISIBLE);
				}
				else {
					TextView tvSpeedBoost = (TextView)mViewBoost.findViewById(R.id.txtSpeedBoost);
					tvSpeedBoost.setText(speedBoostAvailable);
					mViewBoost.findViewById(R.id.txtActive).setVisibility(View.INVISIBLE);
				}
				mTxtSpeedBoostReceived.setText(R.string.strDecodingTwiceAsFast);
				mViewBoost.findViewById(R.id.txtAvailable).setVisibility(View.GONE);
				mBtnActivate.setVisibility(View.GONE);
				mViewBoost.findViewById(R.id.viewActivate).setVisibility(View.VISIBLE);
			}
			else {
				String speedBoostAvailable = FarCry3Activity.getResString(R.string.MP_Intel_Common_SpeedBoost_Available).toUpperCase(Locale.getDefault());
				int lastSpace = speedBoostAvailable.lastIndexOf(" ");
				if(lastSpace >= 0) {
					TextView tvSpeedBoost = (TextView)findViewById(R.id.txtSpeedBoost);
					tvSpeedBoost.setText(speedBoostAvailable.substring(0, lastSpace));
					TextView tvAvailable = (TextView)findViewById(R.id.txtAvailable);
					tvAvailable.setText(speedBoostAvailable.substring(lastSpace));
					mViewBoost.findViewById(R.id.txtAvailable).setVisibility(View.VISIBLE);
				}
				else {
					TextView tvSpeedBoost = (TextView)findViewById(R.id.txtSpeedBoost);
					tvSpeedBoost.setText(speedBoostAvailable);
					findViewById(R.id.txtAvailable).setVisibility(View.INVISIBLE);
				}
				
				String s = FarCry3Activity.getResString(R.string.strSpeedBoostReceived);
				// This branch runs only when no boost is active, which means reloadData got here
				// with a non-null sender.
				s = s.replace("[sender]", mSpeedBoostSender);
				mTxtSpeedBoostReceived.setText(s);				
				mBtnActivate.setVisibility(View.VISIBLE);
				mViewBoost.findViewById(R.id.viewActivate).setVisibility(View.GONE);
				mViewBoost.findViewById(R.id.txtActive).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if(isInEditMode()) return;
		if(changedView != this) return;
		if(visibility != View.VISIBLE) return;
		
		//	Are there any errors?
		if(FarCry3Activity.refreshFailed() && !mHasData) {
			APIFail();
			return;
		}
		
		// is the player in a game?
		if(FarCry3Activity.mIsInGame) {
			// display a data request error
			showLoadingView();
			findViewById(R.id.barLoading).setVisibility(View.INVISIBLE);
			findViewById(R.id.infoError).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtError)).setText(R.string.strCannotDecodeIngame);
			return;
		}
		
		reloadData();
	}
	
	/**
	 * Starts a decode call to the server
	 * @param server
	 * @param entityId
	 */
	public void startDecoding(int server, int entityId)
	{
		mCurrentServer = server;
		mCurrentEntity = entityId;
		WebAPI.startDecode(server, entityId);
	}
	
	private void startSpeedBoost()
	{
		FarCry3Activity.showFC3Dialog(Constants.DLG_ACTIVATE_SPEEDBOOST);
		WebAPI.useSpeedBoost();
	}
	
	/**
	 * Returns the current process of a decoding
	 * @param server	Server to check
	 * @param timestamp	Time to check for, CURRENT_TIME for now
	 * @return			A double between 0 and 1
	 */
	public static double getServerProgress(int server, long timestamp)
	{
		if(timestamp == CURRENT_TIME) timestamp = getTimeStamp();
		double progress;
		int entityType = getServerEntityType(server);
		
		if(isSpeedBoostActive(timestamp))
		{
			//	Boosted time
			double delta = timestamp - mMachines[server].mBaseTime;
			// While boosted, each elapsed second adds the multiplier's worth of decode seconds.
			// For example, a base of 0.5, a multiplier of 2, 600 s elapsed and a 3600 s decode
			// give 0.5 + 1200/3600 ≈ 0.83.
			progress = mMachines[server].mBaseProgress + (mEntities[entityType].mSpeedBoostMul * delta) / mEntities[entityType].mDecodingTime;
		}
		else if(mMachines[server].mBaseBoosted) {
			//	Add boosted time to base, normal time from there to now
			progress = mMachines[server].mBaseProgress
					+ ((mSpeedBoostStart + mSpeedBoostTime - mMachines[server].mBaseTime) * mEntities[entityType].mSpeedBoostMul
					+ timestamp - (mSpeedBoostStart + mSpeedBoostTime)) / mEntities[entityType].mDecodingTime;
		}
		else {
			//	Normal time
			double delta = timestamp - mMachines[server].mBaseTime;
			// For example, a base of 0.25 at time 1000, a timestamp of 1900 and a 3600 s decode
			// give 0.25 + 900/3600 = 0.5. The result can exceed 1 once the decode is due.
			progress = mMachines[server].mBaseProgress + delta / mEntities[entityType].mDecodingTime;
		}
		
		return progress;
	}
	
	/**
	 * Returns whether or not the boost is active
	 * @param timestamp	Time to check for, CURRENT_TIME for now
	 * @return			true if boost is active
	 */
	public static boolean isSpeedBoostActive(long timestamp)
	{
		if(timestamp == CURRENT_TIME) {
			return (getTimeStamp() - mSpeedBoostStart) < mSpeedBoostTime;
		}
		// Active while the seconds since the boost start are below the boost length. With no
		// boost, the start is 0, so any current Unix time gives false.
		return (timestamp - mSpeedBoostStart) < mSpeedBoostTime;
	}
	
	/**
	 * With no machines loaded or no matching entity, type 0 is returned.
	 */
	public static int getServerEntityType(int server)
	{
		if(mMachines == null) return 0;
		if(mMachines[server] == null) return 0;
		int id = mMachines[server].mCurrentDecode;
		
		for(int i = 0; i < Entity.ENTITY_TYPE_COUNT; i++) {
			if(mEntities[i].mId == id) return mEntities[i].mType;
		}
		return 0;
	}
	
	/**
	 * Sets a server status to SERVER_IDLE, clears reward and current decode
	 * @param server
	 * @return	true if speed boost was given
	 */
	private static boolean abortDecodeOnServer(int server)
	{
		mMachines[server].mCurrentDecode = -1;
		mMachines[server].mReward = null;
		
		// True when the server asked for a speed boost to be offered after this decode.
		return (mMachines[server].mGiveSpeedBoost != 0);
	}
	
	/**
	 * Adds XP and level to player object, or applies the mod tier
	 * @param data
	 * @return	true if speed boost was given
	 */
	private static boolean finishDecodeOnServer(int server, String data, boolean isXP)
	{
		//	clear the current decode
		mMachines[server].mCurrentDecode = -1;
		
		if(isXP) {
			try {
				JSONObject o = new JSONObject(data);
				int XP = o.getInt("newXP");
				int level = o.getInt("newLevel");
				int current = o.getInt("thisLevelXP");
				int next = o.getInt("nextLevelXP");
				FarCry3Activity.mPlayer.mXP = XP;
				FarCry3Activity.mPlayer.mRank = level;
				FarCry3Activity.mPlayer.mThisLevelXP = current;
				FarCry3Activity.mPlayer.mNextLevelXP = next;
			}
			catch(Exception e) {
				DebugLog.exception(e);
			}
		}
		else {
			Reward r = FarCry3Activity.mCurrentReward;
			if(r == null) return false;
			// The weapon ID is shifted down by one for Mods.get.
			UnlockParser.ModStruct m = Mods.get(r.mWeaponIndex - 1, r.mModIndex);
			m.mLevel = r.mTier;
		}
		
		return (mMachines[server].mGiveSpeedBoost != 0);
	}
	
	/**
	 * Removes a used gift, from JSON data
	 * @param json
	 */
	private void removeGift(String json)
	{
		try {
			JSONObject j = new JSONObject(json);
			
			//	Set new XP and level
			if(j.has("newXP")) {
				FarCry3Activity.mPlayer.mXP = j.getInt("newXP");
				FarCry3Activity.mPlayer.mRank = j.getInt("newLevel");
				FarCry3Activity.mPlayer.mNextLevelXP = j.getInt("nextLevelXP");
				FarCry3Activity.mPlayer.mThisLevelXP = j.getInt("thisLevelXP");
			}
			else {
				//	Gift was a tier upgrade
				Reward r = FarCry3Activity.mCurrentGift.mData;
				UnlockParser.ModStruct m = Mods.get(r.mWeaponIndex - 1, r.mModIndex);
				
				DebugLog.log("Setting " + m.mName + " tier to " + r.mTier);
				m.mLevel = r.mTier;
			}
			
			//	Remove gift from gift list
			int id = FarCry3Activity.mCurrentGift.mGiftId;
			for(int i = 0; i < mGifts.size(); i++) {
				if(mGifts.get(i).mGiftId == id) {
					mGifts.remove(i);
					((GiftAdapter)mListGifts.getAdapter()).notifyDataSetInvalidated();
				}
			}

			if(mGifts.size() == 0) {
				findViewById(R.id.viewGifts).setVisibility(View.GONE);
				findViewById(R.id.viewNoGifts).setVisibility(View.VISIBLE);
			}
		}
		catch(JSONException ex) {
			DebugLog.exception(ex);
		}
	}
	
	@Override
	public void APIResult(String result, int apiCall)
	{
		if(mSlots == null) return;
		boolean giveBoost = false;
		
		//	Decoding is not available while in a game
		if(FarCry3Activity.mIsInGame) {
			// display a data request error
			showLoadingView();
			findViewById(R.id.barLoading).setVisibility(View.INVISIBLE);
			findViewById(R.id.infoError).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.txtError)).setText(R.string.strCannotDecodeIngame);
			return;
		}
		
		switch(apiCall)
		{
			case WebAPI.GET_STATE:
				loadJSON(result);
				break;
			case WebAPI.SELL_REWARD:
				// Whether the reward was XP is decided by whether the raw reply text contains
				// "newXP".
				giveBoost = finishDecodeOnServer(FarCry3Activity.mCurrentServer, result, (result.indexOf("newXP") >= 0));
				mSlots[FarCry3Activity.mCurrentServer].setState(SERVER_IDLE);
				break;
			case WebAPI.COLLECT_REWARD:
				giveBoost = finishDecodeOnServer(FarCry3Activity.mCurrentServer, result, (result.indexOf("newXP") >= 0));
				mSlots[FarCry3Activity.mCurrentServer].setState(SERVER_IDLE);
				break;
			case WebAPI.GIFT_REWARD:
				giveBoost = abortDecodeOnServer(FarCry3Activity.mCurrentServer);
				mSlots[FarCry3Activity.mCurrentServer].setState(SERVER_IDLE);
			case WebAPI.ABORT_DECODE:
				abortDecodeOnServer(FarCry3Activity.mCurrentServer);
				if(mSlots != null && mSlots[FarCry3Activity.mCurrentServer] != null) {
					mSlots[FarCry3Activity.mCurrentServer].setState(SERVER_IDLE);
				}
				break;
			case WebAPI.UPDATE_FRIENDS:
				loadFriends(result);
				break;
			case WebAPI.COLLECT_GIFT:
				removeGift(result);
				break;
			case WebAPI.ACTIVATE_SPEEDBOOST:
				try {
					JSONObject o = new JSONObject(result);
					if(o.has("success")) {
						if(o.getBoolean("success") == false) {
							FarCry3Activity.showFC3Dialog(Constants.DLG_DECODING_DESYNC);
							return;
						}
					}
					//	"timestamp" (UNIX format) = start of boost
					double timestamp = o.getDouble("timestamp");
					
					//	Fix machines that are used but aren't boosted yet
					for(int i = 0; i < 3; i++) {
						// Freezes each active machine's progress at the boost start, before the
						// boost counts, and marks it boosted, so later progress is measured from
						// that time.
						if(getServerStatus(i, (long)timestamp) == SERVER_ACTIVE) {
							mMachines[i].mBaseProgress = getServerProgress(i, (long)timestamp);
							mMachines[i].mBaseTime = timestamp;
							mMachines[i].mBaseBoosted = true;
						}
					}
					mSpeedBoostStart = timestamp;
					mSpeedBoostSender = null;
					
					reloadData();
				}
				catch(Exception e) {
					DebugLog.exception(e);
				}
				break;
			case WebAPI.UNLOCK_SERVER:
				// unlock server was successful
				mMachines[1].mUnlocked = true;
				mSlots[1].setState(SERVER_IDLE);
				break;
			default:
				break;
		}
		
		if(giveBoost) {
			FarCry3Activity.showFC3Dialog(Constants.DLG_SEND_BOOST);
		}
	}
	
	/**
	 * Returns the status of a decoding machine
	 * @param server		Server to check
	 * @param timestamp		Time to check for, CURRENT_TIME for now
	 * @return				One of the SERVER_ status values
	 */
	public int getServerStatus(int server, long timestamp)
	{
		if(timestamp == CURRENT_TIME) timestamp = getTimeStamp();
		if(!mHasData) return SERVER_UNKNOWN;
		
		//	Are we trying to look at server 1 or 2 ?
		if((server == 1 && !mMachines[server].mUnlocked)
			|| (server == 2 && !mMachines[server].mUnlocked && (FarCry3Activity.getUserLevel() < mMachines[server].mUnlockLevel)))
		{
			return SERVER_LOCKED;
		}
		
		// A machine is running only when mCurrentDecode is above 0. Finish and abort set it to -1.
		// A running machine reports DONE once progress reaches 1.0.
		return (mMachines[server].mCurrentDecode > 0 ? (getServerProgress(server, timestamp) >= 1.0 ? SERVER_DONE : SERVER_ACTIVE) : SERVER_IDLE);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v == mBtnDecode) {
			//	Switch to the decode tab
			mBtnDecode.setBackgroundResource(R.drawable.tab_left_pressed);
			mBtnGifts.setBackgroundResource(R.drawable.tab_right);
			mBtnDecode.setTextColor(getResources().getColor(R.color.fc3_white));
			mBtnGifts.setTextColor(getResources().getColorStateList(R.drawable.fc3_toggle));
			findViewById(R.id.viewDecoding).setVisibility(View.VISIBLE);
			findViewById(R.id.viewGifts).setVisibility(View.GONE);
			findViewById(R.id.viewNoGifts).setVisibility(View.GONE);
		}
		
		else if(v == mBtnActivate) {
			// start the speed boost
			startSpeedBoost();
		}
		
		else if(v == mBtnGifts) {
			//	Switch to the gift tab
			//	and check we have gifts
			mBtnDecode.setBackgroundResource(R.drawable.tab_left);
			mBtnGifts.setBackgroundResource(R.drawable.tab_right_pressed);
			mBtnDecode.setTextColor(getResources().getColorStateList(R.drawable.fc3_toggle));
			mBtnGifts.setTextColor(getResources().getColor(R.color.fc3_white));
			findViewById(R.id.viewDecoding).setVisibility(View.GONE);
			if(mGifts.size() == 0) {
				findViewById(R.id.viewGifts).setVisibility(View.GONE);
				findViewById(R.id.viewNoGifts).setVisibility(View.VISIBLE);
			}
			else {
				findViewById(R.id.viewGifts).setVisibility(View.VISIBLE);
				findViewById(R.id.viewNoGifts).setVisibility(View.GONE);
			}
		}

		else if(v instanceof DecodeSlot) {
			// this is some kind of slot.. this could be locked
			// this could be idle, actively running a decodeable
			// or this could be done.
			DecodeSlot slot = (DecodeSlot) v;
			FarCry3Activity.mCurrentServer = slot.mIndex;
			switch(getServerStatus(slot.mIndex, CURRENT_TIME))
			{
				case DecodingLayout.SERVER_LOCKED:
					// Only server 1 can be unlocked from here. Server 2 unlocks by level.
					if(slot.mIndex == 1) {
						FarCry3Activity.showFC3Dialog(Constants.DLG_UNLOCK_SERVER);
						WebAPI.unlockServer();
					}
					// no 3rd server unlocking via GUI
					break;
				case DecodingLayout.SERVER_DONE:
					// display the reward confirmation message
					Reward r = mMachines[slot.mIndex].mReward;
					if(r.mType == 0) {
						// XP reward
						FarCry3Activity.showFC3Dialog(Constants.DLG_KEEP_XP);
						WebAPI.collectReward(slot.mIndex);
					}
					else if(r != null) {
						FarCry3Activity.mCurrentReward = r;
						FarCry3Activity.showFC3Dialog(Constants.DLG_HANDLE_REWARD);
					}
					break;
				case DecodingLayout.SERVER_ACTIVE:
					// display the message to indicate that it's in progress
					FarCry3Activity.showFC3Dialog(Constants.DLG_ABORT_DECODE);				
					break;
				case DecodingLayout.SERVER_IDLE:
					// display the decode dialog for this server
					SelectEntityDialog dialog = new SelectEntityDialog(getContext(), this);
					dialog.mSlot = slot.mIndex;
					dialog.show();
					break;
			}
		}
	}
	
	public void updateGUI()
	{
		if(!mHasData) return;
		if(mSlots[0] == null) return;
		
		//	Fill slots
		for(int i = 0; i < 3; i++) {
			mSlots[i].update(i);
		}
		
		//	Do clock for speed boost
		if(isSpeedBoostActive(CURRENT_TIME)) {
			// For example, 3725 s left gives 01:02:05.
			long timeleft = (long)getSpeedBoostTimeRemaining(CURRENT_TIME);
			int seconds = (int)(timeleft % 60);
			timeleft /= 60;
			int minutes = (int)(timeleft % 60);
			int hours = (int)(timeleft / 60);
			hours %= 60;
			
			mTxtHour.setText(String.format("%02d", hours));
			mTxtMinute.setText(String.format("%02d", minutes));
			mTxtSecond.setText(String.format("%02d", seconds));
		}
	}
	
	/**
	 * A timestamp of 0 means now. The result is never below 0.
	 */
	private static double getSpeedBoostTimeRemaining(double timestamp)
	{
		double time;
		
		if(timestamp == CURRENT_TIME) {
			time = mSpeedBoostTime - (getTimeStamp() - mSpeedBoostStart);
		}
		else {
			time = mSpeedBoostTime - (timestamp - mSpeedBoostStart);
		}
		
		if(time < 0) time = 0;
		return time;
	}
	
	@Override
	public void refresh()
	{
		// Clearing mHasData makes reloadData and updateGUI do nothing until the new reply is
		// loaded.
		mHasData = false;
		mHasError = false;
		WebAPI.updateDecoding();
	}
	
	/**
	 * Returns the server with the least remaining decoding time
	 * @return	Server index, or -1 if no server is active
	 */
	public int getBestServer(long timeStamp)
	{
		if(timeStamp == CURRENT_TIME) timeStamp = getTimeStamp();
		int bestServer = -1;
		double bestTime = 9999999999.0;
		
		for(int i = 0; i < 3; i++) {
			if(getServerStatus(i, timeStamp) == DecodingLayout.SERVER_ACTIVE) {
				double time = getServerTimeRemaining(i, timeStamp);
				// Only times above 0 count, so machines already due are never chosen. The start
				// value is larger than any expected remaining time.
				if(time > 0 && time < bestTime) {
					bestTime = time;
					bestServer = i;
				}
			}
		}
		return bestServer;
	}
	
	/**
	 * Returns the number of new items for new-item counter on dashboard
	 * @return	Number of new gifts plus finished machines
	 */
	public int getNewItems(long timestamp)
	{
		if(timestamp == CURRENT_TIME) timestamp = getTimeStamp();
		int items = 0;
		
		for(int i = 0; i < mGifts.size(); i++) {
			if(mGifts.get(i).mIsNew != 0) items++;
		}
		
		//	Add 1 to count for each machine that is done.
		for(int i = 0; i < 3; i++) {
			// Each finished machine adds one to the count of new gifts.
			if(this.getServerStatus(i, timestamp) == DecodingLayout.SERVER_DONE) items++;
		}
		
		return items;
	}
	
	private class ListItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			FarCry3Activity.mCurrentGift = mGifts.get(position);
			FarCry3Activity.showFC3Dialog(Constants.DLG_HANDLE_GIFT);
        }
	}

	@Override
	public void loadView()
	{
		LayoutInflater inflater;
		inflater = (LayoutInflater)FarCry3Activity.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = inflater.inflate(R.layout.decoding_content, null);
		
		//	Register handlers and styles
		mBtnGifts = (Button)mContentView.findViewById(R.id.btnGifts);
		mBtnDecode = (Button)mContentView.findViewById(R.id.btnDecode);
		mBtnActivate = (Button)mContentView.findViewById(R.id.btnActivate);
		FarCry3Activity.setGothic(mBtnGifts);
		FarCry3Activity.setGothic(mBtnDecode);
		FarCry3Activity.setGothic(mBtnActivate);
		mBtnGifts.setOnClickListener(this);
		mBtnDecode.setOnClickListener(this);
		mBtnActivate.setOnClickListener(this);
		
		mBtnGifts.setSoundEffectsEnabled(false);
		mBtnDecode.setSoundEffectsEnabled(false);
		mBtnActivate.setSoundEffectsEnabled(false);
		
		//	Get view references for machines
		mSlots[0] = (DecodeSlot)mContentView.findViewById(R.id.slot1);
		mSlots[0].setParent(this);
		mSlots[1] = (DecodeSlot)mContentView.findViewById(R.id.slot2);
		mSlots[1].setParent(this);
		mSlots[2] = (DecodeSlot)mContentView.findViewById(R.id.slot3);
		mSlots[2].setParent(this);
		mTxtSpeedBoostReceived = (TextView)mContentView.findViewById(R.id.txtSpeedBoostReceived);
		mTxtHour = (TextView)mContentView.findViewById(R.id.txtHour);
		mTxtMinute = (TextView)mContentView.findViewById(R.id.txtMinute);
		mTxtSecond = (TextView)mContentView.findViewById(R.id.txtSecond);
		mTxtHour.setTypeface(FarCry3Activity.mGothic);
		mTxtMinute.setTypeface(FarCry3Activity.mGothic);
		mTxtSecond.setTypeface(FarCry3Activity.mGothic);
		((TextView)mContentView.findViewById(R.id.txtExpiresIn)).setTypeface(FarCry3Activity.mGothic);
		((TextView)mSlots[1].findViewById(R.id.txtLocked)).setText(FarCry3Activity.getResString(R.string.strTapToUnlock));
		mSlots[0].setOnClickListener(this);
		mSlots[1].setOnClickListener(this);
		mSlots[2].setOnClickListener(this);
		mSlots[0].setSoundEffectsEnabled(false);
		mSlots[1].setSoundEffectsEnabled(false);
		mSlots[2].setSoundEffectsEnabled(false);
		mSlots[0].setState(DecodingLayout.SERVER_UNKNOWN);
		mSlots[1].setState(DecodingLayout.SERVER_UNKNOWN);
		mSlots[2].setState(DecodingLayout.SERVER_UNKNOWN);
		
		//	Gift list
		mListGifts = (ListView)mContentView.findViewById(R.id.listGifts);
		mListGifts.setAdapter(new GiftAdapter(getContext(), R.layout.giftitem));
		mListGifts.setOnItemClickListener(new ListItemClick());
		
		// The unlock level text needs loaded machine data, so it is set only once data exists.
		if(mHasData)	((TextView)mSlots[2].findViewById(R.id.txtLocked)).setText(FarCry3Activity.getResString(R.string.MP_Intel_ServerStatus_Locked_UnlockAt) + " " + mMachines[2].mUnlockLevel);
		
		//	Add view to content view
		ViewGroup insertPoint = (ViewGroup)findViewById(R.id.contentView);
		insertPoint.addView(mContentView);
		
		hideLoadingView();
	}
	
	/**
	 * Static view references are cleared here so they no longer hold the removed content views.
	 */
	@Override
	public void destroyView()
	{
		mBtnGifts = null;
		mBtnDecode = null;
		mBtnActivate = null;
		mTxtSpeedBoostReceived = null;
		mTxtHour = null;
		mTxtMinute = null;
		mTxtSecond = null;
		for(int i = 0; i < 3; i++) mSlots[i] = null;
		mViewBoost = null;
		mListGifts = null;
		mContentView = null;
		
		//	Remove view from content view
		ViewGroup insertPoint = (ViewGroup)findViewById(R.id.contentView);
		FarCry3Activity.closeAllChildren(insertPoint);
		
		showLoadingView();
		
		System.gc();
		System.runFinalization();
	}
}
