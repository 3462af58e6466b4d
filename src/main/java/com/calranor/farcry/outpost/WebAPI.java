/*
 * Client for a game's web API. Most public methods build a list of form name/value pairs and pass
 * it, with an endpoint path and an API_* request code, to postData. postData checks connectivity,
 * then either starts a DownloadFilesTask in the background or reports API_NORESPONSE through the
 * activity's APIFail. Login, logout and thumbnail downloads run their own tasks instead. getUpdate
 * and getAppData post on the calling thread and return the body, or null on failure. The reward
 * and decode calls read shared static state from DecodingLayout (entities, machines, gifts) and
 * the player's account name.
 */
package com.calranor.farcry.outpost;

import android.content.Context;

import com.calranor.farcry.outpost.data.Gift;
import com.calranor.farcry.outpost.data.Loadout;
import com.calranor.farcry.outpost.data.Map;
import com.calranor.farcry.outpost.layouts.DecodingLayout;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebAPI
{
	/**
	 * Request codes, each unique from 0 to 34. Each one travels with its request so that a result
	 * or an APIFail report can be matched to the call that made it.
	 */
	public static final int GET_PID					= 0;
	public static final int GET_STATE				= 1;
	public static final int GET_MINIGAME_LEVEL		= 2;
	public static final int GET_BASIC_STATS			= 3;
	public static final int GET_WEAPON_STATS		= 4;
	public static final int GET_MEDALS				= 5;
	public static final int GET_SETTINGS            = 6;
	public static final int LIST_LOADOUTS           = 7;
	public static final int GET_CHALLENGES          = 8;
	public static final int GET_PLAYER_STATS        = 9;
	public static final int LOGIN                   = 10;
	public static final int GET_UNLOCKED_MODS       = 11;
	public static final int START_DECODING         	= 12;
	public static final int SELL_REWARD            	= 13;
	public static final int COLLECT_REWARD         	= 14;
	public static final int ACTIVATE_SPEEDBOOST 	= 15;
	public static final int UPDATE_FRIENDS 		 	= 16;
	public static final int GIFT_REWARD 		 	= 17;
	public static final int FRIEND_STATS 		 	= 18;
	public static final int GET_FRIEND_MEDALS 	 	= 19;
	public static final int FRIEND_SPEEDBOOST 	 	= 20;
	public static final int SEND_SPEEDBOOST		 	= 21;
	public static final int ABORT_DECODE		 	= 22;
	public static final int LOGGING_OUT 		 	= 23;
	public static final int GET_MAPS 		 		= 24;
	public static final int GET_THUMB 				= 25;
	public static final int DELETE_LOADOUT 			= 26;
	public static final int CREATE_LOADOUT 			= 27;
	public static final int UNLOCK_SERVER 			= 28;
	public static final int COLLECT_GIFT 			= 29;
	public static final int SAVE_LOADOUT 			= 30;
	public static final int LOAD_LEVEL				= 31;
	public static final int USE_HINT 				= 32;
	public static final int REGISTER_COMPLETE 		= 33;
	public static final int GET_DAILY_REWARDS 		= 34;

	
	/**
	 * Outcome codes that APIFail receives together with a request code; within this class only
	 * API_NORESPONSE and API_ERROR are passed.
	 */
	public static final int API_SUCCESS				= 0;	// API call was successful
	public static final int API_NORESPONSE			= 1;	// No network connection
	public static final int API_REJECTED			= 2;
	public static final int API_ERROR				= 3;
	public static final int API_CANCELLED			= 4;
	public static final int API_NOGAME			    = 5;
	
	public static long mTimeStamp = 0;

	/**
	 * Returns 0 while mTimeStamp is unset. Otherwise it returns whole seconds since the stamp,
	 * truncated: 125900 ms elapsed gives 125.
	 */
	public static long getTimeSinceLastCall()
	{
		if(mTimeStamp == 0)
			return 0;
		else
		return (System.currentTimeMillis()-mTimeStamp)/1000;
	}
	
	public static void updateLoadouts()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		
		postData("cc/list",nameValuePairs,LIST_LOADOUTS);
	}
	
	/**
	 * Shows the save dialog first, then posts the loadout as a JSON string in the "raw" field. The
	 * identity goes in "crc", and the name goes under "newName" or "updateName" depending on
	 * mIsAutoNamed.
	 */
	public static void saveLoadout(Loadout l)
	{
		FarCry3Activity.showFC3Dialog(Constants.DLG_SAVE_LOADOUT);
		
		String updateName;
		String updateValue;
		
		// A loadout that is not auto-named sends its own name as "newName"; an auto-named one
		// sends its primary weapon name as "updateName".
		if( !l.mIsAutoNamed)
		{
			updateName = "newName";
			updateValue = l.getName();
		}	
		else
		{
			updateName = "updateName";
			updateValue = l.getPrimaryName();
		}
		
		String pUpgradeString = "";
		
		// A slot value of -1 means empty; only filled slots are joined into the list. For example,
		// 3 and -1 give "3", 3 and 7 give "3,7", and both empty give "", which makes "att":[] in
		// the JSON.
		int slot1 = l.getPrimaryAttachment(0);
		int slot2 = l.getPrimaryAttachment(1);

		if(slot1 != -1)
		{
			if(slot2 != -1)
			{
				pUpgradeString = slot1 + "," + slot2;
			}
			else
			{
				pUpgradeString = "" + slot1;
			}
		}
		else
		{
			if(slot2 != -1)
			{
				pUpgradeString = "" + slot2;
			}
		}
		
		// The mod index, like both weapon ids in the format call below, is sent one higher than
		// stored, so a stored 0 goes out as 1.
		int prim_mod = l.getPrimaryMod()+1;
		
		String pUpgradeSecondary = "";
		if(l.getSecondaryAttachment()!=-1)
			pUpgradeSecondary = ""+l.getSecondaryAttachment();

		// Equipment follows the same empty-slot rule as the attachments but joins with ", ". JSON
		// ignores that whitespace inside the array.
		String pEquipment = "";
		slot1 = l.getEquipment(0);
		slot2 = l.getEquipment(1);
		
		if(slot1 != -1)
		{
			if(slot2 != -1)
			{
				pEquipment = l.getEquipment(0) + ", "+l.getEquipment(1);
			}
			else
			{
				pEquipment = ""+l.getEquipment(0);
			}
		}
		else
		{
			if(slot2 != -1)
			{
				pEquipment = ""+l.getEquipment(1);
			}
		}
		
		String skillString = "";
		slot1 = l.getSkill(0);
		slot2 = l.getSkill(1);
		
		if(slot1 != -1)
		{
			if(slot2 != -1)
			{
				skillString = l.getSkill(0) + ", "+ l.getSkill(1);
			}
			else
			{
				skillString = ""+l.getSkill(0);
			}
		}
		else
		{
			if(slot2 != -1)
			{
				skillString = ""+l.getSkill(1);
			}
		}
		
		// The battle cry is sent as a one-element array, or as [] when it is -1.
		String tacticsString = "";
		int tactics = l.getBattleCry();
		if(tactics != -1)
			tacticsString = ""+tactics;
		
		// Locale.US keeps every %d in ASCII digits, whatever the device locale. Example: primary
		// id 4, attachments 2 and 5, mod 0 give {"primary":{"wpn":5,"att":[2,5],"mod":1},...}.
		String raw = String.format(Locale.US,"{\"primary\":{\"wpn\":%d,\"att\":[%s],\"mod\":%d},\"secondary\":{\"wpn\":%d,\"att\":[%s]},\"assets\":[%s],\"skills\":[%s],\"tactics\":[%s]}",(l.getPrimaryId()+1), pUpgradeString, prim_mod,(l.getSecondaryId()+1),pUpgradeSecondary,pEquipment,skillString, tacticsString);
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("crc",l.mID));	// Must be a String
		nameValuePairs.add(new BasicNameValuePair("raw",raw));
		nameValuePairs.add(new BasicNameValuePair(updateName,updateValue));
		nameValuePairs.add(new BasicNameValuePair("ubiName",FarCry3Activity.mPlayer.mAccountName));
		postData("cc/save",nameValuePairs,SAVE_LOADOUT);
	}
	
	/**
	 * Uses the same save endpoint as saving, with a "delete" flag of 1 alongside the loadout's
	 * crc.
	 */
	public static void deleteLoadout(Loadout l)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("crc",l.mID));
		nameValuePairs.add(new BasicNameValuePair("delete","1"));
		nameValuePairs.add(new BasicNameValuePair("ubiName",FarCry3Activity.mPlayer.mAccountName));
		postData("cc/save",nameValuePairs,DELETE_LOADOUT);
	}
	
	/**
	 * Also uses the save endpoint: a "newClass" flag of 1 with no crc asks for a new loadout.
	 */
	public static void createLoadout()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("newClass","1"));
		nameValuePairs.add(new BasicNameValuePair("ubiName",FarCry3Activity.mPlayer.mAccountName));
		postData("cc/save",nameValuePairs,CREATE_LOADOUT);
	}
	
	public static void unlockServer()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("intel/unlockMachine",nameValuePairs,UNLOCK_SERVER);
	}
	
	/**
	 * The argument e is both the entityType sent and the index into DecodingLayout.mEntities. It
	 * must be a valid index, because this method has no try/catch and a bad value throws before
	 * any request is made.
	 */
	public static void startDecode(int _machinetype, int e)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("machineType",""+_machinetype));
		nameValuePairs.add(new BasicNameValuePair("entityType",""+e));
		nameValuePairs.add(new BasicNameValuePair("entityId",""+DecodingLayout.mEntities[e].mId));
		postData("intel/startDecoding",nameValuePairs,START_DECODING);
	}
	
	/**
	 * Sends no entityType; it derives the type from the machine type only to look up the entity
	 * id.
	 */
	public static void cancelDecode(int _machinetype)
	{
		int e = DecodingLayout.getServerEntityType(_machinetype);
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("machineType",""+_machinetype));
		nameValuePairs.add(new BasicNameValuePair("entityId",""+DecodingLayout.mEntities[e].mId));
		postData("intel/cancelDecoding",nameValuePairs,ABORT_DECODE);
	}
	
	/**
	 * Any exception while gathering the ids, such as a bad index or a machine with no reward, is
	 * caught. The caller is then told through APIFail with API_ERROR instead of seeing the
	 * exception.
	 */
	public static void collectReward(int serverType)
	{
		try
		{
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			int entity = DecodingLayout.getServerEntityType(serverType);
			nameValuePairs.add(new BasicNameValuePair("machineType",""+serverType));
			nameValuePairs.add(new BasicNameValuePair("entityType",""+entity));
			nameValuePairs.add(new BasicNameValuePair("entityId",""+DecodingLayout.mEntities[entity].mId));
			nameValuePairs.add(new BasicNameValuePair("rewardId",""+DecodingLayout.mMachines[serverType].mReward.mCRC));
			postData("intel/collectReward",nameValuePairs,COLLECT_REWARD);
		}
		catch(Exception e)
		{
			FarCry3Activity.APIFail(COLLECT_REWARD,API_ERROR);
		}
	}
	
	public static void sellReward(int serverType)
	{
		try
		{
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			int entity = DecodingLayout.getServerEntityType(serverType);
			nameValuePairs.add(new BasicNameValuePair("machineType",""+serverType));
			nameValuePairs.add(new BasicNameValuePair("entityType",""+entity));
			nameValuePairs.add(new BasicNameValuePair("entityId",""+DecodingLayout.mEntities[entity].mId));
			nameValuePairs.add(new BasicNameValuePair("rewardId",""+DecodingLayout.mMachines[serverType].mReward.mCRC));
			postData("intel/sellReward",nameValuePairs,SELL_REWARD);
		}
		catch(Exception e)
		{
			FarCry3Activity.APIFail(SELL_REWARD,API_ERROR);
		}
	}
	
	/**
	 * Same lookup as collectReward, plus the friend's id as "recipientId"; failures during lookup
	 * are reported as API_ERROR.
	 */
	public static void giftReward(String friendID, int serverType)
	{
		try
		{
			int entity = DecodingLayout.getServerEntityType(serverType);
			ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("machineType",""+serverType));
			nameValuePairs.add(new BasicNameValuePair("entityType",""+entity));
			nameValuePairs.add(new BasicNameValuePair("recipientId", friendID));
			nameValuePairs.add(new BasicNameValuePair("entityId",""+DecodingLayout.mEntities[entity].mId));
			nameValuePairs.add(new BasicNameValuePair("rewardId",""+DecodingLayout.mMachines[serverType].mReward.mCRC));
			postData("intel/sendReward",nameValuePairs,GIFT_REWARD);
		}
		catch(Exception e)
		{
			FarCry3Activity.APIFail(GIFT_REWARD,API_ERROR);
		}
	}
	
	/**
	 * Scans the whole gift list and posts once for each gift with a matching id. No match sends
	 * nothing and raises no failure, while duplicate ids would send one request per copy.
	 */
	public static void collectGift(int id)
	{
		for(int i=0; i<DecodingLayout.mGifts.size(); i++)
		{
			if(DecodingLayout.mGifts.get(i).mGiftId == id)
			{
				Gift g = DecodingLayout.mGifts.get(i);		
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("rowID",""+g.mGiftId));
				nameValuePairs.add(new BasicNameValuePair("rewardId",""+g.mData.mCRC));
				postData("intel/acceptGift",nameValuePairs,COLLECT_GIFT);
			}
		}
	}
	
	/**
	 * Same scan-and-post pattern as collectGift, sent to the sell endpoint.
	 */
	public static void sellGift(int id)
	{
		for(int i=0; i<DecodingLayout.mGifts.size(); i++)
		{
			if(DecodingLayout.mGifts.get(i).mGiftId == id)
			{
				Gift g = DecodingLayout.mGifts.get(i);		
				ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("rowID",""+g.mGiftId));
				nameValuePairs.add(new BasicNameValuePair("rewardId",""+g.mData.mCRC));
				postData("intel/sellGift",nameValuePairs,COLLECT_GIFT);
			}
		}
	}
	
	public static void useSpeedBoost()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("intel/useSpeedBoost",nameValuePairs,ACTIVATE_SPEEDBOOST);
	}
	
	public static void sendSpeedBoost(int _machinetype, String friendID)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("machineType",""+_machinetype));
		nameValuePairs.add(new BasicNameValuePair("recipientId",friendID));
		postData("intel/sendSpeedBoost",nameValuePairs,SEND_SPEEDBOOST);
	}
	
	public static void updateDecoding()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("intel/getState",nameValuePairs,GET_STATE);
	}
	
	/**
	 * Posts to the same endpoint as getFriendStats, but with no pid and under a different request
	 * code, so the result handler can tell the two apart.
	 */
	public static void updatePlayer()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("playerStats/weapon",nameValuePairs,GET_PLAYER_STATS);
	}
	
	public static void updateMods()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("unlocks/getUnlockedMods",nameValuePairs,GET_UNLOCKED_MODS);
	}
	
	/**
	 * Shares its endpoint with getFriendMedals; only the pid field and the request code differ.
	 */
	public static void updateMedals()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("challenges/medals",nameValuePairs,GET_MEDALS);
	}
	
	public static void updateChallenges()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("challenges/tasks",nameValuePairs,GET_CHALLENGES);
	}
	
	/**
	 * Looks up a player id from an account name; the result comes back asynchronously under
	 * GET_PID.
	 */
	public static void getPID(String _accountName)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("name",_accountName));
		postData("accounts/pid_from_name",nameValuePairs,GET_PID);
	}
	
	/**
	 * Sends a relation value of "1" and the genome constant with the friends query.
	 */
	public static void updateFriends()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("relation","1"));
		nameValuePairs.add(new BasicNameValuePair("ubiGenome", Constants.GENOME));
		postData("friends/get",nameValuePairs,UPDATE_FRIENDS);
	}
	
	public static void getFriendStats(String pid)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pid",pid));
		postData("playerStats/weapon",nameValuePairs,FRIEND_STATS);
	}
	
	public static void getFriendMedals(String pid)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("pid",pid));
		postData("challenges/medals",nameValuePairs,GET_FRIEND_MEDALS);
	}
	
	/**
	 * Starts one background task per call; nothing is posted through postData.
	 */
	public static void downloadThumbNail(Map m)
	{
		new DownloadThumbnailTask().execute(m);
	}
	
	public static void updateMaps()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("map/getOwnList",nameValuePairs,GET_MAPS);
	}
	
	public static void updateDailyRewards()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		postData("minigame/basic",nameValuePairs,GET_DAILY_REWARDS);
	}
	
	/**
	 * Difficulty index to mode name: 0 is easy, 1 is medium, 2 is hard.
	 */
	private static final String[] mLevels = {"easy","medium","hard"};
	/**
	 * A non-empty serverCFG takes priority and is sent as "cfgid", with level ignored. Otherwise
	 * level must be 0 to 2, or the array lookup throws.
	 */
	public static void loadLevel(String serverCFG, int level)
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		if(serverCFG.length()>0)
			nameValuePairs.add(new BasicNameValuePair("cfgid",serverCFG));
		else
		nameValuePairs.add(new BasicNameValuePair("mode",mLevels[level]));
		postData("minigame/loadLevel",nameValuePairs, LOAD_LEVEL);
	}
	
	public static void useHint()
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		// Reports a hint use as an exhaust of type "hint".
		nameValuePairs.add(new BasicNameValuePair("type","hint"));
		postData("minigame/registerExhaust",nameValuePairs,USE_HINT);
	}
	
	public static void registerWin(int entityType, int levelNum) 
	{
		ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("entityType",""+entityType));
		int lvl = levelNum;
		// Only values that are too large are clamped. A negative levelNum still throws on the
		// array lookup below.
		if(lvl >= mLevels.length)	// out-of-range difficulty falls back to medium
			lvl = 1;
		nameValuePairs.add(new BasicNameValuePair("mode",""+mLevels[lvl]));
		postData("minigame/registerComplete",nameValuePairs,REGISTER_COMPLETE);
	}
	
	/**
	 * Blocks the calling thread until the response arrives. Any failure is logged and yields null,
	 * including a body that is not valid JSON.
	 */
	public static JSONObject getUpdate() 
	{
		JSONObject json;
		
        String URL = "https://game-api.example/syncData/timeStamps";
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity ret = response.getEntity();
            String httpResponse = EntityUtils.toString(ret);
            DebugLog.log("httpResponse: " + httpResponse);
            
            json = new JSONObject(httpResponse);
            
            return json;
        } catch (Exception ex) {
            DebugLog.exception(ex);
        }
        
        json = null;
        return json;
    }
	
	/**
	 * The offline check comes first, so nothing is stored and no task starts without a connection.
	 * Password and platform are saved on the player before the task runs. The parameters are
	 * packed in the order username, password, platform.
	 */
	public static void login(String username, String password, String platform, boolean autoLogin)
	{
		if(FarCry3Activity.isConnected())
		{
			Vector<String> params = new Vector<String>();
			params.add(username);
			params.add(password);
			params.add(platform);
			FarCry3Activity.mPlayer.mPassword = password;
			FarCry3Activity.mPlayer.mPlatform = platform;
			new LoginTask().execute(params);
		}
		else
			FarCry3Activity.APIFail(LOGIN,API_NORESPONSE);
	}
	
	public static void logout()
	{
		new LogoutTask().execute();
	}
	
    /**
     * Synchronous POST with no form fields that returns the whole response body as a string. Any
     * exception is logged and turns into a null return.
     */
    public static String getAppData(String URL)
    {
        String httpResponse;
        
        try 
        {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(URL);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity ret = response.getEntity();
            httpResponse = EntityUtils.toString(ret);
            DebugLog.log("httpResponse: " + httpResponse);
        }
        catch (Exception ex)
        {
            DebugLog.exception(ex);
            httpResponse = null;
        }
        
        return httpResponse;
    }
    
    // A null URL reads the cached copy; otherwise the file is downloaded and cached.
    public static String getUnlockService(String URL)
    {
        String returnS;
        
        if(URL==null)
        	returnS = FarCry3Activity.readString("unlockservice.xml");
        else
        {
        	// A failed download returns null straight away, so the cached file is left unchanged.
        	returnS = getAppData(URL);
        	if(returnS == null)
        		return null;
            try 
            {
            	// The file is written to the app's private storage in the platform's default
            	// charset. A write failure is only logged, and the downloaded text is still
            	// returned.
            	FileOutputStream fos = FarCry3Activity.mThis.openFileOutput("unlockservice.xml",Context.MODE_PRIVATE);
            	OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
            	myOutWriter.append(returnS);   
            	myOutWriter.close();
            	fos.close();
            }
            catch (Exception e) 
            {
            	DebugLog.exception(e);
            }
        }
        
        return returnS;
    }
    
    public static String getUnlockSettings(String URL)
    {
        String returnS;
        
        // A null URL reads the cached copy; otherwise the file is downloaded and cached.
        if(URL==null)
        	returnS = FarCry3Activity.readString("CUnlockUISettings.xml");
        else
        {
            // Same download-then-cache flow as getUnlockService, with its own cache file name.
            returnS = getAppData(URL);
            if(returnS == null)
            	return null;
            try 
            {
            	FileOutputStream fos = FarCry3Activity.mThis.openFileOutput("CUnlockUISettings.xml",Context.MODE_PRIVATE);
            	OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
            	myOutWriter.append(returnS);   
            	myOutWriter.close();
            	fos.close();
            }
            catch (Exception e) 
            {
            	DebugLog.exception(e);
            }
        }
        
        return returnS;
    }
	
	/**
	 * Offline calls never reach the network and are reported as API_NORESPONSE under the caller's
	 * request code. Online calls pack the URL, the pair list and the boxed request code, in that
	 * order, into one Vector for DownloadFilesTask.
	 */
	private static void postData(String url,List<BasicNameValuePair> nameValuePairs, int api)
	{	
		if(FarCry3Activity.isConnected())
		{
			Vector<Object> params = new Vector<Object>();
			params.add(url);
			params.add(nameValuePairs);
			params.add(api);
			new DownloadFilesTask().execute(params);
		}
		else
			FarCry3Activity.APIFail(api,API_NORESPONSE);
	}

}
