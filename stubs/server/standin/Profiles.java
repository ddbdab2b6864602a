package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;

/**
 * Stand-in for the school server's profile endpoints: a user's own profile (get and set) and
 * another user's profile, from SchoolServer.users. A user's detail.infoHidden hides the basic
 * contact info (email, mobile) from others, detail.expHidden the extended info (phone, qq, msn,
 * weibo), as the columns of the app's DBHelper are marked.
 */
public class Profiles {

	public static void register(SchoolServer s) {
		s.on("user/information/get", JYYP_UserInfoGet_C.parser(), (c, user) -> {
			JYYP_UserInfoGet_S.Builder b = JYYP_UserInfoGet_S.newBuilder();
			if (c.getReqCommon()) {
				b.setCommon(user.common);
			}
			if (c.getReqDetail()) {
				b.setDetail(user.detail);
			}
			return b.build();
		});
		// The app sends its whole stored profile; what it leaves out (e.g. email, mobile) stays.
		s.onWrite("user/information/set", JYYP_UserInfoSet_C.parser(), (c, user) -> {
			user.common.mergeFrom(c.getCommon());
			user.detail.mergeFrom(c.getDetail());
			return JYYP_UserInfoSet_S.newBuilder().setResCode(JYYP_UserInfoSet_S.ResCode.SUCCESS).build();
		});
		s.on("user/information/getother", JYYP_UserInfoGetOther_C.parser(), (c, user) -> {
			SchoolServer.User other = s.user(c.getViewUserId());
			if (other == null) {
				return JYYP_UserInfoGetOther_S.newBuilder().setResCode(JYYP_UserInfoGetOther_S.ResCode.VIEWUSER_HIDDEN).build();
			}
			JYYP_UserInfoDetail.Builder d = other.detail;
			JYYP_UserInfoOther.Builder info = JYYP_UserInfoOther.newBuilder().setAvatarUrl(other.common.getAvatarUrl())
					.setFirstName(other.common.getFirstName()).setLastName(other.common.getLastName())
					.setGender(other.common.getGender()).setShuoshuo(other.common.getShuoshuo())
					.setBirthday(d.getBirthday());
			if (!d.getInfoHidden()) {
				info.setEmail(d.getEmail()).setMobile(d.getMobile());
			}
			if (!d.getExpHidden()) {
				info.setPhone(d.getPhone()).setQq(d.getQq()).setMsn(d.getMsn()).setWeibo(d.getWeibo());
			}
			return JYYP_UserInfoGetOther_S.newBuilder().setResCode(JYYP_UserInfoGetOther_S.ResCode.SUCCESS)
					.setInfo(info).build();
		});
	}
}
