package evdera;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.KeyMapper;
import unnamed.Localizer;
import unnamed.Logger;
import unnamed.MailController;
import unnamed.WidgetRenderer;

/**
 * The message screen: the list of one mailbox page, the view of one message and the composer.
 * Full screen, with its own soft-key hints; left soft key opens the menu (in the composer: the
 * contact list), right soft key goes back.
 */
public class MainCanvas extends Canvas {
  private static final int LIST = 0;
  private static final int VIEW = 1;
  private static final int COMPOSE = 2;

  /** Composer rows under the cursor: To, Cc, Subject, Body, attachments, Send. */
  private static final int BODY_ROW = 3;
  private static final int ATTACH_ROW = 4;
  private static final int SEND_ROW = 5;

  private Evdera app = null;

  public int selectedIndex = 0;
  public String addressLabel = Localizer.translate("T\u01b0\u0300");
  public boolean incoming = true;
  // The MIDlet's attachment Vector: groups of "attachname", name, "attachdata", bytes
  public Vector attachments = null;
  public String pendingBody = null;
  /** Font size of the message screen: Font.SIZE_SMALL, SIZE_MEDIUM or SIZE_LARGE. */
  public int fontSize = Font.SIZE_SMALL;
  /** 4 for the normal list, 5 for the expanded one (two lines a row). */
  public int spacing = 4;

  private int mode = LIST;
  private boolean loading = false;

  // list: each row is { String[] { address, subject, date, label }, int[] { icon, id, marked } }
  private final Vector rows = new Vector();
  private String header = "";
  private int scroll = 0;

  // message view
  private int viewRow = -1;
  private String body = "";
  private Vector lines = null;
  private int topLine = 0;

  // composer: from, to, cc, subject; the body is pendingBody
  private final String[] fields = { "", "", "", "" };
  private int field = 0;
  private boolean picking = false;

  public MainCanvas(Evdera app) {
    super();
    this.app = app;
    setFullScreenMode(true);
  }

  /* ==== message list ==== */

  public final void clearMessageRows() {
    rows.removeAllElements();
  }

  public final void setHeader(String mailbox, int count, int offset) {
    header = mailbox + " (" + count + ") " + (offset + 1) + "+";
  }

  public final void addMessageRow(String address, String subject, String date, String label, int icon, int messageId) {
    rows.addElement(new Object[] { new String[] { address, subject, date, label }, new int[] { icon, messageId, 0 } });
  }

  public final void markSelected(int row) {
    if (row >= 0 && row < rows.size()) {
      nums(row)[2] = 1;
    }
  }

  /** Moves the cursor; while a message is open, its row moves with it (new mail pushes it down). */
  public final void selectIndex(int row) {
    if (mode == VIEW) {
      viewRow = row;
    }
    selectedIndex = row;
  }

  /** Back to the top of the list, which is shown again. */
  public final void resetScroll() {
    scroll = 0;
    mode = LIST;
  }

  public final void scrollToTop() {
    selectedIndex = 0;
    scroll = 0;
  }

  public final void scrollToBottom() {
    selectedIndex = rows.size() > 0 ? rows.size() - 1 : 0;
  }

  public final int rowCount() {
    return rows.size();
  }

  /** Flips the mark of the row under the cursor, on screen and in the controller. */
  public final void toggleMark() {
    int[] n = nums(selectedIndex);
    n[2] = 1 - n[2];
    MailController.getInstance().setMessageSelected(selectedIndex, n[2] == 1);
    repaint();
  }

  /** The ids of the marked rows, comma-separated, or the id of the row under the cursor. */
  public final String getMarkedIds() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < rows.size(); i++) {
      if (nums(i)[2] == 1) {
        sb.append(sb.length() > 0 ? "," : "").append(nums(i)[1]);
      }
    }
    if (sb.length() == 0 && selectedIndex >= 0 && selectedIndex < rows.size()) {
      sb.append(nums(selectedIndex)[1]);
    }
    return sb.toString();
  }

  private int[] nums(int row) {
    return (int[]) ((Object[]) rows.elementAt(row))[1];
  }

  private String[] texts(int row) {
    return (String[]) ((Object[]) rows.elementAt(row))[0];
  }

  /** A background load or a send has started; the rows stay on screen. */
  public final void clearList() {
    loading = true;
    repaint();
  }

  public final void clearState() {
    loading = false;
    repaint();
  }

  public final void stopLoading() {
    clearState();
  }

  /** Back from the attachment view. */
  public final void onReturn() {
    loading = false;
  }

  public final void refresh() {
    repaint();
  }

  /* ==== message view ==== */

  private void open(int row) {
    MailController mc = MailController.getInstance();
    selectedIndex = row;
    viewRow = row;
    topLine = 0;
    mc.markAsRead(row);
    showText(mc.getMessageText(row));
  }

  /** Shows a message body; a further part of the same message keeps the place. */
  public final void showText(String text) {
    mode = VIEW;
    body = (text == null) ? "" : text;
    lines = null;
    loading = false;
    repaint();
  }

  public final void moveUp() {
    if (viewRow > 0) {
      open(viewRow - 1);
    }
    app.display(this);
  }

  public final void moveDown() {
    if (viewRow < rows.size() - 1) {
      open(viewRow + 1);
    }
    app.display(this);
  }

  /** The first link at or below the top line of the message view, or null. */
  public final String getEnteredUrl() {
    int from = (lines != null && topLine < lines.size()) ? ((int[]) lines.elementAt(topLine))[0] : 0;
    int i = body.indexOf("http", from);
    while (i >= 0 && !body.startsWith("://", i + 4) && !body.startsWith("s://", i + 4)) {
      i = body.indexOf("http", i + 1);
    }
    if (i < 0) {
      return null;
    }
    int end = i;
    while (end < body.length() && body.charAt(end) > ' ') {
      end++;
    }
    return body.substring(i, end);
  }

  /** At the end of the text: asks for the next part of the body when one is still missing. */
  private void loadNextPart() {
    MailController mc = MailController.getInstance();
    int part = 1;
    while (mc.hasMoreBodyParts(viewRow, part)) {
      part++;
    }
    if (!loading && part < mc.getPageCount(viewRow)) {
      loading = true;
      mc.loadMessageBody(viewRow, part);
    }
  }

  /* ==== composer ==== */

  public final void setComposeFields(String from, String to, String cc, String subject, String text) {
    fields[0] = from;
    fields[1] = to;
    fields[2] = cc;
    fields[3] = subject;
    pendingBody = text;
    field = 0;
    mode = COMPOSE;
  }

  /**
   * Text from the field editors replaces the field under the cursor; an address picked in the
   * contact list is added to the To or Cc field.
   */
  public final void appendText(String text) {
    if (field == BODY_ROW) {
      pendingBody = text;
    } else if (field < BODY_ROW) {
      if (picking && fields[field + 1].length() > 0) {
        text = fields[field + 1] + ", " + text;
      }
      fields[field + 1] = text;
    }
    picking = false;
  }

  private void editField() {
    switch (field) {
    case BODY_ROW:
      app.get_messageBody().setString(pendingBody == null ? "" : pendingBody);
      app.display(app.get_messageBody());
      break;
    case ATTACH_ROW:
      app.display(app.get_attachmentMenu());
      break;
    case SEND_ROW:
      send();
      break;
    default:
      picking = false;
      app.get_msgCompose().setLabel(composeLabel(field));
      app.get_msgCompose().setString(fields[field + 1]);
      app.display(app.get_composeForm());
    }
  }

  private void send() {
    MailController mc = MailController.getInstance();
    mode = LIST;
    // attachments are uploaded first; the send takes their ids
    if (attachments != null && attachments.size() > 0) {
      mc.sendNewMessage(attachments);
    }
    mc.sendMessageWithMode(fields[1], fields[2], fields[3], pendingBody == null ? "" : pendingBody, attachments);
  }

  private static String composeLabel(int row) {
    switch (row) {
    case 0:
      return Localizer.translate("\u0110\u00ea\u0301n:");
    case 1:
      return Localizer.translate("Cc:");
    case 2:
      return Localizer.translate("Ti\u00eau \u0111\u00ea\u0300:");
    case BODY_ROW:
      return Localizer.translate("N\u00f4\u0323i dung:");
    case ATTACH_ROW:
      return Localizer.translate("\u0110i\u0301nh ke\u0300m");
    }
    return Localizer.translate("G\u01b0\u0309i");
  }

  /* ==== keys ==== */

  public void keyPressed(int keyCode) {
    int p = 0;
    try {
      p = getGameAction(keyCode);
    } catch (Exception e) {
      Logger.warning("Exception occured getting keyCode: " + e);
    }
    int keyOp = KeyMapper.mapKey(keyCode, p);
    MailController mc = MailController.getInstance();

    if (mode == COMPOSE) {
      composeKey(keyOp);
    } else if (keyOp == KeyMapper.MENU) {
      app.display(app.get_canvasMenu());
    } else if (mode == VIEW) {
      viewKey(keyOp, mc);
    } else {
      listKey(keyOp, mc);
    }
    repaint();
  }

  private void listKey(int keyOp, MailController mc) {
    switch (keyOp) {
    case KeyMapper.UP:
      if (selectedIndex > 0) {
        selectedIndex--;
      } else if (rows.size() > 0 && !mc.isFirstPage()) {
        ask("pageup", "Xem trang tr\u01b0\u01a1\u0301c?");
      }
      break;
    case KeyMapper.DOWN:
      if (selectedIndex < rows.size() - 1) {
        selectedIndex++;
      } else if (rows.size() > 0 && !mc.isLastPage()) {
        ask("pagedown", "Xem trang sau?");
      }
      break;
    case KeyMapper.LEFT:
      ask("serviceleft", "Xem h\u00f4\u0323p th\u01b0 tr\u01b0\u01a1\u0301c?");
      break;
    case KeyMapper.RIGHT:
      ask("serviceright", "Xem h\u00f4\u0323p th\u01b0 sau?");
      break;
    case KeyMapper.SELECT:
      if (selectedIndex >= 0 && selectedIndex < rows.size()) {
        open(selectedIndex);
      }
      break;
    case KeyMapper.BACK:
      app.display(app.get_homeList());
      break;
    }
  }

  private void viewKey(int keyOp, MailController mc) {
    switch (keyOp) {
    case KeyMapper.UP:
      if (topLine > 0) {
        topLine--;
      }
      break;
    case KeyMapper.DOWN:
      if (lines != null && topLine + visibleLines() < lines.size()) {
        topLine++;
      } else {
        loadNextPart();
      }
      break;
    case KeyMapper.LEFT:
      if (viewRow > 0) {
        ask("msgup", "Xem th\u01b0 tr\u01b0\u01a1\u0301c?");
      }
      break;
    case KeyMapper.RIGHT:
      if (viewRow < rows.size() - 1) {
        ask("msgdown", "Xem th\u01b0 sau?");
      }
      break;
    case KeyMapper.SELECT:
      String url = getEnteredUrl();
      if (url != null) {
        mc.showQuestion("url", Localizer.translate("M\u01a1\u0309 li\u00ean k\u00ea\u0301t? ") + url,
            Localizer.translate("Li\u00ean k\u00ea\u0301t"), "/icon-alert.png");
      }
      break;
    case KeyMapper.BACK:
      mode = LIST;
      break;
    }
  }

  private void composeKey(int keyOp) {
    switch (keyOp) {
    case KeyMapper.UP:
      if (field > 0) {
        field--;
      }
      break;
    case KeyMapper.DOWN:
      if (field < SEND_ROW) {
        field++;
      }
      break;
    case KeyMapper.SELECT:
      editField();
      break;
    case KeyMapper.MENU:
      // a picked address goes to Cc when the cursor is there, else to To
      if (field != 1) {
        field = 0;
      }
      picking = true;
      app.display(app.get_contactList());
      // with no contacts saved on the phone the list asks whether to sync, once it is on screen
      app.getDisplay().callSerially(new Runnable() {
        public void run() {
          app.get_contactList().showLoadError();
        }
      });
      break;
    case KeyMapper.BACK:
      mode = LIST;
      break;
    }
  }

  private void ask(String action, String text) {
    MailController.getInstance().showQuestion(action, Localizer.translate(text),
        Localizer.translate("Xa\u0301c nh\u00e2\u0323n"), "/icon-email.png");
  }

  /* ==== painting ==== */

  private Font font() {
    return Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, fontSize);
  }

  private int visibleLines() {
    Font bar = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    return (getHeight() - 2 * (bar.getHeight() + 4)) / font().getHeight();
  }

  public void paint(Graphics g) {
    int w = getWidth();
    int h = getHeight();
    Font bar = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    int barHeight = bar.getHeight() + 4;
    g.setClip(0, 0, w, h);
    g.setColor(0xffffff);
    g.fillRect(0, 0, w, h);

    String title = header;
    String left = Localizer.translate("Menu");
    if (mode == VIEW) {
      title = (viewRow >= 0 && viewRow < rows.size()) ? texts(viewRow)[1] : "";
      paintView(g, barHeight, h - barHeight);
    } else if (mode == COMPOSE) {
      title = Localizer.translate("So\u0323an th\u01b0");
      left = Localizer.translate("Danh ba\u0323");
      paintCompose(g, barHeight, h - barHeight);
    } else {
      paintList(g, barHeight, h - barHeight);
    }
    if (loading) {
      title = Localizer.translate("\u0110ang ta\u0309i... ") + title;
    }

    g.setColor(0xf3902a);
    g.fillRect(0, 0, w, barHeight);
    g.setColor(0xffffff);
    g.setFont(bar);
    g.drawString(title, 2, 2, Graphics.TOP | Graphics.LEFT);

    int sw = bar.stringWidth(" " + left + " ");
    g.setColor(0xf3902a);
    g.fillRoundRect(-4, h - barHeight, sw + 4, barHeight + 4, 4, 4);
    String back = Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300");
    sw = bar.stringWidth(" " + back + " ");
    g.fillRoundRect(w - sw, h - barHeight, sw + 4, barHeight + 4, 4, 4);
    g.setColor(0xffffff);
    g.drawString(left, 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
    g.drawString(back, w - 4, h - 2, Graphics.BOTTOM | Graphics.RIGHT);
  }

  private void paintList(Graphics g, int top, int bottom) {
    Font f = font();
    int fh = f.getHeight();
    // the expanded list gives every row a second line for the subject
    int rowLines = (spacing == 5) ? 2 : 1;
    int rowHeight = rowLines * fh + spacing;
    int visible = Math.max(1, (bottom - top) / rowHeight);
    if (selectedIndex < scroll) {
      scroll = selectedIndex;
    }
    if (selectedIndex >= scroll + visible) {
      scroll = selectedIndex - visible + 1;
    }
    g.setFont(f);
    int w = getWidth();
    for (int i = Math.max(0, scroll); i < rows.size() && i < scroll + visible; i++) {
      int y = top + (i - scroll) * rowHeight;
      String[] t = texts(i);
      int[] n = nums(i);
      if (i == selectedIndex) {
        g.setColor(0xffe0c0);
        g.fillRect(0, y, w, rowHeight);
      }
      if (n[2] == 1) {
        g.setColor(0xf3902a);
        g.fillRect(0, y, 3, rowHeight);
      }
      Image icon = WidgetRenderer.getInstance().getImage(n[0]);
      if (icon != null) {
        g.drawImage(icon, 4, y + spacing / 2, Graphics.TOP | Graphics.LEFT);
      }
      g.setColor(0x000000);
      String first = addressLabel + " " + t[0];
      String second = t[1] + (t[3] != null ? " [" + t[3] + "]" : "");
      // a one-line row shows the subject and attachment name; the date only where they leave room
      if (rowLines == 1) {
        first = second;
      }
      int room = w - 24;
      if (rowLines == 2 || f.stringWidth(first + " " + t[2]) <= room) {
        g.drawString(t[2], w - 2, y + spacing / 2, Graphics.TOP | Graphics.RIGHT);
        room -= f.stringWidth(t[2]);
      }
      g.setClip(20, y, room, rowHeight);
      g.drawString(first, 20, y + spacing / 2, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, w, getHeight());
      if (rowLines == 2) {
        g.drawString(second, 20, y + spacing / 2 + fh, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  private void paintView(Graphics g, int top, int bottom) {
    Font f = font();
    if (lines == null) {
      lines = wrap(body, f, getWidth() - 4);
    }
    g.setFont(f);
    g.setColor(0x000000);
    int y = top;
    for (int i = topLine; i < lines.size() && y + f.getHeight() <= bottom; i++) {
      int[] l = (int[]) lines.elementAt(i);
      g.drawSubstring(body, l[0], l[1] - l[0], 2, y, Graphics.TOP | Graphics.LEFT);
      y += f.getHeight();
    }
  }

  private void paintCompose(Graphics g, int top, int bottom) {
    Font f = font();
    int fh = f.getHeight() + spacing;
    g.setFont(f);
    g.setColor(0x808080);
    g.drawString(Localizer.translate("T\u01b0\u0300: ") + fields[0], 2, top, Graphics.TOP | Graphics.LEFT);
    int y = top + fh;
    for (int row = 0; row <= SEND_ROW; row++) {
      String text = composeLabel(row) + " ";
      if (row < BODY_ROW) {
        text += fields[row + 1];
      } else if (row == BODY_ROW) {
        text += (pendingBody == null) ? "" : pendingBody;
      } else if (row == ATTACH_ROW && attachments != null) {
        for (int i = 1; i < attachments.size(); i += 4) {
          text += attachments.elementAt(i) + " ";
        }
      }
      if (row == field) {
        g.setColor(0xffe0c0);
        g.fillRect(0, y, getWidth(), fh);
      }
      g.setColor(0x000000);
      g.drawString(text, 2, y + spacing / 2, Graphics.TOP | Graphics.LEFT);
      y += fh;
    }
  }

  /** Splits text into lines that fit the width, at spaces where it can; each line is {start, end}. */
  private static Vector wrap(String text, Font f, int width) {
    Vector v = new Vector();
    int n = text.length();
    int start = 0;
    while (start < n) {
      int end = start;
      int cut = -1;
      while (end < n && text.charAt(end) != '\n' && f.substringWidth(text, start, end + 1 - start) <= width) {
        if (text.charAt(end) == ' ') {
          cut = end + 1;
        }
        end++;
      }
      if (end < n && text.charAt(end) != '\n') {
        if (cut > start) {
          end = cut;
        } else if (end == start) {
          end = start + 1;
        }
      }
      v.addElement(new int[] { start, end });
      start = (end < n && text.charAt(end) == '\n') ? end + 1 : end;
    }
    return v;
  }
}
