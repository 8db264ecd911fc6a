/*
 * Adapts the Fusion channel SDK to the IContainer interface: calls from the game are forwarded to
 * FusionCommonSdk, and every asynchronous result comes back through the single FusionsdkListener
 * registered in doChannelInit. That listener sends login and logout results to the callback stored
 * by doChannelLogin, and pay results to the one stored by doChannelPay, so those calls must come
 * before their results arrive. Role data stored by doChannelSubmitGameData is later read by
 * doChannelPay and createUserPrams, so a role must be submitted before paying. The activity
 * captured in doChannelInit or onCreate is reused by calls that take no activity of their own.
 */
package com.gartavia.container;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.juhesdk.JuHeSdk;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;
import com.gartavia.utils.JuHeXmlTools;

import fusion.lm.communal.utils.various.FLogger;
import fusion.lm.communal.utils.various.GsonUtil;
import fusion.lm.means.callback.FusionsdkListener;
import fusion.lm.means.proxy.FusionCommonSdk;
import fusion.lm.means.proxy.FusionPayParams;
import fusion.lm.means.proxy.FusionUserExtraData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JuHeSdkContainer_HuShi implements IContainer {

	// 是否横屏 true代表横屏  false代表竖屏
	private boolean isLandScape = false;
	/**
	 * Tag for the FLogger calls; the Log.d calls use their own fixed tag.
	 */
	private String TAG = "MainActivity";

	private boolean initSuccess = false;
	private JuHePayInfo payInfo;
	private JuHeGameData gameData;
	private OnChannelLoginCallback lcb;
	private OnPayCallBack pcb;
	private OnLogoutCallBack logoutcb;
	private Activity activity;
	/**
	 * Filled by doChannelSubmitGameData and read later by doChannelPay and createUserPrams;
	 * role_level must hold integer text because both parse it.
	 */
	private String role_id, role_name, role_level, server_id, server_name;
	//userid
	private String userid_HuShi;
	//accesstoken
	private String accesstokenString;
	// “分离”参数
	private String appid_HuShi;
	private String appsecret_HuShi;
	private String package_id;

	@Override
	public String getChannelSdkVersion() {
		// Fixed version string; it does not query the SDK.
		return "V2.3.3";
	}

	@Override
	public void doChannelInit(final Activity activity, final OnInitCallBack icb) {
		this.activity = activity;

		Log.d("kxd", "do HuShi init");
		// 读取横竖屏配置
		if(JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(),
				"juhe_config.xml","JuHe_Landscape").equals("false")){
			// The comparison is exact and case-sensitive, so only the text "false" selects
			// portrait; any other value, such as "False", gives landscape.
			isLandScape = false;
		}else{
			isLandScape = true;
		}

		// 初始化回调代码示例
		FusionCommonSdk.getInstance().FusionInit(activity , new FusionsdkListener() {
			@Override
			public void initSuc(String s) {
				// Success carries no payload to the game; the SDK's message is only logged.
				icb.onInitSuccess(null);
				FLogger.e(TAG, "收到回调初始化成功: "+ s);
				FLogger.e("fusion_sdk", "收到回调初始化成功: "+ s);
			}

			@Override
			public void initFailed(String errorMsg) {
				icb.onInitFailed(errorMsg, "channel HuShisdk init failed","");
				FLogger.e(TAG, "收到回调初始化失败: " + errorMsg);
			}

			@Override
			public void onLoginSuc(String loginJson) {
				FLogger.e(TAG, "收到回调登录成功 ");
				try {
					// The login result arrives as a JSON string. Any missing key makes getString
					// throw, and the catch below reports the login as failed.
					JSONObject jsonObject = new JSONObject(loginJson);
					String cur_uid = jsonObject.getString("userId");
					String new_sign = jsonObject.getString("new_sign");
					String timestamp = jsonObject.getString("timestamp");
					String cp_ext = jsonObject.getString("cp_ext");
					String guid = jsonObject.getString("guid");
					String channelId = jsonObject.getString("channelId");
					String channelVersion = jsonObject.getString("channelVersion");
					String packageId = jsonObject.getString("packageId");
					String age = jsonObject.getString("age");
					String realNameStatus = jsonObject.getString("realNameStatus");
					String isVisitors = jsonObject.getString("isVisitors");

					// cp_ext is Base64-encoded from its UTF-8 bytes before nesting, so arbitrary
					// text survives inside the token JSON; NO_WRAP keeps it on one line, e.g.
					// "abc" becomes "YWJj".
					byte[] contentByte = cp_ext.getBytes("UTF-8");//普通字符转换为utf-8字符
					Log.d("kxd", "do HuShi login  contentByte===" + contentByte);
					Log.d("kxd", "do HuShi login  cp_ext===" + cp_ext);
					// Some keys are renamed for the token: userId becomes user_id and timestamp
					// becomes time. The other keys read above are not copied into it.
					JSONObject tokenJson = new JSONObject();
					tokenJson.put("new_sign",new_sign);
					tokenJson.put("user_id",cur_uid);
					tokenJson.put("time",timestamp);
					tokenJson.put("guid",guid);
					tokenJson.put("cp_ext",Base64.encodeToString(contentByte,Base64.NO_WRAP));
					byte[] token = tokenJson.toString().getBytes("UTF-8");//普通字符转换为utf-8字符
					Log.d("kxd", "do HuShi login  token===" + token);
					// Relies on doChannelLogin having stored lcb before the SDK delivers this
					// result.
					Log.d("kxd", "do HuShi login  lcb===" + lcb);
					ChannelUserInfo uinfo = new ChannelUserInfo();
					// Device id, user id and username all receive the same channel uid.
					uinfo.setChannel_deviceid(cur_uid);
					// The whole token JSON is Base64-encoded a second time, so cp_ext ends up
					// encoded twice inside the final token string.
					uinfo.setChannel_token(Base64.encodeToString(token,Base64.NO_WRAP));
					uinfo.setChannel_userid(cur_uid);
					uinfo.setChannel_username(cur_uid);
					lcb.onLoginSuccess(uinfo);
				}catch (Exception e){
					e.printStackTrace();
					lcb.onLoginFailed("-3", "channel HuShisdk login failed", "-3");
				}
			}

			@Override
			public void onLoginFailed(String msg) {
				FLogger.e(TAG, "收到回调登录失败 " + msg);
				lcb.onLoginFailed("-3", "channel HuShisdk login failed", "-3");
			}

			@Override
			public void onLogout(boolean isSwitchAccount) {
				FLogger.e(TAG, "收到回调登出 " + isSwitchAccount);

				// Both branches report logout through lcb, not logoutcb. A switch first reports
				// the logout and then starts a new login at once, whose result arrives again in
				// onLoginSuc.
				if (isSwitchAccount)
				{
					lcb.onLogoutSuccess("channel HuShisdk logout");
					//切换账号
					FusionCommonSdk.getInstance().FusionLogin(activity);
				}
				else
				{
					lcb.onLogoutSuccess("channel HuShisdk logout");
				}

			}

			@Override
			public void onPaySuc(String sInfo) {
				FLogger.e(TAG, "收到回调支付成功:" + sInfo);
				// The game always receives the fixed text "success"; the SDK's payment details are
				// only logged.
				pcb.onPaySuccess("success");
			}

			@Override
			public void onPayFail(String sInfo) {
				FLogger.e(TAG, "收到回调支付失败:" + sInfo);
				pcb.onPayFailed(sInfo, "channel HuShisdk pay failed", "");
			}

			@Override
			public void onExit() {
				FLogger.e(TAG, "收到回调退出 onExit");
				// Finishes the activity and then ends the process, so nothing after this listener
				// call runs; FusionExit calls made elsewhere end here.
				activity.finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}

			@Override
			public void onResult(int codeId, String result) {
				FLogger.e(TAG, "收到回调其他 code=" + codeId + " msg="+result);
			}
		});
	}

	@Override
	public void doChannelLogin(OnChannelLoginCallback lcb) {
		this.lcb = lcb;
		if (activity != null) {}

		Log.d("kxd", "do HuShi login");

		// Both values are read from channel_config.xml via the current activity each time login is
		// requested.
		appid_HuShi = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "channel_config.xml", "Channel_HuShi_APPID");
		appsecret_HuShi = JuHeXmlTools.readXmlMsg(JuHeSdk.getInstance().getCurrentActivity(), "channel_config.xml", "Channel_HuShi_APPSECRET");


		// Returns at once; the outcome is delivered to onLoginSuc or onLoginFailed in the
		// listener.
		FusionCommonSdk.getInstance().FusionLogin(activity);

	}

	@Override
	public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {

		// Passing true makes the SDK answer through onLogout(true), which reports the logout and
		// relaunches login.
		FusionCommonSdk.getInstance().FusionLogout(activity, true);
	}

	@Override
	public void doChannelLogout(OnLogoutCallBack logoutcb) {
		Log.d("kxd", "do HuShi logout");
		this.logoutcb = logoutcb;
		// Passing false leads to onLogout(false), which only reports the logout.
		FusionCommonSdk.getInstance().FusionLogout(activity, false);

	}

	@Override
	public void doChannelShowGameCenter() {

	}

	@Override
	public void doChannelShowFloat() {

		Log.d("kxd", "do HuShi ShowFloat");

	}

	@Override
	public void doChannelHideFloat() {
		Log.d("kxd", "do HuShi HideFloat");

	}

	@Override
	public void doChannelPay(JuHePayInfo payInfo, OnPayCallBack pcb) {

		Log.d("kxd", "do HuShi Pay");

		this.payInfo = payInfo;
		this.pcb = pcb;

		// The package id is read on every payment and appended to the server callback address
		// below.
		package_id = JuHeXmlTools.readXmlMsg(activity, "juhe_config.xml",
				"JuHe_Package_Id");
		String product_id = payInfo.getProductId();
		// Integer.parseInt and Double.parseDouble below throw NumberFormatException if the pay
		// info holds non-numeric text.
		int product_number = Integer.parseInt(payInfo.getProductNumber());
		String order_id = payInfo.getJuHeOrderId();
		String product_name = payInfo.getProductName();
		String product_describe = payInfo.getProductDesc();
		double product_price = Double.parseDouble(payInfo.getProductPrice());
		String extends_info = payInfo.getJuHeOrderId();

		FusionPayParams params = new FusionPayParams();
		params.setBuyNum(1);
		params.setCallBackUrl("https://pay.example/Api/Callback/pay/platform/Hushi/package_id/"+package_id);
		params.setExtension(payInfo.getJuHeOrderId());
		params.setOrderId(payInfo.getJuHeOrderId());
		// gameData is set only by doChannelSubmitGameData, which must have run before any payment.
		params.setPartyName(gameData.getRoleParty());
		// Price arrives in yuan and is sent in fen. Math.round absorbs floating error: "0.1" gives
		// 10.000000000000002, which rounds to 10; "6" gives 600.
		params.setPer_price((int) Math.round(product_price*100));//-》分
		params.setProductDesc(payInfo.getProductDesc());
		params.setProductId(payInfo.getProductId());
		params.setProductName(payInfo.getProductName());
		params.setRatio(10);
		params.setRemainCoinNum(5000);//游戏币数量
		params.setRoleId(role_id);
		params.setRoleLevel(Integer.parseInt(role_level));
		params.setRoleName(role_name);
		params.setServerId(server_id);
		params.setServerName(server_name);
		params.setTime(System.currentTimeMillis());
		// Equal to the unit price because the buy count above is fixed at 1.
		params.setTotalPrice((int) Math.round(product_price*100));
		params.setVip("12");
		FusionCommonSdk.getInstance().FusionPay(activity, params);

	}

	@Override
	public void doChannelSubmitGameData(JuHeGameData data, String type) {

		Log.d("kxd", "do HuShi SubmitGameData " +  type);

		this.gameData = data;
		// 获取渠道SDK需要的游戏数据
		role_id = data.getRoleId();
		role_level = data.getRoleLevel();
		server_id = data.getServerId();
		role_name = data.getRoleName();
		server_name = data.getServerName();

		// Only these three type constants lead to a report; any other type still updates the
		// stored role fields but sends nothing.
		if (type.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
			FusionCommonSdk.getInstance().FusionSubmitData(activity,createUserPrams(FusionUserExtraData.TYPE_CREATE_ROLE));

		}
		else if (type.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
			FusionCommonSdk.getInstance().FusionSubmitData(activity,createUserPrams(FusionUserExtraData.TYPE_LEVEL_UP));

		}
		else if (type.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
			FusionCommonSdk.getInstance().FusionSubmitData(activity,createUserPrams(FusionUserExtraData.TYPE_ENTER_GAME));

		}
	}


	//上报信息
	private FusionUserExtraData createUserPrams(int dataType) {

		// Combines the stored server and role fields with fixed values for profession, power, vip,
		// party, currency balances, friends, tasks and honors; only the data type and role and
		// server fields vary between calls.
		FusionUserExtraData data = new FusionUserExtraData();
		data.setDataType(dataType);
		data.setServerId(server_id);
		data.setServerName(server_name);
		data.setRoleId(role_id);
		data.setRoleName(role_name);
		data.setRoleLevel(Integer.parseInt(role_level));
		data.setProfessionId(2);
		data.setProfession("无");
		data.setPower(2000);
		data.setVip(5);
		data.setRoleGender("女");
		data.setPayTotal(2000);
		data.setRemainCoinNum(5000);
		data.setPartyId(1);
		data.setPartyName("无");
		data.setPartyRoleId(1);
		data.setPartyRoleName("无");
		// The creation time must be integer text that fits in an int, for example seconds since
		// the epoch.
		data.setRoleCreateTime(Integer.parseInt(gameData.getRoleCreateTime()));
		Log.d("kxd", "do HuShi SubmitGameData getRoleBalance===" + gameData.getRoleBalance());
		Log.d("kxd", "do HuShi SubmitGameData getRoleParty===" + gameData.getRoleParty());
		Log.d("kxd", "do HuShi SubmitGameData getRolePower===" + gameData.getRolePower());
		// Balances are sent as a JSON array string with two fixed entries. The catch only logs;
		// put with string keys and values does not normally fail here.
		JSONArray balancelist = new JSONArray();
		JSONObject balance1 = new JSONObject();
		JSONObject balance2 = new JSONObject();
		try {
			balance1.put("balanceid","1");
			balance1.put("balancename","元宝");
			balance1.put("balancenum","5000");
			balance2.put("balanceid","2");
			balance2.put("balancename","钻石");
			balance2.put("balancenum","100");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		balancelist.put(balance1).put(balance2);
		data.setBanlance(balancelist.toString());
		JSONArray friendlist = new JSONArray();
		JSONObject friend1 = new JSONObject();
		JSONObject friend2 = new JSONObject();
		try {
			friend1.put("roleid","150");
			friend1.put("intimacy","100");
			friend1.put("nexusid","1");
			friend1.put("nexusname","夫妻");
			friend2.put("roleid","151");
			friend2.put("intimacy","2");
			friend2.put("nexusid","6");
			friend2.put("nexusname","师兄弟");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		friendlist.put(friend1).put(friend2);
		data.setFriendShip(friendlist.toString());

		// Current time is converted to whole seconds and cast to int to match the setter.
		data.setRoleLevelUpTime((int) (System.currentTimeMillis() / 1000));//当前时间
		data.setTask_id(11);
		data.setTask_name("追查凶手");
		data.setTask_status(1);
		data.setHonor_id(1);
		data.setHonor_name("晋升副掌门");

		// The Gson string is used only for the debug log; the returned object is not changed by
		// it.
		String json = GsonUtil.GsonToString(data);
		FLogger.d(TAG, "上报参数:" + json);

		return data;
	}

	@Override
	public void onCreate(Activity activity) {
		// This activity is reused by login, logout, pay, onActivityResult, onNewIntent and
		// onRequestPermissionsResult, which do not receive one.
		this.activity = activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the stored activity rather than one passed in, so onCreate or doChannelInit
		// must have run first.
		FusionCommonSdk.getInstance().onActivityResult(activity,requestCode,resultCode,data);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		FusionCommonSdk.getInstance().onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
	}

	@Override
	public void onPause(Activity activity) {
		FusionCommonSdk.getInstance().onPause(activity);

	}

	@Override
	public void onDestroy(Activity activity) {
		FusionCommonSdk.getInstance().onDestroy(activity);

	}

	@Override
	public void onNewIntent(Intent intent) {
		FusionCommonSdk.getInstance().onNewIntent(activity,intent);

	}

	@Override
	public void onResume(Activity activity) {
		FusionCommonSdk.getInstance().onResume(activity);

	}

	@Override
	public void onBackPressed(Activity activity) {
		//退出代码
		FusionCommonSdk.getInstance().onBackPressed(activity );
		// Back press both notifies the SDK and asks it to exit; if the exit goes ahead it comes
		// back through onExit, which ends the process.
		FusionCommonSdk.getInstance().FusionExit(activity);
	}

	@Override
	public void onStart(Activity activity) {
		FusionCommonSdk.getInstance().onStart(activity);

	}

	@Override
	public void onStop(Activity activity) {
		FusionCommonSdk.getInstance().onStop(activity);

	}

	@Override
	public void onRestart(Activity activity) {
		FusionCommonSdk.getInstance().onRestart(activity);

	}

	@Override
	public void doChannelAppExit(final OnAppExitCallBack exit) {

		// The exit callback passed in is not called here; shutdown finishes in the listener's
		// onExit.
		FusionCommonSdk.getInstance().FusionExit(activity);
	}

	@Override
	public void doChannelShowFloat(Activity activity) {


	}

	@Override
	public void doChannelShiMing(int onliny_no, OnShiMingCallBack smcb) {
		// Only logs; the callback is not invoked.
		Log.d("kxd", "HuShi doChannelShiMing");
	}

}
