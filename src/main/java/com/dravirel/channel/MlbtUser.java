/*
 * Adapts QuickSDK's account features to the game SDK's user plugin. The constructor registers an
 * activity callback with SySdk and sets QuickSDK notifiers for init, login, logout, account
 * switch, payment and exit. It starts QuickSDK init last, after every notifier is in place. Login
 * and switch results become an SyAccount whose user id joins the channel type and uid with '#',
 * and whose token is JSON holding the channel token, the channel type and a stored install id. A
 * shared isLogining flag is raised for one second after each login or switch, and logout requests
 * from either side are ignored inside that window.
 */
package com.dravirel.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;
import com.dravirel.sdk.SDKParams;
import com.dravirel.sdk.UserAdapter;
import com.dravirel.sdk.UserExtraData;
import com.dravirel.sdk.log.SyLog;
import com.dravirel.sdk.utils.Arrays;
import com.dravirel.sdk.utils.SdkUtils;
import com.dravirel.sdk.verify.SyAccount;
import com.suyousdk.SySdk;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MlbtUser extends UserAdapter {
	
	/**
	 * isSupportMethod checks the requested name against this list with Arrays.contain, so only
	 * these three names report true.
	 */
	private String[] supportedMethods = {
			"login",
			"switchLogin",
			"exit"
	};
	
	@Override
	public boolean isSupportMethod(String method) {
		return Arrays.contain(supportedMethods, method);
	}
	
	Activity context;
	
	public MlbtUser(Activity c)
	{
		context = c;
		MlbtActivityCallback activityCallback = new MlbtActivityCallback(context, this);
		SySdk.getInstance().setActivityCallback(activityCallback);
		// The flag is paired with setInitFinish, which the init notifier's onSuccess calls.
		SySdk.getInstance().setNeedInitFinish();	// 设置这个Flag要求执行下InitFinish
		
		// quick的初始化监听
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {

            @Override
            public void onSuccess() {
                //渠道SDK初始化成功
				SySdk.getInstance().setInitFinish();
            }

            // On failure init is asked again after 1500 ms, as a failed login is, so the held
            // init result comes once the channel answers.
            @Override
            public void onFailed(String message, String trace) {
                //渠道SDK初始化失败
                Log.i("SDKDelegate", "quick mlbt init fail message=" + message);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Params are read again on each retry rather than captured, and retries
                        // continue, one every 1500 ms, until QuickSDK reports success.
                        SDKParams params = SySdk.getInstance().getSDKParams();
                        Sdk.getInstance().init(context, params.getString("ProductCode"), params.getString("ProductKey"));
                    }
                }, 1500);
            }
        });
		
		//登录监听
		QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
			
			@Override
			public void onSuccess(UserInfo userInfo) {
				// A successful login goes through enterGame, which builds the prefixed account,
				// raises the logout guard and passes the account to SySdk.account.
				enterGame(userInfo.getUID() , userInfo.getToken());	
			}
			
			@Override
			public void onFailed(String message, String trace) {
				//登录失败
				Log.i("SDKDelegate", "quick mlbt login fail message=" + message + ";trace=" + trace);
				// Both failure and cancel reopen the login after 1500 ms, so each failed or
				// cancelled attempt is followed by another with no limit.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run() {
						login();
					}
					
				}, 1500);
			}
			
			@Override
			public void onCancel() {
				//取消登录
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run() {
						login();
					}
					
				}, 1500);
			}
		});
		
		//注销监听
		QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			
			@Override
			public void onSuccess() {
				Log.i("SDKDelegate", "quick get logout~~~");
				
				//游戏注销登录
				Log.i("SDKDelegate", "is logining~~~");
				// isLogining stays true only for the 1000 ms set by setIsLogining or
				// setIsSwitching, so only logouts arriving in that window are dropped.
				if (isLogining)
				{
					Log.i("SDKDelegate", "is logining~~~, no logout!");
					return;	// 登录或切换账号进行中时忽略quick的logout
				}
				SySdk.getInstance().onLogout();
			}
			
			@Override
			public void onFailed(String message, String trace) {
				//取消注销
			}
		});
		
		//切换账号监听
		QuickSDK.getInstance().setSwitchAccountNotifier( new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // Switch success goes to switchAccount, which reports to SySdk.onSwitchAccount
                // instead of SySdk.account.
                switchAccount(userInfo.getUID() , userInfo.getToken() );
            }


            @Override
            public void onFailed(String message, String trace) {
            	//切换账号失败
            }

            @Override
            public void onCancel() {
            	//取消切换账号

            }
        });
		
		//支付监听
		QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
			//渠道下单成功 请勿在此回调中进行发货
			@Override
			public void onSuccess(String sdkOrderId, String cpOrderId,
					String extrasParams) {
			}
			
			//取消支付
			@Override
			public void onCancel(String cpOrderId) {
			}
			
			//支付失败
			@Override
			public void onFailed(String cpOrderId, String message, String trace) {
			}
		});
		
		//退出监听
		QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
			//确认退出
			@Override
			public void onSuccess() {
				// Runs when QuickSDK confirms the exit, and hands shutdown to SySdk with the
				// stored activity.
				SySdk.getInstance().exit(context);
			}
			
			//取消退出
			@Override
			public void onFailed(String message, String trace) {
			}
		});

		SDKParams params = SySdk.getInstance().getSDKParams();
		//渠道产品码
		String productCode = params.getString("ProductCode");
		//渠道产品秘钥
		String productKey  = params.getString("ProductKey");
		//初始化渠道sdk
		Sdk.getInstance().init(context, productCode, productKey);

		Log.i("SDKDelegate", "quick init channel type = " + Extend.getInstance().getChannelType());
	}
	
	/**
	 * Set by both login and switch, and read by both the QuickSDK logout notifier and the game's
	 * logout().
	 */
	private boolean isLogining = false;
	private void setIsLogining()
	{
		Log.i("SDKDelegate", "setIsLogining~~~");
		isLogining = true;
		// Each call posts its own reset, so the first timer clears the flag. Example: a login at 0
		// ms and a switch at 600 ms clear it at 1000 ms, not 1600 ms.
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run() {
				isLogining = false;
			}
			
		}, 1000);
	}
	
	/**
	 * Sets the same isLogining flag as setIsLogining and differs only in its log text.
	 */
	private void setIsSwitching()
	{
		Log.i("SDKDelegate", "setIsSwitching~~~");
		isLogining = true;
		new Handler().postDelayed(new Runnable()
		{

			@Override
			public void run() {
				isLogining = false;
			}
			
		}, 1000);
	}
	
	/**
	 * The id is kept under the channel keyword plus "installId". When the stored value is null or
	 * empty, it stores the channel keyword followed by a random UUID, so later calls return that
	 * same value.
	 */
	private String getInstallId() {
		String keyword = SySdk.getInstance().getChannelKeyword() + "installId";
		String ret = SdkUtils.getCookieInfo(context, keyword);
		if (ret == null || ret.equals("")) {
			String uuid = UUID.randomUUID().toString();
			ret = SySdk.getInstance().getChannelKeyword() + uuid;
			SdkUtils.setCookieInfo(context, keyword, ret);
		}
		return ret;
	}
	
	private void enterGame(String uid , String token) {
		//登录成功 进入游戏 返回渠道uid和token
		Log.i("SDKDelegate", "enterGame uid=" + getFinalUid(uid));
		setIsLogining();
		SyAccount account = new SyAccount();
		// Example: channel type 7 and uid abc give the SDK user id "7#abc".
		account.setSdkUserID(getFinalUid(uid));
		
		JSONObject tokenJson = new JSONObject();  
		try {
			tokenJson.put("token", token);
			tokenJson.put("channel", Extend.getInstance().getChannelType());
			tokenJson.put("installId", getInstallId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The account token carries this JSON text, not the raw channel token.
		account.setToken(tokenJson.toString());		
		SySdk.getInstance().account(account);		//与后台通信
	}

	@Override
	public void login() {
		SyLog.i("SDKDelegate", SySdk.getInstance().getChannelKeyword() + " showDialog");
		// The result of QuickSDK's login comes back through the LoginNotifier set in the
		// constructor.
		User.getInstance().login(context);
	}
	
	private String getFinalUid(String uid) {
		return Extend.getInstance().getChannelType() + "#" + uid;
	}
	
	private void switchAccount(String uid, String token) {
		Log.i("SDKDelegate", "switchAccount ...");
		// Raises the same one-second logout guard that a login does.
		setIsSwitching();
		SyAccount account = new SyAccount();
		account.setSdkUserID(getFinalUid(uid));

		JSONObject tokenJson = new JSONObject();  
		try {
			tokenJson.put("token", token);
			tokenJson.put("channel", Extend.getInstance().getChannelType());
			tokenJson.put("installId", getInstallId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		account.setToken(tokenJson.toString());
		SySdk.getInstance().onSwitchAccount(account);
	}
	
	@Override
	public void switchLogin() {
	}

	@Override
	public void exit() {
		
		//游戏退出调用SDK
		if(QuickSDK.getInstance().isShowExitDialog()) //true渠道sdk拥有弹窗功能，false渠道sdk没有弹窗功能
		{
			//渠道sdk拥有界面，第三方应用直接调用就行
			Sdk.getInstance().exit(context);
		}else
		{
			//渠道sdk没有界面，第三方应用自行提示用户
			new AlertDialog.Builder(context)
	        .setTitle("退出")
	        .setMessage("是否退出游戏?")
	        .setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        Sdk.getInstance().exit(context);
	                    }
	                })
	        .setNegativeButton("取消", null).show();
		}
	}

	@Override
	public void logout() {
		
		// Outside the one-second window, QuickSDK's logout runs and its result arrives through the
		// LogoutNotifier, which then calls SySdk.onLogout.
		if (isLogining)
		{
			Log.i("SDKDelegate", "logout ignore ...");
			return;	// 登录或切换账号进行中时忽略logout
		}
		User.getInstance().logout(context);
	}
	
	@Override
	public void customExtraData(String jsonStr) {
	}
	
	/**
	 * Stays null until submitExtraData first runs; MlbtPay reads it while building a payment.
	 */
	public String lastRoleCreateTime;		// 支付时上传角色信息需要的建号时间

	@Override
	public void submitExtraData(UserExtraData extraDataOrig) {
		GameRoleInfo info = new GameRoleInfo();
		info.setServerID( "" + extraDataOrig.getServerID() );
		info.setServerName( extraDataOrig.getServerName() );
		info.setGameRoleName( extraDataOrig.getRoleName() );
		info.setGameRoleID( extraDataOrig.getRoleID() );
		info.setGameBalance( "" + extraDataOrig.getMoneyNum() );
		info.setVipLevel( "" + extraDataOrig.getRoleVip() );
		info.setGameUserLevel( extraDataOrig.getRoleLevel() );
		info.setPartyName( "无" );
		info.setRoleCreateTime( extraDataOrig.getRoleCTime() );
		lastRoleCreateTime = extraDataOrig.getRoleCTime();
		//工会id
		info.setPartyId( "0" );
		//角色性别
		info.setGameRoleGender( "无" );
		//角色战力
		info.setGameRolePower( "" + extraDataOrig.getPower() );
		//帮会职位ID
		info.setPartyRoleId( "0" );
		//帮会职位
		info.setPartyRoleName( "无" );
		//职业ID
		info.setProfessionId( "0" );
		//职业名称
		info.setProfession( "无" );
		//好友列表
		info.setFriendlist( "无" );

		// 33: 创建角色；34、35: 其他角色信息更新
		if( extraDataOrig.getDataType() == 33 )
		{
			// Type 33 passes true and types 34 or 35 pass false. Any other type sends nothing to
			// QuickSDK, though lastRoleCreateTime has already been updated above.
			User.getInstance().setGameRoleInfo(context, info, true);
		}
		else if (extraDataOrig.getDataType() == 34 || extraDataOrig.getDataType() == 35 )
		{
			User.getInstance().setGameRoleInfo(context, info, false);
		}
	}

}
