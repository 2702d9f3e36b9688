/*
 * Stand-in for the web mail service the app talks to (../shared/PROTOCOL.md): the real one keeps
 * the user's account and fetches and sends mail through the user's own POP3, IMAP and webmail
 * accounts. This one keeps users, mailboxes, messages, attachments and contacts in memory and
 * delivers mail only between the mailboxes it holds. Every account stays unpaid: a new account
 * has a free trial of 30 days, after which every authenticated request but payment_info answers
 * code 5. Other GET paths are served as files from a folder.
 *
 * java standin.WebService --port N [--data FILE] [--min-version V] [--files DIR]
 *
 * The data file holds tab-separated lines:
 *   user     login  password  email  signup date (yyyy-mm-dd)
 *   mailbox  login  name      address  protocol
 *   mail     address  from  subject  body  [picture file, beside the data file]
 *   contact  login  email  name
 *   folders  host  login  folder,folder,...
 */
package standin;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class WebService {

    public static final String SENT = "g\u01b0\u0309i";
    static final long TRIAL_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public static final class User {
        public String login, password, email, phone, signature = "";
        public long signup;
        public final List<Mailbox> mailboxes = new ArrayList<Mailbox>();
        public final List<String[]> contacts = new ArrayList<String[]>();
        public final List<Map<String, String>> payments = new ArrayList<Map<String, String>>();
    }

    public static final class Mailbox {
        public int id;
        public User owner;
        public Map<String, String> settings = new HashMap<String, String>();
        public final List<Mail> mails = new ArrayList<Mail>();

        public String get(String key) {
            String v = settings.get(key);
            return v == null ? "" : v;
        }
    }

    public static final class Mail {
        public int id;
        public long time;
        public String from, to, cc, subject, body;
        public boolean fwd, rply, seen;
        public final List<Integer> attachments = new ArrayList<Integer>();
    }

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<Integer, String> attachments = new HashMap<Integer, String>();
    private final Map<Integer, byte[]> attachmentData = new HashMap<Integer, byte[]>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final Map<String, List<String>> folders = new HashMap<String, List<String>>();
    private final String minVersion;
    private final Path files;
    private int nextId = 1;
    private HttpServer server;

    public WebService(Path data, String minVersion, Path files) throws IOException {
        this.minVersion = minVersion;
        this.files = files;
        if (data != null) {
            load(data);
        }
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opts = new HashMap<String, String>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opts.put(args[i], args[i + 1]);
        }
        String data = opts.get("--data");
        String dir = opts.get("--files");
        WebService service = new WebService(data == null ? null : Paths.get(data), opts.get("--min-version"),
                dir == null ? null : Paths.get(dir));
        service.start(Integer.parseInt(opts.get("--port")));
        System.out.println("stand-in web service on port " + service.port());
    }

    public synchronized void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            switch (f[0]) {
            case "user":
                User u = addUser(f[1], f[2], f[3], "");
                u.signup = LocalDate.parse(f[4]).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
                break;
            case "mailbox":
                Map<String, String> s = new HashMap<String, String>();
                s.put("name", f[2]);
                s.put("email_address", f[3]);
                s.put("protocol", f[4]);
                addMailbox(users.get(f[1]), s);
                break;
            case "mail":
                receive(f[1], f[2], f[3], f[4].replace("\\n", "\n"),
                        f.length > 5 ? data.resolveSibling(f[5]) : null);
                break;
            case "contact":
                users.get(f[1]).contacts.add(new String[] { Integer.toString(nextId++), f[2], f[3] });
                break;
            case "folders":
                folders.put(f[1] + "\t" + f[2], Arrays.asList(f[3].split(",")));
                break;
            default:
            }
        }
    }

    private User addUser(String login, String password, String email, String phone) {
        User u = new User();
        u.login = login;
        u.password = password;
        u.email = email;
        u.phone = phone;
        u.signup = System.currentTimeMillis();
        users.put(login, u);
        Map<String, String> sent = new HashMap<String, String>();
        sent.put("name", "Th\u01b0 \u0111a\u0303 g\u01b0\u0309i");
        sent.put("email_address", email);
        sent.put("protocol", SENT);
        addMailbox(u, sent);
        return u;
    }

    /** New mailboxes go before the sent-mail one, which stays last. */
    private Mailbox addMailbox(User u, Map<String, String> settings) {
        Mailbox b = new Mailbox();
        b.id = nextId++;
        b.owner = u;
        b.settings = settings;
        u.mailboxes.add(SENT.equals(settings.get("protocol")) ? u.mailboxes.size() : u.mailboxes.size() - 1, b);
        return b;
    }

    /**
     * Mail arriving from outside: stored in every mailbox that has the address, with the picture
     * file, if any, as its attachment.
     */
    public synchronized void receive(String to, String from, String subject, String body, Path picture) throws IOException {
        Mail m = new Mail();
        m.from = from;
        m.to = to;
        m.cc = "";
        m.subject = subject;
        m.body = body;
        if (picture != null) {
            int id = nextId++;
            attachments.put(id, picture.getFileName().toString());
            attachmentData.put(id, Files.readAllBytes(picture));
            m.attachments.add(id);
        }
        deliver(m);
    }

    /** Stores the mail in every mailbox (not a sent-mail one) whose address is among To and Cc. */
    private void deliver(Mail m) {
        String rcpt = (m.to + "," + m.cc).toLowerCase();
        for (User u : users.values()) {
            for (Mailbox b : u.mailboxes) {
                String address = b.get("email_address").toLowerCase();
                if (!SENT.equals(b.get("protocol")) && address.length() > 0 && Arrays.stream(rcpt.split(","))
                        .anyMatch(a -> a.trim().equals(address))) {
                    b.mails.add(copy(m));
                }
            }
        }
    }

    private Mail copy(Mail m) {
        Mail c = new Mail();
        c.id = nextId++;
        c.time = System.currentTimeMillis() / 1000;
        c.from = m.from;
        c.to = m.to;
        c.cc = m.cc;
        c.subject = m.subject;
        c.body = m.body;
        c.attachments.addAll(m.attachments);
        return c;
    }

    /* ==== HTTP ==== */

    private static final class Answer extends Exception {
        final int code;

        Answer(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                serveFile(ex);
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String path = ex.getRequestURI().getPath();
            byte[] out;
            synchronized (this) {
                if (type != null && type.startsWith("multipart/form-data")) {
                    out = xml(upload(type, body));
                } else {
                    Map<String, String> form = parseForm(new String(body, StandardCharsets.UTF_8));
                    try {
                        if (path.startsWith("/image/show/")) {
                            out = showImage(user(form, path), path, form);
                        } else {
                            out = xml(answer(path, form));
                        }
                    } catch (Answer a) {
                        out = xml("<rsp stat=\"fail\"><err code=\"" + a.code + "\" msg=\"" + esc(a.getMessage())
                                + "\"/></rsp>");
                    }
                }
            }
            send(ex, 200, path.startsWith("/image/show/") ? "application/octet-stream" : "text/xml; charset=UTF-8", out);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] xml(String inner) {
        String s = inner.startsWith("<rsp") ? inner : "<rsp stat=\"ok\">" + inner + "</rsp>";
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + s).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private void serveFile(HttpExchange ex) throws IOException {
        Path p = files == null ? null : files.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (p == null || !p.startsWith(files) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/octet-stream", Files.readAllBytes(p));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String tag(String name, Object value) {
        return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
    }

    private static int id(String path) {
        return Integer.parseInt(path.substring(path.lastIndexOf('/') + 1));
    }

    private static String arg(Map<String, String> form, String name) {
        String v = form.get(name);
        return v == null ? "" : v;
    }

    /** The user of the auth token; an unknown token is code 2, an ended trial code 5. */
    private User user(Map<String, String> form, String path) throws Answer {
        User u = tokens.get(form.get("auth_token"));
        if (u == null) {
            throw new Answer(2, "Token expired");
        }
        if (System.currentTimeMillis() > u.signup + TRIAL_MILLIS && !path.startsWith("/user/payment_info")) {
            throw new Answer(5, "Payment needed");
        }
        return u;
    }

    private static Mailbox mailbox(User u, int id) throws Answer {
        for (Mailbox b : u.mailboxes) {
            if (b.id == id) {
                return b;
            }
        }
        throw new Answer(20, "No such mailbox");
    }

    private String answer(String path, Map<String, String> form) throws Answer {
        if (path.startsWith("/login/test_connection")) {
            return "";
        }
        if (path.startsWith("/login/do_login")) {
            return login(form);
        }
        if (path.startsWith("/signup/create")) {
            if (users.containsKey(arg(form, "user[login]"))) {
                throw new Answer(11, "Login already taken");
            }
            addUser(arg(form, "user[login]"), arg(form, "user[password]"), arg(form, "user[registration_email]"),
                    arg(form, "user[phone_number]"));
            return "";
        }
        if (path.startsWith("/login/do_forgot_password")) {
            return "";
        }
        if (path.startsWith("/signup/imap_folders")) {
            List<String> list = folders.get(arg(form, "host") + "\t" + arg(form, "login"));
            StringBuilder sb = new StringBuilder("<imap_folders>");
            for (String f : list == null ? Arrays.asList("INBOX") : list) {
                sb.append(tag("name", f));
            }
            return sb.append("</imap_folders>").toString();
        }
        User u = user(form, path);
        if (path.startsWith("/user/do_password_change")) {
            if (!u.password.equals(arg(form, "user_password"))) {
                throw new Answer(12, "Wrong password");
            }
            u.password = arg(form, "new_password");
            return "";
        }
        if (path.startsWith("/user/set_signature")) {
            u.signature = arg(form, "signature");
            return "";
        }
        if (path.startsWith("/user/payment_info")) {
            u.payments.add(form);
            return "";
        }
        if (path.startsWith("/service/list")) {
            return services(u);
        }
        if (path.startsWith("/email_service/create")) {
            Map<String, String> settings = serviceSettings(form);
            for (Mailbox b : u.mailboxes) {
                if (!SENT.equals(b.get("protocol")) && b.get("email_address").equalsIgnoreCase(settings.get("email_address"))) {
                    throw new Answer(13, "Mailbox already exists");
                }
            }
            addMailbox(u, settings);
            return "";
        }
        if (path.startsWith("/email_service/update/")) {
            mailbox(u, id(path)).settings = serviceSettings(form);
            return "";
        }
        if (path.startsWith("/email_service/destroy/")) {
            u.mailboxes.remove(mailbox(u, id(path)));
            return "";
        }
        if (path.startsWith("/email_service/position_first/")) {
            Mailbox b = mailbox(u, id(path));
            u.mailboxes.remove(b);
            u.mailboxes.add(0, b);
            return "";
        }
        if (path.startsWith("/email_message/list/")) {
            return list(mailbox(u, id(path)), form);
        }
        if (path.startsWith("/email_message/show/")) {
            return show(u, id(path), form);
        }
        if (path.startsWith("/compose/send_message/")) {
            sendMail(u, mailbox(u, id(path)), form);
            return "";
        }
        if (path.startsWith("/contact/list")) {
            StringBuilder sb = new StringBuilder("<contacts>");
            for (String[] c : u.contacts) {
                sb.append("<contact>").append(tag("id", c[0])).append(tag("upd", 0)).append(tag("email", c[1]))
                        .append(tag("name", c[2])).append("<p1/><p2/><p3/><p4/><addr/></contact>");
            }
            return sb.append("</contacts>").toString();
        }
        if (path.startsWith("/contact/create_list")) {
            for (String address : arg(form, "contact_list").split(",")) {
                if (address.length() > 0 && u.contacts.stream().noneMatch(c -> c[1].equalsIgnoreCase(address))) {
                    u.contacts.add(new String[] { Integer.toString(nextId++), address, "" });
                }
            }
            return "";
        }
        throw new Answer(404, "Unknown request " + path);
    }

    private String login(Map<String, String> form) throws Answer {
        User u = users.get(arg(form, "user_login"));
        if (u == null || !u.password.equals(arg(form, "user_password"))) {
            throw new Answer(10, "Wrong login or password");
        }
        if (minVersion != null && compareVersions(arg(form, "client_version"), minVersion) < 0) {
            throw new Answer(6, "Client too old");
        }
        String token = Long.toHexString(Double.doubleToLongBits(Math.random())) + nextId++;
        tokens.put(token, u);
        return tag("token", token) + "<services>" + services(u) + "</services>";
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static Map<String, String> serviceSettings(Map<String, String> form) {
        Map<String, String> s = new HashMap<String, String>();
        for (Map.Entry<String, String> e : form.entrySet()) {
            if (e.getKey().startsWith("email_service[")) {
                s.put(e.getKey().substring(14, e.getKey().length() - 1), e.getValue());
            }
        }
        return s;
    }

    private static String service(Mailbox b) {
        int unread = 0, hi = 0;
        for (Mail m : b.mails) {
            unread += m.seen ? 0 : 1;
            hi = Math.max(hi, m.id);
        }
        return "<email_service>" + tag("id", b.id) + tag("name", b.get("name")) + tag("address", b.get("email_address"))
                + tag("protocol", b.get("protocol")) + tag("unread", unread) + tag("count", b.mails.size())
                + tag("hi_id", hi) + tag("los", 0) + "</email_service>";
    }

    private static String services(User u) {
        StringBuilder sb = new StringBuilder("<email_services>");
        for (Mailbox b : u.mailboxes) {
            sb.append(service(b));
        }
        return sb.append("</email_services>").toString();
    }

    private static boolean matches(String value, String search) {
        return search.length() == 0 || (value != null && value.toLowerCase().contains(search.toLowerCase()));
    }

    private String list(Mailbox b, Map<String, String> form) {
        for (String id : arg(form, "deleted_ids").split(",")) {
            b.mails.removeIf(m -> id.trim().equals(Integer.toString(m.id)));
        }
        int max = Integer.parseInt(arg(form, "max_messages"));
        int minId = Integer.parseInt(arg(form, "minimum_id"));
        int length = Integer.parseInt(arg(form, "message_length"));
        int page = Integer.parseInt(arg(form, "page"));
        List<Mail> found = new ArrayList<Mail>();
        for (int i = b.mails.size() - 1; i >= 0; i--) {
            Mail m = b.mails.get(i);
            if (m.id >= minId && matches(m.from, arg(form, "search_from")) && matches(m.to, arg(form, "search_to"))
                    && matches(m.cc, arg(form, "search_cc")) && matches(m.subject, arg(form, "search_subj"))) {
                found.add(m);
            }
        }
        StringBuilder sb = new StringBuilder(service(b)).append("<msgl>");
        for (int i = (page - 1) * max; i < found.size() && i < page * max; i++) {
            sb.append(msg(found.get(i), 0, length));
        }
        return sb.append("</msgl>").toString();
    }

    private String msg(Mail m, int offset, int length) {
        String body = m.body.substring(Math.min(offset, m.body.length()), Math.min(m.body.length(), offset + length));
        StringBuilder sb = new StringBuilder("<msg>").append(tag("id", m.id)).append(tag("time", m.time))
                .append(tag("date", m.time)).append(tag("sub", m.subject)).append(tag("from", m.from))
                .append(tag("to", m.to)).append(tag("fwd", m.fwd)).append(tag("rply", m.rply))
                .append(tag("seen", m.seen)).append(tag("img", false)).append(tag("att", !m.attachments.isEmpty()))
                .append(tag("size", m.body.length())).append(tag("shown", body.length())).append(tag("offs", offset))
                .append("<body enc=\"none\">").append(esc(body)).append("</body><attachments>");
        for (int id : m.attachments) {
            sb.append("<attachment>").append(tag("id", id)).append(tag("name", attachments.get(id))).append("</attachment>");
        }
        return sb.append("</attachments></msg>").toString();
    }

    private Mail find(User u, int id) throws Answer {
        for (Mailbox b : u.mailboxes) {
            for (Mail m : b.mails) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        throw new Answer(21, "No such message");
    }

    private String show(User u, int id, Map<String, String> form) throws Answer {
        Mail m = find(u, id);
        m.seen = true;
        return "<msgl>" + msg(m, Integer.parseInt(arg(form, "message_offset")),
                Integer.parseInt(arg(form, "message_length"))) + "</msgl>";
    }

    private void sendMail(User u, Mailbox from, Map<String, String> form) throws Answer {
        Mail m = new Mail();
        m.from = from.get("email_address");
        m.to = arg(form, "msg_to");
        m.cc = arg(form, "msg_cc");
        m.subject = arg(form, "msg_subject");
        m.body = arg(form, "msg_body") + (u.signature.length() > 0 ? "\n\n" + u.signature : "");
        for (int i = 0; form.containsKey("attachment" + i); i++) {
            m.attachments.add(Integer.valueOf(arg(form, "attachment" + i)));
        }
        if (form.containsKey("reply")) {
            find(u, Integer.parseInt(arg(form, "reply"))).rply = true;
        }
        if (form.containsKey("fwd")) {
            find(u, Integer.parseInt(arg(form, "fwd"))).fwd = true;
        }
        for (Mailbox b : u.mailboxes) {
            if (SENT.equals(b.get("protocol"))) {
                b.mails.add(copy(m));
            }
        }
        deliver(m);
    }

    /** A multipart upload: attachname is the file name, attachdata the bytes. */
    private String upload(String type, byte[] body) {
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<String, byte[]>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, boundary, start + boundary.length);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int n = head.indexOf("name=\"") + 6;
            parts.put(head.substring(n, head.indexOf('"', n)), Arrays.copyOfRange(body, headEnd + 4, next - 2));
            start = next;
        }
        int id = nextId++;
        attachments.put(id, new String(parts.get("attachname"), StandardCharsets.UTF_8));
        attachmentData.put(id, parts.get("attachdata"));
        return "<attachment>" + tag("id", id) + "</attachment>";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** The stored bytes, fitted to size=WxH when the JDK can read the image. */
    private byte[] showImage(User u, String path, Map<String, String> form) throws IOException, Answer {
        byte[] data = attachmentData.get(id(path));
        if (data == null) {
            throw new Answer(22, "No such attachment");
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
        String[] size = arg(form, "size").split("x");
        if (img == null || size.length != 2) {
            return data;
        }
        double scale = Math.min(1.0, Math.min(Double.parseDouble(size[0]) / img.getWidth(),
                Double.parseDouble(size[1]) / img.getHeight()));
        int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(img, 0, 0, w, h, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, "png", bytes);
        return bytes.toByteArray();
    }
}
