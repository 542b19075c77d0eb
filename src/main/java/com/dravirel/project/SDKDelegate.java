/*
 * Connects the game engine to the SySdk, SyUser and SyPay singletons. Engine requests arrive in
 * callMethodCallback as a method name plus a JSON string, and most are then posted through
 * SySdk.runOnMainThread. Results and SDK events go back to the engine through EngineCallback.Do
 * with the target "SDKPlatform". The listener registered in SDKInit relays login, logout and
 * account-switch events. Init must run first, because super.Init supplies mActivity, which nearly
 * every path uses. Activity lifecycle events are forwarded to SySdk with no state kept here.
 */
package com.dravirel.project;

import Common.EngineActivity;
import Common.EngineCallback;
import Common.PlatformBase;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.dravirel.sdk.InitResult;
import com.dravirel.sdk.PayParams;
import com.dravirel.sdk.PayResult;
import com.dravirel.sdk.UserExtraData;
import com.dravirel.sdk.listener.SySdkListener;
import com.dravirel.sdk.verify.SyAccount;
import com.dravirel.sdk.verify.SyToken;
import com.suyousdk.SyPay;
import com.suyousdk.SySdk;
import com.suyousdk.SyUser;
import com.seltezo.permission.api.CustomParams;
import com.seltezo.permission.api.SYAUTH;
import com.seltezo.permission.listener.CustomListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDelegate extends PlatformBase {

    /**
     * Log tag shared by every log call in this class, including the ones inside the anonymous
     * callbacks.
     */
    private static final String TAG = "SDKDelegate";


    @Override
    public void Init(EngineActivity activity, Bundle savedInstanceState) {
        Log.i(TAG, "SDKDelegate Init");
        // The superclass must run first so that mActivity is set before SDKInit uses it to
        // register the listener and call init(mActivity).
        super.Init(activity, savedInstanceState);
        // The "SDKInit" branch registers the listener, calls init and onCreate(), and sets the
        // orientation, all synchronously. So the SDK is set up before onCreate(savedInstanceState)
        // below hands it the saved state.
        callMethodCallback("SDKInit","");
        SySdk.getInstance().onCreate(savedInstanceState);
    }
        
    @Override
    public boolean isNeedCallSuper(String btnTag) 
    {
    	// The answer comes from SyUser unchanged, so the caller's decision to run the superclass
    	// handling rests on the SDK.
    	return SyUser.getInstance().isNeedCallSuper(btnTag);
    }
    
    /**
     * This and the following lifecycle methods each pass their activity event and arguments
     * straight to the SySdk singleton, with no checks or state of their own.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState){
    	SySdk.getInstance().onRestoreInstanceState(savedInstanceState);
    }
    public void onSaveInstanceState(Bundle outState){
    	SySdk.getInstance().onSaveInstanceState(outState);
    }
    
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	SySdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    public void onWindowFocusChanged(boolean hasFocus){
    	SySdk.getInstance().onWindowFocusChanged(hasFocus);
    }

    public void onDetachedFromWindow(){
    	SySdk.getInstance().onDetachedFromWindow();
    }
    
	public void onDestroy(){
		SySdk.getInstance().onDestroy();
	}
	
	public void onResume(){
		SySdk.getInstance().onResume();
	}
	public void onRestart(){
		SySdk.getInstance().onRestart();
	}
	public void onStart(){
		SySdk.getInstance().onStart();
	}
	public void onPause(){
		SySdk.getInstance().onPause();
	}
	public void onNewIntent(Intent intent){
		SySdk.getInstance().onNewIntent(intent);
	}
    public void onConfigurationChanged(Configuration newConfig){
    	SySdk.getInstance().onConfigurationChanged(newConfig);

    }
    
	public void onStop(){
		SySdk.getInstance().onStop();
	}
	@Override
	public void onBackPressed(){
		// 返回键交给SDK处理
		SySdk.getInstance().onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SySdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Reports the microphone request outcome to the engine's RequestAudioPermission handler: "1"
	 * on success and "0" on failure.
	 */
	private void record_permission_callback(String type){
		EngineCallback.Do("SDKPlatform","RequestAudioPermission",type);
	}
    private void doRequestAudio(){
    	Log.i(TAG, "~~requestPermissionCustom start~~");
    	// Only RECORD_AUDIO is requested. The outcome reaches the engine only through onSuccess or
    	// onFail below, so the engine gets no reply unless one of them is called.
    	SYAUTH.requestPermissionCustom(mActivity, new CustomListener() {
    		    @Override
    		    public CustomParams getCustomParams(){
	    		    // setExit(false) keeps the game running after a denial, and showBefore makes
	    		    // the explanation dialog appear before the system prompt.
	    		    boolean is_exit = false; //拒绝权限后是否退出游戏
		    		boolean show_before = true;
	    	    	// 定义权限提示类
	    	        CustomParams  params=new CustomParams();
	    	        params.setDialogTitle("提示"); //权限弹框标题
	    	        params.setDialogContent("当前缺少必要权限，【麦克风权限】仅用于语音聊天，点击确认将开始申请权限。"); //权限弹框文案
	    	        params.setConfirmBtnText("确认"); //权限弹框确认按钮文案
	    	        
	    	        params.setDialogSettingTitle("提示"); //始终拒绝权限后弹出的去设置页标题
	    	        params.setDialogSettingContent("当前缺少必要权限，【麦克风权限】仅用于语音聊天，点击设置将跳转到应用权限设置。"); //始终拒绝权限后弹出的去设置页面文案
	    	        params.setDialogSettingExitBtnText("取消"); //始终拒绝权限后弹出的去设置页面按钮文案
	    	        params.setDialogSettingToBtnText("设置"); //始终拒绝权限后弹出的去设置页面按钮文案
	    	        
	    	        params.setExit(is_exit);
		    		params.setShowBefore(show_before);
	    	        return params;
    		    }

    		    @Override
    		    public void onFail(int code, String msg, String[] denyPermissions, boolean isAlwaysDenied){
    		    	// The denyPermissions array is concatenated directly, so the log shows the
    		    	// array reference rather than its contents.
    		    	Log.i(TAG, "~~requestPermissionCustom fail, code=" + code + "; msg=" + msg + "; allDeniedPermission=" + denyPermissions + "; hasAlwaysDeniedPermission=" + isAlwaysDenied);
    		    	record_permission_callback("0");
    		    }

    		    @Override
    		    public void onSuccess(){
    		    	Log.i(TAG, "~~requestPermissionCustom success~~");
    		    	record_permission_callback("1");
    		    }
    		}, new String[]{Manifest.permission.RECORD_AUDIO});
    }
	/**
	 * 调用平台方法
	 * @param method_name 函数名
	 * @param param_data 参数
	 */
	public void callMethodCallback(String method_name, final String param_data) {
		// The whole dispatch is wrapped in a try-catch that discards every exception with no log.
		// A null method_name, for example, fails at the first equals call and then silently does
		// nothing.
		Log.i(TAG,"callMethodCallback:" + method_name);
		//此处使用了try-catch,如果出错游戏方需要自行处理
		try {
			if(method_name.equals("LoginRequest")){
				Log.i(TAG,"LoginRequest Start!");
				// Exceptions from login are swallowed inside the posted task. The login outcome
				// arrives later through onAuthResult in the listener set by SDKInit.
				SySdk.getInstance().runOnMainThread(new Runnable(){
	    			public void run() {
					 try {
						 SyUser.getInstance().login(); 
					 } catch (Exception e) {
					 }
				}});	
			}else if(method_name.equals("SubmitExtendData")){
				//需要提交角色扩展数据时调用此方法
				mActivity.runOnUiThread(new Runnable() {
		            public void run() {		
		    		try{
		    			JSONObject roleInfoJson = new JSONObject(param_data);  
		    			// These two reads are never used, but a missing "type" or "user_id" still
		    			// aborts here, before the main-thread post, with an error log.
		    			int type = roleInfoJson.getInt("type");//提交角色数据类型
		    			String gamerole_id = roleInfoJson.getString("user_id");
		    			// The same JSON is parsed again inside the posted task, because only the
		    			// final param_data string is captured, not the parsed object.
		    			SySdk.getInstance().runOnMainThread(new Runnable(){
		    	    			public void run() {
		    	    				try{	            			
				            				
				            			JSONObject roleInfoJson = new JSONObject(param_data);  
				            			int data_type = 0;//对应联运SDK中的数据类型
				            			// The type is read as a string, so both 102 and "102"
				            			// match. Trace: "102" gives 33, "106" and "107" both give
				            			// 36, and "101", "105" or any unlisted value leaves 0.
				            			String g_data_type = roleInfoJson.getString("type");
				            			if(g_data_type.equals("101")){
				            				data_type = 0;//需要将type值匹配成Sy所能识别的行为模式
				            			}else if(g_data_type.equals("102")){
				            				data_type = 33;
				            			}else if(g_data_type.equals("103")){
				            				data_type = 34;
				            			}else if(g_data_type.equals("104")){
				            				data_type = 35;
				            			}else if(g_data_type.equals("105")){
				            				data_type = 0;
				            			}else if(g_data_type.equals("106")){
				            				data_type = 36;						
				            			}else if(g_data_type.equals("107")){	
				            				data_type = 36;	
				            			}						
				            			// A data_type of 0 means no submission. This covers types
				            			// 101 and 105 as well as unknown types, so only 102, 103,
				            			// 104, 106 and 107 reach submitExtraData.
				            			if(data_type!=0){		             				
					            			// Fields read with get*, including "vip", are
					            			// required, and a missing one drops the whole submission
					            			// with an error log. Fields read with opt* default to 0 or
					            			// "".
					            			int real_server = roleInfoJson.getInt("real_server");   //获取服务器id
					            			String server_name = roleInfoJson.getString("server_name"); //获取服务器名称
					            			String role_id = roleInfoJson.getString("role_id");
					            			String role_name = roleInfoJson.getString("role_name");
					            			long role_ctime = roleInfoJson.getLong("reg_time");
					            			String role_level = roleInfoJson.getString("role_level");
					            			int balance = roleInfoJson.getInt("balance");
					            			long power = roleInfoJson.optLong("power");// 战斗力
					            			String career = roleInfoJson.optString("career");//角色职业
					            			String money = roleInfoJson.optString("money");
					            			String stage = roleInfoJson.optString("stage");
					                			
					                		UserExtraData data = new UserExtraData(); 
					                		data.setDataType(data_type);
					                		data.setServerID(real_server);
					                		data.setServerName(server_name);
					                		data.setRoleID(role_id);
					                		data.setRoleName(role_name);				               
					                		// The registration time is parsed as a long and then
					                		// sent as its decimal string. For example, a reg_time
					                		// of 1650000000 is sent as "1650000000".
					                		data.setRoleCTime(String.valueOf(role_ctime));
					                		data.setRoleLevel(role_level);
					                		data.setMoneyNum(balance);// 余额。
					                		data.setRoleVip(roleInfoJson.getInt("vip"));//vip等级
					                		data.setPower(power);
					                		data.setCareer(career);
					                		data.setMoney(money);
					                		data.setStage(stage);

					                		SyUser.getInstance().submitExtraData(data); 

				            			}
	            		}  catch (Exception e) {
							Log.e(TAG, "SubmitExtendData dropped: " + e);
						}
				}});
		    		}
		    		catch(Exception e){
		    			Log.e(TAG, "SubmitExtendData dropped: " + e);
		    		}
		        }
		    });
			} else if (method_name.equals("SDKInit")) {
				Log.i(TAG,"SDKInit Start!");
				// SDKInit runs synchronously on the calling thread, unlike the other branches,
				// which post their work.
				SDKInit();
			} else if (method_name.equals("SDKExit")) {
				Log.i(TAG,"SDKExit Start!");
				// When the SDK does not support "exit", the engine is asked to handle exiting
				// itself through ExitGameRequest with an empty JSON object.
				if (SyUser.getInstance().isSupport("exit")) {
					SySdk.getInstance().runOnMainThread(new Runnable() {
						public void run() {						
							SyUser.getInstance().exit();
						}
					});

				}else{
					//游戏方实现该方法以处理游戏界面退出
					EngineCallback.Do("SDKPlatform", "ExitGameRequest", "{}");
				}
			} else if (method_name.equals("PayRequest")) {
				Log.i(TAG,"PayRequest Start!");
				// SDKPay declares Exception, and anything it throws is absorbed by the outer catch
				// in this method.
				SDKPay(param_data);
			} else if (method_name.equals("LoginOut")) {
				Log.i(TAG,"LoginOut Start...");
				SySdk.getInstance().runOnMainThread(new Runnable(){
	    			public void run() {
					 try {
						  SyUser.getInstance().logout(); 
						 } catch (Exception e) {
					 }
					}});
			} else if (method_name.equals("RequestAudioPermission")){
					Log.i(TAG,"RequestAudioPermission ...");
					// The permission flow is started on the activity's UI thread, and failures
					// while starting it are only printed.
					mActivity.runOnUiThread(new Runnable(){
					public void run() {	
			                    try {
			                    	doRequestAudio();
			                    } catch (Exception e) {
			                        e.printStackTrace();
			                    }
			            }
			        });
			} else if (method_name.equals("FCM")){//防沉迷注册
				Log.i(TAG,"FCM Start!");
				SySdk.getInstance().runOnMainThread(new Runnable(){
	    			public void run() {
					 try {
					 JSONObject jo=new JSONObject(param_data);
					 // Rewrites "min" with its string form, so {"min":18} is sent as {"min":"18"}.
					 // If "min" is missing, a JSONException is thrown and customExtraData is never
					 // called.
					 jo.put("min",jo.getString("min"));
					 Log.i(TAG,"FCM Start..."+param_data);
	        	SyUser.getInstance().customExtraData("fcm", jo, new com.dravirel.sdk.listener.CustomListener(){
	        		@Override
	        		public void success(JSONObject result){
	        			// Success and failure both forward the SDK's result JSON to the same
	        			// FCMRequest handler, so the engine must tell the two apart from the
	        			// payload.
	        			EngineCallback.Do("SDKPlatform","FCMRequest",result.toString());//防沉迷回调
	        		}
	        		@Override
	        		public void fail(JSONObject result){
	        			EngineCallback.Do("SDKPlatform","FCMRequest",result.toString());//防沉迷回调
	        		}
	        	});
						 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					}});
			}else {
				//其他方法名连同json参数通过customExtraData转交给SDK
				SySdk.getInstance().runOnMainThread(new Runnable(){
	    			public void run() {
					 try {
					 // Any method name not matched above is forwarded to customExtraData with its
					 // parsed parameters, and both callbacks are empty. A param_data that is not a
					 // JSON object, such as "", is only printed, and nothing is sent.
					 JSONObject jo=new JSONObject(param_data);
	        	SyUser.getInstance().customExtraData(method_name, jo, new com.dravirel.sdk.listener.CustomListener(){
	        		@Override
	        		public void success(JSONObject result){
	        		}
	        		@Override
	        		public void fail(JSONObject result){
	        		}
	        	});
						 } catch (JSONException e) {
						 e.printStackTrace();
					 }
					}});
			}

		}catch (Exception e){//如果出错游戏方需要自行处理
		}
	}

	/**
	 * CallIntFunc, CallBoolFunc and CallStringFunc ignore their arguments and always return 0,
	 * false and "" respectively.
	 */
	public int CallIntFunc(String method_name, String param_data) {
		return 0;
	}

	public Boolean CallBoolFunc(String method_name, String param_data) {
		return false;
	}

	public String CallStringFunc(String method_name, String param_data) {
		return "";
	}
   
	/**
	 * SDK初始化
	 */
	public void SDKInit() {
		// The listener must be registered before init is called at the end of this method, so that
		// SDK callbacks raised during or after init reach these handlers.
		SySdk.getInstance().setSDKListener(new SySdkListener(){
			  // SDK回调
			  @Override
			  public void onAuthResult(final SyToken result) {
					mActivity.runOnUiThread(new Runnable() {
					public void run() {						
				     if(result.isSuc())//登录成功
				     {
				    	 // On success the engine receives a LoginRequest whose JSON carries
				    	 // checkLogin 1, uid, and paramstr. The paramstr value is itself a JSON
				    	 // string, for example {"uid":42,"token":"t","channel":"c"}.
				    	 JSONObject loginfo = new JSONObject();
				    	 JSONObject paramJson = new JSONObject();
				    	 try{
								// 平台相关用户ID
				    		 	int user_id = result.getUserID();
								String token = result.getToken();

								// 传入的参数，给(服务器账号)登录
								
								paramJson.put("uid", user_id);
								paramJson.put("token",token);
								String com_channel = SySdk.getInstance().getChannel(); 
								paramJson.put("channel",com_channel);
								
								loginfo.put("checkLogin", 1);
								loginfo.put("uid", user_id);
								loginfo.put("paramstr", paramJson.toString());

								// 通知游戏进行登录
								EngineCallback.Do("SDKPlatform", "LoginRequest", loginfo.toString());
				    	 
							}catch(Exception e){
								e.printStackTrace();
				            }
				     }
				     else
				     {
				    	 // A failed auth never reaches the engine; it only shows a short toast.
				    	 Toast.makeText(mActivity, "获取用户信息失败，请重新登陆", Toast.LENGTH_SHORT).show();
				     }
					}
					});
			  }

			  @Override
			  public void onSwitchAccount()
			  {
					// This no-argument switch and onLogout both send the engine a LoginOut with
					// "{}". The SyAccount overload below instead adds noLogin 1.
					mActivity.runOnUiThread(new Runnable() {
					public void run() {						
				    	EngineCallback.Do("SDKPlatform","LoginOut","{}");
					}
					});
			  }

			  @Override
			  public void onLogout()
			  {
					mActivity.runOnUiThread(new Runnable() {
					public void run() {						
				    	EngineCallback.Do("SDKPlatform","LoginOut","{}");
					}
					});//返回登录界面
			  }

			  // The pay result, login result and init result callbacks are empty, so pay outcomes
			  // never reach the engine through this listener.
			  @Override
			  public void onPayResult(final PayResult result) {
			  }

			  @Override
			  public void onLoginResult(String jsonStr) {

			  }
			  
			  @Override
			  public void onInitResult(InitResult result) {

			  }

			  @Override
			  public void onSwitchAccount(SyAccount syAccount) {
					mActivity.runOnUiThread(new Runnable() {
					public void run() {	
						JSONObject loginfo = new JSONObject();
						try {
							loginfo.put("noLogin", 1);
							EngineCallback.Do("SDKPlatform","LoginOut",loginfo.toString());
						} catch (Exception e) {
							e.printStackTrace();
						}					
					}
					});
			  }

			  @Override
			  public void onCustomData(String notifyFunc, String value) {
				  Log.d(TAG, "onCustomData notifyFunc=" + notifyFunc + "; value=" + value);
			      // Custom SDK notifications are forwarded with notifyFunc used directly as the
			      // engine method name and value passed unchanged.
			      EngineCallback.Do("SDKPlatform", notifyFunc, value);
			  }

			  @Override
			  public void onResult(final int code, final String message) {
		          SySdk.getInstance().runOnMainThread(new Runnable() {
		              @Override
		              public void run() {
		                  Log.d(TAG, "onResult:" + message);
		                  // Codes 1, 2, 5, 8, 23 and 24 are dropped, and any other unlisted code
		                  // is only logged. CODE_PRIVACY_ACCEPTED is the only case that does
		                  // further work, starting crash reporting for mActivity.
		                  switch (code) {
		                  case 1:
		                  case 2:
		                  case 5:
		                  case 8:
		                  case 23:
		                  case 24:
		                      break;
		                      case SySdk.CODE_PRIVACY_ACCEPTED: { // 隐私协议已同意
				                Log.i(TAG,"~~~~~sdk privacy accepted~~~~~");
				                EngineCallback.SetCrashReportInit(mActivity);
								break;
							}
		                      
		                  default:
		                	  Log.d(TAG, "message:" + message);
		                      break;
		                  }
		              }
		          });
			  }
			    
		  });

		
		SySdk.getInstance().init(mActivity);
		SySdk.getInstance().onCreate();
        // The orientation follows the SDK's isLandscape answer, read only after init and onCreate
        // have run.
        if(SySdk.getInstance().isLandscape()){
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
 
	}
	
	/**
	 * 支付
	 * @param param_data json格式支付信息
	 * @throws Exception
	 */
	public void SDKPay(final String param_data) throws Exception 
	{
        // Payment starts only in the success callback. The fail callback is empty, so on that path
        // no payment is made and the engine is not told.
        ParseXml.getPlat(mActivity, new httpListener(){ 
            public void success(String plat){ 
            	final String config_plat;
            	// An empty plat falls back to the fixed literal, and the chosen value is sent to
            	// the SDK as the pay extension.
            	if(!plat.equals("")) config_plat = plat; 
            	else config_plat = "xj_dravirel";         		
                Log.i(TAG,"plat=" + config_plat);
				try {
					JSONObject infoJSON = new JSONObject(param_data);
					
					// Every field is read with get*, so any missing or mistyped key throws
					// JSONException. That exception is only printed, and no payment is posted.
					final int balance = infoJSON.getInt("balance"); // 用户游戏中元宝等余额
					final String order_num = infoJSON.getString("order_num");
					// For example, a pay_money of 12.5 becomes 125. The int cast drops any
					// fraction left after scaling, so 0.99 becomes 9.
					final int pay_money_final = (int) (infoJSON.getDouble("pay_money") * 10);
					// 支付金额乘以10后传给SDK
					final String product_id = infoJSON.getString("product_id");
					final String product_name = infoJSON.getString("product_name");
					final String role_id = infoJSON.getString("role_id");
					final int role_level = infoJSON.getInt("role_level");
					final String role_name = infoJSON.getString("role_name");
					final String real_server = infoJSON.getString("real_server");
					final String server_name = infoJSON.getString("server_name");
					final String vip = infoJSON.getString("vip");
					
					SySdk.getInstance().runOnMainThread(new Runnable() {
						public void run() {
								PayParams params = new PayParams();
				                params.setBuyNum(1);
								params.setCoinNum(balance);
								params.setExtension(config_plat);
				                params.setPrice(pay_money_final);
				                params.setProductId(product_id); // 商品id
				                params.setProductName(product_name); //商品名称
				                params.setProductDesc(product_name); //商品描述
				                params.setRoleId(role_id);//游戏内用户角色id
				                params.setRoleLevel(role_level);//游戏内用户角色等级
				                params.setRoleName(role_name);//游戏内用户角色名称
				                params.setServerId(real_server);//游戏内服务器id
				                params.setServerName(server_name);//游戏内服务器名称
				                params.setVip(vip);
				                params.setOrderID(order_num);//设置订单号
				                // The ratio of 10 and the buy count of 1 are fixed for every
				                // order.
				                params.setRatio(10);
				                
				                SyPay.getInstance().pay(mActivity, params);
						}
					});
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}      	
            }
            public void fail(String error){ 
            } 
        }); 
	 
	}
    
}
