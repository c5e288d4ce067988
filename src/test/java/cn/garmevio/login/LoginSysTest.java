package cn.garmevio.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.garmevio.loginstub.AccountService;
import cn.garmevio.pMix.MainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

// JDK TLS only: with Conscrypt first, the stand-in's HttpsServer (SunJSSE) fails to start a handshake
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class LoginSysTest {
	private static final Random RND = new Random();
	private Context ctx;

	@BeforeClass
	public static void startService() throws Exception {
		AccountService.start(); // sets proxy and trustStore properties before any https call
	}

	@Before
	public void startApp() {
		Robolectric.buildActivity(MainActivity.class).setup();
		ctx = MainActivity.main;
	}

	private static String newPhone() {
		return "139" + (10000000 + RND.nextInt(90000000));
	}

	private static LoginInfo register(String phone) {
		LoginInfo reg = LoginSys.phoneRegister("86", phone, LoginSys.getVerityCode("86", phone).m_verityCode);
		assertEquals(0, reg.m_code);
		return reg;
	}

	@Test
	public void phoneAccountRegistersLogsInAndManagesItself() {
		String phone = newPhone();
		assertFalse(LoginSys.checkPhoneRegister("86", phone).m_register);
		String code = LoginSys.getVerityCode("86", phone).m_verityCode;
		assertNotEquals(0, LoginSys.checkVerityCode("86", phone, code + "0").m_code);
		assertTrue(LoginSys.checkVerityCode("86", phone, code).m_result);
		LoginInfo reg = LoginSys.phoneRegister("86", phone, code);
		assertEquals(0, reg.m_code);
		assertTrue(LoginSys.checkPhoneRegister("86", phone).m_register);

		UserInfo info = LoginSys.getUserInfo(reg.m_id);
		assertEquals(phone, info.m_mobile);
		info.m_nickName = "Ann";
		info.m_intro = "hello";
		info.m_birthdayYear = 1990;
		info.m_locationId = 101010L;
		assertEquals(0, LoginSys.updateUserInfo(reg.m_id, info, "first-pw").m_code);
		info = LoginSys.getUserInfo(reg.m_id);
		assertEquals("Ann", info.m_nickName);
		assertEquals("hello", info.m_intro);
		assertEquals(1990, info.m_birthdayYear);
		assertEquals(101010L, info.m_locationId);

		LoginInfo login = LoginSys.phoneLogin("86", phone, "first-pw");
		assertEquals(reg.m_id, login.m_id);
		LoginInfo wrong = LoginSys.phoneLogin("86", phone, "nope");
		assertNotEquals(0, wrong.m_code);
		assertEquals("wrong password", wrong.m_msg);
		assertNotEquals(0, LoginSys.updateUserInfo(reg.m_id, info, "nope").m_code);

		assertNotEquals(0, LoginSys.modifyPW(reg.m_id, "first-pw", "second-pw", "bad-token").m_code);
		assertEquals(0, LoginSys.modifyPW(reg.m_id, "first-pw", "second-pw", login.m_accessToken).m_code);
		assertNotEquals(0, LoginSys.phoneLogin("86", phone, "first-pw").m_code);
		login = LoginSys.phoneLogin("86", phone, "second-pw");
		assertEquals(0, login.m_code);

		LoginInfo fresh = LoginSys.refreshAccessToken(reg.m_id, login.m_refreshToken);
		assertEquals(0, fresh.m_code);
		assertNotEquals(login.m_accessToken, fresh.m_accessToken);
		assertNotEquals(0, LoginSys.refreshAccessToken(reg.m_id, login.m_refreshToken).m_code);

		// credit: the replaced token is refused, the fresh one earns 10 per action
		assertNotEquals(0, LoginSys.pointsTrigger(reg.m_id, login.m_accessToken, "1").m_code);
		LoginSys.PointsMsg points = LoginSys.pointsTrigger(reg.m_id, fresh.m_accessToken, "3,4");
		assertEquals(20, points.m_points);
		assertEquals(20, LoginSys.getUserInfo(reg.m_id).m_points);

		code = LoginSys.getVerityCode("86", phone).m_verityCode;
		assertEquals(0, LoginSys.resetPW("86", phone, code, "third-pw").m_code);
		assertEquals(0, LoginSys.phoneLogin("86", phone, "third-pw").m_code);
	}

	@Test
	public void weiboAndWeixinLoginAndBindPhone() {
		String uid = UUID.randomUUID().toString();
		LoginInfo2 wb = LoginSys.bindWeibo(uid, "sina-token", "sina-refresh");
		assertEquals(0, wb.m_code);
		assertTrue(wb.m_isFirst);
		assertNull(wb.m_checkMobile);
		LoginInfo2 again = LoginSys.bindWeibo(uid, "sina-token2", null);
		assertFalse(again.m_isFirst);
		assertEquals(wb.m_id, again.m_id);
		LoginInfo2 wx = LoginSys.bindWeixin(uid, "wx-token", "wx-refresh", "union-1");
		assertEquals(0, wx.m_code);
		assertNotEquals(wb.m_id, wx.m_id);

		String phone = newPhone();
		String code = LoginSys.getVerityCode("86", phone).m_verityCode;
		assertNotEquals(0, LoginSys.bindPhone(wb.m_id, "86", phone, code, "pw", wb.m_accessToken).m_code);
		assertEquals(0, LoginSys.bindPhone(wb.m_id, "86", phone, code, "pw", again.m_accessToken).m_code);
		assertEquals(phone, LoginSys.bindWeibo(uid, "sina-token3", null).m_checkMobile);
		assertEquals(wb.m_id, LoginSys.phoneLogin("86", phone, "pw").m_id);
	}

	@Test
	public void headPictureUploadsOnMobileAndWifiAndIsServedBack() throws Exception {
		LoginInfo reg = register(newPhone());
		byte[] bytes = new byte[5000];
		RND.nextBytes(bytes);
		File file = File.createTempFile("head", ".jpg");
		Files.write(file.toPath(), bytes);
		for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
					ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
			String url = LoginSys.uploadHeadThumb(ctx, reg.m_id, file.getPath());
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, c.getResponseCode());
			assertArrayEquals(bytes, c.getInputStream().readAllBytes());
		}
		assertNull(LoginSys.uploadHeadThumb(ctx, "no-such-user", file.getPath()));
	}

	@Test
	public void encodeThenDecodeGivesSameInfo() throws Exception {
		LoginInfo login = new LoginInfo();
		login.m_msg = "success";
		login.m_id = "100001";
		login.m_pw = "hash";
		login.m_accessToken = "access";
		login.m_expireTime = 1700000000L;
		login.m_refreshToken = "refresh";
		assertSameFields(login, LoginUtils.decodeLoginResult(LoginUtils.encodeLoginInfo(login)));

		UserInfo user = new UserInfo();
		user.m_code = 3;
		user.m_msg = "m";
		user.m_id = "100002";
		user.m_nickName = "Bob";
		user.m_thumbUrl = "http://upload.example:8080/store/file/x.jpg";
		user.m_sex = "m";
		user.m_mobile = "13900000000";
		user.m_zoneNum = "86";
		user.m_intro = "hi";
		user.m_birthdayYear = 1988;
		user.m_birthdayMonth = 2;
		user.m_birthdayDay = 29;
		user.m_locationId = 440100L;
		user.m_points = 70;
		assertSameFields(user, LoginUtils.decodeUserInfo(LoginUtils.encodeUserInfo(user)));
	}

	private static void assertSameFields(Object a, Object b) throws Exception {
		for (Field f : a.getClass().getFields()) {
			assertEquals(f.getName(), f.get(a), f.get(b));
		}
	}

	@Test
	public void getMyAppInstallListsInstalledSiblings() {
		assertNull(LoginUtils.getMyAppInstall(ctx, LoginUtils.MIX));
		for (String pkg : new String[]{LoginUtils.JANE, LoginUtils.BEAUTY}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			shadowOf(ctx.getPackageManager()).installPackage(info);
		}
		assertEquals("1008,1009", LoginUtils.getMyAppInstall(ctx, LoginUtils.MIX));
		assertEquals("1008,1014,1009", LoginUtils.getMyAppInstall(ctx, null));
	}

	@Test
	public void callsReturnNullWhenNoServiceAnswers() throws Exception {
		LoginInfo reg = register(newPhone());
		String https = System.getProperty("https.proxyPort");
		try (ServerSocket s = new ServerSocket(0)) {
			System.setProperty("https.proxyPort", "" + s.getLocalPort());
		}
		try {
			assertNull(LoginSys.getVerityCode("86", newPhone()));
			assertNull(LoginSys.phoneLogin("86", newPhone(), "pw"));
			assertNull(LoginSys.getUserInfo(reg.m_id));
			assertNull(LoginSys.modifyPW(reg.m_id, "a", "b", reg.m_accessToken));
			assertNull(LoginSys.bindWeibo("uid", "token", null));
			File file = File.createTempFile("head", ".png");
			assertNull(LoginSys.uploadHeadThumb(ctx, reg.m_id, file.getPath()));
		} finally {
			System.setProperty("https.proxyPort", https);
		}
	}
}
