package cn.garmevio.login;

/**
 * ret_code (0 is success) and ret_msg of a service reply.
 */
public class BaseMsg
{
	public int m_code;
	public String m_msg;
}
