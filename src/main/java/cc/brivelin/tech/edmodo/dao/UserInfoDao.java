/*
 * Declares storage operations for the userInfos table: inserting from a login request and reply
 * pair, and updating from common and detail protocol records. It also declares lookups and
 * one-field updates.
 */
package cc.brivelin.tech.edmodo.dao;

import cc.brivelin.tech.edmodo.bean.UserLogin_C;
import cc.brivelin.tech.edmodo.bean.UserLogin_S;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;
import cc.brivelin.tech.edmodo.dao.base.DAO;
import cc.brivelin.tech.edmodo.dao.bean.UserInfo;

public interface UserInfoDao<M> extends DAO<M> {

    public long insert(UserLogin_C c, UserLogin_S s);

    public long deleteAll();

    public long update(EdmodoProtocol.JYYP_UserInfoCommon common,
            EdmodoProtocol.JYYP_UserInfoDetail detail);

    /**
     * Returns a long rather than a UserInfo, unlike the other finders here.
     */
    public long findUserById(long id);

    public UserInfo findFirst();

    public UserInfo findUserByLogin_C(UserLogin_C c);
    
    /**
	 * 根据账号和密码查找用户
	 * For　login
	 * @param account
	 * @param password
	 * @return
	 */
	public UserInfo findUserByAccontAndPwd(String account, String password);
    
    /**
     * The single-field updates take no user id, so the implementation decides which row they
     * change.
     */
    public long updateName(String first_name, String last_name);
    
    public long updateGender(String gender);
    
    public long updateShuoShuo(String shuoshuo);
    
    public long updatePhone(String phone);
    
    public long updateQQ(String qq);
    
    public long updateWeibo(String weibo);
    
    public long updateMsn(String msn);

	/**
	 * Takes the whole bitmask as one int, in the layout described on DBHelper's infoHidden column;
	 * updateExpHidden does the same for expHidden.
	 */
	public long updateInfoHidden(int infoHidden);

	public long updateExpHidden(int expHidden);
	
    public long updateAvatar_url(String avatar_url);
}
