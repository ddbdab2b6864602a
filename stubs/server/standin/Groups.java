package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_GroupItem;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_C;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_UserGroupGet_S;

/**
 * Part of the school server stand-in: the groups a user belongs to (user/group/get), by the
 * requested group type and, when given, one group id.
 */
class Groups {

	static void register(SchoolServer s) {
		s.on("user/group/get", JYYP_UserGroupGet_C.parser(), (c, user) -> {
			JYYP_UserGroupGet_S.Builder reply = JYYP_UserGroupGet_S.newBuilder().setResCode(JYYP_UserGroupGet_S.ResCode.SUCCESS);
			for (SchoolServer.Group g : s.groupsOf(user.id)) {
				if ((!c.hasType() || g.info.getType() == c.getType()) && (!c.hasGid() || g.info.getGid() == c.getGid())) {
					reply.addItemList(JYYP_GroupItem.newBuilder().setGroupInfo(g.info));
				}
			}
			return reply.build();
		});
	}
}
