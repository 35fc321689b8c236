/*
 * Turns a JSON response into a holder of user info, feature modules, benefits and skin strings for
 * one uid, and maps module keys to fixed function codes and display names. parse fills either the
 * instance it is given or a new one. Each top-level section is read only when its key is present,
 * so sections missing from the JSON keep whatever a reused instance already held. Module entries
 * are kept only when isSupportedKey finds a non-zero function code for their key. A JSON error
 * stops parsing midway and records errorCode -1 with the exception message.
 */
package com.qihoo.gamecenter.sdk.suspend.personal2;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.validate.CurrentUser;
import com.qihoo.gamecenter.sdk.login.plugin.core.LoginPluginHelper;
import com.qihoo.gamecenter.sdk.suspend.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalResult {
	/**
	 * List of BenefitItem built by parse from the benefit array; it stays null until a parsed
	 * response carries that key.
	 */
	private ArrayList benefits;//可以有
	private boolean hasRank;
	/**
	 * List of ModuleItem holding only the entries whose key passed isSupportedKey, in their JSON
	 * order.
	 */
	private ArrayList modules;//可以有
	private String name;//可以有
	private int status;
	/**
	 * Set from parse's uid argument on every non-empty parse before the JSON is read, so it is
	 * filled even when parsing then fails.
	 */
	private String uid;
	private UserInfo user;//可以有
	
	private String skinVertical;
	private String skinHorizontal;
	/**
	 * Stays 0 unless parse catches a JSONException, which sets -1; parse never resets it, so a
	 * reused instance keeps an earlier -1 after a later successful parse.
	 */
	private int errorCode;
	private String errorMessage;
	
	public PersonalResult(){		
	}
	
	//是否支持该key
	public static boolean isSupportedKey(String key){
		if(TextUtils.isEmpty(key))
			return false;
		return getFunctionCode(key) == 0 ? false : true;
	}
	
	//根据key获取功能码
	public static int getFunctionCode(String key){
		if(TextUtils.isEmpty(key)) 
			return 0;
		
		int functionCode = 0;
		if ("wallet".compareToIgnoreCase(key) == 0)
			functionCode = 67108981;
		else if ("gift".compareToIgnoreCase(key) == 0)
			functionCode = 67108957;
		else if ("service".compareToIgnoreCase(key) == 0)
			functionCode = 67108991;
		else if ("activity".compareToIgnoreCase(key) == 0)
			functionCode = 67108935;
		else if ("officialsite".compareToIgnoreCase(key) == 0)
			functionCode = 67109014;
		else if ("strategy".compareToIgnoreCase(key) == 0)
			functionCode = 67109009;
		else if ("bbs".compareToIgnoreCase(key) == 0)
			functionCode = 67108937;
		else if ("friend".compareToIgnoreCase(key) == 0)
			functionCode = 67108951;
		else if ("gold".compareToIgnoreCase(key) == 0)
			functionCode = 67108960;
		else if ("vmall".compareToIgnoreCase(key) == 0)
			functionCode = 67109011;
		else if ("webview".compareToIgnoreCase(key) == 0)
			functionCode = 67109016;
		
		return functionCode;
	}
	
	//根据key获取功能名称
	public static String getDisplayName(String key)
	{
		if(TextUtils.isEmpty(key)) 
			return "";
		
		String displayName = "";
		if ("wallet".compareToIgnoreCase(key) == 0)
			displayName = "我的钱包";
		else if ("gift".compareToIgnoreCase(key) == 0)
			displayName = "我的礼包";
		else if ("service".compareToIgnoreCase(key) == 0)
			displayName = "贴心客服";
		else if ("activity".compareToIgnoreCase(key) == 0)
			displayName = "活动专区";
		else if ("officialsite".compareToIgnoreCase(key) == 0)
			displayName = "官网";
		else if ("strategy".compareToIgnoreCase(key) == 0)
			displayName = "攻略";
		else if ("bbs".compareToIgnoreCase(key) == 0)
			displayName = "游戏论坛";
		else if ("friend".compareToIgnoreCase(key) == 0)
			displayName = "我的好友";
		else if ("gold".compareToIgnoreCase(key) == 0)
			displayName = "金币商城";
		else if ("vmall".compareToIgnoreCase(key) == 0)
			displayName = "Vip特权";
		else if ("webview".compareToIgnoreCase(key) == 0)
			displayName = "推广";
		
		return displayName;
	}
	
	//json数据转换成该对象
	public static PersonalResult parse(String strJson, PersonalResult pGamePersonalInfo, String uid)
	{
		// An empty body returns the passed instance untouched, possibly null, and does not set the
		// uid.
		if(TextUtils.isEmpty(strJson))
			return pGamePersonalInfo;

		// Passing an existing instance lets a later response update only the sections it contains.
		if(null == pGamePersonalInfo)
			pGamePersonalInfo = new PersonalResult();
		
		pGamePersonalInfo.setUid(uid);
		
		try
		{
			//json串
			JSONObject jsonObject = new JSONObject(strJson);
			
			// Only the number 1 means true; any other number, or a non-numeric value that optInt
			// reads as 0, gives false.
			if(jsonObject.has("hasrank"))
				pGamePersonalInfo.setHasRank(1 == jsonObject.optInt("hasrank") ? true : false);
			
			//user
			if(jsonObject.has("user"))
	        {
	        	// getJSONObject throws when "user" is not an object, which skips every later
	        	// section through the catch below.
	        	JSONObject userObject = jsonObject.getJSONObject("user");
	            UserInfo userInfo = new UserInfo();
	            userInfo.setQid(userObject.optString("qid"));
	            userInfo.setNick(userObject.optString("nick"));
	            userInfo.setAvatar(userObject.optString("avatar"));
	            userInfo.setAvatarLarge(userObject.optString("avatar_large"));
	            userInfo.setWordScore(userObject.optString("word_score"));
	            userInfo.setWordInvite(userObject.optString("word_invite"));
	            userInfo.setMobile(userObject.optString("mobile"));
	            userInfo.setVipLevel(userObject.optInt("vip_level", 0));
	            userInfo.setVipUrl(userObject.optString("vip_url", ""));
	            userInfo.setMemberIcon(userObject.optString("member_icon", ""));
	            userInfo.setMemberUrl(userObject.optString("member_url", ""));
	            userInfo.setPaidMemberIcon(userObject.optString("paid_member_icon", ""));
	            userInfo.setPaidMemberUrl(userObject.optString("paid_member_url", ""));
	            // With the login plugin enabled, locally held CurrentUser values replace the
	            // server's: a non-empty real name goes into both avatar fields and a non-empty
	            // user number into the nick; empty values keep the server data.
	            if (LoginPluginHelper.getInstance().isEnabled()) 
	    		{
	    			String realName = CurrentUser.getRealName();
	    			String userNo = CurrentUser.getUserNo();
	    			if (!TextUtils.isEmpty(realName)) {
	    				userInfo.setAvatar(realName);
	    				userInfo.setAvatarLarge(realName);
	    			}
	    			if (!TextUtils.isEmpty(userNo))
	    				userInfo.setNick(userNo);
	    		}
	            
	            pGamePersonalInfo.setUser(userInfo);
	        }
			
			//module
			if(jsonObject.has("module"))
	        {			
	        	JSONArray moduleArray = jsonObject.getJSONArray("module");
	        	ArrayList modules = new ArrayList();
		        // Entries are handled in array order and survivors keep it; e.g. keys [wallet,
		        // foo, gift] yield two modules, wallet then gift, with foo only logged.
		        for(int i = 0; i < moduleArray.length(); ++i)
		        {
		        	JSONObject moduleObject = moduleArray.getJSONObject(i);
		        	ModuleItem module = new ModuleItem();
		        	String key = moduleObject.optString("key");
		        	if(!isSupportedKey(key))
		        	{
		        		DebugLog.log("PersonalResult", "[unsupport]key==" + key);
		        		continue;
		        	}
		        	
		        	DebugLog.log("PersonalResult", "[support]key==" + key);
		        	module.setKey(key);
		        	module.setValue(moduleObject.optString("value"));
		        	
		        	// Absent fields fall back to defaults: pack name to the uid argument, activity
		        	// to the container activity, and function code to 2049. The code from
		        	// getFunctionCode only filters entries and is never stored on the module. A
		        	// present key wins even when its value is empty.
		        	if(moduleObject.has("packname"))
		        		module.setPackName(moduleObject.optString("packname"));
		        	else
		        		module.setPackName(uid);
	        		if(moduleObject.has("activityname"))
	        			module.setActivityName(moduleObject.optString("activityname"));//跳转界面
	        		else
	        			module.setActivityName("com.qihoo.gamecenter.sdk.activity.ContainerActivity");//跳转界面
	        		if(moduleObject.has("function_code"))
	        			module.setFunctionCode(moduleObject.optInt("function_code"));
	        		else
	        			module.setFunctionCode(2049);//跳转界面类型
	        		// app_name, sms, name and icon are left unset on the module when the entry
	        		// lacks them.
	        		if(moduleObject.has("app_name"))
	        			module.setAppName(moduleObject.optString("app_name"));
	        		if(moduleObject.has("sms"))
	        			module.setSms(moduleObject.optString("sms"));

						
					if(moduleObject.has("name"))
						module.setName(moduleObject.optString("name"));
					if(moduleObject.has("icon"))
						module.setIcon(moduleObject.optString("icon"));
						
						modules.add(module);
		        }
		        // A present module array replaces any earlier list, even with an empty list when
		        // no key was supported.
		        pGamePersonalInfo.setModules(modules);
	        }
		    
	        //benefit
	        if(jsonObject.has("benefit"))
	        {
		        JSONArray benefitArray = jsonObject.getJSONArray("benefit");
		        ArrayList benefits = new ArrayList();
		        for(int i = 0; i < benefitArray.length(); ++i)
		        {
		        	JSONObject benefitObject = benefitArray.getJSONObject(i);
		        	BenefitItem benefit = new BenefitItem();
		        	benefit.setId(benefitObject.optString("id"));
		        	benefit.setIcon(benefitObject.optString("icon"));
		        	benefit.setTitle(benefitObject.optString("title"));
		        	benefit.setContent(benefitObject.optString("content"));
		        	benefit.setUrl(benefitObject.optString("url"));
		        	benefit.setType(benefitObject.optString("type"));
		        	String strSuper = benefitObject.optString("super");
		        	// super is true only when its string form equals "1", so both the string "1"
		        	// and the integer 1 count. Empty, missing or any other value gives false.
		        	benefit.setSuper(TextUtils.isEmpty(strSuper) ? false : 0 == strSuper.compareToIgnoreCase("1") ? true : false);
		        	benefit.setFlag(benefitObject.optString("flag"));
		        	
		        	benefits.add(benefit);
		        }
		        pGamePersonalInfo.setBenefits(benefits);
	        }

	         //添加皮肤
			if (jsonObject.has("skin_vertical"))
			{
				// Each skin is set only when present, so a response without skins keeps a reused
				// instance's previous values.
				pGamePersonalInfo.setSkinVertical(jsonObject.optString("skin_vertical"));
			}
			if(jsonObject.has("skin_horizontal"))
			{
				pGamePersonalInfo.setSkinHorizontal(jsonObject.optString("skin_horizontal"));
			}
		}
		catch (JSONException e)
		{
			// Sections parsed before the failure stay on the instance and later ones are skipped,
			// so the result can be partly filled.
			e.printStackTrace();
			pGamePersonalInfo.setErrorCode(-1);
			pGamePersonalInfo.setErrorMessage(e.getMessage());
		}
		
		return pGamePersonalInfo;
	}
	
    public int getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(int errorCode)
    {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public ArrayList getModules()
    {
        return modules;
    }
    
    public int getStatus()
    {
        return status;
    }
    
    public ArrayList getBenefits()
    {
        return benefits;
    }
    
    public String getUid()
    {
        return uid;
    }
    
    public UserInfo getUser()
    {
        return user;
    }

	public String getSkinVertical(){
		return skinVertical;
	}

	public String getSkinHorizontal(){
		return skinHorizontal;
	}

    public void setModules(ArrayList arraylist)
    {
        modules = arraylist;
    }

    public void setStatus(int i)
    {
        status = i;
    }

    public void setName(String s)
    {
        name = s;
    }

    public void setHasRank(boolean flag)
    {
        hasRank = flag;
    }

    public void setBenefits(ArrayList arraylist)
    {
        benefits = arraylist;
    }
    
    public void setUid(String s)
    {
        uid = s;
    }

    public void setUser(UserInfo userinfo)
    {
        user = userinfo;
    }

    public void setSkinVertical(String skinVertical){
    	this.skinVertical = skinVertical;
	}

	public void setSkinHorizontal(String skinHorizontal){
		this.skinHorizontal = skinHorizontal;
	}
}
