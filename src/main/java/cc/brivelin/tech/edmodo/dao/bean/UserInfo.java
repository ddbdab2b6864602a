/*
 * Row model for the userInfos table, mapped by DaoSupport through the @Column names on its fields.
 * SplashActivity and MainActivity use findFirst and treat any stored row as a signed-in user. int
 * and long fields can never be null, so DaoSupport writes them on every insert or update, as 0
 * when never set. Null String fields are left out of the written values instead. The
 * auto-increment _id has no accessors and gets a value only when rows are read back.
 */
package cc.brivelin.tech.edmodo.dao.bean;

import cc.brivelin.tech.edmodo.dao.annotation.Column;
import cc.brivelin.tech.edmodo.dao.annotation.ID;
import cc.brivelin.tech.edmodo.dao.annotation.TableName;

/**
 * 登录用户的信息，对应userInfos表
 * 
 */
@TableName("userInfos")
public class UserInfo {
	/**
	 * Left out on insert so SQLite assigns it, and used as the match key by update. With no
	 * setter, an entity built in code keeps 0 here until it is loaded through findAll.
	 */
	@ID(autoIncrement = true)
	@Column("_id")
	private int id;
	@Column("account")
	private String account;
	@Column("password")
	private String password;
	@Column("type")
	private String type;
	/**
	 * userID is a separate column from the local _id key; DaoSupport's update never uses it to
	 * find the row.
	 */
	@Column("userID")
	private long userID;
	@Column("identity_type")
	private String identity_type;
	@Column("school_id")
	private long school_id;
	@Column("userName")
	private String userName;
	@Column("first_name")
	private String first_name;
	@Column("last_name")
	private String last_name;
	@Column("gender")
	private String gender;
	@Column("shuoshuo")
	private String shuoshuo;
	/**
	 * Like birthday, this is held as a long, written by DaoSupport as the number's decimal text,
	 * and read back with getLong.
	 */
	@Column("school_date")
	private long school_date;
	@Column("step")
	private int step;
	@Column("register_code")
	private String register_code;
	@Column("introduction")
	private String introduction;
	@Column("birthday")
	private long birthday;
	@Column("nationality")
	private String nationality;
	@Column("phone")
	private String phone;
	@Column("address")
	private String address;
	@Column("qq")
	private String qq;
	@Column("msn")
	private String msn;
	@Column("weibo")
	private String weibo;
	@Column("job")
	private String job;
	@Column("title")
	private String title;
	@Column("cls")
	private int cls;
	@Column("student_number")
	private int student_number;
	@Column("mobile_phone")
	private String mobile_phone;
	@Column("email")
	private String email;
	/**
	 * The field is infosHidden but its column is infoHidden. Schema and queries must use the
	 * column name, because DaoSupport reads only the annotation.
	 */
	@Column("infoHidden")
	private int infosHidden;
	@Column("expHidden")
	private int expHidden;
	/**
	 * findAll reads String columns with getString, so a column stored as NULL leaves the field
	 * null.
	 */
	@Column("avatar_url")
	private String avatar_url;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getIdentity_type() {
		return identity_type;
	}

	public void setIdentity_type(String identity_type) {
		this.identity_type = identity_type;
	}

	public long getSchool_id() {
		return school_id;
	}

	public void setSchool_id(long school_id) {
		this.school_id = school_id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getShuoshuo() {
		return shuoshuo;
	}

	public void setShuoshuo(String shuoshuo) {
		this.shuoshuo = shuoshuo;
	}

	public long getSchool_date() {
		return school_date;
	}

	public void setSchool_date(long school_date) {
		this.school_date = school_date;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public String getRegister_code() {
		return register_code;
	}

	public void setRegister_code(String register_code) {
		this.register_code = register_code;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getNationality() {
		return nationality;
	}

	public void setNationality(String nationality) {
		this.nationality = nationality;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getWeibo() {
		return weibo;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCls() {
		return cls;
	}

	public void setCls(int cls) {
		this.cls = cls;
	}

	public int getStudent_number() {
		return student_number;
	}

	public void setStudent_number(int student_number) {
		this.student_number = student_number;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getInfosHidden() {
		return infosHidden;
	}

	public void setInfosHidden(int infosHidden) {
		this.infosHidden = infosHidden;
	}

	public int getExpHidden() {
		return expHidden;
	}

	public void setExpHidden(int expHidden) {
		this.expHidden = expHidden;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
}
