package cn.garmevio.login;

/**
 * Weibo/WeChat login result: LoginInfo plus first-login flag and the bound phone.
 */
public class LoginInfo2 extends LoginInfo
{
	public boolean m_isFirst;
	public String m_checkZoneNum;
	public String m_checkMobile;
}
