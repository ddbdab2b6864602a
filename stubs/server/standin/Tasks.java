package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S.TaskResponse;
import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.JYYP_FeedGetTaskSummary_S.UserSubmitInfo;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the school server's task and notice-receipt endpoints, on the feeds of Feeds:
 * a student hands in a task (feed/submittask/set), the sender grades it (feed/taskscore/set),
 * whoever sees the task reads its summary per group and per student (feed/tasksummary/get), and
 * the notice's receivers are listed by whether they answered (feed/noticeresponse/get). Seeded
 * from the "submits" key of stubs/school.json.
 */
public class Tasks {
	/** The statuses the summary gives each student (exInt0), as the app shows them. */
	static final int NOT_SUBMITTED = 0, SUBMITTED = 1, GRADED = 2, OVERDUE = 3, SUBMITTED_LATE = 4;

	public static void register(SchoolServer s) {
		Feeds feeds = s.feeds;
		s.onWrite("feed/submittask/set", JYYP_FeedSubmitTask_C.parser(), (c, u) -> {
			Feeds.Feed f = feeds.find(c.getFeedId(), u);
			if (f == null || !f.info.hasTask() || !isStudent(s, f, u.id) || c.getContent().trim().isEmpty()
					|| status(f, u.id) == GRADED || f.willLock && System.currentTimeMillis() > deadLine(f)) {
				return JYYP_FeedSubmitTask_S.newBuilder().setResCode(JYYP_FeedSubmitTask_S.ResCode.FAIL).build();
			}
			TaskResponse response = submit(s, f, u.id, c.getContent(), c.getAttachmentListList(), System.currentTimeMillis());
			s.notify(f.sender, response.getSubmitDate() > deadLine(f) ? JYYP_NotifyShowType.TASK_DELAY : JYYP_NotifyShowType.TASK_SUBMIT,
					u, "提交了作业", f.info.getStaticData().getContent());
			JYYP_FeedSubmitTask_S.Builder reply = JYYP_FeedSubmitTask_S.newBuilder().setResCode(JYYP_FeedSubmitTask_S.ResCode.SUCCESS)
					.setTaskDynamicData(feeds.info(f, u, false, true).getTask().getDynamicData());
			return c.getReqTaskResponse() ? reply.setTaskResponse(response).build() : reply.build();
		});
		s.onWrite("feed/taskscore/set", JYYP_FeedSetTaskScore_C.parser(), (c, u) -> {
			Feeds.Feed f = feeds.find(c.getFeedId(), u);
			UserSubmitInfo.Builder submit = f == null ? null : f.submits.get(c.getToTaskUserId());
			if (submit == null || f.sender != u.id || submit.getTaskResponseListCount() == 0 || c.getAllscore() <= 0
					|| c.getScore() < 0 || c.getScore() > c.getAllscore()) {
				return JYYP_FeedSetTaskScore_S.newBuilder().setResCode(JYYP_FeedSetTaskScore_S.ResCode.FAIL).build();
			}
			submit.setScore(c.getScore()).setAllscore(c.getAllscore());
			s.notify(c.getToTaskUserId(), JYYP_NotifyShowType.NEWSCORE, u, "给你的作业评了分",
					f.info.getStaticData().getContent() + " " + c.getScore() + "/" + c.getAllscore());
			return JYYP_FeedSetTaskScore_S.newBuilder().setResCode(JYYP_FeedSetTaskScore_S.ResCode.SUCCESS).build();
		});
		s.on("feed/tasksummary/get", JYYP_FeedGetTaskSummary_C.parser(), (c, u) -> {
			Feeds.Feed f = feeds.find(c.getFeedId(), u);
			if (f == null || !f.info.hasTask()) {
				throw new SchoolServer.Failure(JYYP_UserError_S.Code.SERVER_ERROR);
			}
			JYYP_FeedGetTaskSummary_S.Builder r = JYYP_FeedGetTaskSummary_S.newBuilder();
			r.getTaskInfoBuilder().setFeedId(f.id).setStaticData(f.info.getStaticData()).setTaskStaticData(f.info.getTask().getStaticData());
			if (c.hasUserInfoReq()) {
				// one student's submissions: the student's own, or anyone's for who is no student
				long student = c.getUserInfoReq().getUserId();
				if (student != u.id && u.identity == JYYP_IdentityType.STUDENT) {
					throw new SchoolServer.Failure(JYYP_UserError_S.Code.SERVER_ERROR);
				}
				UserSubmitInfo.Builder submit = f.submits.get(student);
				if (submit != null) {
					r.getStudentBuilder().setUserSubmitInfo(submit);
				}
				return r.build();
			}
			// the students by the groups the task went to; those sent it alone come last, under no group
			List<JYYP_GroupItem> items = new ArrayList<JYYP_GroupItem>();
			for (Map.Entry<JYYP_GroupInfoShort, List<Long>> e : byGroup(s, f).entrySet()) {
				JYYP_GroupItem.Builder item = JYYP_GroupItem.newBuilder().setGroupInfo(e.getKey());
				for (long id : e.getValue()) {
					if (isStudent(s, f, id)) {
						item.addSonListBuilder().setUserInfo(s.user(id).shortInfo().toBuilder().setExInt0(status(f, id)));
					}
				}
				items.add(item.build());
			}
			if (u.identity == JYYP_IdentityType.TEACHER) {
				r.getTeacherBuilder().addAllItemList(items);
			} else if (u.identity == JYYP_IdentityType.PARENTS) {
				// parents see one flat list: each group's header, then its students
				for (JYYP_GroupItem item : items) {
					r.getParentsBuilder().addItemList(JYYP_GroupItem.newBuilder().setGroupInfo(item.getGroupInfo()));
					for (JYYP_GroupItem son : item.getSonListList()) {
						r.getParentsBuilder().addItemList(son);
					}
				}
			}
			return r.build();
		});
		s.on("feed/noticeresponse/get", JYYP_FeedGetNoticeResponse_C.parser(), (c, u) -> {
			Feeds.Feed f = feeds.find(c.getFeedId(), u);
			if (f == null || !f.info.getNotice().getStaticData().getNeedResponse()) {
				throw new SchoolServer.Failure(JYYP_UserError_S.Code.SERVER_ERROR);
			}
			JYYP_FeedGetNoticeResponse_S.Builder r = JYYP_FeedGetNoticeResponse_S.newBuilder();
			for (Map.Entry<JYYP_GroupInfoShort, List<Long>> e : byGroup(s, f).entrySet()) {
				JYYP_FeedGetNoticeResponse_S.Info.Builder info = r.addInfoListBuilder().setName(e.getKey().getName());
				for (long id : e.getValue()) {
					if (f.receipts.containsKey(id) == c.getReqResponse()) {
						info.addUserList(s.user(id).shortInfo());
					}
				}
			}
			return r.build();
		});
		seed(s);
	}

	/** A feed's receivers by the groups it went to; receivers in none of them under an empty group. */
	static Map<JYYP_GroupInfoShort, List<Long>> byGroup(SchoolServer s, Feeds.Feed f) {
		Map<JYYP_GroupInfoShort, List<Long>> map = new LinkedHashMap<JYYP_GroupInfoShort, List<Long>>();
		Set<Long> rest = new LinkedHashSet<Long>(f.receivers);
		for (long gid : f.groups) {
			SchoolServer.Group g = s.groups.get(gid);
			List<Long> members = new ArrayList<Long>();
			for (long id : g.members) {
				if (f.receivers.contains(id)) {
					members.add(id);
					rest.remove(id);
				}
			}
			map.put(g.info, members);
		}
		if (!rest.isEmpty()) {
			map.put(JYYP_GroupInfoShort.getDefaultInstance(), new ArrayList<Long>(rest));
		}
		return map;
	}

	static boolean isStudent(SchoolServer s, Feeds.Feed f, long userId) {
		return f.receivers.contains(userId) && s.user(userId).identity == JYYP_IdentityType.STUDENT;
	}

	static long deadLine(Feeds.Feed f) {
		return f.info.getTask().getStaticData().getDeadLine();
	}

	/** A student's status: graded, else handed in (late when the first version came after the deadline), else overdue or not yet. */
	static int status(Feeds.Feed f, long userId) {
		UserSubmitInfo.Builder submit = f.submits.get(userId);
		if (submit != null && submit.getAllscore() > 0) {
			return GRADED;
		}
		if (submit != null && submit.getTaskResponseListCount() > 0) {
			return submit.getTaskResponseList(0).getSubmitDate() > deadLine(f) ? SUBMITTED_LATE : SUBMITTED;
		}
		return System.currentTimeMillis() > deadLine(f) ? OVERDUE : NOT_SUBMITTED;
	}

	/** Adds a student's next version of a task. */
	static synchronized TaskResponse submit(SchoolServer s, Feeds.Feed f, long userId, String content, List<JYYP_Attachment> attachments, long time) {
		UserSubmitInfo.Builder submit = f.submits.computeIfAbsent(userId, id -> UserSubmitInfo.newBuilder());
		TaskResponse response = TaskResponse.newBuilder().setTaskResponseId(s.newId()).setVersion(submit.getTaskResponseListCount() + 1)
				.setSubmitDate(time).setContent(content).addAllAttachmentList(attachments).build();
		submit.addTaskResponseList(response);
		return response;
	}

	/**
	 * Each seed entry: "task" (the content of a seeded task feed), "user" (a student it went to),
	 * "minutesAgo", "content", and optionally "score" and "allscore".
	 */
	private static void seed(SchoolServer s) {
		JSONArray list = s.seed.getJSONArray("submits");
		long now = System.currentTimeMillis();
		for (int i = 0; list != null && i < list.size(); i++) {
			JSONObject o = list.getJSONObject(i);
			for (Feeds.Feed f : s.feeds.feeds.values()) {
				if (f.info.hasTask() && f.info.getStaticData().getContent().equals(o.getString("task"))) {
					long user = o.getLongValue("user");
					submit(s, f, user, o.getString("content"), new ArrayList<JYYP_Attachment>(), now - o.getLongValue("minutesAgo") * 60000);
					f.submits.get(user).setScore(o.getIntValue("score")).setAllscore(o.getIntValue("allscore"));
				}
			}
		}
	}
}
