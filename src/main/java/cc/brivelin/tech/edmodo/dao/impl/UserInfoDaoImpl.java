/*
 * Stores and reads the signed-in user's profile in the SQLite table userInfos through the db
 * handle inherited from DaoSupport. insert builds a row from the login request and the server's
 * login reply, storing the password DES-encrypted and Base64-encoded, and findUserByLogin_C
 * applies the same encoding before it queries so that the strings match. The update methods pass
 * no where clause, so each one rewrites every row; deleteAll empties the table, and findFirst
 * reads back every column of the first row.
 */
package cc.brivelin.tech.edmodo.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Base64;

import cc.brivelin.tech.edmodo.bean.UserLogin_C;
import cc.brivelin.tech.edmodo.bean.UserLogin_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.UserInfoDao;
import cc.brivelin.tech.edmodo.dao.base.DaoSupport;
import cc.brivelin.tech.edmodo.util.DESUtil;

/**
 * M is only passed on to DaoSupport and UserInfoDao, while the methods here work on concrete bean
 * and protocol types.
 */
public class UserInfoDaoImpl<M> extends DaoSupport<M> implements
		UserInfoDao<M> {

	private Context context;

	public UserInfoDaoImpl(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Returns the new row ID from SQLiteDatabase.insert, or -1 if the insert fails; loginUser
	 * supplies the account, password and type, and loginUser_s supplies the IDs and the common
	 * profile fields.
	 */
	@Override
	public long insert(UserLogin_C loginUser,
			UserLogin_S loginUser_s) {
		ContentValues values = new ContentValues();
		values.put("account",
				loginUser.getAccount());
		// the password is stored DES-encrypted and Base64-encoded
		values.put(
				"password",
				Base64.encodeToString(DESUtil.desEncode(loginUser
						.getPassword().getBytes(), "CHANGEME"), 0));
		values.put("type",
				loginUser.getType());
		values.put("userID",
				loginUser_s.getUserID());

		// Only the three named identities are written; any other value leaves identity_type out of
		// the row, so that column takes its table default.
		switch (loginUser_s.getIdentityType()) {
		case TEACHER:
			values.put("identity_type", "TEACHER");
			break;
		case STUDENT:
			values.put("identity_type", "STUDENT");
			break;
		case PARENTS:
			values.put("identity_type", "PARENTS");
			break;
		default:
			break;
		}

		values.put("school_id",
				loginUser_s.getSchool_id());
		values.put("userName", loginUser_s
				.getInfoCommon().getName());
		values.put("avatar_url", loginUser_s
				.getInfoCommon().getAvatarUrl());
		values.put("first_name", loginUser_s
				.getInfoCommon().getFirstName());
		values.put("last_name", loginUser_s
				.getInfoCommon().getLastName());
		values.put("gender", loginUser_s
				.getInfoCommon().getGender());
		values.put("shuoshuo", loginUser_s
				.getInfoCommon().getShuoshuo());
		values.put("school_date", loginUser_s
				.getInfoCommon().getSchoolDate());
		values.put("step", loginUser_s
				.getInfoCommon().getStep());
		values.put("register_code", loginUser_s
				.getInfoCommon().getRegisterCode());

		long id = db.insert("userInfos", null,
				values);
		return id;
	}

	/**
	 * Matches account and password exactly as they are stored, so the password must be passed in
	 * its stored, encoded form. Returns null when no row matches; otherwise returns a UserInfo
	 * with only account, password, type, userName, userID and avatar_url filled in.
	 */
	@Override
	public cc.brivelin.tech.edmodo.dao.bean.UserInfo findUserByAccontAndPwd(
			String account, String password) {
		Cursor cursor = db.query("userInfos",
				null, "account=? and password=?", new String[] { account,
						password }, null, null, null);
		cc.brivelin.tech.edmodo.dao.bean.UserInfo info = null;
		// When there is no matching row, the cursor is still closed before returning null.
		if (cursor == null || !cursor.moveToFirst()) {
			cursor.close();
			return info;
		}
		info = new cc.brivelin.tech.edmodo.dao.bean.UserInfo();
		info.setAccount(cursor.getString(cursor
				.getColumnIndex("account")));
		info.setPassword(cursor.getString(cursor
				.getColumnIndex("password")));
		info.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		info.setUserName(cursor.getString(cursor
				.getColumnIndex("userName")));
		info.setUserID(cursor.getLong(cursor
				.getColumnIndex("userID")));
		info.setAvatar_url(cursor.getString(cursor
				.getColumnIndex("avatar_url")));
		cursor.close();
		return info;
	}

	/**
	 * Works as an existence check: it returns the stored userID when a row has it and 0 otherwise,
	 * so a real userID of 0 can't be told apart from no match.
	 */
	@Override
	public long findUserById(long userId) {
		Cursor cursor = db.query("userInfos",
				null, "userID=?", new String[] { String.valueOf(userId) }, null,
				null, null);
		if (cursor == null || !cursor.moveToFirst()) {
			cursor.close();
			return 0;
		}
		long id = cursor.getLong(cursor
				.getColumnIndex("userID"));
		cursor.close();
		return id;

	}

	/**
	 * Encodes the plain-text password with the same DES key and Base64 flag as insert, then
	 * matches account, encoded password and type together. It returns null or the same six fields
	 * as findUserByAccontAndPwd.
	 */
	@Override
	public cc.brivelin.tech.edmodo.dao.bean.UserInfo findUserByLogin_C(
			UserLogin_C user_C) {
        Cursor cursor = db.query("userInfos",
                null, "account=? and password=? and type=?", new String[] {
                user_C.getAccount(),
                Base64.encodeToString(DESUtil.desEncode(user_C.getPassword().getBytes(), "CHANGEME"), 0), user_C.getType()}, null, null,
                null);

		cc.brivelin.tech.edmodo.dao.bean.UserInfo info = null;
		if (cursor == null || !cursor.moveToFirst()) {
			cursor.close();
			return info;
		}
		info = new cc.brivelin.tech.edmodo.dao.bean.UserInfo();
		info.setAccount(cursor.getString(cursor
				.getColumnIndex("account")));
		info.setPassword(cursor.getString(cursor
				.getColumnIndex("password")));
		info.setType(cursor.getString(cursor
				.getColumnIndex("type")));
		info.setUserName(cursor.getString(cursor
				.getColumnIndex("userName")));
		info.setUserID(cursor.getLong(cursor
				.getColumnIndex("userID")));
		info.setAvatar_url(cursor.getString(cursor
				.getColumnIndex("avatar_url")));
		cursor.close();
		return info;
	}

	/**
	 * Deletes every row of userInfos and returns the count that SQLiteDatabase.delete reports.
	 */
	@Override
	public long deleteAll() {
		return db.delete("userInfos", null,
				null);
	}

	/**
	 * Takes the first row of an unordered whole-table query, or returns null when the table is
	 * empty. Unlike the login lookups, it maps every common and detail column, so each column
	 * named here must exist in userInfos, because getColumnIndex gives -1 for a missing column and
	 * the cursor getter then fails.
	 */
	@Override
	public cc.brivelin.tech.edmodo.dao.bean.UserInfo findFirst() {
		Cursor cursor = db.query("userInfos",
				null, null, null, null, null, null);
		cc.brivelin.tech.edmodo.dao.bean.UserInfo info = null;
		if (cursor != null && cursor.moveToFirst()) {
			info = new cc.brivelin.tech.edmodo.dao.bean.UserInfo();
			info.setAccount(cursor.getString(cursor
					.getColumnIndex("account")));
			info.setPassword(cursor.getString(cursor
					.getColumnIndex("password")));
			info.setType(cursor.getString(cursor
					.getColumnIndex("type")));
			info.setUserName(cursor.getString(cursor
					.getColumnIndex("userName")));
			info.setUserID(cursor.getLong(cursor
					.getColumnIndex("userID")));
			info.setIdentity_type(cursor.getString(cursor
					.getColumnIndex("identity_type")));
			info.setSchool_id(cursor.getLong(cursor
					.getColumnIndex("school_id")));
			info.setAvatar_url(cursor.getString(cursor
					.getColumnIndex("avatar_url")));
			info.setFirst_name(cursor.getString(cursor
					.getColumnIndex("first_name")));
			info.setLast_name(cursor.getString(cursor
					.getColumnIndex("last_name")));
			info.setGender(cursor.getString(cursor
					.getColumnIndex("gender")));
			info.setShuoshuo(cursor.getString(cursor
					.getColumnIndex("shuoshuo")));
			info.setSchool_date(cursor.getLong(cursor
					.getColumnIndex("school_date")));
			info.setStep(cursor.getInt(cursor
					.getColumnIndex("step")));
			info.setRegister_code(cursor.getString(cursor
					.getColumnIndex("register_code")));
			info.setIntroduction(cursor.getString(cursor
					.getColumnIndex("introduction")));
			info.setBirthday(cursor.getLong(cursor
					.getColumnIndex("birthday")));
			info.setNationality(cursor.getString(cursor
					.getColumnIndex("nationality")));
			info.setPhone(cursor.getString(cursor
					.getColumnIndex("phone")));
			info.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			info.setQq(cursor.getString(cursor
					.getColumnIndex("qq")));
			info.setMsn(cursor.getString(cursor
					.getColumnIndex("msn")));
			info.setWeibo(cursor.getString(cursor
					.getColumnIndex("weibo")));
			info.setJob(cursor.getString(cursor
					.getColumnIndex("job")));
			info.setTitle(cursor.getString(cursor
					.getColumnIndex("title")));
			info.setCls(cursor.getInt(cursor
					.getColumnIndex("cls")));
			info.setStudent_number(cursor.getInt(cursor
					.getColumnIndex("student_number")));
			info.setMobile_phone(cursor.getString(cursor
					.getColumnIndex("mobile_phone")));
            info.setEmail(cursor.getString(cursor
                    .getColumnIndex("email")));
			// infoHidden and expHidden are stored as 1 or 0 and read back as ints.
			info.setInfosHidden(cursor.getInt(cursor
					.getColumnIndex("infoHidden")));
            info.setExpHidden(cursor.getInt(cursor
                    .getColumnIndex("expHidden")));
			cursor.close();
		}else{
			cursor.close();
		}
		return info;
	}

	/**
	 * Writes the common and detail profiles to every row, and a null argument leaves its columns
	 * untouched. At least one argument must be non-null, because SQLiteDatabase.update throws on
	 * empty values. Returns the number of rows changed.
	 */
	@Override
	public long update(EdmodoProtocol.JYYP_UserInfoCommon infoCommon,
			EdmodoProtocol.JYYP_UserInfoDetail infoDetail) {
		ContentValues values = new ContentValues();
		if (infoCommon != null) {
			values.put("avatar_url",
					infoCommon.getAvatarUrl());
			values.put("userName",
					infoCommon.getName());
			values.put("first_name",
					infoCommon.getFirstName());
			values.put("last_name",
					infoCommon.getLastName());
			values.put("gender",
					infoCommon.getGender());
			values.put("shuoshuo",
					infoCommon.getShuoshuo());
			values.put("school_date",
					infoCommon.getSchoolDate());
			values.put("step",
					infoCommon.getStep());
			values.put("register_code",
					infoCommon.getRegisterCode());
		}
		if (infoDetail != null) {
			values.put("introduction",
					infoDetail.getIntroduction());
			values.put("birthday",
					infoDetail.getBirthday());
			values.put("nationality",
					infoDetail.getNationality());
			values.put("phone",
					infoDetail.getPhone());
			values.put("address",
					infoDetail.getAddress());
			values.put("qq", infoDetail.getQq());
			values.put("msn", infoDetail.getMsn());
			values.put("weibo",
					infoDetail.getWeibo());
			values.put("job", infoDetail.getJob());
			values.put("title",
					infoDetail.getTitle());
			values.put("cls", infoDetail.getCls());
			values.put("student_number",
					infoDetail.getStudentNumber());
			values.put("mobile_phone", infoDetail.getMobile());
			values.put("email", infoDetail.getEmail());
			// Booleans become 1 or 0, the same form that findFirst reads with getInt.
			values.put("infoHidden", infoDetail.getInfoHidden() ? 1 : 0);
			values.put("expHidden", infoDetail.getExpHidden() ? 1 : 0);
		}

		// A null where clause targets all rows, so when only one user is stored, only that user's
		// row changes.
		return db.update("userInfos", values,
				null, null);
	}

	/**
	 * Like the single-field setters below, this writes to every row and returns the number of rows
	 * changed; a null argument stores SQL NULL.
	 */
	@Override
	public long updateName(String firstName, String lastName) {
		ContentValues values = new ContentValues();
		values.put("first_name", firstName);
		values.put("last_name", lastName);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateGender(String gender) {
		ContentValues values = new ContentValues();
		values.put("gender", gender);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateMsn(String msn) {
		ContentValues values = new ContentValues();
		values.put("msn", msn);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateShuoShuo(String shuoshuo) {
		ContentValues values = new ContentValues();
		values.put("shuoshuo", shuoshuo);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updatePhone(String phone) {
		ContentValues values = new ContentValues();
		values.put("phone", phone);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateQQ(String qq) {
		ContentValues values = new ContentValues();
		values.put("qq", qq);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateWeibo(String weibo) {
		ContentValues values = new ContentValues();
		values.put("weibo", weibo);
		return db.update("userInfos", values,
				null, null);
	}

	@Override
	public long updateAvatar_url(String avaterUrl) {
		ContentValues values = new ContentValues();
		values.put("avatar_url", avaterUrl);
		return db.update("userInfos", values,
				null, null);
	}

	/**
	 * isHidden is written exactly as given, so pass 1 or 0 to match the form that update stores.
	 */
	@Override
	public long updateInfoHidden(int isHidden) {
		ContentValues values = new ContentValues();
		values.put("infoHidden", isHidden);
		return db.update("userInfos", values,
				null, null);
	}

    /**
     * Behaves like updateInfoHidden, but for the expHidden column.
     */
    @Override
    public long updateExpHidden(int isHidden) {
        ContentValues values = new ContentValues();
        values.put("expHidden", isHidden);
        return db.update("userInfos", values,
                null, null);
    }

}
