/*
 * Carries a user id, server time, identity type, school id and common user info record, which
 * UserInfoDao.insert takes together with a UserLogin_C. It is a plain mutable bean with no checks.
 * The longs stay 0 and the two protocol objects stay null until their setters run. Its userID,
 * identityType and school_id line up with the userID, identity_type and school_id columns of the
 * userInfos table.
 */
package cc.brivelin.tech.edmodo.bean;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol;

public class UserLogin_S {
    private long userID;
    private long serverTime;
    private EdmodoProtocol.JYYP_IdentityType identityType;
    private long school_id;
    private EdmodoProtocol.JYYP_UserInfoCommon infoCommon;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    public EdmodoProtocol.JYYP_IdentityType getIdentityType() {
        return identityType;
    }

    public void setIdentityType(EdmodoProtocol.JYYP_IdentityType identityType) {
        this.identityType = identityType;
    }

    public long getSchool_id() {
        return school_id;
    }

    public void setSchool_id(long school_id) {
        this.school_id = school_id;
    }

    public EdmodoProtocol.JYYP_UserInfoCommon getInfoCommon() {
        return infoCommon;
    }

    public void setInfoCommon(EdmodoProtocol.JYYP_UserInfoCommon infoCommon) {
        this.infoCommon = infoCommon;
    }
    
}
