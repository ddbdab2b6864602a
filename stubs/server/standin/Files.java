package standin;

import cc.brivelin.tech.edmodo.client.core.proto.EdmodoProtocol.*;

import com.alibaba.fastjson.JSONObject;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the school server's file store (its file library and FastDFS), which can't be had
 * here. file/filelist lists a user's own or a group's files by folder type, folder and page;
 * file/upload takes the framed body FileUploadTask writes and stores the bytes; GET
 * /fastdfs/prev<url>/<0|1|2> serves a stored file's bytes (every size suffix gives the same bytes).
 * Users' avatars are stored here too and handed out as complete addresses (ADDRESS + url): each
 * seeded user's one-colour picture ("avatarPng") and each avatar upload. Seeded from the "files"
 * and "users" keys of stubs/school.json. Find it with Files.of(server).
 */
public class Files implements HttpHandler {
	public static final String PREFIX = "/fastdfs/prev";
	/** The complete address of the store, before a stored url. */
	public static final String ADDRESS = "http://" + SchoolServer.HOST + PREFIX;
	static final int PAGE = 30;

	/** One entry of a library: a file or a folder, of a user's own library (gid 0) or of a group's. */
	public static class Entry {
		public long owner;
		public long gid;
		public long parent;
		public JYYP_FileItem item;
	}

	public final List<Entry> entries = new ArrayList<Entry>();
	/** The stored bytes by url, which is a file's idUri or an uploaded attachment's url. */
	public final Map<String, byte[]> bytes = new ConcurrentHashMap<String, byte[]>();
	private final SchoolServer s;
	private byte[] lastUpload;
	private byte[] lastReply;
	private long lastTime;

	private Files(SchoolServer s) {
		this.s = s;
		for (Object o : s.seed.getJSONArray("users")) {
			JSONObject u = (JSONObject) o;
			bytes.put(u.getJSONObject("common").getString("avatarUrl").substring(ADDRESS.length()), png(u.getString("avatarPng")));
		}
		long time = System.currentTimeMillis();
		for (Object o : s.seed.getJSONArray("files")) {
			JSONObject f = (JSONObject) o;
			time -= 3600000;
			Entry e = add(f.getLongValue("owner"), f.getLongValue("gid"), f.getLongValue("parent"), f.getLongValue("id"),
					JYYP_ResourceType.valueOf(f.getString("type")), f.getString("name"), f.getString("ext"), f.getString("url"),
					f.containsKey("png") ? png(f.getString("png")) : f.containsKey("text") ? utf8(f.getString("text")) : null, time);
			for (int i = 1; i <= f.getIntValue("count"); i++) {
				String name = f.getString("name") + i;
				add(e.owner, e.gid, e.item.getResourceId(), s.newId(), JYYP_ResourceType.Type_doc, name, "txt", null,
						utf8(name), time);
			}
		}
	}

	public static void register(SchoolServer s) {
		Files files = new Files(s);
		s.contexts.put(PREFIX, files);
		s.on("file/filelist", JYYP_FileList_C.parser(), files::list);
		s.onRaw("file/upload", files::upload);
	}

	/** The file store of a server. */
	public static Files of(SchoolServer s) {
		return (Files) s.contexts.get(PREFIX);
	}

	/** Adds a file (with its bytes) or a folder (bytes null and type Type_folder) to a library. */
	public synchronized Entry add(long owner, long gid, long parent, long id, JYYP_ResourceType type, String name, String ext,
			String url, byte[] data, long time) {
		ext = ext == null ? "" : ext;
		if (url == null && type != JYYP_ResourceType.Type_folder) {
			url = "/g1/M00/" + id + (ext.isEmpty() ? "" : "." + ext);
		}
		if (data != null) {
			bytes.put(url, data);
		}
		Entry e = new Entry();
		e.owner = owner;
		e.gid = gid;
		e.parent = parent;
		JYYP_FolderType folderType = parent == 0 ? JYYP_FolderType.Common_Folder : find(parent).item.getFolderType();
		e.item = JYYP_FileItem.newBuilder().setType(type).setName(name).setExt(ext).setCreateTime(time)
				.setSize(data == null ? 0 : data.length).setIdUri(url == null ? "" : url).setResourceId(id)
				.setFolderType(folderType).build();
		entries.add(e);
		return e;
	}

	private Entry find(long id) {
		for (Entry e : entries) {
			if (e.item.getResourceId() == id) {
				return e;
			}
		}
		return null;
	}

	private boolean canSee(SchoolServer.User user, long owner, long gid) {
		return gid == 0 ? owner == user.id : s.groups.containsKey(gid) && s.groups.get(gid).members.contains(user.id);
	}

	private synchronized JYYP_FileList_S list(JYYP_FileList_C c, SchoolServer.User user) {
		JYYP_FileList_S.Builder reply = JYYP_FileList_S.newBuilder().setPageNo(Math.max(c.getPageNo(), 1)).setPageSize(PAGE);
		Entry folder = c.getCurDid() == 0 ? null : find(c.getCurDid());
		JYYP_FolderType folderType = folder == null ? c.getFolderType() : folder.item.getFolderType();
		if (c.getCurDid() != 0 && (folder == null || folder.item.getType() != JYYP_ResourceType.Type_folder
				|| !canSee(user, folder.owner, folder.gid)) || folder == null && !canSee(user, user.id, c.getGid())) {
			return reply.setResCode(JYYP_FileList_S.ResCode.FAIL).build();
		}
		List<JYYP_FileItem> items = new ArrayList<JYYP_FileItem>();
		for (Entry e : entries) {
			boolean in = folder != null ? e.parent == c.getCurDid()
					: e.parent == 0 && e.gid == c.getGid() && (e.gid != 0 || e.owner == user.id);
			JYYP_ResourceType type = c.getType();
			if (in && e.item.getFolderType() == folderType
					&& (type == JYYP_ResourceType.View_all || type == JYYP_ResourceType.View_new || type == e.item.getType())) {
				items.add(e.item);
			}
		}
		int from = Math.min((reply.getPageNo() - 1) * PAGE, items.size());
		return reply.setResCode(JYYP_FileList_S.ResCode.SUCCESS).setFolderType(folderType)
				.addAllItemList(items.subList(from, Math.min(from + PAGE, items.size()))).build();
	}

	/**
	 * The body: 4-byte little-endian length, JYYP_FileUpload_C, 8-byte little-endian file length, the
	 * file. The app may send the same upload twice in a row (probe, then real): the second is answered
	 * with the first reply and not stored again.
	 */
	private byte[] upload(byte[] body) throws Exception {
		ByteBuffer in = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
		int len = in.getInt();
		JYYP_FileUpload_C c = JYYP_FileUpload_C.parseFrom(ByteString.copyFrom(body, 4, len));
		SchoolServer.User user = s.authenticate(c);
		in.position(4 + len);
		byte[] data = Arrays.copyOfRange(body, 4 + len + 8, 4 + len + 8 + (int) in.getLong());
		ByteArrayOutputStream request = new ByteArrayOutputStream();
		request.write(c.toBuilder().clearToken0().clearToken1().build().toByteArray());
		request.write(data);
		byte[] key = request.toByteArray();
		if (Arrays.equals(key, lastUpload) && System.currentTimeMillis() - lastTime < 2000) {
			return lastReply;
		}
		JYYP_FileUpload_S.Builder reply = JYYP_FileUpload_S.newBuilder();
		if (data.length == 0) {
			reply.setResCode(JYYP_FileUpload_S.ResCode.UPFILE_NULL);
		} else {
			JYYP_FileUpload_C.Info info = c.getInfo();
			long id = s.newId();
			String url = "/g1/M00/u" + id + (info.getExt().isEmpty() ? "" : "." + info.getExt());
			JYYP_ResourceType type = typeOf(info.getExt(), info.getContentType());
			if (info.getOrigin() == JYYP_FileUpload_C.Info.Origin.AVATAR) {
				bytes.put(url, data);
				url = ADDRESS + url;
			} else {
				add(user.id, info.getGid(), info.getDid(), id, type, info.getName(), info.getExt(), url, data,
						System.currentTimeMillis());
			}
			reply.setResCode(JYYP_FileUpload_S.ResCode.SUCCESS).setAttachment(JYYP_Attachment.newBuilder().setType(type)
					.setExt(info.getExt()).setTitle(info.getName()).setRid(id).setUrl(url));
		}
		lastUpload = key;
		lastReply = reply.build().toByteArray();
		lastTime = System.currentTimeMillis();
		return lastReply;
	}

	static JYYP_ResourceType typeOf(String ext, String contentType) {
		ext = ext.toLowerCase();
		if (contentType.startsWith("image/") || ext.matches("png|jpe?g|gif|bmp")) {
			return JYYP_ResourceType.Type_pic;
		} else if (ext.matches("pdf|docx?|pptx?|xlsx?|txt")) {
			return JYYP_ResourceType.Type_doc;
		} else if (ext.matches("mp3|wav|amr|aac")) {
			return JYYP_ResourceType.Type_audio;
		} else if (ext.matches("mp4|3gp|avi|flv")) {
			return JYYP_ResourceType.Type_tv;
		}
		return ext.matches("zip|rar") ? JYYP_ResourceType.Type_zip : JYYP_ResourceType.Type_nomal;
	}

	/** GET /fastdfs/prev<url>/<size>: the stored bytes of url, whatever the size suffix. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String url = exchange.getRequestURI().getPath().substring(PREFIX.length()).replaceFirst("/[012]$", "");
		byte[] data = bytes.get(url);
		exchange.sendResponseHeaders(data == null ? 404 : 200, data == null ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		if (data != null) {
			out.write(data);
		}
		out.close();
	}

	static byte[] utf8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** A small PNG of one colour, RRGGBB. */
	static byte[] png(String rgb) {
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 256; i++) {
			image.setRGB(i % 16, i / 16, Color.decode("#" + rgb).getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
