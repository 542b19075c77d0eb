/*
 * Starts a payment in two steps. SySdk.order first creates the game's order, and its HelpListener
 * callback then hands that order to QuickSDK's Payment.pay. The orderNum from the result becomes
 * both the CP order id and the extras parameter. Role details come from PayParams, plus the role
 * creation time that MlbtUser kept from its last submitExtraData call.
 */
package com.dravirel.channel;

import android.app.Activity;

import com.quicksdk.Payment;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.dravirel.sdk.IPay;
import com.dravirel.sdk.PayParams;
import com.dravirel.sdk.SDK;
import com.dravirel.sdk.listener.HelpListener;
import com.dravirel.sdk.log.SyLog;
import com.dravirel.sdk.plugin.User;
import com.dravirel.sdk.utils.SdkUtils;
import com.dravirel.sdk.verify.SyAccount;
import com.suyousdk.SySdk;

import org.json.JSONException;
import org.json.JSONObject;

public class MlbtPay implements IPay		// 支付全是由QuickSDK实现，此接口直接接收HelpListener回调即可
{

	public MlbtPay(Activity context)
	{
	}
	
	@Override
	public boolean isSupportMethod(String methodName) {
		// Reports every method name as supported.
		return true;
	}

	@Override
	public void pay(final Activity act, PayParams params) {
		
		SyLog.i("SDKDelegate", "-----" + SDK.getInstance().getChannelKeyword() + " pay-------");
		SySdk.getInstance().order(params, new HelpListener() {

			@Override
			public void account(SyAccount account) {
			}

			@Override
			public void order(final PayParams params, JSONObject result) {
				SyLog.i("SDKDelegate", "------order success------");
				try {
					// getString throws JSONException when orderNum is missing, which skips the
					// payment and shows the raw result as a toast; notify_url uses optString and
					// never throws.
					String cp_order_num = result.getString("orderNum");
					String notify_url = result.optString("notify_url");

					GameRoleInfo info = new GameRoleInfo();
					info.setServerID(params.getServerId());
					info.setServerName(params.getServerName());
					info.setGameRoleName(params.getRoleName());
					info.setGameRoleID(params.getRoleId());
					info.setGameUserLevel(params.getRoleLevel() + "");
					info.setVipLevel(params.getVip());
					info.setGameBalance(params.getCoinNum() + "");
					info.setPartyName("无");
					if(User.getInstance().getIUser() != null)
					{
						// The cast expects the registered user plugin to be an MlbtUser; any other
						// IUser type would throw ClassCastException here.
						MlbtUser userAdapter = (MlbtUser)(User.getInstance().getIUser());
						info.setRoleCreateTime(userAdapter.lastRoleCreateTime);
					}
					
					OrderInfo orderInfo = new OrderInfo();

					orderInfo.setCpOrderID(cp_order_num);
					orderInfo.setGoodsName(params.getProductName());
					orderInfo.setCount(params.getBuyCount());
					orderInfo.setAmount(params.getPriceYuanDouble());
					orderInfo.setGoodsID(params.getProductId());
					orderInfo.setGoodsDesc(params.getProductDesc());
					orderInfo.setExtrasParams(cp_order_num);
					Payment.getInstance().pay(act, orderInfo, info);
				} catch (JSONException e) {
					SdkUtils.showToast(result.toString());
				}
			}
			
		});
	}
	
}
