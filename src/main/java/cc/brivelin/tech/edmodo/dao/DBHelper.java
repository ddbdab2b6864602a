/*
 * Creates and opens a local SQLite database with two tables: userInfos for a user's profile and
 * feed for cached feed entries. The column-name constants are public so DAO code can use the same
 * spellings that onCreate uses. SQLiteOpenHelper opens the file lazily and calls onCreate only
 * when the file does not exist yet. The value of version decides whether an existing file goes
 * through onUpgrade instead.
 */
package cc.brivelin.tech.edmodo.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{
	/**
	 * Changing this file name makes the helper create a new empty database instead of opening the
	 * existing one.
	 */
	private static String name = "JYYC.db";
    
    /**
     * Raising this number sends existing databases through onUpgrade, not onCreate, so any schema
     * change for installed copies has to be written there.
     */
    private static int version = 1;
   	
	/**
	 * Both tables use this column as their local autoincrement key, separate from the server-side
	 * userID and feedId values.
	 */
	public static final String TABLE_ID = "_id";
	
	public static final String TABLE_USERINFOS_NAME = "userInfos";
	
	public static final String TABLE_USERINFOS_ACCONT = "account";// 登录账号
	public static final String TABLE_USERINFOS_PASSWORD = "password";// 游客登录密码，非游客登录或获取验证码时不用
	public static final String TABLE_USERINFOS_TYPE = "type";// 用户类型（游客/实名/老师客）
	public static final String TABLE_USERINFOS_ID = "userID";// 用户id
	public static final String TABLE_USERINFOS_IDENTITY_TYPE = "identity_type";// 用户身份（老师/家长/学生）
	public static final String TABLE_USERINFOS_SCHOOL_ID = "school_id";// 用户注册时候所隶属学校id（游客和非游客）
	
	public static final String TABLE_USERINFOS_USERNAME = "userName";
	public static final String TABLE_USERINFOS_FIRST_NAME = "first_name";// 姓
	public static final String TABLE_USERINFOS_LAST_NAME = "last_name";// 名
	public static final String TABLE_USERINFOS_GENDER = "gender";// 性别
	public static final String TABLE_USERINFOS_SHUOSHUO = "shuoshuo";// 说说
	public static final String TABLE_USERINFOS_SCHOOL_DATE = "school_date";// 入学时间
	public static final String TABLE_USERINFOS_STEP = "step";// 5:表示验证邮箱用户未通过审核状态
	public static final String TABLE_USERINFOS_REGISTER_CODE = "register_code";// 此用户通过什么方式注册的。特指游客的代码串，0：游客，1：手机，2：email，3：qq
	public static final String TABLE_USERINFOS_INTRODUCTION = "introduction";// 个人简介
	public static final String TABLE_USERINFOS_BIRTHDAY = "birthday";// 生日
	public static final String TABLE_USERINFOS_NATIONALITY = "nationality";
	public static final String TABLE_USERINFOS_PHONE = "phone";// E 联系电话
	public static final String TABLE_USERINFOS_ADDRESS = "address";// E 住址
	public static final String TABLE_USERINFOS_QQ = "qq";// E qq
	public static final String TABLE_USERINFOS_MSN = "msn";// E msn
	public static final String TABLE_USERINFOS_WEIBO = "weibo";// E 微博
	public static final String TABLE_USERINFOS_JOB = "job";// T 工作
	public static final String TABLE_USERINFOS_TITLE = "title";// T 头衔
	public static final String TABLE_USERINFOS_CLS = "cls";// S 班级
	public static final String TABLE_USERINFOS_STUDENT_NUMBER = "student_number";// S 学号
	public static final String TABLE_USERINFOS_MOBILE_PHONE = "mobile_phone";// U 手机号
	public static final String TABLE_USERINFOS_EMAIL = "email";// U 电子邮件
	public static final String TABLE_USERINFOS_INFOHIDDEN = "infoHidden";// U 基本信息：1隐藏 0显示 二进制为1111表示全部隐藏，其中1为隐藏，依次为电子邮件/手机号
	public static final String TABLE_USERINFOS_EXPHIDDEN = "expHidden";// U 拓展信息：1隐藏 0显示 二进制为0111表示全部隐藏，其中1为隐藏，依次为微博/微信/QQ
	public static final String TABLE_USERINFOS_AVATAR_URL = "avatar_url";// U 用戶头像
	
	
	/**
	 * Besides feedId, rows also carry the originalUid, feedType and groupId columns, which
	 * FeedInfoDao's detailed lookups take as parameters.
	 */
	public static final String TABLE_FEED_NAME = "feed";
	
	public static final String TABLE_FEED_USERID = "userId";
	public static final String TABLE_FEED_FEEDID = "feedId";
	public static final String TABLE_FEED_FEEDTYPE = "feedType";
	public static final String TABLE_FEED_ORIGINALUID = "originalUid";
	public static final String TABLE_FEED_GROUPID = "groupId";
	public static final String TABLE_FEED_SENDTIME = "sendTime";
	public static final String TABLE_FEED_SENDER = "sender";
	public static final String TABLE_FEED_SENDERTYPE = "senderType";
	public static final String TABLE_FEED_STATUS = "status";
	public static final String TABLE_FEED_STATICDATA = "staticData";
	public static final String TABLE_FEED_DYNAMICDATA = "dynamicData";
	public static final String TABLE_FEED_DETAIL_STATICDATA = "detail_staticData";
	public static final String TABLE_FEED_DETAIL_DYNAMICDATA = "detail_dynamicData";

	/**
	 * Passing a null CursorFactory gives the platform's default cursors; no database is opened
	 * until getReadableDatabase or getWritableDatabase is called.
	 */
	public DBHelper(Context context) {
		super(context, name, null, version);
	}

	/**
	 * Builds userInfos as one concatenated statement in which every fragment except the last ends
	 * with a comma, so a new column needs its own trailing comma. SQLite integer columns hold
	 * 64-bit values, which fits long ids such as userID and school_id. Only _id is unique, so the
	 * schema itself does not stop two rows for the same account or userID.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 存放用户注册信息的表
		// account表示登录账号
		// password登录游客登录密码，非游客登录或获取验证码时不用
		// type表示用户类型（游客/实名/老师客）
		db.execSQL("CREATE TABLE " + TABLE_USERINFOS_NAME + "(" + TABLE_ID
				+ " integer primary key autoincrement," + TABLE_USERINFOS_ACCONT
				+ " varchar(200)," + TABLE_USERINFOS_PASSWORD + " varchar(200),"
				+ TABLE_USERINFOS_TYPE + " varchar(200)," + TABLE_USERINFOS_ID
				+ " integer," + TABLE_USERINFOS_IDENTITY_TYPE
				+ " varchar(200)," + TABLE_USERINFOS_SCHOOL_ID + " integer,"
				+

				TABLE_USERINFOS_USERNAME + " varchar(200),"
				+ TABLE_USERINFOS_FIRST_NAME + " varchar(200),"
				+ TABLE_USERINFOS_LAST_NAME + " varchar(200),"
				+ TABLE_USERINFOS_GENDER + " varchar(200),"
				+ TABLE_USERINFOS_SHUOSHUO + " varchar(200),"
				+ TABLE_USERINFOS_SCHOOL_DATE + " integer,"
				+

				TABLE_USERINFOS_STEP + " integer,"
				+ TABLE_USERINFOS_REGISTER_CODE + " varchar(200),"
				+

				TABLE_USERINFOS_INTRODUCTION + " varchar(200),"
				+ TABLE_USERINFOS_BIRTHDAY + " integer,"
				+ TABLE_USERINFOS_NATIONALITY + " varchar(200),"
				+

				TABLE_USERINFOS_PHONE + " varchar(200),"
				+ TABLE_USERINFOS_ADDRESS + " varchar(200),"
				+ TABLE_USERINFOS_QQ + " varchar(200)," + TABLE_USERINFOS_MSN
				+ " varchar(200)," + TABLE_USERINFOS_WEIBO + " varchar(200),"
				+

				TABLE_USERINFOS_JOB + " varchar(200),"
				+ TABLE_USERINFOS_TITLE + " varchar(200),"
				+

				TABLE_USERINFOS_CLS + " integer,"
				+ TABLE_USERINFOS_STUDENT_NUMBER + " integer,"
				+

				TABLE_USERINFOS_MOBILE_PHONE + " varchar(200),"
				+ TABLE_USERINFOS_EMAIL + " varchar(200),"
				+

				TABLE_USERINFOS_INFOHIDDEN + " integer,"
				+ TABLE_USERINFOS_EXPHIDDEN + " integer,"
				+ TABLE_USERINFOS_AVATAR_URL + " varchar(200))");

		// The four blob columns hold raw bytes, which matches the byte[] results of FeedInfoDao's
		// static-data finders. The detail_ pair is kept apart from the plain staticData and
		// dynamicData columns. As in userInfos, feedId has no unique constraint, so duplicate rows
		// are prevented only by the code that writes here.
		db.execSQL("CREATE TABLE " + TABLE_FEED_NAME + "(" + TABLE_ID + " integer primary key autoincrement," +
				TABLE_FEED_USERID + " integer," +
				TABLE_FEED_FEEDID + " integer," +
				TABLE_FEED_FEEDTYPE + " integer," +
				TABLE_FEED_ORIGINALUID + " integer," +
				TABLE_FEED_GROUPID + " integer," +
				TABLE_FEED_SENDTIME + " integer," +
				TABLE_FEED_SENDER + " integer," +
				TABLE_FEED_SENDERTYPE + " integer," +
				TABLE_FEED_STATUS + " integer," +
				TABLE_FEED_STATICDATA + " blob," +
				TABLE_FEED_DYNAMICDATA + " blob," +
				TABLE_FEED_DETAIL_STATICDATA + " blob," +
				TABLE_FEED_DETAIL_DYNAMICDATA + " blob)");

	}

	/**
	 * While version stays 1, SQLiteOpenHelper has no version change that would call this. If
	 * version is raised, this empty body leaves existing tables exactly as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
