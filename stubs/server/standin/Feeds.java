package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGet_S.Info;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the school server's feeds: the feeds users post (text, notice, task, vote) to
 * users and groups, their replies, votes, notice receipts and task submissions, seeded from the
 * "feeds" key of stubs/school.json. What each user is shown (the buttons of a notice, a task or a
 * vote) is computed from that state for the asking user.
 */
public class Feeds {
	/** One feed and everything done to it. */
	public static class Feed {
		public JYYP_FeedId id;
		public long sender;
		public long sendTime;
		/** The groups it was sent to: each group's screens list it. */
		public final Set<Long> groups = new LinkedHashSet<Long>();
		/** Who it was sent to, groups expanded to their members, the sender left out. */
		public final Set<Long> receivers = new LinkedHashSet<Long>();
		/**
		 * Its static parts as served: feedId, status, staticData (sender, content, receivers' names,
		 * attachments) and the type's part with its static data.
		 */
		public Info.Builder info;
		public final List<JYYP_Reply> replies = new ArrayList<JYYP_Reply>();
		/** Orders each user voted for. */
		public final Map<Long, List<Integer>> votes = new LinkedHashMap<Long, List<Integer>>();
		/** Receipt time of each receiver who answered the notice. */
		public final Map<Long, Long> receipts = new LinkedHashMap<Long, Long>();
		/** Each student's submissions of the task, with their replies and score. */
		public final Map<Long, JYYP_FeedGetTaskSummary_S.UserSubmitInfo.Builder> submits = new LinkedHashMap<Long, JYYP_FeedGetTaskSummary_S.UserSubmitInfo.Builder>();
		public boolean willLock;
		public boolean allowTalk;

		public boolean canSee(long userId) {
			return sender == userId || receivers.contains(userId);
		}
	}

	private final SchoolServer s;
	public final Map<Long, Feed> feeds = new LinkedHashMap<Long, Feed>();

	private Feeds(SchoolServer s) {
		this.s = s;
	}

	public static Feeds register(SchoolServer s) {
		Feeds feeds = new Feeds(s);
		feeds.seed();
		s.on("feed/ids/get", JYYP_FeedGetIds_C.parser(), (c, u) -> {
			JYYP_FeedGetIds_S.Builder r = JYYP_FeedGetIds_S.newBuilder();
			for (Feed f : feeds.visible(u.id, c.getGroupId())) {
				if (f.sendTime > c.getLastSendTime()) {
					// the group the app asked for, 0 for the home screens: the app keeps it under that id
					r.addInfoListBuilder().setFeedId(f.id).setGroup(JYYP_FeedGetIds_S.Info.Group.newBuilder().setGroupId(c.getGroupId()))
							.setSendTime(f.sendTime).setSender(f.sender).setSenderType(s.user(f.sender).identity);
				}
			}
			return r.build();
		});
		s.on("feed/infolist/get", JYYP_FeedGet_C.parser(), (c, u) -> {
			JYYP_FeedGet_S.Builder r = JYYP_FeedGet_S.newBuilder();
			for (JYYP_FeedGet_C.Info i : c.getInfoListList()) {
				Feed f = feeds.find(i.getFeedId(), u);
				if (f != null) {
					r.addInfoList(feeds.info(f, u, i.getReqStaticData(), i.getReqDynamicData()));
				}
			}
			return r.build();
		});
		s.onWrite("feed/reply/set", JYYP_ReplySet_C.parser(), (c, u) -> {
			Feed f = feeds.find(c.getFeedId(), u);
			// a reply to a task submission when it names one, else to the feed
			JYYP_FeedGetTaskSummary_S.TaskResponse.Builder response = f != null && c.hasTaskResponseId() ? feeds.response(f, c.getTaskResponseId()) : null;
			if (f == null || c.hasTaskResponseId() && response == null || c.getContent().trim().isEmpty()) {
				return JYYP_ReplySet_S.newBuilder().setResCode(JYYP_ReplySet_S.ResCode.FAIL).build();
			}
			JYYP_Reply.Builder reply = JYYP_Reply.newBuilder().setFromUser(u.shortInfo()).setContent(c.getContent());
			SchoolServer.User to = s.user(c.getToUserId());
			if (to != null) {
				reply.setToUser(to.shortInfo());
			}
			if (response != null) {
				response.addReplyList(reply);
			} else {
				f.replies.add(reply.build());
			}
			if (f.sender != u.id) {
				s.notify(f.sender, JYYP_NotifyShowType.NEWREPLY, u, "回复了你", c.getContent());
			}
			if (to != null && to.id != u.id && to.id != f.sender) {
				s.notify(to.id, JYYP_NotifyShowType.NEWREPLY, u, "回复了你", c.getContent());
			}
			return JYYP_ReplySet_S.newBuilder().setResCode(JYYP_ReplySet_S.ResCode.SUCCESS)
					.addAllReplyList(response != null ? response.getReplyListList() : f.replies).build();
		});
		s.onWrite("feed/tovote/set", JYYP_FeedToVote_C.parser(), (c, u) -> {
			Feed f = feeds.find(c.getFeedId(), u);
			JYYP_FeedToVote_S.ResCode code = JYYP_FeedToVote_S.ResCode.SUCCESS;
			if (f == null || !f.info.hasVote() || !f.receivers.contains(u.id) || f.votes.containsKey(u.id)) {
				code = JYYP_FeedToVote_S.ResCode.FAIL;
			} else if (c.getOrdersCount() == 0) {
				code = JYYP_FeedToVote_S.ResCode.ORDERS_NULL;
			} else {
				List<Integer> orders = new ArrayList<Integer>();
				for (Info.Vote.StaticData.SelectionData d : f.info.getVote().getStaticData().getSelectionDataList()) {
					orders.add(d.getOrder());
				}
				if (!orders.containsAll(c.getOrdersList()) || c.getOrdersCount() > 1
						&& f.info.getVote().getStaticData().getVoteType() == JYYP_VoteType.SINGLE) {
					code = JYYP_FeedToVote_S.ResCode.ORDER_NO;
				}
			}
			if (code != JYYP_FeedToVote_S.ResCode.SUCCESS) {
				return JYYP_FeedToVote_S.newBuilder().setResCode(code).build();
			}
			f.votes.put(u.id, new ArrayList<Integer>(c.getOrdersList()));
			return JYYP_FeedToVote_S.newBuilder().setResCode(code).setInfo(feeds.info(f, u, false, true)).build();
		});
		s.onWrite("feed/noticeresponse/set", JYYP_FeedSetNoticeResponse_C.parser(), (c, u) -> {
			Feed f = feeds.find(c.getFeedId(), u);
			if (f == null || !f.info.getNotice().getStaticData().getNeedResponse() || !f.receivers.contains(u.id)) {
				return JYYP_FeedSetNoticeResponse_S.newBuilder().setResCode(JYYP_FeedSetNoticeResponse_S.ResCode.FAIL).build();
			}
			if (f.receipts.putIfAbsent(u.id, System.currentTimeMillis()) == null) {
				s.notify(f.sender, JYYP_NotifyShowType.NOTICE_RECEIPT, u, "回执了你的通知", f.info.getStaticData().getContent());
			}
			return JYYP_FeedSetNoticeResponse_S.newBuilder().setResCode(JYYP_FeedSetNoticeResponse_S.ResCode.SUCCESS)
					.setInfo(feeds.info(f, u, false, true)).build();
		});
		return feeds;
	}

	/**
	 * Posts a feed as feed/set asks: to the users and groups of its receiver list, with its
	 * attachments and its type's part. Returns null when it reaches nobody.
	 */
	public synchronized Feed post(SchoolServer.User sender, JYYP_FeedSet_C c, long sendTime) {
		Feed f = new Feed();
		f.id = JYYP_FeedId.newBuilder().setFeedId(s.newId()).setFeedType(c.getFeedType()).setOriginalUid(sender.id).build();
		f.sender = sender.id;
		f.sendTime = sendTime;
		Info.StaticData.Builder st = Info.StaticData.newBuilder().setSender(sender.shortInfo()).setContent(c.getContent())
				.addAllAttachmentList(c.getAttachmentListList());
		for (JYYP_FeedSet_C.Receiver r : c.getReceiverListList()) {
			SchoolServer.Group g = r.getType() == JYYP_GroupType.NOT_GROUP ? null : s.groups.get(r.getReceiverId());
			SchoolServer.User user = g == null ? s.user(r.getReceiverId()) : null;
			if (g != null) {
				f.groups.add(g.info.getGid());
				f.receivers.addAll(g.members);
			} else if (user != null) {
				f.receivers.add(user.id);
			} else {
				continue;
			}
			st.addReceiverListBuilder().setName(r.hasName() ? r.getName() : g != null ? g.info.getName() : user.common.getName());
		}
		f.receivers.remove(sender.id);
		if (f.receivers.isEmpty()) {
			return null;
		}
		f.info = Info.newBuilder().setFeedId(f.id).setStatus(0).setStaticData(st);
		switch (c.getFeedType()) {
		case TEXT:
			f.info.getTextBuilder().setStaticData(Info.Text.StaticData.getDefaultInstance());
			break;
		case NOTICE:
			f.info.getNoticeBuilder().getStaticDataBuilder().setNeedResponse(c.getNotice().getNeedResponse())
					.setReceiveNum(f.receivers.size());
			break;
		case TASK:
			f.info.getTaskBuilder().getStaticDataBuilder().setDescr(c.getTask().getDescr()).setDeadLine(c.getTask().getDeadLine());
			f.willLock = c.getTask().getWillLock();
			f.allowTalk = c.getTask().getIsAllowTalk();
			break;
		case VOTE:
			Info.Vote.StaticData.Builder v = f.info.getVoteBuilder().getStaticDataBuilder().setVoteType(c.getVote().getVoteType());
			for (JYYP_FeedSet_C.Vote.SelectionData d : c.getVote().getSelectionDataList()) {
				v.addSelectionDataBuilder().setOrder(d.getOrder()).setSelection(d.getSelection());
			}
			break;
		}
		feeds.put(f.id.getFeedId(), f);
		return f;
	}

	/** The feeds a user sees, newest first; groupId 0 for all of them, else that group's. */
	public synchronized List<Feed> visible(long userId, long groupId) {
		List<Feed> list = new ArrayList<Feed>();
		for (Feed f : feeds.values()) {
			if (f.canSee(userId) && (groupId == 0 || f.groups.contains(groupId))) {
				list.add(f);
			}
		}
		list.sort((a, b) -> Long.compare(b.sendTime, a.sendTime));
		return list;
	}

	/** The feed an id names, when the user may see it. */
	public synchronized Feed find(JYYP_FeedId id, SchoolServer.User user) {
		Feed f = feeds.get(id.getFeedId());
		return f != null && f.canSee(user.id) ? f : null;
	}

	/** One submission of a task by its taskResponseId. */
	public JYYP_FeedGetTaskSummary_S.TaskResponse.Builder response(Feed f, long taskResponseId) {
		for (JYYP_FeedGetTaskSummary_S.UserSubmitInfo.Builder submit : f.submits.values()) {
			for (JYYP_FeedGetTaskSummary_S.TaskResponse.Builder r : submit.getTaskResponseListBuilderList()) {
				if (r.getTaskResponseId() == taskResponseId) {
					return r;
				}
			}
		}
		return null;
	}

	/** The feed as a user is shown it: its static parts when asked, and its dynamic data for that user. */
	public synchronized Info info(Feed f, SchoolServer.User user, boolean withStatic, boolean withDynamic) {
		Info.Builder b = f.info.clone();
		if (!withStatic) {
			b.clearStaticData();
		}
		if (!withDynamic) {
			return b.build();
		}
		b.getDynamicDataBuilder().addAllReplyList(f.replies);
		switch (f.id.getFeedType()) {
		case TEXT:
			b.getTextBuilder().setDynamicData(Info.Text.DynamicData.getDefaultInstance());
			break;
		case NOTICE:
			Info.Notice.Status status = Info.Notice.Status.BTN_NODISPLAY;
			if (!f.info.getNotice().getStaticData().getNeedResponse()) {
				// nothing to answer
			} else if (f.sender == user.id) {
				status = Info.Notice.Status.BTN_VIEWLIST;
			} else if (f.receivers.contains(user.id)) {
				status = f.receipts.containsKey(user.id) ? Info.Notice.Status.BTN_COMPLETE : Info.Notice.Status.BTN_SHOWRESPONSE;
			}
			b.getNoticeBuilder().getDynamicDataBuilder().setStatus(status).setReturnNum(f.receipts.size());
			break;
		case TASK:
			JYYP_FeedGetTaskSummary_S.UserSubmitInfo.Builder submit = f.submits.get(user.id);
			boolean sent = submit != null && submit.getTaskResponseListCount() > 0;
			boolean scored = submit != null && submit.getAllscore() > 0;
			Info.Task.DynamicData.Builder task = b.getTaskBuilder().getDynamicDataBuilder();
			if (user.identity != JYYP_IdentityType.STUDENT || !f.receivers.contains(user.id)) {
				titles(task.getLiveStatusDataBuilder(), "查看作业", "");
				titles(task.getDeadStatusDataBuilder(), "查看作业", "");
			} else {
				titles(task.getLiveStatusDataBuilder(), sent ? "查看作业" : "", scored ? "" : sent ? "重新提交" : "提交作业");
				titles(task.getDeadStatusDataBuilder(), sent ? "查看作业" : "", sent || f.willLock ? "" : "补交作业");
			}
			break;
		case VOTE:
			Info.Vote.DynamicData.Builder vote = b.getVoteBuilder().getDynamicDataBuilder();
			if (f.receivers.contains(user.id) && !f.votes.containsKey(user.id)) {
				vote.setStatus(Info.Vote.Status.BTN_VOTE);
				break;
			}
			int total = 0;
			for (Info.Vote.StaticData.SelectionData d : f.info.getVote().getStaticData().getSelectionDataList()) {
				int n = 0;
				for (List<Integer> orders : f.votes.values()) {
					n += orders.contains(d.getOrder()) ? 1 : 0;
				}
				vote.addSelectionDataBuilder().setSelectedNum(n);
				total += n;
			}
			vote.setStatus(Info.Vote.Status.BTN_VIEW).setTotalSelectionNum(total);
			break;
		}
		return b.build();
	}

	private static void titles(Info.Task.DynamicData.StatusData.Builder b, String view, String submit) {
		b.setBtnViewTitle(view).setBtnSubmitTitle(submit);
	}

	/**
	 * Each seed entry: "sender" (user id), "minutesAgo" (send time), "set" (a JYYP_FeedSet_C as
	 * JSON), and optionally "hoursToDeadLine" (a task's deadline, negative when past), "replies"
	 * ([{"from", "to", "content"}]), "votes" ({user id: [orders]}) and "receipts" ([user ids]).
	 */
	private void seed() {
		JSONArray list = s.seed.getJSONArray("feeds");
		long now = System.currentTimeMillis();
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			JYYP_FeedSet_C.Builder c = SchoolServer.merge(o.getJSONObject("set"), JYYP_FeedSet_C.newBuilder());
			if (o.containsKey("hoursToDeadLine")) {
				c.getTaskBuilder().setDeadLine(now + o.getLongValue("hoursToDeadLine") * 3600000);
			}
			Feed f = post(s.user(o.getLongValue("sender")), c.build(), now - o.getLongValue("minutesAgo") * 60000);
			for (Object r : array(o, "replies")) {
				JSONObject reply = (JSONObject) r;
				JYYP_Reply.Builder b = JYYP_Reply.newBuilder().setFromUser(s.user(reply.getLongValue("from")).shortInfo())
						.setContent(reply.getString("content"));
				if (reply.containsKey("to")) {
					b.setToUser(s.user(reply.getLongValue("to")).shortInfo());
				}
				f.replies.add(b.build());
			}
			JSONObject votes = o.getJSONObject("votes");
			for (String user : votes == null ? new ArrayList<String>() : votes.keySet()) {
				f.votes.put(Long.parseLong(user), votes.getJSONArray(user).toJavaList(Integer.class));
			}
			for (Object user : array(o, "receipts")) {
				f.receipts.put(((Number) user).longValue(), f.sendTime);
			}
		}
	}

	private static JSONArray array(JSONObject o, String key) {
		return o.containsKey(key) ? o.getJSONArray(key) : new JSONArray();
	}
}
