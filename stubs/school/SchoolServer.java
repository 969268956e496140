/*
 * A small stand-in for the school's server, which no registry serves: the endpoints of
 * com.bellatro.szxystudent.utils.ServerUrl on the JDK's com.sun.net.httpserver at 127.0.0.1,
 * with no framework. Its data (students, their classes and subjects, homework with lessons, each
 * student's progress and messages) is read from stubs/school/school-data.json at every start and
 * then kept in memory for that server only. Every answer is computed from the request and that
 * data. The lesson and thumbnail files it hands out are small placeholders made in code and served
 * under /files/ at its own address, together with uploaded files.
 *
 * Start on its own: java -cp ... school.SchoolServer [port]   (default 8080; prints its URL)
 */
package school;

import com.bellatro.szxystudent.utils.WechatCallbackApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer {

	// 数据文件（相对于项目目录）
	private static final String DATA_FILE = "stubs/school/school-data.json";
	private static final String JSON = "application/json; charset=utf-8";
	private static final String TEXT = "text/plain; charset=utf-8";

	static class Data {
		List<Student> students;
		List<SchoolClass> classes;
		List<Progress> progress;
		List<Message> messages;
	}

	static class Student {
		String username, password, webUserId, name, headUrl, className;
	}

	static class SchoolClass {
		String name;
		List<String> subjects;
		List<Homework> homework;
	}

	static class Homework {
		String publishMicroLessonId, title, subjectName, publisherName, startDate, finishDate;
		int publiserId;
		List<Lesson> lessons;
	}

	static class Lesson {
		String id, title, file;
	}

	static class Progress {
		String userId, microId;
		int finishedFlag, lastPlayTime;
	}

	static class Message {
		int id;
		String studentUserId, publishUuid, relateName, publisherName, finishDate;
		boolean read;
	}

	static class StoredFile {
		final byte[] bytes;
		final String type;

		StoredFile(byte[] bytes, String type) {
			this.bytes = bytes;
			this.type = type;
		}
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Data data;
	/** userId + "/" + microId -> progress */
	private final Map<String, Progress> progress = new HashMap<String, Progress>();
	/** "lessons/NAME.mp4", "thumbs/NAME.png", "upload/UUID" -> bytes */
	private final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	private HttpServer server;

	private SchoolServer() throws IOException {
		String text = new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8);
		data = gson.fromJson(text, Data.class);
		for (Progress p : data.progress) {
			progress.put(p.userId + "/" + p.microId, p);
		}
		for (SchoolClass c : data.classes) {
			for (Homework h : c.homework) {
				for (Lesson l : h.lessons) {
					files.put("lessons/" + l.file + ".mp4", new StoredFile(lessonBytes(l.file), "video/mp4"));
					files.put("thumbs/" + l.file + ".png", new StoredFile(png(l.file.hashCode()), "image/png"));
				}
			}
		}
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static SchoolServer start(int port) {
		try {
			final SchoolServer s = new SchoolServer();
			s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			// 默认执行器：一个线程依次处理请求，内存中的状态无需加锁
			s.server.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange ex) throws IOException {
					s.handle(ex);
				}
			});
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				StoredFile f = files.get(path.substring("/files/".length()));
				if (f == null) {
					send(ex, 404, TEXT, "not found: " + path);
				} else {
					send(ex, 200, f.type, f.bytes);
				}
				return;
			}
			if (path.equals("/file/common/file/upload")) {
				send(ex, 200, JSON, upload(ex));
				return;
			}
			Map<String, String> p = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
			if (path.equals("/termial/student/api/login")) {
				send(ex, 200, JSON, login(p));
			} else if (path.equals("/termial/micro/student/subjects")) {
				send(ex, 200, JSON, subjects(p));
			} else if (path.equals("/termial/micro/student/team")) {
				send(ex, 200, JSON, team(p));
			} else if (path.equals("/termial/micro/studyList")) {
				send(ex, 200, JSON, studyList(p));
			} else if (path.equals("/termial/micro/student/unStudyList")) {
				send(ex, 200, JSON, unStudyList(p));
			} else if (path.equals("/termial/micro/saveRecord")) {
				send(ex, 200, TEXT, saveRecord(p));
			} else if (path.equals("/termial/micro/student/microMessage/listByStudent")) {
				send(ex, 200, JSON, listMessages(p));
			} else if (path.equals("/termial/micro/student/microMessage/delete")) {
				send(ex, 200, JSON, deleteMessage(p));
			} else if (path.equals("/termial/micro/student/microMessage/updateReadStatus")) {
				send(ex, 200, JSON, updateReadStatus(p));
			} else if (path.equals("/user/account/profile/changeIcon")) {
				send(ex, 200, JSON, changeIcon(p));
			} else {
				send(ex, 404, TEXT, "not found: " + path);
			}
		} catch (RuntimeException e) {
			send(ex, 400, TEXT, "bad request: " + e);
		} finally {
			ex.close();
		}
	}

	// ---- endpoints ----

	private String login(Map<String, String> p) {
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, String> e : p.entrySet()) {
			if (!e.getKey().equals("signature")) {
				values.add(e.getValue());
			}
		}
		if (!WechatCallbackApi.isLegitimacyApi(values.toArray(new String[0]), p.get("signature"))) {
			return result("060112", "签名错误");
		}
		for (Student s : data.students) {
			if (s.username.equals(p.get("username")) && s.password.equals(p.get("password"))) {
				JsonObject u = new JsonObject();
				u.addProperty("webUserId", s.webUserId);
				u.addProperty("name", s.name);
				u.addProperty("headUrl", s.headUrl);
				return gson.toJson(u);
			}
		}
		return result("060113", "用户名或密码错误");
	}

	private String subjects(Map<String, String> p) {
		JsonArray a = new JsonArray();
		SchoolClass c = classOf(student(p.get("userId")));
		if (c != null) {
			for (String name : c.subjects) {
				JsonObject o = new JsonObject();
				o.addProperty("name", name);
				a.add(o);
			}
		}
		return gson.toJson(a);
	}

	private String team(Map<String, String> p) {
		SchoolClass c = classOf(student(p.get("userId")));
		if (c == null) {
			return result("020101", "学生不存在");
		}
		JsonObject o = new JsonObject();
		o.addProperty("name", c.name);
		return ok(o);
	}

	private String studyList(Map<String, String> p) {
		String userId = p.get("userId");
		List<Homework> list = homework(userId, p.get("subjectName"), p.get("publishUuid"), false);
		JsonObject r = new JsonObject();
		// "rows" 必须在第一个：应用把第一个值改写成 data
		r.add("rows", rows(page(list, num(p, "pageSize"), num(p, "pageNo")), userId));
		r.addProperty("total", list.size());
		return gson.toJson(r);
	}

	private String unStudyList(Map<String, String> p) {
		String userId = p.get("userId");
		List<Homework> list = homework(userId, p.get("subjectName"), null, true);
		JsonObject o = new JsonObject();
		o.add("unStudyList", rows(page(list, num(p, "pageSize"), num(p, "pageNumber")), userId));
		return ok(o);
	}

	private String saveRecord(Map<String, String> p) {
		String userId = p.get("userId");
		String microId = p.get("microId");
		Lesson lesson = null;
		for (Homework h : homework(userId, null, p.get("publishLessonId"), false)) {
			for (Lesson l : h.lessons) {
				if (l.id.equals(microId)) {
					lesson = l;
				}
			}
		}
		if (lesson == null) {
			return "fail: unknown lesson";
		}
		Progress pr = progress.get(userId + "/" + microId);
		if (pr == null) {
			pr = new Progress();
			pr.userId = userId;
			pr.microId = microId;
			progress.put(userId + "/" + microId, pr);
		}
		pr.finishedFlag = num(p, "finishedFlag");
		pr.lastPlayTime = num(p, "lastPlayTime");
		return "success";
	}

	private String listMessages(Map<String, String> p) {
		List<Message> mine = new ArrayList<Message>();
		for (Message m : data.messages) {
			if (m.studentUserId.equals(p.get("studentUserId"))) {
				mine.add(m);
			}
		}
		JsonArray a = new JsonArray();
		for (Message m : page(mine, num(p, "pageSize"), num(p, "pageNumber"))) {
			JsonObject o = new JsonObject();
			o.addProperty("id", m.id);
			o.addProperty("publishUuid", m.publishUuid);
			o.addProperty("relateName", m.relateName);
			o.addProperty("publisherName", m.publisherName);
			o.addProperty("finishDate", m.finishDate);
			o.addProperty("read", m.read);
			a.add(o);
		}
		return ok(a);
	}

	private String deleteMessage(Map<String, String> p) {
		int id = num(p, "id");
		for (Iterator<Message> it = data.messages.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return result("0", null);
			}
		}
		return result("020101", "消息不存在");
	}

	private String updateReadStatus(Map<String, String> p) {
		// ids 形如 ["12","15"]
		String ids = p.get("ids") == null ? "" : p.get("ids");
		int found = 0;
		for (String id : ids.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
			for (Message m : data.messages) {
				if (String.valueOf(m.id).equals(id.trim())) {
					m.read = true;
					found++;
				}
			}
		}
		return found > 0 ? result("0", null) : result("020101", "消息不存在");
	}

	private String upload(HttpExchange ex) throws IOException {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		int at = ct == null ? -1 : ct.indexOf("boundary=");
		if (at < 0) {
			return result("020101", "不是 multipart 请求");
		}
		String boundary = "--" + ct.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
		// ISO-8859-1 把每个字节对应成一个字符，取回字节时不变
		String body = new String(readBody(ex), StandardCharsets.ISO_8859_1);
		for (String part : body.split(Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0 || !part.substring(0, headEnd).contains("name=\"file\"")) {
				continue;
			}
			String type = "application/octet-stream";
			for (String line : part.substring(0, headEnd).split("\r\n")) {
				if (line.toLowerCase().startsWith("content-type:")) {
					type = line.substring("content-type:".length()).trim();
				}
			}
			String content = part.substring(headEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			String uuid = UUID.randomUUID().toString();
			files.put("upload/" + uuid, new StoredFile(content.getBytes(StandardCharsets.ISO_8859_1), type));
			JsonObject r = new JsonObject();
			r.addProperty("result", "0");
			r.addProperty("data", uuid);
			return gson.toJson(r);
		}
		return result("020101", "缺少 file");
	}

	private String changeIcon(Map<String, String> p) {
		Student s = student(p.get("userId"));
		String uuid = p.get("iconUuid");
		if (s == null || !files.containsKey("upload/" + uuid)) {
			return result("020101", "用户或文件不存在");
		}
		s.headUrl = getUrl() + "/files/upload/" + uuid;
		return result("0", null);
	}

	// ---- helpers ----

	private Student student(String webUserId) {
		for (Student s : data.students) {
			if (s.webUserId.equals(webUserId)) {
				return s;
			}
		}
		return null;
	}

	private SchoolClass classOf(Student s) {
		if (s != null) {
			for (SchoolClass c : data.classes) {
				if (c.name.equals(s.className)) {
					return c;
				}
			}
		}
		return null;
	}

	/** The student's class's homework; an empty or null filter takes all. */
	private List<Homework> homework(String userId, String subjectName, String publishUuid, boolean unfinishedOnly) {
		List<Homework> list = new ArrayList<Homework>();
		SchoolClass c = classOf(student(userId));
		if (c != null) {
			for (Homework h : c.homework) {
				if (matches(h.subjectName, subjectName) && matches(h.publishMicroLessonId, publishUuid)
						&& (!unfinishedOnly || finishedCount(h, userId) < h.lessons.size())) {
					list.add(h);
				}
			}
		}
		return list;
	}

	private static boolean matches(String value, String filter) {
		return filter == null || filter.isEmpty() || filter.equals(value);
	}

	private int finishedCount(Homework h, String userId) {
		int n = 0;
		for (Lesson l : h.lessons) {
			Progress pr = progress.get(userId + "/" + l.id);
			if (pr != null && pr.finishedFlag == 1) {
				n++;
			}
		}
		return n;
	}

	/** HomeWorkBean JSON for each homework, with that student's progress. */
	private JsonArray rows(List<Homework> list, String userId) {
		JsonArray rows = new JsonArray();
		for (Homework h : list) {
			JsonObject o = new JsonObject();
			o.addProperty("title", h.title);
			o.addProperty("publiserId", h.publiserId);
			o.addProperty("fmtStartDate", h.startDate);
			o.addProperty("fmtFinishedDate", h.finishDate);
			JsonArray micro = new JsonArray();
			for (Lesson l : h.lessons) {
				Progress pr = progress.get(userId + "/" + l.id);
				JsonObject m = new JsonObject();
				m.addProperty("id", l.id);
				m.addProperty("title", l.title);
				m.addProperty("httpUrl", getUrl() + "/files/lessons/" + l.file + ".mp4");
				m.addProperty("thumbUrl", getUrl() + "/files/thumbs/" + l.file + ".png");
				m.addProperty("finishedFlag", pr == null ? 0 : pr.finishedFlag);
				m.addProperty("formatLastPlayTime", String.valueOf(pr == null ? 0 : pr.lastPlayTime));
				micro.add(m);
			}
			o.add("microArray", micro);
			o.addProperty("publishMicroLessonId", h.publishMicroLessonId);
			o.addProperty("subjectName", h.subjectName);
			o.addProperty("finishedCount", finishedCount(h, userId));
			o.addProperty("publisherName", h.publisherName);
			rows.add(o);
		}
		return rows;
	}

	/** Page pageNo (from 1) of pageSize items; past the end an empty list. */
	private static <T> List<T> page(List<T> all, int pageSize, int pageNo) {
		int from = (pageNo - 1) * pageSize;
		if (pageSize <= 0 || from < 0 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize)));
	}

	private String ok(JsonElement data) {
		JsonObject r = new JsonObject();
		r.addProperty("result", "0");
		r.add("data", data);
		return gson.toJson(r);
	}

	private String result(String code, String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("result", code);
		if (msg != null) {
			r.addProperty("msg", msg);
		}
		return gson.toJson(r);
	}

	private static int num(Map<String, String> p, String key) {
		return Integer.parseInt(p.get(key).trim());
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		try {
			for (String pair : body.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return p;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	// ---- placeholder files ----

	/** A few KB standing in for a lesson video. */
	private static byte[] lessonBytes(String name) {
		byte[] pattern = ("placeholder lesson " + name + "\n").getBytes(StandardCharsets.UTF_8);
		byte[] b = new byte[4096];
		for (int i = 0; i < b.length; i++) {
			b[i] = pattern[i % pattern.length];
		}
		return b;
	}

	/** An 8x8 PNG of one colour. */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 8; y++) {
				raw.write(0); // 过滤类型 none
				for (int x = 0; x < 8; x++) {
					raw.write(rgb >> 16);
					raw.write(rgb >> 8);
					raw.write(rgb);
				}
			}
			ByteArrayOutputStream idat = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(idat);
			z.write(raw.toByteArray());
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			d.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			// 宽、高、位深 8、颜色类型 2 (RGB)、压缩、过滤、隔行
			chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(new byte[] { 8, 2, 0, 0, 0 }).array());
			chunk(d, "IDAT", idat.toByteArray());
			chunk(d, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		d.writeInt(body.length);
		d.write(t);
		d.write(body);
		d.writeInt((int) crc.getValue());
	}
}
