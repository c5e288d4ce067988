package cn.garmevio.tianutils;

import java.security.MessageDigest;

public class CommonUtils
{
	/**
	 * Lowercase hex digest of the UTF-8 text; algorithm e.g. "MD5", "SHA-1". Null on failure.
	 */
	public static String Encrypt(String algorithm, String text)
	{
		String out = null;
		try
		{
			byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for(byte b : digest)
			{
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			out = sb.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return out;
	}
}
