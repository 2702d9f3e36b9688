package evdera;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.microedition.lcdui.Phone;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.WebService;

/**
 * One user's session: the stand-in web service on a free port of this machine and the MIDlet in
 * the headless phone, with the flows that many tests start from.
 */
public abstract class Session {

    public static final String LOGIN = "\u0110\u0103ng nh\u00e2\u0323p";
    public static final String PASSWORD = "M\u00e2\u0323t kh\u00e2\u0309u";
    public static final String HOME = "Trang chu\u0309";
    public static final String OK = "Ok";
    public static final String YES = "Co\u0301";
    public static final String NO = "Kh\u00f4ng";
    public static final String BACK = "Tr\u01a1\u0309 v\u00ea\u0300";

    // home menu
    public static final String VIEW_MAILBOX = "Xem h\u00f4\u0323p th\u01b0";
    public static final String SELECT_MAILBOX = "Cho\u0323n h\u00f4\u0323p th\u01b0";
    public static final String CHANGE_PASSWORD = "Thay \u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u";
    public static final String SETTINGS = "Ca\u0300i \u0111\u0103\u0323t";
    public static final String UPDATE = "C\u00e2\u0323p nh\u00e2\u0323t ph\u00e2\u0300n m\u00ea\u0300m";
    public static final String QUIT = "Thoa\u0301t";
    public static final String LOGOUT = "\u0110\u0103ng xu\u00e2\u0301t";
    public static final String HELP = "Tr\u01a1\u0323 giu\u0301p";
    // message-screen menu
    public static final String COMPOSE = "So\u0323an th\u01b0";
    public static final String REPLY = "Tra\u0309 l\u01a1\u0300i";
    public static final String FORWARD = "Chuy\u00ea\u0309n ti\u00ea\u0301p";
    public static final String MARK = "\u0110a\u0301nh d\u00e2\u0301u";
    public static final String VIEW_ATTACHMENT = "Xem t\u00e2\u0323p \u0111i\u0301nh ke\u0300m";
    public static final String DELETE = "Xo\u0301a";
    public static final String SEARCH = "Ti\u0300m ki\u00ea\u0301m";

    /** alice1 has two mailboxes with two messages in the first; bobby1 has one. */
    public static final String[] PEOPLE = {
        "user\talice1\tsecret1\talice@home.example\tTODAY",
        "mailbox\talice1\tInbox\talice@mail.example\tpop",
        "mailbox\talice1\tWork\talice@work.example\timap",
        "user\tbobby1\tsecret2\tbob@home.example\tTODAY",
        "mailbox\tbobby1\tInbox\tbob@mail.example\tpop",
        "mail\talice@mail.example\tcarol@else.example\tHello\tFirst body",
        "mail\talice@mail.example\tdave@else.example\tLunch\tsee http://lunch.example/menu today",
    };

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected WebService server;
    protected Phone phone;
    protected Evdera app;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        if (scripted != null) {
            scripted.stop();
        }
    }

    /** Starts the stand-in with these data lines; TODAY stands for today's date. */
    protected void serve(String... lines) throws Exception {
        serveFrom(null, lines);
    }

    /** Starts the stand-in that refuses clients older than minVersion. */
    protected void serveFrom(String minVersion, String... lines) throws Exception {
        File data = folder.newFile("data.tsv");
        Files.write(data.toPath(), String.join("\n", lines).replace("TODAY", LocalDate.now().toString()).getBytes("UTF-8"));
        server = new WebService(data.toPath(), minVersion, new File("stubs/www").toPath());
        server.start(0);
    }

    /** Where the app is pointed: the stand-in, or the scripted server when a test starts one. */
    protected ScriptedServer scripted;

    protected String serverUrl() {
        return scripted != null ? scripted.url() : "http://127.0.0.1:" + server.port();
    }

    protected File homeDir() {
        return folder.getRoot();
    }

    /** Starts the app pointed at the stand-in; the first run ends on the welcome form. */
    protected void startApp() throws Exception {
        phone = Phone.start("evdera.Evdera", homeDir(), "Evdera-Server: " + serverUrl());
        app = (Evdera) phone.midlet;
    }

    protected void firstRun() throws Exception {
        startApp();
        phone.waitFor(app.get_welcomeForm());
    }

    /** From the first run to the home menu. */
    protected void home() throws Exception {
        firstRun();
        phone.command(OK);
        phone.waitFor(app.get_userInfo());
        phone.command(HOME);
        phone.waitFor(app.get_homeList());
    }

    /** Fills the login form and gives its Log in command. */
    protected void logIn(String login, String password) throws Exception {
        phone.select(LOGIN);
        phone.waitFor(app.get_loginForm());
        phone.type(LOGIN, login);
        phone.type(PASSWORD, password);
        phone.command(LOGIN);
    }

    /** Logs alice1 in from a first run; ends on page 1 of her first mailbox. */
    protected MainCanvas loggedIn() throws Exception {
        home();
        logIn("alice1", "secret1");
        return rows(2);
    }

    /** Waits for the message list with that many rows. */
    protected MainCanvas rows(int count) throws Exception {
        MainCanvas canvas = app.get_mainCanvas();
        phone.waitFor(count + " rows", d -> d == canvas && canvas.rowCount() == count);
        return canvas;
    }

    /** Answers the app's question; returns its text. */
    protected String answer(boolean yes) throws Exception {
        phone.waitFor(app.get_questionAlert());
        String text = app.get_questionAlert().getString();
        phone.command(yes ? YES : NO);
        return text;
    }

    /** From the message list through the left soft key to an entry of the message-screen menu. */
    protected void menu(String entry) throws Exception {
        phone.key(Phone.LEFT_SOFT);
        phone.waitFor(app.get_canvasMenu());
        phone.select(entry);
    }

    /** From the message list to the home menu and one of its entries. */
    protected void homeMenu(String entry) throws Exception {
        menu("Menu chi\u0301nh");
        phone.waitFor(app.get_homeList());
        phone.select(entry);
    }

    /** From the message list to the mailbox list. */
    protected void mailboxes() throws Exception {
        homeMenu(SELECT_MAILBOX);
        phone.waitFor(app.get_serviceList());
    }

    /** The names of the user's mailboxes on the stand-in, in order. */
    protected String serverMailboxes(String login) {
        StringBuilder sb = new StringBuilder();
        for (WebService.Mailbox b : server.users.get(login).mailboxes) {
            sb.append(b.get("name")).append(' ').append(b.get("email_address")).append(' ').append(b.get("protocol")).append(';');
        }
        return sb.toString();
    }

    /** Waits up to 40 s for the stand-in (or anything else) to reach a state. */
    protected void until(String what, java.util.function.BooleanSupplier test) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        while (!test.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + what);
            }
            Thread.sleep(100);
        }
    }

    /** The mails of a user's mailbox on the stand-in, by its address. */
    protected java.util.List<WebService.Mail> mails(String login, String address) {
        for (WebService.Mailbox b : server.users.get(login).mailboxes) {
            if (b.get("email_address").equals(address) && !WebService.SENT.equals(b.get("protocol"))) {
                return b.mails;
            }
        }
        throw new AssertionError("no mailbox " + address);
    }

    protected java.util.List<WebService.Mail> sent(String login) {
        java.util.List<WebService.Mailbox> boxes = server.users.get(login).mailboxes;
        return boxes.get(boxes.size() - 1).mails;
    }

    protected static boolean has(java.util.List<WebService.Mail> mails, String subject) {
        return mails.stream().anyMatch(m -> m.subject.equals(subject));
    }

    /** In the composer: moves the cursor down that many rows and opens the row. */
    protected void composeRow(int down) {
        for (int i = 0; i < down; i++) {
            phone.key(Phone.DOWN);
        }
        phone.key(Phone.FIRE);
    }

    /** In the composer, from the To row: edits the row that many below To, then comes back to To. */
    protected void fill(int row, String text) throws Exception {
        composeRow(row);
        if (phone.waitFor("the editor", d -> d == app.get_composeForm() || d == app.get_messageBody()) == app.get_messageBody()) {
            app.get_messageBody().setString(text);
        } else {
            app.get_msgCompose().setString(text);
        }
        phone.command(OK);
        phone.waitFor(app.get_mainCanvas());
        for (int i = 0; i < row; i++) {
            phone.key(Phone.UP);
        }
    }

    /** From the attachment menu: the camera takes a picture, which the composer shows as attached. */
    protected void capture(String name) throws Exception {
        phone.waitFor(app.get_attachmentMenu());
        phone.select("Camera");
        phone.waitFor("the camera", d -> d instanceof evdera.extra.CameraCanvas);
        Thread.sleep(500);
        phone.key(Phone.FIRE);
        phone.waitFor("the capture attached", d -> d == app.get_mainCanvas() && phone.screen().shows(name));
    }

    /** Dismisses the alert now shown and returns its text. */
    protected String alert() throws Exception {
        String text = phone.waitForAlert();
        phone.dismiss();
        return text;
    }
}
