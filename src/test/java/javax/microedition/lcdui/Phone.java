package javax.microedition.lcdui;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.Predicate;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The user's hands on MicroEmulator's headless phone: starts a MIDlet, reads the screen, gives
 * commands, selects list entries, types into fields and presses keys. It lives in the lcdui
 * package to reach the commands and listener of a screen.
 */
public final class Phone {

    public final MIDlet midlet;

    /** The URLs the MIDlet asked the platform to open. */
    public static final java.util.List<String> OPENED = new java.util.concurrent.CopyOnWriteArrayList<String>();

    private static final String REQUEST = "MIDlet requests that the device handle the following URL: ";

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Starts the MIDlet with its RMS and file system under home, and the given JAD attributes
     * ("Name: value") beside the suite's own.
     */
    public static Phone start(String midletClass, File home, String... attributes) throws Exception {
        System.setProperty("user.home", home.getPath());
        StringBuilder jad = new StringBuilder("MIDlet-Name: Evdera\nMIDlet-Vendor: Evdera\nMIDlet-Version: 1.0.0\n"
                + "MIDlet-Info-URL: http://www.vendor.example/download\n"
                + "MicroEdition-Profile: MIDP-2.0\nMicroEdition-Configuration: CLDC-1.1\n");
        for (String a : attributes) {
            jad.append(a).append('\n');
        }
        File file = new File(home, "app.jad");
        Files.write(file.toPath(), jad.toString().getBytes("UTF-8"));
        org.microemu.app.ui.Message.addListener((level, title, text, t) -> {
            for (String s : new String[] { title, text }) {
                if (s != null && s.startsWith(REQUEST)) {
                    OPENED.add(s.substring(REQUEST.length()));
                }
            }
        });
        Headless.main(new String[] { "--appclassloader", "system", "--rms", "file", "--propertiesjad", file.getPath(),
                "--impl", "org.microemu.cldc.file.FileSystem", "--impl", "standin.FileSystem", midletClass });
        long end = System.currentTimeMillis() + 10000;
        while (MIDletBridge.getCurrentMIDlet() == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return new Phone(MIDletBridge.getCurrentMIDlet());
    }

    /** True once the MIDlet has ended and the phone shows its launcher. */
    public boolean exited() {
        return MIDletBridge.getCurrentMIDlet() != midlet;
    }

    public void waitForExit() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!exited() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (!exited()) {
            throw new AssertionError("the MIDlet did not exit");
        }
    }

    public Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** Waits up to 40 s for a screen that passes the test, and returns it. */
    public Displayable waitFor(String what, Predicate<Displayable> test) throws InterruptedException {
        return waitFor(what, test, 40);
    }

    public Displayable waitFor(String what, Predicate<Displayable> test, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            if (d != null && test.test(d)) {
                Thread.sleep(100);
                return d;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("waited for " + what + ", screen is " + describe(current()));
    }

    public Displayable waitFor(Displayable screen) throws InterruptedException {
        return waitFor(describe(screen), d -> d == screen);
    }

    public Displayable waitForTitle(String title) throws InterruptedException {
        return waitFor("title " + title, d -> title.equals(d.getTitle()));
    }

    /** Waits for an alert and returns its text. */
    public String waitForAlert() throws InterruptedException {
        return ((Alert) waitFor("an alert", d -> d instanceof Alert)).getString();
    }

    public static String describe(Displayable d) {
        if (d instanceof Alert) {
            return "alert " + d.getTitle() + ": " + ((Alert) d).getString();
        }
        String entries = "";
        if (d instanceof List) {
            for (int i = 0; i < ((List) d).size(); i++) {
                entries += " [" + ((List) d).getString(i) + "]";
            }
        }
        return d == null ? "none" : d.getClass().getSimpleName() + " " + d.getTitle() + entries;
    }

    /** Gives the current screen's command of that label. */
    public void command(String label) {
        Displayable d = current();
        Vector commands = d.getCommands();
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getLabel().equals(label)) {
                d.getCommandListener().commandAction(c, d);
                return;
            }
        }
        throw new AssertionError("no command " + label + " on " + describe(d));
    }

    /**
     * Gives the command on the phone's event thread, as its keys do, and fails when the phone is
     * still busy two seconds later: a held event thread paints nothing.
     */
    public void press(String label) throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(() -> command(label));
        Display.getDisplay(midlet).callSerially(done::countDown);
        if (!done.await(2, java.util.concurrent.TimeUnit.SECONDS)) {
            throw new AssertionError("the phone is held by " + label);
        }
    }

    /** Dismisses the current alert. */
    public void dismiss() {
        Displayable d = current();
        d.getCommandListener().commandAction((Command) d.getCommands().elementAt(0), d);
    }

    /** Selects the entry of the current list that starts with text, as the select key does. */
    public void select(String text) throws Exception {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(text)) {
                select(i);
                return;
            }
        }
        throw new AssertionError("no entry " + text + " in " + describe(list));
    }

    /** Moves the cursor of the current list to that entry, without selecting it. */
    public void focus(int index) {
        ((List) current()).setSelectedIndex(index, true);
    }

    public void select(int index) throws Exception {
        List list = (List) current();
        list.setSelectedIndex(index, true);
        java.lang.reflect.Field f = List.class.getDeclaredField("selCommand");
        f.setAccessible(true);
        Command c = (Command) f.get(list);
        list.getCommandListener().commandAction(c == null ? List.SELECT_COMMAND : c, list);
    }

    /** Types text into the field of that label on the current form, or into the current text box. */
    public void type(String label, String text) {
        Displayable d = current();
        if (d instanceof TextBox) {
            ((TextBox) d).setString(text);
            return;
        }
        Form form = (Form) d;
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof TextField && label.equals(item.getLabel())) {
                ((TextField) item).setString(text);
                return;
            }
        }
        throw new AssertionError("no field " + label + " on " + describe(d));
    }

    /** Ticks or clears an entry of a choice group on the current form. */
    public void choose(String group, int index, boolean selected) {
        Form form = (Form) current();
        for (int i = 0; i < form.size(); i++) {
            if (form.get(i) instanceof ChoiceGroup && group.equals(form.get(i).getLabel())) {
                ((ChoiceGroup) form.get(i)).setSelectedIndex(index, selected);
                return;
            }
        }
        throw new AssertionError("no choice " + group);
    }

    /** Presses a key on the current screen: codes as MicroEmulator's default phone sends them. */
    public void key(int keyCode) {
        current().keyPressed(keyCode);
    }

    /** Paints the current canvas and returns what it drew. */
    public Screen screen() {
        Screen s = new Screen();
        ((Canvas) current()).paint(s);
        return s;
    }

    /** A Graphics that keeps the strings drawn on it, each with its font size and height. */
    public static final class Screen extends Graphics {
        public final StringBuilder text = new StringBuilder();
        public final java.util.List<String> lines = new java.util.ArrayList<String>();
        public final java.util.List<Integer> y = new java.util.ArrayList<Integer>();
        public final java.util.List<Font> fonts = new java.util.ArrayList<Font>();
        public final java.util.List<Image> images = new java.util.ArrayList<Image>();
        /** Each string's x and the right edge of the clip it was drawn in. */
        private final java.util.List<int[]> places = new java.util.ArrayList<int[]>();
        private Font font = Font.getDefaultFont();
        private int clipRight = Integer.MAX_VALUE;

        public boolean shows(String s) {
            return text.indexOf(s) >= 0;
        }

        /** True when s is drawn whole inside its clip (of a string drawn from its left). */
        public boolean visible(String s) {
            int i = indexOf(s);
            String line = lines.get(i);
            return places.get(i)[0] + fonts.get(i).substringWidth(line, 0, line.indexOf(s) + s.length()) <= places.get(i)[1];
        }

        /** The font of the first string that holds s. */
        public Font fontOf(String s) {
            return fonts.get(indexOf(s));
        }

        public int yOf(String s) {
            return y.get(indexOf(s));
        }

        /** The first string drawn that holds s. */
        private int indexOf(String s) {
            for (int i = 0; i < lines.size(); i++) {
                if (lines.get(i).contains(s)) {
                    return i;
                }
            }
            throw new AssertionError("not on screen: " + s + " in " + text);
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            lines.add(s);
            this.y.add(y);
            fonts.add(font);
            places.add(new int[] { x, clipRight });
        }

        public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
            drawString(s.substring(offset, offset + len), x, y, anchor);
        }

        public void setFont(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(int rgb) {
        }

        public void setClip(int x, int y, int w, int h) {
            clipRight = x + w;
        }

        public void fillRect(int x, int y, int w, int h) {
        }

        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) {
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img);
        }

        public void drawRegion(Image img, int xs, int ys, int w, int h, int t, int x, int y, int anchor) {
            images.add(img);
        }
    }

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;

    /**
     * A second start of the app in this JVM's class path, as the phone runs it after a restart:
     * exits 0 once the message list of the stored mailbox is on screen.
     */
    public static void main(String[] args) {
        try {
            Phone phone = start("evdera.Evdera", new File(args[0]), "Evdera-Server: " + args[1]);
            phone.waitFor("a message list", d -> hasRows(d));
            System.exit(0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(1);
        }
    }

    private static boolean hasRows(Displayable d) {
        try {
            return ((Integer) d.getClass().getMethod("rowCount").invoke(d)) > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
