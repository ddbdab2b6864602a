package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;

/**
 * Part of the school server stand-in: posting feeds (feed/set), kept in {@link Feeds} for their
 * receivers and groups, with a notification for each receiver; and the groups and people a user
 * may post to (user/receiver/get), from the groups and members of stubs/school.json.
 */
class Posting {

	static void register(SchoolServer s) {
		s.onWrite("feed/set", JYYP_FeedSet_C.parser(), (c, u) -> {
			if (c.getFeedType() != JYYP_FeedType.TEXT && u.identity != JYYP_IdentityType.TEACHER) {
				return JYYP_FeedSet_S.newBuilder().setResCode(JYYP_FeedSet_S.ResCode.FAIL).build();
			}
			Feeds.Feed f = s.feeds.post(u, c, System.currentTimeMillis());
			if (f == null) {
				return JYYP_FeedSet_S.newBuilder().setResCode(JYYP_FeedSet_S.ResCode.RECEIVER_NULL).build();
			}
			for (long to : f.receivers) {
				switch (c.getFeedType()) {
				case TASK:
					s.notify(to, JYYP_NotifyShowType.NEWTASK, u, "发布了一个作业", c.getContent());
					break;
				case NOTICE:
					s.notify(to, JYYP_NotifyShowType.NEWNOTICE, u, "发送了一个通知", c.getContent());
					break;
				default:
					s.notify(to, JYYP_NotifyShowType.NEWFEED, u, c.getFeedType() == JYYP_FeedType.VOTE ? "发起了一个投票" : "发表了新鲜事", c.getContent());
					break;
				}
			}
			return JYYP_FeedSet_S.newBuilder().setResCode(JYYP_FeedSet_S.ResCode.SUCCESS).build();
		});
		// Notices, tasks and votes come from teachers only; a task goes to the students of a group.
		s.on("user/receiver/get", JYYP_UserReceiverGet_C.parser(), (c, u) -> {
			JYYP_IdentityType identity = c.hasIdentityType() ? c.getIdentityType() : u.identity;
			if (identity != u.identity || c.getFeedType() != JYYP_FeedType.TEXT && identity != JYYP_IdentityType.TEACHER) {
				return JYYP_UserReceiverGet_S.newBuilder().setResCode(JYYP_UserReceiverGet_S.ResCode.FAIL).build();
			}
			JYYP_UserReceiverGet_S.Builder reply = JYYP_UserReceiverGet_S.newBuilder().setResCode(JYYP_UserReceiverGet_S.ResCode.SUCCESS);
			for (SchoolServer.Group g : s.groupsOf(u.id)) {
				if (c.getGid() != 0 && g.info.getGid() != c.getGid() || c.hasType() && c.getType() != JYYP_GroupType.NOT_GROUP && g.info.getType() != c.getType()) {
					continue;
				}
				JYYP_GroupItem.Builder item = reply.addItemListBuilder().setGroupInfo(g.info);
				for (long member : g.members) {
					SchoolServer.User m = s.user(member);
					if (m.id != u.id && (c.getFeedType() != JYYP_FeedType.TASK || m.identity == JYYP_IdentityType.STUDENT)) {
						item.addSonListBuilder().setUserInfo(m.shortInfo());
					}
				}
			}
			return reply.build();
		});
	}
}
