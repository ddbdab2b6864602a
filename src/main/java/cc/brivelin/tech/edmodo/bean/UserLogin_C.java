/*
 * Immutable holder for the values of one login request. The constructor sets all six fields once
 * and nothing changes them afterward. Getters return the values as given: nothing is validated, so
 * null strings and any int values pass through unchanged.
 */
package cc.brivelin.tech.edmodo.bean;

/**
 * 登录请求的数据
 * 
 */
public class UserLogin_C {
	private String type;
	private String account;
	private String password;
	private int version;
	private String devType;
	private int devOSVersion;

	public UserLogin_C(String type, String account, String password,
			int version, String devType, int devOSVersion) {
		this.type = type;
		this.account = account;
		this.password = password;
		this.version = version;
		this.devType = devType;
		this.devOSVersion = devOSVersion;
	}

	public String getType() {
		return type;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public int getVersion() {
		return version;
	}

	public String getDevType() {
		return devType;
	}

	public int getDevOSVersion() {
		return devOSVersion;
	}
}
