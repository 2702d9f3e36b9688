/*
 * Builds two lists on first use, the home menu and the message-screen menu, and carries out what
 * is picked in them. One shared listener, created by init, handles both lists: commandAction tells
 * them apart by the displayable and the command. Home entries open forms or call the mail
 * controller; menu entries act on the canvas row under the cursor. The lists get that listener
 * only if init ran before they were built, since build attaches whatever listener is set at that
 * moment.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import evdera.Evdera;
import evdera.MainCanvas;

/**
 * The home menu and the message-screen menu. Icons are the WidgetRenderer images 5..12 and 13..21.
 */
public final class HomeScreens implements CommandListener {

	private static Evdera app = null;
	private static HomeScreens listener = null;
	private static List homeList = null;
	private static List canvasMenu = null;
	/**
	 * Stays null until canvasMenu() first builds the menu, and is created only then, so the back
	 * comparison in commandAction matches just that one instance.
	 */
	private static Command backCommand = null;

	private static final String[] HOME_ENTRIES = {
		"Xem h\u00f4\u0323p th\u01b0",
		"Cho\u0323n h\u00f4\u0323p th\u01b0",
		"Thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n",
		"\u0110\u0103ng nh\u00e2\u0323p",
		"Thay \u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u",
		"Ca\u0300i \u0111\u0103\u0323t",
		"C\u00e2\u0323p nh\u00e2\u0323t ph\u00e2\u0300n m\u00ea\u0300m",
		"Thoa\u0301t",
		"\u0110\u0103ng xu\u00e2\u0301t",
		"Tr\u01a1\u0323 giu\u0301p" };

	private static final String[] CANVAS_ENTRIES = {
		"Menu chi\u0301nh",
		"So\u0323an th\u01b0",
		"Tra\u0309 l\u01a1\u0300i",
		"Chuy\u00ea\u0309n ti\u00ea\u0301p",
		"\u0110a\u0301nh d\u00e2\u0301u",
		"Xem h\u00f4\u0323p th\u01b0",
		"Cho\u0323n h\u00f4\u0323p th\u01b0",
		"Xem t\u00e2\u0323p \u0111i\u0301nh ke\u0300m",
		"Xo\u0301a",
		"Ti\u0300m ki\u00ea\u0301m" };

	public static void init(Evdera evdera) {
		app = evdera;
		listener = new HomeScreens();
	}

	/**
	 * Entry i gets image firstIcon + i only while i < icons; for the home list, 5 and 8 give
	 * entries 0 to 7 images 5 to 12, and the last two entries get no icon.
	 */
	private static List build(String title, String[] entries, int firstIcon, int icons) {
		List list = new List(Localizer.translate(title), List.IMPLICIT);
		for (int i = 0; i < entries.length; i++) {
			list.append(Localizer.translate(entries[i]),
					i < icons ? WidgetRenderer.getInstance().getImage(firstIcon + i) : null);
		}
		list.setCommandListener(listener);
		return list;
	}

	public static Displayable homeList() {
		if (homeList == null) {
			homeList = build("Trang chu\u0309", HOME_ENTRIES, 5, 8);
		}
		return homeList;
	}

	public static Displayable canvasMenu() {
		if (canvasMenu == null) {
			canvasMenu = build("Menu", CANVAS_ENTRIES, 13, 9);
			// The menu is built once, so this command is added once and the cached list keeps it.
			backCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
			canvasMenu.addCommand(backCommand);
		}
		return canvasMenu;
	}

	public final void commandAction(Command command, Displayable displayable) {
		MailController mc = MailController.getInstance();
		MainCanvas canvas = app.get_mainCanvas();
		if (displayable == homeList && command == List.SELECT_COMMAND) {
			switch (homeList.getSelectedIndex()) {
			case 0:
				mc.openInbox();
				break;
			case 1:
				app.display(app.get_serviceList());
				break;
			case 2:
				app.display(app.get_welcomeForm());
				break;
			case 3:
				app.display(app.get_loginForm());
				break;
			case 4:
				app.display(app.get_changePasswordForm());
				break;
			case 5:
				app.display(app.get_settings());
				break;
			case 6:
				mc.openInfoUrl();
				break;
			case 7:
				mc.confirmExit();
				break;
			case 8:
				mc.showQuestion("\u0111\u0103ng xu\u00e2\u0301t",
						Localizer.translate("Ba\u0323n co\u0301 ch\u0103\u0301c la\u0300 mu\u00f4\u0301n \u0111\u0103ng xu\u00e2\u0301t?"),
						Localizer.translate("\u0110\u0103ng xu\u00e2\u0301t"), "/icon-alert.png");
				break;
			case 9:
				mc.openHelp();
				break;
			}
		}
		else if (displayable == canvasMenu && command == backCommand) {
			app.display(canvas);
		}
		else if (displayable == canvasMenu && command == List.SELECT_COMMAND) {
			int row = canvas.selectedIndex;
			// Entries that act on a message do nothing while the list is empty.
			boolean hasRow = row >= 0 && row < canvas.rowCount();
			switch (canvasMenu.getSelectedIndex()) {
			case 0:
				app.display(homeList());
				break;
			case 1:
				// Mode 0 starts a fresh message, so it runs without checking that the row exists.
				mc.prepareReply(0, row);
				app.display(canvas);
				break;
			case 2:
			case 3:
				if (hasRow) {
					// The list index minus one gives reply mode 1 for entry 2 and mode 2 for entry
					// 3.
					mc.prepareReply(canvasMenu.getSelectedIndex() - 1, row);
					app.display(canvas);
				}
				break;
			case 4:
				if (hasRow) {
					canvas.toggleMark();
					app.display(canvas);
				}
				break;
			case 5:
				mc.openInbox();
				break;
			case 6:
				app.display(app.get_serviceList());
				break;
			case 7:
				// The attachment list is loaded before it is shown, and only for a row whose
				// message has at least one attachment.
				if (hasRow && mc.getAttachmentCount(row) > 0) {
					mc.loadAttachmentList(row);
					app.display(app.get_viewAttachmentList());
				}
				break;
			case 8:
				if (hasRow) {
					// Only asks a question tagged "deletemsgs"; the delete itself happens wherever
					// the mail controller handles the answer.
					mc.showQuestion("deletemsgs",
							Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n xo\u0301a ca\u0301c tin nh\u0103\u0301n na\u0300y?"),
							Localizer.translate("Xo\u0301a tin nh\u0103\u0301n"), "/icon-alert.png");
				}
				break;
			case 9:
				app.display(app.get_searchForm());
				break;
			}
		}
	}
}
