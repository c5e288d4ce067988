package cn.garmevio.login;

import android.content.Context;

import cn.garmevio.pMix.MainActivity;
import cn.garmevio.utils.Utils;

import org.json.JSONObject;

/**
 * Static entry points for the account service. Every call sends the same VER and APP_NAME, and
 * each call uses its own endpoint below.
 */
public class LoginSys
{
	/**
	 * Read once, when the class is first loaded. MainActivity.main must already be set before
	 * anything here is first used.
	 */
	private static final String VER = Utils.getAppVersionNoSuffix(MainActivity.main);
	private static final String APP_NAME = "beauty_camera_android";
	//接口URL-----------------------------------------------------------------------------------------
	private static final String VERITY_CODE_URL = "https://login.app.example/beauty_camera/api/public/v1/get_sms_verify_code_api.php";
	private static final String CHECK_VERITY_CODE_URL = "https://login.app.example/beauty_camera/api/public/v1/check_sms_verify_code_api.php";
	private static final String REGISTER_URL = "https://login.app.example/beauty_camera/api/public/v1/create_account_by_mobile_api.php";
	private static final String GET_USER_INFO_URL = "https://login.app.example/beauty_camera/api/public/v1/get_user_info_api.php";
	private static final String UPDATE_USER_INFO_URL = "https://login.app.example/beauty_camera/api/public/v1/update_user_info_api.php";
	private static final String PHONE_LOGIN_URL = "https://login.app.example/beauty_camera/api/public/v1/login_account_api.php";
	/**
	 * Weibo and WeChat login both post to this one endpoint. Only the arguments passed to
	 * LoginUtils differ.
	 */
	private static final String BLOG_LOGIN_URL = "https://login.app.example/beauty_camera/api/public/v1/partner_login_api.php";
	private static final String UPLOAD_HEAD_THUMB_URL = "https://login.app.example/beauty_camera/api/public/v1/get_beauty_oss_upload_token_api.php";
	private static final String RESET_PW_URL = "https://login.app.example/beauty_camera/api/public/v1/change_password_api.php";
	private static final String CHECK_PHONE_REGISTER_URL = "https://login.app.example/beauty_camera/api/public/v1/check_mobile_is_register_api.php";
	private static final String MODIFY_PW_URL = "https://login.app.example/beauty_camera/api/public/v1/update_user_password_api.php";
	private static final String BIND_PHONE_URL = "https://login.app.example/beauty_camera/api/public/v1/bind_mobile_by_user_id_api.php";
	private static final String POINTS_TRIGGER_URL = "https://login.app.example/beauty_camera/api/public/v1/trigger_credit_action_api.php";
	private static final String REFRESH_TOKEN_URL = "https://login.app.example/beauty_camera/api/public/v1/refresh_access_token_info_api.php";


	/**
	 * 获取验证码
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @return VerityCodeMsg(验证码)
	 */
	public static LoginSys.VerityCodeMsg getVerityCode(String zone_num, String mobile)
	{
		// Stays null when the outer "code" is not 200 or the reply cannot be parsed. Callers must
		// check for null before reading the message.
		VerityCodeMsg msg = null;
		String result = LoginUtils.getVerityCode(VERITY_CODE_URL, VER, APP_NAME, zone_num, mobile);
		try {
			JSONObject json = new JSONObject(result);
			// The transport "code" is checked first. The business result is the separate
			// "ret_code" inside "data".
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				// The message is created before any field is read. If a later field is missing,
				// the catch still returns this partly filled object instead of null.
				msg = new VerityCodeMsg();
				msg.m_code = json.getInt("ret_code");
				msg.m_msg = json.getString("ret_msg");
				// "ret_data" is optional. Without it, m_verityCode stays null while m_code and
				// m_msg are still set.
				if(json.has("ret_data")) {
					json = json.getJSONObject("ret_data");
					msg.m_verityCode = json.getString("verify_code");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}

	/**
	 * 验证手机号和短信验证码
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @param verify_code 短信验证码
	 * @return CheckVerityCodeMsg(手机合法性和验证码是否正确)
	 */
	public static LoginSys.CheckVerityCodeMsg checkVerityCode(String zone_num, String mobile, String verify_code)
	{
		// Follows the same rules as getVerityCode. The result is null unless the outer code is
		// 200.
		CheckVerityCodeMsg msg = null;
		String result = LoginUtils.checkVerityCode(CHECK_VERITY_CODE_URL, VER, APP_NAME, zone_num, mobile, verify_code);
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				msg = new CheckVerityCodeMsg();
				msg.m_code = json.getInt("ret_code");
				msg.m_msg = json.getString("ret_msg");
				// Fields are read in order. If "check_result" is present but "user_id" is missing,
				// m_result is kept, m_id stays null, and the message is still returned.
				if(json.has("ret_data")) {
					json = json.getJSONObject("ret_data");
					msg.m_result = json.getBoolean("check_result");
					msg.m_id = json.getString("user_id");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}

	/**
	 * 注册
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @param verify_code 短信验证码
	 * @return LoginInfo
	 */
	public static LoginInfo phoneRegister(String zone_num, String mobile, String verify_code)
	{
		return LoginUtils.phoneRegister(REGISTER_URL, VER, APP_NAME, zone_num, mobile, verify_code);
	}

	/**
	 * 获取用户信息
	 * @param id 用户id
	 * @return UserInfo
	 */
	public static UserInfo getUserInfo(String id)
	{
		return LoginUtils.getUserInfo(GET_USER_INFO_URL, VER, APP_NAME, id);
	}

	/**
	 * 更新用户信息
	 * @param id 用户id
	 * @param info 用户信息
	 * @param password 密码
	 * @return BaseMsg
	 */
	public static BaseMsg updateUserInfo(String id, UserInfo info, String password)
	{
		// Only ret_code and ret_msg are read from this reply. The result is null on a non-200 code
		// or a parse failure.
		BaseMsg msg = null;
		String result = LoginUtils.updateUserInfo(UPDATE_USER_INFO_URL, VER, APP_NAME, id, info, password);
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				msg = new CheckVerityCodeMsg();
				msg.m_code = json.getInt("ret_code");
				msg.m_msg = json.getString("ret_msg");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}

	/**
	 * 登录
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @param password 密码 123456789
	 * @return LoginInfo
	 */
	public static LoginInfo phoneLogin(String zone_num, String mobile, String password)
	{
		return LoginUtils.phoneLogin(PHONE_LOGIN_URL, VER, APP_NAME, zone_num, mobile, password);
	}

	/**
	 * 微博登录
	 * @param uid 授权id
	 * @param access_token 授权认证码
	 * @param refresh_token 刷新令牌
	 * @return LoginInfo2
	 */
	public static LoginInfo2 bindWeibo(String uid, String access_token, String refresh_token)
	{
		return LoginUtils.bindWeibo(BLOG_LOGIN_URL, VER, APP_NAME, uid, access_token, refresh_token);
	}

	/**
	 * 微信登录
	 * @param openid 授权id
	 * @param access_token 授权认证码
	 * @param refresh_token 刷新令牌
	 * @param unionid 微信id
	 * @return LoginInfo2
	 */
	public static LoginInfo2 bindWeixin(String openid, String access_token, String refresh_token, String unionid)
	{
		return LoginUtils.bindWeixin(BLOG_LOGIN_URL, VER, APP_NAME, openid, access_token, refresh_token, unionid);
	}

	/**
	 * 上传头像缩略图
	 * @param user_id 用户id
	 * @param path 图片路径
	 * @return thumb_oss_path(云oss头像路径)
	 */
	public static String uploadHeadThumb(Context context, String user_id, String path)
	{
		return LoginUtils.uploadHeadThumb(context, UPLOAD_HEAD_THUMB_URL, VER, APP_NAME, user_id, path);
	}

	/**
	 * 重置密码
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @param verify_code 短信验证码
	 * @param password 密码 12345678
	 * @return LoginInfo
	 */
	public static LoginInfo resetPW(String zone_num, String mobile, String verify_code, String password)
	{
		return LoginUtils.resetPW(RESET_PW_URL, VER, APP_NAME, zone_num, mobile, verify_code, password);
	}

	/**
	 * 查询手机号是否注册
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @return CheckPhoneRegisterMsg
	 */
	public static LoginSys.CheckPhoneRegisterMsg checkPhoneRegister(String zone_num, String mobile)
	{
		// If "ret_data" is absent, m_register keeps its default of false. That looks the same as
		// "not registered", so check m_code as well.
		CheckPhoneRegisterMsg msg = null;
		String result = LoginUtils.checkPhoneRegister(CHECK_PHONE_REGISTER_URL, VER, APP_NAME, zone_num, mobile);
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				msg = new CheckPhoneRegisterMsg();
				msg.m_code = json.getInt("ret_code");
				msg.m_msg = json.getString("ret_msg");
				if(json.has("ret_data")) {
					json = json.getJSONObject("ret_data");
					msg.m_register = json.getBoolean("check_result");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}

	/**
	 * 修改密码
	 * @param id 用户id
	 * @param old_pw 密码
	 * @param new_pw 密码
	 * @param access_token 访问令牌
	 * @return BaseMsg
	 */
	public static BaseMsg modifyPW(String id, String old_pw, String new_pw, String access_token)
	{
		return LoginUtils.modifyPW(MODIFY_PW_URL, VER, APP_NAME, id, old_pw, new_pw, access_token);
	}

	/**
	 * 绑定手机号
	 * @param id 用户id
	 * @param zone_num 区域码 case 86
	 * @param mobile 手机号 13xxxxxxxxx
	 * @param verify_code 验证码
	 * @param password 密码
	 * @param access_token 访问令牌
	 * @return BaseMsg
	 */
	public static BaseMsg bindPhone(String id, String zone_num, String mobile, String verify_code, String password, String access_token)
	{
		return LoginUtils.bindPhone(BIND_PHONE_URL, VER, APP_NAME, id, zone_num, mobile, verify_code, password, access_token);
	}

	/**
	 * 积分触发器
	 * @param user_id 用户id
	 * @param access_token 访问令牌
	 * @param action_ids 动作id
	 * @return PointsMsg
	 */
	public static LoginSys.PointsMsg pointsTrigger(String user_id, String access_token, String action_ids)
	{
		// If "ret_data" is absent, m_points stays 0 and m_pointsMsg stays null.
		PointsMsg msg = null;
		String result = LoginUtils.pointsTrigger(POINTS_TRIGGER_URL, VER, APP_NAME, user_id, access_token, action_ids);
		try {
			JSONObject json = new JSONObject(result);
			if(json.getInt("code") == 200)
			{
				json = json.getJSONObject("data");
				msg = new PointsMsg();
				msg.m_code = json.getInt("ret_code");
				msg.m_msg = json.getString("ret_msg");
				if(json.has("ret_data")) {
					json = json.getJSONObject("ret_data");
					// "credit_value" must be numeric. If it is not, the exception leaves both
					// points fields at their defaults, while m_code and m_msg stay set.
					msg.m_points = json.getInt("credit_value");
					msg.m_pointsMsg = json.getString("credit_message");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return msg;
	}

	/**
	 * 刷新访问令牌
	 * @param user_id 用户id
	 * @param refresh_token 刷新令牌
	 * @return LoginInfo
	 */
	public static LoginInfo refreshAccessToken(String user_id, String refresh_token)
	{
		return LoginUtils.refreshAccessToken(REFRESH_TOKEN_URL, VER, APP_NAME, user_id, refresh_token);
	}

	//子类-----------------------------------------------------------------------------------------------
	/**
	 * 验证码
	 */
	public static class VerityCodeMsg extends  BaseMsg
	{
		/**
		 * Null when the reply has no "ret_data".
		 */
		public String m_verityCode;
	}

	/**
	 * 验证码
	 */
	public static class CheckVerityCodeMsg extends  BaseMsg
	{
		//是否合法
		public boolean m_result;
		//用户id
		public String m_id;
	}

	/**
	 * Result of checkPhoneRegister. m_register is true only when the reply carried "check_result"
	 * as true.
	 */
	public static class CheckPhoneRegisterMsg extends  BaseMsg
	{
		public boolean m_register;
	}

	/**
	 * Result of pointsTrigger. These fields are filled only when the reply has "ret_data".
	 */
	public static class PointsMsg extends  BaseMsg
	{
		public int m_points;
		public String m_pointsMsg;
	}
}
