package evdera;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Phone;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import standin.WebService;

/**
 * One user's session: the stand-in web service on a free port of this machine and the MIDlet in
 * the headless phone, with the flows that many jobs start from.
 */
public abstract class Session {

    public static final String LOGIN = "\u0110\u0103ng nh\u00e2\u0323p";
    public static final String PASSWORD = "M\u00e2\u0323t kh\u00e2\u0309u";
    public static final String HOME = "Trang chu\u0309";
    public static final String OK = "Ok";
    public static final String YES = "Co\u0301";
    public static final String NO = "Kh\u00f4ng";
    public static final String BACK = "Tr\u01a1\u0309 v\u00ea\u0300";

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
    }

    /** Starts the stand-in with these data lines; TODAY stands for today's date. */
    protected void serve(String... lines) throws Exception {
        serve(null, lines);
    }

    protected void serve(String minVersion, String... lines) throws Exception {
        File data = folder.newFile("data.tsv");
        Files.write(data.toPath(), String.join("\n", lines).replace("TODAY", LocalDate.now().toString()).getBytes("UTF-8"));
        server = new WebService(data.toPath(), minVersion, new File("stubs/www").toPath());
        server.start(0);
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + server.port();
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

    protected void answer(boolean yes) throws Exception {
        Displayable question = phone.waitFor(app.get_questionAlert());
        phone.command(yes ? YES : NO);
    }
}
