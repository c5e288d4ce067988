/*
 * Builds the JSON requests for a phone and third-party login service, posts them, and turns the
 * replies into LoginInfo, LoginInfo2, UserInfo or BaseMsg objects. Each request method fills a
 * parameter object and hands it to getServiceJson. That method wraps the parameters in a common
 * envelope carrying the version, app name, timestamp and a hash-based sign code, then posts it as
 * the single form field req. The decode methods accept a reply only when its top-level code is
 * 200, take ret_code and ret_msg from data, and return null on any parse failure. The encode
 * methods write that same shape back, so a stored string can be decoded again later.
 * uploadHeadThumb chains two requests, and the package helpers report which apps from a fixed list
 * are installed.
 */
package cn.garmevio.login;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;
import cn.garmevio.tianutils.NetState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class LoginUtils
{
	/**
	 * Package names checked by getMyAppInstall; each one maps to a fixed id string there.
	 */
	public static final String JANE = "cn.garmevio.jane";
	public static final String JANEPLUS = "cn.garmevio.janeplus";
	public static final String POCO = "my.PCamera";
	public static final String MIX = "cn.garmevio.pMix";
	public static final String BABY = "cn.garmevio.BabyCamera";
	public static final String BEAUTY = "my.beautyCamera";


	/**
	 * Sends one signed request and returns the raw reply body as a string, or null when NetCore2
	 * gives no message or no data; the caller does all parsing.
	 */
	public static String getServiceJson(String posturl, String ver, String appName, JSONObject parm)
	{
		String out = null;

		JSONObject postData = new JSONObject();
		try
		{
			// A null parameter object is replaced by an empty one, so the sign code and the param
			// field are always computed from a real object.
			if(parm == null)
			{
				parm = new JSONObject();
			}
			// sign code: a slice of the MD5 of the wrapped parameter json
			String signStr = "poco_" + parm.toString() + "_app";
			signStr = CommonUtils.Encrypt("MD5", signStr);
			// The slice keeps characters from index 5 up to eight before the end; for a
			// 32-character digest that is indices 5 to 23, 19 characters. A digest shorter than 13
			// characters would throw here, and the catch would then leave postData empty while it
			// is still posted.
			signStr = signStr.substring(5, signStr.length() - 8);

			postData.put("version", ver);
			postData.put("os_type", "android");
			// ctime is in milliseconds, unlike the seconds-based time used for the upload
			// signature in uploadHeadThumb.
			postData.put("ctime", System.currentTimeMillis());
			postData.put("app_name", appName);
			postData.put("is_enc", 0);
			postData.put("sign_code", signStr);

			postData.put("param", parm);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String jsonStr = postData.toString();
		NetCore2 net = new NetCore2();
		HashMap<String, String> map = new HashMap<String, String>();
		// The whole envelope travels as the one form field req, so the server sees a single JSON
		// string, not separate fields.
		map.put("req", jsonStr);
		NetCore2.NetMsg msg = net.HttpPost(posturl, map, null);
		if(msg != null && msg.m_data != null)
		{
			out = new String(msg.m_data);
		}

		return out;
	}

	/**
	 * Requests a verification code for a phone number and returns the raw reply; zoneNum falls
	 * back to "86" when it is null or empty, as in every phone method here.
	 */
	public static String getVerityCode(String posturl, String ver, String appName, String zoneNum, String phone)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("phone", phone);
			postData.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String out = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		return out;
	}

	/**
	 * Sends the phone, zone and code for checking and returns the raw reply unparsed, leaving its
	 * interpretation to the caller.
	 */
	public static String checkVerityCode(String posturl, String ver, String appName, String zoneNum, String phone, String vcode)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("phone", phone);
			postData.put("verify_code", vcode);
			postData.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String out = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		return out;
	}

	/**
	 * Registers by phone and verification code; the reply goes through decodeLoginResult, so a
	 * null result covers both a failed request and a non-200 reply.
	 */
	public static LoginInfo phoneRegister(String posturl, String ver, String appName, String zoneNum, String phone, String vcode)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("phone", phone);
			postData.put("verify_code", vcode);
			postData.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String serviceStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		LoginInfo out = decodeLoginResult(serviceStr);

		return out;
	}

	/**
	 * A null or malformed string makes the JSONObject constructor throw, which the catch turns
	 * into a null result. A non-200 code also yields null, while a 200 reply without ret_data
	 * gives an object holding only m_code and m_msg.
	 */
	public static LoginInfo decodeLoginResult(String serviceStr)
	{
		LoginInfo out = null;
		try
		{
			JSONObject json = new JSONObject(serviceStr);
			int code = json.getInt("code");
			if(code == 200)
			{
				json = json.getJSONObject("data");
				out = new LoginInfo();

				out.m_code = json.getInt("ret_code");
				out.m_msg = json.getString("ret_msg");

				if(json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					if(json.has("user_id"))
					{
						out.m_id = json.getString("user_id");
					}
					if(json.has("pwd_hash"))
					{
						out.m_pw = json.getString("pwd_hash");
					}

					// When access_info carries its own user_id, it overwrites the one read from
					// ret_data just above, so the access block wins.
					if(json.has("access_info"))
					{
						JSONObject infoJson = json.getJSONObject("access_info");
						if(infoJson.has("user_id"))
						{
							out.m_id = infoJson.getString("user_id");
						}
						out.m_accessToken = infoJson.getString("access_token");
						// expire_time is read as a long and stored unchanged; nothing here
						// converts it into an absolute time.
						out.m_expireTime = infoJson.getLong("expire_time");
						out.m_refreshToken = infoJson.getString("refresh_token");
					}
				}
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Writes a LoginInfo back into the reply shape that decodeLoginResult reads, with code 200 and
	 * user_id in both ret_data and access_info, so the string can be stored and decoded later. It
	 * returns null for a null info.
	 */
	public static String encodeLoginInfo(LoginInfo info)
	{
		String out = null;
		if(info != null)
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("code", 200);
				JSONObject data = new JSONObject();
				data.put("ret_code", info.m_code);
				data.put("ret_msg", info.m_msg);
				JSONObject ret_data = new JSONObject();
				ret_data.put("user_id", info.m_id);
				ret_data.put("pwd_hash", info.m_pw);

				JSONObject access = new JSONObject();
				access.put("user_id", info.m_id);
				access.put("access_token", info.m_accessToken);
				access.put("expire_time", info.m_expireTime);
				access.put("refresh_token", info.m_refreshToken);

				ret_data.put("access_info", access);
				data.put("ret_data", ret_data);

				json.put("data", data);

				out = json.toString();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * Resets the password with phone, zone and verification code, and decodes the reply as a login
	 * result.
	 */
	public static LoginInfo resetPW(String posturl, String ver, String appName, String zoneNum, String phone, String vcode, String newPW)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("zone_num", zoneNum);
			postData.put("phone", phone);
			postData.put("verify_code", vcode);
			postData.put("password", newPW);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String serviceStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		LoginInfo info = decodeLoginResult(serviceStr);
		return info;
	}

	/**
	 * Fetches a user's profile by id and decodes it with decodeUserInfo.
	 */
	public static UserInfo getUserInfo(String posturl, String ver, String appName, String id)
	{
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", id);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String servicStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		UserInfo out = decodeUserInfo(servicStr);
		return out;
	}

	/**
	 * Every listed ret_data field is required: a missing key makes getString throw, and the whole
	 * result becomes null. The org.json getString call turns numbers into text, which lets the
	 * birthday fields written as ints by encodeUserInfo be read back here.
	 */
	public static UserInfo decodeUserInfo(String servicStr)
	{
		UserInfo out = null;
		try
		{
			JSONObject json = new JSONObject(servicStr);
			int code = json.getInt("code");
			if(code == 200)
			{
				json = json.getJSONObject("data");
				out = new UserInfo();

				out.m_code = json.getInt("ret_code");
				out.m_msg = json.getString("ret_msg");

				if(json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					out.m_id = json.getString("user_id");
					out.m_nickName = json.getString("nickname");
					out.m_thumbUrl = json.getString("user_icon");
					out.m_sex = json.getString("sex");
					out.m_mobile = json.getString("mobile");
					out.m_zoneNum = json.getString("zone_num");
					out.m_intro = json.getString("signature");

					String temp = json.getString("birthday_year");
					if(temp != null)
					{
						// An empty string leaves the field at its default, while non-numeric text
						// makes Integer.valueOf throw, and that discards the whole result through
						// the catch.
						if(temp.length() > 0)
						{
							out.m_birthdayYear = Integer.valueOf(temp);
						}
					}

					temp = json.getString("birthday_month");
					if(temp != null)
					{
						if(temp.length() > 0)
						{
							out.m_birthdayMonth = Integer.valueOf(temp);
						}
					}

					temp = json.getString("birthday_day");
					if(temp != null)
					{
						if(temp.length() > 0)
						{
							out.m_birthdayDay = Integer.valueOf(temp);
						}
					}

					temp = json.getString("location_id");
					if(temp != null)
					{
						if(temp.length() > 0)
						{
							// location_id is parsed as a long and free_credit as an int, matching
							// the string forms written by encodeUserInfo.
							out.m_locationId = Long.valueOf(temp);
						}
					}

					temp = json.getString("free_credit");
					if(temp != null)
					{
						if(temp.length() > 0)
						{
							out.m_points = Integer.valueOf(temp);
						}
					}
				}
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Produces the reply shape that decodeUserInfo expects, writing location_id and free_credit as
	 * strings and the birthday parts as numbers; it returns null for a null info.
	 */
	public static String encodeUserInfo(UserInfo info)
	{
		String out = null;
		if(info != null)
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("code", 200);
				JSONObject data = new JSONObject();
				data.put("ret_code", info.m_code);
				data.put("ret_msg", info.m_msg);
				JSONObject ret_data = new JSONObject();
				ret_data.put("user_id", info.m_id);
				ret_data.put("nickname", info.m_nickName);
				ret_data.put("user_icon", info.m_thumbUrl);
				ret_data.put("sex", info.m_sex);
				ret_data.put("mobile", info.m_mobile);
				ret_data.put("zone_num", info.m_zoneNum);
				ret_data.put("signature", info.m_intro);
				ret_data.put("birthday_year", info.m_birthdayYear);
				ret_data.put("birthday_month", info.m_birthdayMonth);
				ret_data.put("birthday_day", info.m_birthdayDay);
				ret_data.put("location_id", Long.toString(info.m_locationId));
				ret_data.put("free_credit", Integer.toString(info.m_points));

				data.put("ret_data", ret_data);

				json.put("data", data);

				out = json.toString();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return out;
	}

	/**
	 * Updates the profile fields and optionally the password, returning the raw reply. With a null
	 * info only user_id, plus the password if given, is sent; mobile, zone and points are never
	 * part of this request.
	 */
	public static String updateUserInfo(String posturl, String ver, String appName, String userId, UserInfo info, String pw)
	{
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", userId);
			if(info != null)
			{
				postData.put("nickname", info.m_nickName);
				postData.put("user_icon", info.m_thumbUrl);
				postData.put("sex", info.m_sex);
				postData.put("signature", info.m_intro);
				postData.put("birthday_year", info.m_birthdayYear);
				postData.put("birthday_month", info.m_birthdayMonth);
				postData.put("birthday_day", info.m_birthdayDay);
				postData.put("location_id", Long.toString(info.m_locationId));
			}

			if(pw != null)
			{
				// The same password goes into both pwd and repwd, so the caller supplies it only
				// once.
				postData.put("pwd", pw);
				postData.put("repwd", pw);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String out = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		return out;
	}

	/**
	 * Logs in by zone, phone and password and decodes the reply with decodeLoginResult.
	 */
	public static LoginInfo phoneLogin(String posturl, String ver, String appName, String zoneNum, String phone, String pw)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("zone_num", zoneNum);
			postData.put("phone", phone);
			postData.put("password", pw);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String servicStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		LoginInfo info = LoginUtils.decodeLoginResult(servicStr);
		return info;
	}

	/**
	 * Decodes the reply of the third-party bind calls. Each present block (user_info, access_info,
	 * check_mobile) must carry all of its keys, or the result is null. Blocks that are absent
	 * leave their fields at their defaults.
	 */
	public static LoginInfo2 decodeLoginResult2(String serviceStr)
	{
		LoginInfo2 out = null;
		try
		{
			JSONObject json = new JSONObject(serviceStr);
			int code = json.getInt("code");
			if(code == 200)
			{
				json = json.getJSONObject("data");
				out = new LoginInfo2();

				out.m_code = json.getInt("ret_code");
				out.m_msg = json.getString("ret_msg");

				if(json.has("ret_data"))
				{
					json = json.getJSONObject("ret_data");
					if(json.has("user_info"))
					{
						JSONObject info = json.getJSONObject("user_info");
						out.m_id = info.getString("user_id");
						out.m_pw = info.getString("pwd_hash");
						out.m_isFirst = info.getBoolean("is_first");
					}
					if(json.has("access_info"))
					{
						JSONObject info = json.getJSONObject("access_info");
						out.m_accessToken = info.getString("access_token");
						out.m_expireTime = info.getLong("expire_time");
						out.m_refreshToken = info.getString("refresh_token");
					}
					if(json.has("check_mobile"))
					{
						JSONObject info = json.getJSONObject("check_mobile");
						out.m_checkZoneNum = info.getString("zone_num");
						out.m_checkMobile = info.getString("mobile");
					}
				}
			}
		}
		catch(Throwable e)
		{
			out = null;
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Binds a third-party account using its open id and tokens under a fixed partner tag;
	 * refresh_token is left out when it is null.
	 */
	public static LoginInfo2 bindWeibo(String posturl, String ver, String appName, String id, String accessToken, String refresh_token)
	{
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("openid", id);
			postData.put("partner", "sina");
			postData.put("access_token", accessToken);
			if(refresh_token != null)
			{
				postData.put("refresh_token", refresh_token);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String servicStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		LoginInfo2 info = LoginUtils.decodeLoginResult2(servicStr);
		return info;
	}

	public static LoginInfo2 bindWeixin(String posturl, String ver, String appName, String openid, String accessToken, String refresh_token, String unionid)
	{
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("openid", openid);
			postData.put("partner", "weixin_open");
			postData.put("access_token", accessToken);
			if(refresh_token != null)
			{
				postData.put("refresh_token", refresh_token);
			}
			// org.json removes the key when the value is null, so a null unionid is simply left
			// out of the request.
			postData.put("unionid", unionid);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String servicStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		LoginInfo2 info = LoginUtils.decodeLoginResult2(servicStr);
		return info;
	}

	/**
	 * Asks the service for upload credentials, then posts the file as multipart form data. It
	 * returns the file_url from the first reply only if the upload reply has HTTP status 200 and
	 * code 0. A null userId or filePath, a path without a suffix, or any failure yields null.
	 */
	public static String uploadHeadThumb(Context context, String posturl, String ver, String appName, String userId, String filePath)
	{
		String out = null;
		if(userId != null && filePath != null)
		{
			// The suffix is both sent as file_ext and reused as the extension of the random upload
			// file name.
			String type = NetCore2.GetFileSuffix(filePath, false);
			if(type != null)
			{
				JSONObject postData = new JSONObject();
				try
				{
					postData.put("user_id", userId);
					postData.put("file_ext", type);
					String serviceStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
					JSONObject json = new JSONObject(serviceStr);
					int code = json.getInt("code");
					if(code == 200)
					{
						json = json.getJSONObject("data");
						code = json.getInt("ret_code");
						// The first reply must have both code 200 and ret_code 0 before its
						// credentials are used.
						if(code == 0)
						{
							json = json.getJSONObject("ret_data");
							String access_token = json.getString("access_token");
							String access_key = json.getString("access_key");
							String expire_in = json.getString("expire_in");
							String identify = json.getString("identify");
							String fileName = json.getString("file_name");
							String file_url = json.getString("file_url");

							// upload request is signed with SHA-1 over path, params, time and a fixed suffix
							JSONObject authJson = new JSONObject();
							authJson.put("key", fileName);
							long currentTime = System.currentTimeMillis() / 1000;
							// posturl is reused to hold the signature text: a fixed path, the
							// params JSON, the time in seconds and a fixed suffix, in that order.
							posturl = "object_store/poco/upload" + authJson.toString() + currentTime + "bodyauth";
							// Backslashes that JSON escaping may add are stripped before hashing,
							// so the signed text differs from authJson.toString() whenever
							// escaping occurred.
							posturl = CommonUtils.Encrypt("SHA-1", posturl.replace("\\", ""));

							JSONObject postJson = new JSONObject();
							postJson.put("time", currentTime);
							postJson.put("sign", posturl);
							postJson.put("params", authJson);

							StringBuffer strBuffer = new StringBuffer(256);
							// The upload host is chosen by whether the connection state value is
							// 1, and the credentials from the first reply are appended as query
							// parameters.
							if(1 == NetState.GetConnectNet(context))
							{
								strBuffer.append("https://upload-wifi.example:8080/store/upload");
							}
							else
							{
								strBuffer.append("https://upload.example:8080/store/upload");
							}
							strBuffer.append("?identify=");
							strBuffer.append(identify);
							strBuffer.append("&expire=");
							strBuffer.append(expire_in);
							strBuffer.append("&access_key=");
							strBuffer.append(access_key);
							strBuffer.append("&access_token=");
							strBuffer.append(access_token);

							NetCore2 net = new NetCore2();
							HashMap<String, String> formMap = new HashMap<String, String>();
							formMap.put("data", postJson.toString());
							ArrayList<NetCore2.FormData> files = new ArrayList<NetCore2.FormData>();
							NetCore2.FormData file = new NetCore2.FormData();
							file.m_name = "upFile";
							// A random UUID file name keeps repeated uploads apart, while the
							// server-side name comes from file_name in the signed params.
							file.m_filename = UUID.randomUUID() + "." + type;
							file.m_data = filePath;
							files.add(file);
							NetCore2.NetMsg msg = net.HttpPost(strBuffer.toString(), formMap, files);
							if(msg != null)
							{
								if(msg.m_stateCode == 200)
								{
									serviceStr = new String(msg.m_data);
									json = new JSONObject(serviceStr);
									code = json.getInt("code");
									if(code == 0)
									{
										out = file_url;
									}
								}
							}
						}
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		}
		return out;
	}

	/**
	 * Asks whether a phone number is registered and returns the raw reply for the caller to parse.
	 */
	public static String checkPhoneRegister(String posturl, String ver, String appName, String zoneNum, String phone)
	{
		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("phone", phone);
			postData.put("zone_num", zoneNum);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String out = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		return out;
	}

	/**
	 * Changes the password with the access token. It returns a BaseMsg carrying ret_code and
	 * ret_msg when the reply code is 200, and null for no reply, another code or a parse error.
	 */
	public static BaseMsg modifyPW(String posturl, String ver, String appName, String id, String oldPw, String newPw, String token)
	{
		BaseMsg out = null;

		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", id);
			postData.put("new_pwd", newPw);
			postData.put("old_pwd", oldPw);
			postData.put("access_token", token);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		String serviceStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		if(serviceStr != null)
		{
			try
			{
				JSONObject json = new JSONObject(serviceStr);
				int code = json.getInt("code");
				if(code == 200)
				{
					json = json.getJSONObject("data");
					out = new BaseMsg();

					out.m_code = json.getInt("ret_code");
					out.m_msg = json.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}
		return out;
	}

	public static BaseMsg bindPhone(String posturl, String ver, String appName, String id, String zoneNum, String phone, String vcode, String pw, String token)
	{
		BaseMsg out = null;

		JSONObject postData = new JSONObject();
		try
		{
			if(zoneNum == null || zoneNum.length() <= 0)
			{
				zoneNum = "86";
			}
			postData.put("user_id", id);
			postData.put("zone_num", zoneNum);
			postData.put("phone", phone);
			postData.put("verify_code", vcode);
			postData.put("password", pw);
			postData.put("access_token", token);
			// b_check_verify_code is always sent as true, so this bind request always asks for the
			// verification code to be checked.
			postData.put("b_check_verify_code", true);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		String serviceStr = LoginUtils.getServiceJson(posturl, ver, appName, postData);
		if(serviceStr != null)
		{
			try
			{
				JSONObject json = new JSONObject(serviceStr);
				int code = json.getInt("code");
				if(code == 200)
				{
					json = json.getJSONObject("data");
					out = new BaseMsg();

					out.m_code = json.getInt("ret_code");
					out.m_msg = json.getString("ret_msg");
				}
			}
			catch(Throwable e)
			{
				out = null;
				e.printStackTrace();
			}
		}

		return out;
	}

	/**
	 * actionIds is sent as one string under action_id, and the raw reply is returned.
	 */
	public static String pointsTrigger(String url, String ver, String appName, String userId, String token, String actionIds)
	{
		String out = null;

		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", userId);
			postData.put("action_id", actionIds);
			postData.put("access_token", token);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		out = LoginUtils.getServiceJson(url, ver, appName, postData);

		return out;
	}

	/**
	 * Trades a refresh token for new access data; the reply has the login shape, so
	 * decodeLoginResult is used and access_info fills the token fields.
	 */
	public static LoginInfo refreshAccessToken(String url, String ver, String appName, String userId, String refreshToken)
	{
		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", userId);
			postData.put("refresh_token", refreshToken);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		String serviceStr = LoginUtils.getServiceJson(url, ver, appName, postData);
		LoginInfo out = decodeLoginResult(serviceStr);

		return out;
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed; the catch
	 * turns that into false, and a null context also gives false.
	 */
	public static boolean isInstall(Context context, String packName)
	{
		boolean out = false;
		try
		{
			if(context != null)
			{
				PackageManager manager = context.getPackageManager();
				PackageInfo info = manager.getPackageInfo(packName, 0);
				if(info != null)
				{
					out = true;
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * Returns a comma-separated list of ids for the listed apps that are installed, skipping the
	 * caller's own package. It returns null when the context is null or none are found. For
	 * example, with POCO and JANE installed and myPackName being neither, the result is
	 * "1013,1009".
	 */
	public static String getMyAppInstall(Context context, String myPackName)
	{
		String out = null;

		if(context != null)
		{
			ArrayList<String> arr = new ArrayList<String>();
			// A null package name becomes empty, so the equals checks below skip no app.
			if(myPackName == null)
			{
				myPackName = "";
			}

			if(!LoginUtils.BEAUTY.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.BEAUTY))
				{
					arr.add("1008");
				}
			}

			if(!LoginUtils.POCO.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.POCO))
				{
					arr.add("1013");
				}
			}

			if(!LoginUtils.BABY.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.BABY))
				{
					arr.add("1015");
				}
			}

			if(!LoginUtils.MIX.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.MIX))
				{
					arr.add("1014");
				}
			}

			if(!LoginUtils.JANE.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.JANE))
				{
					arr.add("1009");
				}
			}

			if(!LoginUtils.JANEPLUS.equals(myPackName))
			{
				if(LoginUtils.isInstall(context, LoginUtils.JANEPLUS))
				{
					arr.add("1012");
				}
			}

			// The ids keep the fixed check order above, not the order of installation.
			int len = arr.size();
			if(len > 0)
			{
				out = arr.get(0);
				for(int i = 1; i < len; i++)
				{
					out += ",";
					out += arr.get(i);
				}
			}
		}

		return out;
	}

	/**
	 * Reports an upload result. status is 1 when isOk is true and 2 otherwise, common defaults to
	 * "ok" when null, and request_id is added only when given; the raw reply is returned.
	 */
	public static String tjAliUpload(String posturl, String ver, String appName, String userId, String fileUrl, String token, String requestId, String common, boolean isOk, String projectName)
	{

		JSONObject postData = new JSONObject();
		try
		{
			postData.put("user_id", userId);
			postData.put("file_url", fileUrl);
			postData.put("token", token);
			if(requestId != null)
			{
				postData.put("request_id", requestId);
			}
			if(common == null)
			{
				common = "ok";
			}
			postData.put("common", common);
			if(isOk)
			{
				postData.put("status", 1);
			}
			else
			{
				postData.put("status", 2);
			}
			postData.put("project_name", projectName);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return getServiceJson(posturl, ver, appName, postData);
	}
}
