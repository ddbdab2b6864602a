/*
 * Converts an app-side login bean into the protocol buffer login request by copying its fields
 * onto a builder. The type and device strings are mapped to the matching enum constants. It also
 * supplies an empty time request.
 */
package cc.brivelin.tech.edmodo.util;

import cc.brivelin.tech.edmodo.bean.UserLogin_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

public class WritePB
{

	/**
	 * 封装JYYP_UserLogin_C.java
	 * @param userLogin_C
	 * @return
	 */
	public static EdmodoProtocol.JYYP_UserLogin_C writeUserLogin_C(
			UserLogin_C userLogin_C)
	{
		EdmodoProtocol.JYYP_UserLogin_C.Builder userLogin_c = EdmodoProtocol.JYYP_UserLogin_C
				.newBuilder();
		// Any exception, such as a null type or device string, is printed and swallowed. The
		// method still goes on to build() with whatever fields were set before the failure.
		try
		{
			String tType = userLogin_C.getType();
			// Matching is exact and case-sensitive, and there is no fallback. A type other than
			// EMAIL, CMIS or PHONE leaves the type field unset.
			if (tType.equals("EMAIL"))
			{
				userLogin_c.setType(EdmodoProtocol.JYYP_UserLogin_C.Type.EMAIL);
			}
			else if (tType.equals("CMIS"))
			{
				userLogin_c.setType(EdmodoProtocol.JYYP_UserLogin_C.Type.CMIS);
			}
			else if (tType.equals("PHONE"))
			{
				userLogin_c.setType(EdmodoProtocol.JYYP_UserLogin_C.Type.PHONE);
			}
			userLogin_c.setAccount(userLogin_C.getAccount());
			userLogin_c.setPassword(userLogin_C.getPassword());
			userLogin_c.setVersion(userLogin_C.getVersion());
			// Unlike the login type, any unmatched device string falls back to OTHER. For example,
			// "android" in lower case maps to OTHER, not ANDROID.
			String devType = userLogin_C.getDevType();
			if (devType.equals("IPHONE"))
			{
				userLogin_c.setDevType(EdmodoProtocol.JYYP_DeviceType.IPHONE);
			}
			else if (devType.equals("IPAD"))
			{
				userLogin_c.setDevType(EdmodoProtocol.JYYP_DeviceType.IPAD);
			}
			else if (devType.equals("ANDROID"))
			{
				userLogin_c.setDevType(EdmodoProtocol.JYYP_DeviceType.ANDROID);
			}
			else
			{
				userLogin_c.setDevType(EdmodoProtocol.JYYP_DeviceType.OTHER);
			}
			userLogin_c.setDevOSVersion(userLogin_C.getDevOSVersion());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return userLogin_c.build();
	}

	/**
	 * The time request carries no fields.
	 */
	public static EdmodoProtocol.JYYP_UserTime_C writeUserTime_C()
	{
		return EdmodoProtocol.JYYP_UserTime_C.newBuilder().build();
	} 
	
	
}
