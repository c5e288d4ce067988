package cn.garmevio.login;

public class UserInfo extends BaseMsg
{
	public String m_id;
	public String m_nickName;
	public String m_thumbUrl;
	public String m_sex;
	public String m_mobile;
	public String m_zoneNum;
	public String m_intro;
	public int m_birthdayYear;
	public int m_birthdayMonth;
	public int m_birthdayDay;
	public long m_locationId;
	public int m_points;
}
