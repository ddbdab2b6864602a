package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.SchoolServer.Notification;

/**
 * Stand-in for the school server's notification service, which can't be had here: the message
 * center's endpoints (comet/notify/...) over SchoolServer.notifications, the comet long poll /sub,
 * and the push service, an MQTT broker (Moquette) on port 61616 of the address that stubs/hosts
 * gives mqtt.pns.school-cloud.example, which gets each new notification on the topics
 * "<uid>_<deviceId>" that the user's devices subscribed to.
 */
public class Notices {
	static final int PAGE_SIZE = 10;
	/** How long /sub waits for something new before it answers 304. */
	static final long WAIT = 30000;
	/** PushService's log-in on the broker. */
	static final String MQTT_USER = "admin";
	static final String MQTT_PASSWORD = "YOUR_MQTT_PASSWORD";

	/** The topics that clients subscribed to on the broker. */
	public static final Set<String> topics = ConcurrentHashMap.newKeySet();
	private static Server broker;

	private final Set<Long> read = new HashSet<Long>();
	/** The smart push status each user registered with. */
	private final Map<Long, Integer> registered = new HashMap<Long, Integer>();

	public static void register(SchoolServer s) {
		Notices n = new Notices();
		s.on("comet/notify/news/get", JYYP_NotifyGetNews_C.parser(), (c, user) -> {
			JYYP_NotifyGetNews_S.Builder b = JYYP_NotifyGetNews_S.newBuilder();
			for (JYYP_NotifyShowType type : JYYP_NotifyShowType.values()) {
				int count = 0;
				for (Notification o : s.notifications) {
					if (o.to == user.id && o.type == type && !n.read.contains(o.id)) {
						count++;
					}
				}
				b.addDataList(JYYP_NotifyGetNews_S.Data.newBuilder().setShowType(type).setCount(count));
			}
			return b.build();
		});
		s.on("comet/notify/list", JYYP_NotifyList_C.parser(), (c, user) -> {
			List<Notification> all = new ArrayList<Notification>();
			for (Notification o : s.notifications) {
				if (o.to == user.id && o.type == c.getShowType()) {
					all.add(o);
				}
			}
			Collections.reverse(all);
			int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
			// pageSize is the number of pages: the app loads more while pageNo <= pageSize
			JYYP_NotifyList_S.Builder b = JYYP_NotifyList_S.newBuilder().setPageNo(c.getPageNo()).setPageSize(pages);
			int from = (int) Math.max(0, (c.getPageNo() - 1) * PAGE_SIZE);
			for (Notification o : all.subList(Math.min(from, all.size()), Math.min(from + PAGE_SIZE, all.size()))) {
				n.read.add(o.id);
				b.addInfoList(JYYP_NotifyList_S.Info.newBuilder().setNotifyId(o.id).setUserInfo(o.from.shortInfo())
						.setAction(o.action).setContent(o.content).setPastTime(pastTime(o.time)));
			}
			return b.build();
		});
		s.onWrite("comet/notify/regedituser", JYYP_NotifyRegeditUser_C.parser(), (c, user) -> {
			n.registered.put(user.id, c.getType());
			return JYYP_NotifyRegeditUser_S.newBuilder().setResCode(JYYP_NotifyRegeditUser_S.ResCode.SUCCESS).build();
		});
		s.onWrite("comet/notify/delete", JYYP_NotifyDelete_C.parser(), (c, user) -> {
			JYYP_NotifyDelete_S.ResCode code = JYYP_NotifyDelete_S.ResCode.NOTIFY_NULL;
			for (Notification o : s.notifications) {
				if (o.id == c.getNotifyId()) {
					code = o.to == user.id ? JYYP_NotifyDelete_S.ResCode.SUCCESS : JYYP_NotifyDelete_S.ResCode.NOT_ALLOWED;
					if (o.to == user.id) {
						s.notifications.remove(o);
					}
					break;
				}
			}
			return JYYP_NotifyDelete_S.newBuilder().setResCode(code).build();
		});
		s.contexts.put("/sub", exchange -> sub(s, exchange));
		s.notificationListeners.add(o -> {
			s.notifyAll();
			for (String topic : topics) {
				if (broker != null && topic.startsWith(o.to + "_")) {
					broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).qos(MqttQoS.AT_MOST_ONCE)
							.retained(false).payload(Unpooled.copiedBuffer(payload(o).getBytes(StandardCharsets.UTF_8)))
							.build(), "standin");
				}
			}
		});
	}

	/** Starts the broker, which lets in PushService's log-in alone. */
	public static void start() throws IOException {
		Properties p = new Properties();
		p.setProperty("host", InetAddress.getByName("mqtt.pns.school-cloud.example").getHostAddress());
		p.setProperty("port", "61616");
		p.setProperty("allow_anonymous", "false");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(p), Collections.singletonList(new AbstractInterceptHandler() {
			@Override
			public String getID() {
				return "topics";
			}

			@Override
			public Class<?>[] getInterceptedMessageTypes() {
				return new Class<?>[] { InterceptSubscribeMessage.class };
			}

			@Override
			public void onSubscribe(InterceptSubscribeMessage msg) {
				topics.add(msg.getTopicFilter());
			}

			@Override
			public void onSessionLoopError(Throwable error) {
				error.printStackTrace();
			}
		}), null, (clientId, user, password) -> MQTT_USER.equals(user) && password != null
				&& MQTT_PASSWORD.equals(new String(password, StandardCharsets.UTF_8)), null);
	}

	/** Whether a client with this id is connected to the broker. */
	public static boolean connected(String clientId) {
		return broker.listConnectedClients().stream().anyMatch(c -> clientId.equals(c.getClientID()));
	}

	public static void stop() {
		broker.stopServer();
		broker = null;
		topics.clear();
	}

	/** The JSON that push and /sub carry: {"d": "{id, st, type}", "aps": {"alert": ...}}. */
	static String payload(Notification o) {
		JSONObject d = new JSONObject();
		d.put("id", o.id);
		d.put("st", o.type.getNumber());
		d.put("type", o.type.name());
		JSONObject aps = new JSONObject();
		aps.put("alert", o.from.common.getName() + o.action);
		JSONObject json = new JSONObject();
		json.put("d", d.toJSONString());
		json.put("aps", aps);
		return json.toJSONString();
	}

	/**
	 * GET /sub?rid=userId: the user's first notification newer than the If-None-Match ETag (a
	 * notification id), with its id as the new ETag; when none comes in time, 304.
	 */
	static void sub(SchoolServer s, HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		long rid = Long.parseLong(query.substring(query.indexOf("rid=") + 4).split("&")[0]);
		String tag = exchange.getRequestHeaders().getFirst("If-None-Match");
		long after = tag == null ? 0 : Long.parseLong(tag.trim());
		Notification next = null;
		synchronized (s) {
			long end = System.currentTimeMillis() + WAIT;
			while ((next = next(s, rid, after)) == null && System.currentTimeMillis() < end) {
				try {
					s.wait(Math.max(1, end - System.currentTimeMillis()));
				} catch (InterruptedException e) {
					break;
				}
			}
		}
		if (next == null) {
			exchange.sendResponseHeaders(304, -1);
			exchange.close();
			return;
		}
		byte[] body = payload(next).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.getResponseHeaders().set("ETag", String.valueOf(next.id));
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Notification next(SchoolServer s, long rid, long after) {
		for (Notification o : s.notifications) {
			if (o.to == rid && o.id > after) {
				return o;
			}
		}
		return null;
	}

	static String pastTime(long time) {
		long minutes = (System.currentTimeMillis() - time) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		}
		return minutes / (24 * 60) + "天前";
	}
}
