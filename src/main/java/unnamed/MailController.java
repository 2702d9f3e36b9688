/*
 * Connects the mail client's screens to a single network client, so each user action shows a
 * progress splash through showProgress and then sends a request on NetworkConnectivity. Replies
 * come back through the Dispatcher set as the client's listener into callbacks such as
 * setAccounts, onMessagesReceived, appendToMessage, onServerResponse and onEvent. These callbacks
 * update the shared accounts and messages arrays and redraw the service list and main canvas.
 * Paging state (currentAccount, currentPage, loadedPage, maxMessageId, pendingRequestId) is shared
 * between loadMessages, onMessagesReceived and refreshScreen. A one-second TickTask polls for new
 * mail and collects garbage, and yes/no questions go through showQuestion, which stores an action
 * key that onQuestionAnswer dispatches on. Most UI methods dereference app, so setApp must run
 * before them.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import evdera.MainCanvas;
import evdera.Evdera;
import evdera.SplashCanvas;
import evdera.data.Contact;

/**
 * Singleton: getInstance builds the one instance on first use, and the constructor starts the
 * polling timer at that moment.
 */
public final class MailController {
    private static MailController instance             = null;
    /**
     * Messages per page. isLastPage uses it for the page count, onMessagesReceived uses it to cap
     * a merge, and refreshScreen uses it for the header offset.
     */
    public static int pageSize                         = 20;
    /**
     * Length of one body chunk. Chunk n is requested from offset n * chunkSize, so chunk 2 starts
     * at 2000.
     */
    public static int chunkSize                        = 1000;
    /**
     * TickTask counts one per second, so the default 5 means an idle poll after 300 ticks. A value
     * of 0 turns idle polling off.
     */
    public static int idleTimeoutMinutes               = 5;
    private Evdera app                                 = null;
    /**
     * Receives the client's callbacks. It is kept in a field so resetClient can attach it to the
     * client it fetches again, and setApp hands it the app.
     */
    private Dispatcher clientCallback                  = null;
    public NetworkConnectivity client;
    /**
     * Mailbox list from the server, null until setAccounts runs. Each index matches the row with
     * the same index that updateAccounts appends to the service list, so a selected row index can
     * be used directly here.
     */
    private MenuItem[] accounts;
    /**
     * Messages of the page being shown, null until the first onMessagesReceived. After a page-1
     * merge they are ordered newest first by timestamp.
     */
    private EmailMessage[] messages;
    /**
     * Folder names from setFolders. createMailbox looks up its folderIndex in this array.
     */
    private String[] folderNames;
    /**
     * -1 means createMailbox creates a new mailbox. Any other value is the accounts index being
     * edited, set by editAccount and cleared by clearCreateForm.
     */
    private int editingIndex                           = -1;
    /**
     * Set when an update, delete or set-default request is sent. While it is set, updateAccounts
     * does not redirect to the create form, and the service responses in onServerResponse clear
     * it.
     */
    private boolean serviceChangePending               = false;
    /**
     * Makes isAccountChanged report a change once even when the same account is selected again,
     * which forces a reload of page 1.
     */
    private boolean forceReload                        = false;
    private int currentAccount                         = 0;
    /**
     * 1-based page number of the page being shown.
     */
    private int currentPage                            = 1;
    /**
     * Page that the last loadMessages request asked for. onMessagesReceived drops the reply if the
     * user has since moved to another page.
     */
    private int loadedPage                             = 0;
    private int pageOffset                             = 0;
    /**
     * Highest message id drawn by refreshScreen. loadMessages uses it on page 1 so that it asks
     * only from the next id onwards.
     */
    private int maxMessageId                           = 0;
    /**
     * Serial of the request sent by loadMessages, or -1 when none is outstanding. While it is set,
     * further loadMessages calls return at once.
     */
    private int pendingRequestId                       = -1;
    /**
     * Set by createAccount. loadMailboxes then goes to the new-account welcome screen, and
     * updateAccounts skips its single-account redirect.
     */
    public boolean accountCreating                     = false;
    public boolean connected                           = false;
    /**
     * True from a send until a type-4 message reaches onServerResponse or onEvent. confirmExit
     * uses it to choose a warning text.
     */
    private boolean sending                            = false;
    /**
     * Set when a page is wanted before the mailbox list has arrived. A type-8 response then
     * reloads page 1 and clears the flag.
     */
    private boolean refreshPending                     = false;
    /**
     * Set when a reply matches the pending poll, so the next onServerResponse does not show a
     * splash result for background polling.
     */
    private boolean skipSplash                         = false;
    private Timer timer                                = null;
    /**
     * Set to -1 or +1 by the page questions. refreshScreen scrolls to the bottom or top once and
     * then resets it to 0.
     */
    private int pageDirection                          = 0;
    /**
     * Set by the first onServerResponse. Until then TickTask only collects garbage.
     */
    public static boolean ready                        = false;
    /**
     * Set by an idle poll in TickTask. A matching page-1 reply shows the new-mail alert and clears
     * it.
     */
    public boolean newMailPending                      = false;
    /**
     * While true, every list request carries the four search fields below. startSearch sets it,
     * and resetPagingState and onServiceSelected clear it.
     */
    private boolean searching                          = false;
    private String searchSender;
    private String searchText;
    private String searchRecipient;
    private String searchBody;
    public static Hashtable keyValueStore              = new Hashtable();
    /**
     * Ids added through addUploadId.
     */
    public static Vector uploadIds                     = new Vector();
    private TickTask tickTask                          = null;
    /**
     * Free memory seen at the last collectGarbage call, used to skip System.gc when nothing has
     * changed.
     */
    private long lastFreeMemory                        = 0;
    /**
     * Running totals that addBytesReceived and addBytesSent add to.
     */
    private long bytesReceived                         = 0;
    private long bytesSent                             = 0;
    /**
     * Selects the payment screen that showPendingScreen opens: 3, 4 or 5.
     */
    public int pendingScreen                           = 0;
    private int replyMode                              = 0; // 1 = reply, 2 = forward
    /**
     * Index into messages of the message being answered. sendMessageWithMode reads it, so the
     * messages array must still hold that message when the send happens.
     */
    private int replyIndex                             = 0;
    /**
     * Message whose attachments loadAttachmentList listed. openAttachment indexes into that
     * message's attachment ids.
     */
    public int attachmentMessage;
    /**
     * Action key stored by showQuestion and compared by onQuestionAnswer. Each new question
     * overwrites it.
     */
    private String pendingAction;
    /**
     * Screen that was showing when the question opened, restored when the answer is no.
     */
    private Displayable returnScreen;
    
    /**
     * Attaches the Dispatcher as listener, sets the base URL and proxy, and schedules TickTask
     * every second after a one-second delay. app is still null here, which is why TickTask does
     * nothing but collect garbage until ready is set.
     */
    private MailController() {
        clientCallback = new Dispatcher(this);
        client = NetworkConnectivity.getInstance();
        client.listener = clientCallback;
        client.setBaseUrl("https://app.vendor.example");
        client.useProxy = true;
        timer = new Timer();
        tickTask = new TickTask();
        timer.scheduleAtFixedRate(tickTask, 1000, 1000);
    }
    
    /**
     * Creates the instance on the first call and returns the same object afterwards.
     */
    public static MailController getInstance() {
        if (instance == null) {
            instance = new MailController();
        }
        return instance;
    }
    
    /**
     * Stops the current client, fetches the client instance again, and reattaches the listener and
     * base URL. It then reloads the stored credentials and clears the main canvas and splash
     * state. If the splash was on screen, the main canvas replaces it.
     */
    public final void resetClient() {
        client.stop();
        client = NetworkConnectivity.getInstance();
        client.listener = clientCallback;
        client.setBaseUrl("https://app.vendor.example");
        loadCredentials();
        app.get_mainCanvas().clearState();
        app.get_splashCanvas().successMessage = "";
        app.get_splashCanvas().showResult(0, "", 0);
        if (app.getDisplay().getCurrent() == app.get_splashCanvas()) {
            app.display(app.get_mainCanvas());
        }
    }
    
    /**
     * Returns to the first account and page 1 with no cached position. pendingRequestId goes to -1
     * so loadMessages is no longer blocked, and forceReload makes the next service selection
     * reload messages. Callers that need another account set currentAccount after calling this.
     */
    public final void resetPagingState() {
        currentAccount = 0;
        currentPage = 1;
        loadedPage = 0;
        pageOffset = 0;
        maxMessageId = 0;
        pendingRequestId = -1;
        forceReload = true;
        refreshPending = false;
        sending = false;
        searching = false;
    }
    
    /**
     * TickTask calls this every fifth second. System.gc runs only when free memory differs from
     * the last reading. For example, two readings of 800000 in a row skip the collection. The
     * totalMemory result is not used.
     */
    public final void collectGarbage() {
        long freeMemory = Runtime.getRuntime().freeMemory();
        if (freeMemory != lastFreeMemory) {
            Runtime.getRuntime().totalMemory();
            lastFreeMemory = freeMemory;
            System.gc();
        }
    }
    
    public final void addBytesReceived(long n) {
        bytesReceived += n;
    }
    
    public final void addBytesSent(long n) {
        bytesSent += n;
    }
    
    public final String getAppVersion() {
        return app.getAppProperty("MIDlet-Version");
    }
    
    /**
     * Values other than 3, 4 and 5 leave the display unchanged.
     */
    private void showPendingScreen() {
        switch (pendingScreen) {
        case 3: {
            app.display(app.get_paymentForm());
            break;
        }
        case 4: {
            app.display(app.get_paymentCardForm());
            break;
        }
        case 5: {
            app.display(app.get_paymentChoose());
        }
        break;
        }
    }
    
    /**
     * The next screen is the home list, and the fallback is null, so showProgress uses the current
     * screen. The first text shows while waiting and the second on success.
     */
    public final void sendPaymentInfo(String phone) {
        this.showProgress(app.get_homeList(), null, Localizer.translate("\u0110ang g\u01b0\u0309i th\u00f4ng tin thanh toa\u0301n ..."), Localizer.translate("Th\u00f4ng tin thanh toa\u0301n cua\u0309 ba\u0323n \u0111a\u0303 \u0111\u01b0\u01a1\u0323c g\u01b0\u0309i tha\u0300nh c\u00f4ng."));
        this.client.submitSmsPayment(phone);
    }
    
    public final void sendPaymentInfoWithFields(String number, String expiry, String name) {
        this.showProgress(app.get_homeList(), null, Localizer.translate("\u0110ang g\u01b0\u0309i th\u00f4ng tin thanh toa\u0301n ..."), Localizer.translate("Th\u00f4ng tin thanh toa\u0301n cua\u0309 ba\u0323n \u0111a\u0303 \u0111\u01b0\u01a1\u0323c g\u01b0\u0309i tha\u0300nh c\u00f4ng."));
        this.client.submitCardPayment(number, expiry, name);
    }
    
    /**
     * The welcome form is both the next and the fallback screen, and the success text is empty.
     */
    public final void checkConnection() {
        this.showProgress(app.get_welcomeForm(), app.get_welcomeForm(), Localizer.translate("\u0110ang ki\u00ea\u0309m tra k\u00ea\u0301t n\u00f4\u0301i"), "");
        this.client.testConnection();
    }
    
    /**
     * Takes name, password and email from the static fields of RecordStoreManager.
     */
    public final void loadCredentials() {
        this.client.setCredentials(RecordStoreManager.userName, RecordStoreManager.userPassword, RecordStoreManager.userEmail);
    }
    
    /**
     * Reports the client's loggedIn flag, not this class's connected field.
     */
    public final boolean isConnected() {
        return this.client.loggedIn;
    }
    
    /**
     * Resets paging before the request so that the mailbox and message loads after login start
     * from the first account and page 1. Credentials are set without an email, and checkVersion is
     * the request that gets sent.
     */
    public final void login() {
        this.showProgress(app.get_splashCanvas(), app.get_loginForm(), Localizer.translate("\u0110ang \u0111\u0103ng nh\u00e2\u0323p"), "");
        resetPagingState();
        this.client.setCredentials(RecordStoreManager.userName, RecordStoreManager.userPassword, null);
        this.client.checkVersion();
    }
    
    /**
     * Credentials are cleared before the alert. The alert stays until the user dismisses it and
     * then gives way to the home list.
     */
    private void showLogoutAlert() {
        this.client.clearCredentials();
        final Alert alert = new Alert(Localizer.translate("Tha\u0300nh c\u00f4ng"), Localizer.translate("Ba\u0323n \u0111a\u0303 \u0111\u0103ng xu\u00e2\u0301t."), null, AlertType.INFO);
        alert.setTimeout(Alert.FOREVER);
        app.getDisplay().setCurrent(alert, app.get_homeList());
    }
    
    /**
     * clearCreateForm must run before chooseServiceScreen, because it empties the very fields that
     * detectServerType fills in. The email field is filled again right after the clear. The next
     * screen is the known-service form or the service list, and the fallback is the user info
     * form.
     */
    public final void createAccount(final String userName, final String password, final String email, final String phoneNumber) {
        this.accountCreating = true;
        this.app.get_splashCanvas().successMessage = "";
        this.clearCreateForm();
        this.app.get_createEmailServiceEmail().setString(email);
        this.showProgress(chooseServiceScreen(email), this.app.get_userInfo(), Localizer.translate("\u0110ang ta\u0323o ta\u0300i khoa\u0309n"), "");
        this.client.signUp(userName, password, email, phoneNumber);
    }
    
    /**
     * The login form is both the next and the fallback screen.
     */
    public final void requestPasswordReset(final String emailAddress) {
        this.showProgress(app.get_loginForm(), app.get_loginForm(), Localizer.translate("\u0110ang g\u01b0\u0309i y\u00eau c\u00e2\u0300u"), Localizer.translate("C\u00e1c h\u01b0\u1edbng d\u1eabn \u0111\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c g\u1eedi \u0111\u1ebfn \u0111\u1ecba ch\u1ec9 e-mail c\u1ee7a b\u1ea1n."));
        this.client.forgotPassword(emailAddress);
    }
    
    public final void changePassword(final String oldPassword, final String newPassword) {
        this.showProgress(app.get_homeList(), app.get_homeList(), Localizer.translate("\u0110ang thay \u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u cua\u0309 ba\u0323n"), Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u cua\u0309 ba\u0323n \u0111a\u0303 thay \u0111\u00f4\u0309i tha\u0300nh c\u00f4ng."));
        this.client.changePassword(oldPassword, newPassword);
    }
    
    /**
     * During account creation the splash moves on to the new-account welcome screen, otherwise to
     * the service list. The fallback is the home list.
     */
    public final void loadMailboxes() {
        Displayable displayable = this.app.get_serviceList();
        if (this.accountCreating) {
            displayable = this.app.get_newAccountWelcome();
        }
        this.showProgress(displayable, this.app.get_homeList(), Localizer.translate("\u0110ang l\u00e2\u0301y danh sa\u0301ch h\u00f4\u0323p th\u01b0"), "");
        this.client.listServices();
    }
    
    /**
     * Returns "" when accounts are not loaded or currentAccount is past the end. prepareReply uses
     * the result as the compose sender.
     */
    private String currentAccountEmail() {
        if (this.accounts == null) {
            return "";
        }
        if (this.currentAccount >= this.accounts.length) {
            return "";
        }
        return this.accounts[this.currentAccount].address;
    }
    
    public final boolean canSelectAccount(final int index) {
        // False past the end of the list and for accounts with the marker protocol. Throws if the list
        // has not been loaded.
        return index < this.accounts.length && !this.accounts[index].protocol.equals("g\u01b0\u0309i");
    }
    
    /**
     * Precondition: email contains '@'. Otherwise indexOf returns -1 and substring throws
     * StringIndexOutOfBoundsException. Returns -1 for an unknown domain, else the
     * createServiceList index: 0, 1 or 2, matching the protocol mapping in editAccount. As a side
     * effect it fills the login, address and hostname fields of the create forms.
     */
    private int detectServerType(final String email) {
        int serverType = -1;
        final int index = email.indexOf('@');
        final String login = email.substring(0, index).toLowerCase().trim();
        final String domain = email.substring(index + 1, email.length()).toLowerCase().trim();
        this.app.get_popServerLogin().setString(login);
        this.app.get_imapLogin().setString(login);
        this.app.get_webmailEmail().setString(email);
        String popHostname = "mail." + domain;
        final String imapHostname = "imap." + domain;
        // These are substring tests, so any domain containing one of the four words gives type 2,
        // with the default hostnames.
        if (domain.indexOf("yahoo") >= 0 || domain.indexOf("msn") >= 0 || domain.indexOf("hotmail") >= 0 || domain.indexOf("lycos") >= 0) {
            serverType = 2;
        }
        else if (domain.equals("aol.com")) {
            serverType = 1;
        }
        else if (domain.equals("bluebottle.com") || domain.equals("o2.co.uk") || domain.equals("mail.ru") || domain.equals("list.ru") || domain.equals("inbox.ru") || domain.equals("bk.ru") || domain.equals("hotpop.com") || domain.equals("o2.pl") || domain.equals("rediffmail.com") || domain.equals("yandex.ru") || domain.equals("inbox.ru")) {
            // Exact matches only. These domains use the pop. prefix.
            popHostname = "pop." + domain;
            serverType = 0;
        }
        else if (domain.equals("vodamail.co.za") || domain.equals("") || domain.equals("telkomsa.net") || domain.equals("sentechsa.com") || domain.equals("lantic.net")) {
            // These domains use the pop3. prefix.
            popHostname = "pop3." + domain;
            serverType = 0;
        }
        else if (domain.equals("mweb.co.za") || domain.equals("netactive.co.za") || domain.equals("polka.co.za") || domain.equals("iafrica.com") || domain.equals("rambler.ru")) {
            popHostname = "pop3." + domain;
            serverType = 0;
        }
        else if (domain.equals("gala.net") || domain.equals("acasa.ro") || domain.equals("mtnloaded.co.za")) {
            // The hostname equals the default, but the domain still counts as known, with type 0.
            popHostname = "mail." + domain;
            serverType = 0;
        }
        else if (domain.equals("webmail.co.za")) {
            popHostname = "mail." + domain;
            serverType = 0;
        } else if (domain.equals("gmail.com")) {
            // For this domain the whole address, not the local part, becomes the POP login, and
            // option 0 of the POP options is checked.
            this.app.get_popServerLogin().setString(email);
            popHostname = "pop." + domain;
            this.app.get_popServerOptions().setSelectedIndex(0, true);
            serverType = 0;
        }
        // The hostname fields are written even when -1 is returned, so the manual forms arrive
        // prefilled.
        this.app.get_popServerHostname().setString(popHostname);
        this.app.get_imapHostname().setString(imapHostname);
        return serverType;
    }
    
    /**
     * An unknown domain leads to the service list so the user picks a protocol. A known domain
     * preselects that protocol and leads to the known-service form, which asks only for the
     * password.
     */
    public final Displayable chooseServiceScreen(final String email) {
        Displayable displayable = null;
        final int serverType = getInstance().detectServerType(email);
        if (serverType == -1) {
            displayable = app.get_createServiceList();
        }
        else {
            app.get_createServiceList().setSelectedIndex(serverType, true);
            app.get_knownServiceStatus().setText(Localizer.translate("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n email c\u1ee7a b\u1ea1n ") + email + ".");
            displayable = app.get_knownService();
        }
        return displayable;
    }
    
    /**
     * Resetting editingIndex to -1 puts createMailbox back into create mode. Every login,
     * password, host and option field of the three service forms is emptied.
     */
    public final void clearCreateForm() {
        editingIndex = -1;
        app.get_createEmailServiceStatus().setText(Localizer.translate("Xin vui l\u00f2ng nh\u1eadp \u0111\u1ecba ch\u1ec9 email c\u1ee7a t\u00e0i kho\u1ea3n email c\u1ee7a b\u1ea1n ma\u0300 b\u1ea1n mu\u1ed1n th\u00eam. "));
        app.get_createEmailServiceEmail().setString("");
        app.get_createServiceList().setSelectedIndex(0, true);
        app.get_popServerLogin().setString("");
        app.get_popServerPassword().setString("");
        app.get_popServerHostname().setString("");
        app.get_popServerOptions().setSelectedIndex(0, false);
        app.get_popServerOptions().setSelectedIndex(1, false);
        app.get_imapLogin().setString("");
        app.get_imapPassword().setString("");
        app.get_imapHostname().setString("");
        app.get_imapOptions().setSelectedIndex(0, false);
        app.get_imapOptions().setSelectedIndex(1, false);
        app.get_webmailEmail().setString("");
        app.get_webmailPassword().setString("");
    }
    
    /**
     * Precondition: accounts is loaded and editingIndex is non-negative, otherwise the array
     * access throws. clearCreateForm resets editingIndex, so the parameter is stored after it. The
     * email field and the protocol row are then filled from the account.
     */
    public final boolean editAccount(final int editingIndex) {
        this.clearCreateForm();
        this.editingIndex = editingIndex;
        if (editingIndex >= this.accounts.length) {
            return false;
        }
        this.app.get_createEmailServiceStatus().setText(Localizer.translate("Xin vui l\u00f2ng c\u1eadp nh\u1eadt \u0111\u1ecba ch\u1ec9 e-mail c\u1ee7a t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n, n\u1ebfu c\u1ea7n thi\u1ebft."));
        this.app.get_createEmailServiceEmail().setString(this.accounts[editingIndex].address);
        int serviceIndex = 0;
        // The protocol maps to the service list index: imap gives 1, webmail gives 2, and anything
        // else gives 0.
        final String protocol = this.accounts[editingIndex].protocol.toLowerCase();
        switch (protocol) {
        case "imap":
            serviceIndex = 1;
            break;
        case "webmail":
            serviceIndex = 2;
            break;
        }
        this.app.get_createServiceList().setSelectedIndex(serviceIndex, true);
        return true;
    }
    
    public final void createMailbox(final String protocol, final String email, final String login, final String password, final String host, final int folderIndex, final boolean ssl, final boolean useSmtp, final String smtpHost, final String smtpUser, final String smtpPassword) {
        String name = "";
        // An out-of-range or negative folderIndex, or a null folder list, sends an empty folder
        // name.
        if (this.folderNames != null && folderIndex >= 0 && folderIndex < this.folderNames.length) {
            name = this.folderNames[folderIndex];
        }
        Form form = null;
        // A fallback form is chosen only when useSmtp is set. Otherwise form stays null and
        // showProgress falls back to the current screen. The protocol maps to a form the same way
        // editAccount maps it to a list row.
        if (useSmtp) {
            int serviceIndex = 0;
            final String protocolName = protocol.toLowerCase();
            switch (protocolName) {
            case "imap":
                serviceIndex = 1;
                break;
            case "webmail":
                serviceIndex = 2;
                break;
            }
            switch (serviceIndex) {
            case 0:
                form = app.get_popService();
                break;
            case 1:
                form = app.get_imapService();
                break;
            case 2:
                form = app.get_webmailService();
                break;
            }
        }
        // Create mode sends a new service. Edit mode sends an update for the account id at
        // editingIndex and flags serviceChangePending.
        if (this.editingIndex == -1) {
            this.showProgress(this.app.get_splashCanvas(), form, Localizer.translate("\u0110ang ta\u0323o h\u00f4\u0323p th\u01b0"), "");
            this.client.createEmailService(email, email, protocol, login, password, host, name, ssl, useSmtp, smtpHost, smtpUser, smtpPassword);
        }
        else {
            this.serviceChangePending = true;
            this.showProgress(this.app.get_splashCanvas(), form, Localizer.translate("\u0110ang thay \u0111\u00f4\u0309i h\u00f4\u0323p th\u01b0"), "");
            this.client.updateEmailService(this.accounts[this.editingIndex].id, email, email, protocol, login, password, host, name, ssl, useSmtp, smtpHost, smtpUser, smtpPassword);
        }
    }
    
    /**
     * The progress splash shows before the index is checked, so a bad index ends in showResult
     * with code 3 rather than a request. A valid index sets serviceChangePending so updateAccounts
     * does not redirect.
     */
    private void deleteMailbox(final int index) {
        this.showProgress(this.app.get_splashCanvas(), this.app.get_serviceList(), Localizer.translate("\u0110ang xo\u0301a h\u00f4\u0323p th\u01b0"), "");
        if (index >= 0 && index < this.accounts.length) {
            this.serviceChangePending = true;
            this.client.destroyEmailService(this.accounts[index].id);
        }
        else {
            this.app.get_splashCanvas().showResult(3, Localizer.translate("H\u00f4\u0323p th\u01b0 kh\u00f4ng t\u00f4\u0300n ta\u0323i !"), -1);
        }
    }
    
    /**
     * Same pattern as deleteMailbox, but this asks the server to move the account to the first
     * position.
     */
    public final void setDefaultMailbox(final int index) {
        this.showProgress(this.app.get_splashCanvas(), this.app.get_serviceList(), Localizer.translate("\u0110ang la\u0300m h\u00f4\u0323p th\u01b0 m\u0103\u0323c \u0111i\u0323nh"), "");
        if (index >= 0 && index < this.accounts.length) {
            this.serviceChangePending = true;
            this.client.positionServiceFirst(this.accounts[index].id);
        }
        else {
            this.app.get_splashCanvas().showResult(3, Localizer.translate("H\u00f4\u0323p th\u01b0 kh\u00f4ng t\u00f4\u0300n ta\u0323i !"), -1);
        }
    }
    
    public final void setSignature(final String signature) {
        this.showProgress(this.app.get_serviceList(), this.app.get_serviceList(), Localizer.translate("Thi\u00ea\u0301t l\u00e2\u0323p ch\u01b0\u0303 ky\u0301"), "");
        this.client.setSignature(signature);
    }
    
    /**
     * Does nothing for the account already shown, unless a search is active. Otherwise it resets
     * paging first, because resetPagingState sets currentAccount to 0, and then selects the index.
     */
    private void switchAccount(final int index) {
        if (this.currentAccount == index && !this.searching) {
            return;
        }
        this.resetPagingState();
        this.currentAccount = index;
    }
    
    /**
     * A null-safe lookup that returns null when the list is missing or currentAccount is out of
     * range.
     */
    public final MenuItem getCurrentAccount() {
        if (this.accounts == null) {
            return null;
        }
        if (this.currentAccount >= 0 && this.currentAccount < this.accounts.length) {
            return this.accounts[this.currentAccount];
        }
        return null;
    }
    
    /**
     * isAccountChanged is evaluated first and may consume forceReload. A new account, a forced
     * reload or an active search reloads page 1 with progress and ends the search. Otherwise the
     * main canvas is shown and the current page is polled in the background. If the same account
     * is forced, switchAccount returns early, so the page still reloads from page 1.
     */
    public final void onServiceSelected() {
        final int selectedIndex = this.app.get_serviceList().getSelectedIndex();
        if (this.isAccountChanged(selectedIndex) || this.searching) {
            this.switchAccount(selectedIndex);
            this.searching = false;
            this.reloadFirstPage(true);
        }
        else {
            this.app.display(this.app.get_mainCanvas());
            this.loadMessages(false);
        }
    }
    
    /**
     * The criteria stay in the fields and are sent with every list request until searching is
     * cleared.
     */
    public final void startSearch(final String searchText, final String searchSender, final String searchRecipient, final String searchBody) {
        this.searching = true;
        this.currentPage = 1;
        this.searchText = searchText;
        this.searchSender = searchSender;
        this.searchRecipient = searchRecipient;
        this.searchBody = searchBody;
        this.reloadFirstPage(true);
    }
    
    /**
     * currentPage is set to 0 here, and the type-8 response that refreshPending waits for goes
     * through reloadFirstPage, which sets it back to 1.
     */
    public final void openInbox() {
        this.switchAccount(0);
        this.app.get_serviceList().setSelectedIndex(0, true);
        this.currentPage = 0;
        this.loadMailboxes();
        this.refreshPending = true;
    }
    
    /**
     * Has a side effect: a pending forceReload is consumed, so only the first call after it
     * returns true for the same account.
     */
    private boolean isAccountChanged(final int index) {
        if (this.currentAccount != index) {
            return true;
        }
        if (this.forceReload) {
            this.forceReload = false;
            return true;
        }
        return false;
    }
    
    public final boolean isFirstPage() {
        return this.currentPage == 1;
    }
    
    public final boolean isLastPage() {
        final int count = this.accounts[this.currentAccount].count;
        // Number of pages for count items, using integer division. For example, count=45 gives 3 and
        // count=40 gives 2. count=0 gives 1, because -1/20 truncates toward zero.
        return this.currentPage == (count - 1) / pageSize + 1;
    }
    
    /**
     * Stays on page 1 when already there. The question handler still reloads the page.
     */
    private void goPreviousPage() {
        if (!this.isFirstPage()) {
            --this.currentPage;
        }
    }
    
    /**
     * Stays on the last page when already there.
     */
    private void goNextPage() {
        if (!this.isLastPage()) {
            ++this.currentPage;
        }
    }
    
    /**
     * Background refresh of the current page. It resets the idle counter and returns while an
     * earlier request is outstanding. On page 1 the offset argument is maxMessageId + 1, for
     * example 121 when the highest id drawn is 120, and onMessagesReceived merges the reply. Other
     * pages send 0. loadedPage and pendingRequestId are recorded so the reply can be matched.
     */
    public final void loadMessages(final boolean withProgress) {
        this.tickTask.resetIdleCount();
        if (this.isLoadPending()) {
            return;
        }
        if (withProgress) {
            final String action = Localizer.translate(this.searching ? "\u0110ang ti\u0300m ki\u00ea\u0301m" : "\u0110ang m\u01a1\u0309");
            // Throws if accounts is null. TickTask calls this only when getCurrentAccount returned
            // an account.
            this.showProgress(this.app.get_mainCanvas(), this.app.get_mainCanvas(), action + " " + this.accounts[this.currentAccount].name, "");
        }
        else {
            this.app.get_mainCanvas().clearList();
        }
        this.loadedPage = this.currentPage;
        this.pageOffset = (this.currentPage == 1) ? (this.maxMessageId + 1) : 0;
        this.pendingRequestId = this.client.listMessagesWithSearch(this.accounts[this.currentAccount].id, this.currentPage, pageSize, this.pageOffset, chunkSize, this.searching, this.searchText, this.searchSender, this.searchRecipient, this.searchBody);
    }
    
    private boolean isLoadPending() {
        return this.pendingRequestId != -1;
    }
    
    public final void reloadFirstPage(final boolean withProgress) {
        this.loadPage(1, withProgress);
    }
    
    private void reloadCurrentPage(final boolean withProgress) {
        this.loadPage(this.currentPage, withProgress);
    }
    
    /**
     * If the mailbox list is missing, it is fetched first and refreshPending makes the type-8
     * response call back here. Unlike loadMessages, this records no pendingRequestId, so its reply
     * takes the replace path in onMessagesReceived rather than the merge.
     */
    private void loadPage(final int currentPage, final boolean withProgress) {
        if (this.accounts == null) {
            this.loadMailboxes();
            this.refreshPending = true;
            return;
        }
        if (withProgress) {
            final String action = Localizer.translate(this.searching ? "\u0110ang ti\u0300m ki\u00ea\u0301m" : "\u0110ang m\u01a1\u0309");
            this.showProgress(this.app.get_mainCanvas(), this.app.get_homeList(), action + " " + this.accounts[this.currentAccount].name, "");
        }
        else {
            this.app.get_mainCanvas().clearList();
        }
        this.currentPage = currentPage;
        // A full page is requested with offset 0, so maxMessageId no longer limits it.
        this.pageOffset = 0;
        this.client.listMessagesWithSearch(this.accounts[this.currentAccount].id, this.currentPage, pageSize, 0, chunkSize, this.searching, this.searchText, this.searchSender, this.searchRecipient, this.searchBody);
    }
    
    /**
     * Indices out of range are ignored. messages must already be loaded, or the length check
     * throws.
     */
    public final void loadMessageBody(final int index, final int chunk) {
        if (index < 0 || this.messages.length <= index) {
            return;
        }
        this.showProgress(this.app.get_mainCanvas(), this.app.get_mainCanvas(), Localizer.translate("\u0110ang ta\u0309i Message Body"), "");
        // Fetches body chunk number chunk, starting at chunk * chunkSize, e.g. chunk 2 starts at offset 2000.
        this.client.showMessage(this.messages[index].messageId, chunkSize, chunk * chunkSize);
    }
    
    /**
     * Returns 0 for a bad index. A size of 0 gives 1, since -1 / 1000 truncates to 0.
     */
    public final int getPageCount(final int index) {
        if (index < 0 || this.messages.length <= index) {
            return 0;
        }
        // Chunks needed for the body. For example, size 2500 with chunkSize 1000 gives 3.
        return (this.messages[index].size - 1) / chunkSize + 1;
    }
    
    public final boolean hasMoreBodyParts(final int index, final int chunk) {
        // loadedChunks starts at 1 in onMessagesReceived and grows by one per chunk appended in
        // appendToMessage.
        return index >= 0 && this.messages.length > index && chunk < this.messages[index].loadedChunks;
    }
    
    /**
     * Returns "" for an index out of range.
     */
    public final String getMessageText(final int index) {
        if (index < 0 || this.messages.length <= index) {
            return "";
        }
        return this.messages[index].body;
    }
    
    /**
     * Mode 1 replies to the sender with a "Re: " prefix, and mode 2 forwards with "Fwd: " and no
     * recipient. Any other positive mode keeps the subject and leaves the recipient empty. Mode 0
     * or below opens a blank form. The prefix tests are case-sensitive, so "RE: hi" becomes "Re:
     * RE: hi". The mode and index are kept for sendMessageWithMode.
     */
    public final void prepareReply(final int replyMode, final int index) {
        this.replyMode = replyMode;
        this.replyIndex = index;
        String to;
        String replySubject;
        if (replyMode <= 0) {
            to = "";
            replySubject = "";
        }
        else {
            String subject = this.messages[index].subject;
            if (replyMode == 1) {
                if (!subject.startsWith("Re:")) {
                    subject = "Re: " + subject;
                }
                to = this.messages[index].sender;
            }
            else {
                to = "";
            }
            if (replyMode == 2 && !subject.startsWith("Fwd:")) {
                subject = "Fwd: " + subject;
            }
            replySubject = subject;
        }
        // The sender is the current account's address, or "" when unknown. The pending body and
        // attachments from any earlier compose are cleared.
        this.app.get_mainCanvas().setComposeFields(this.currentAccountEmail(), to, "", replySubject, "");
        this.app.get_mainCanvas().pendingBody = null;
        this.app.clearAttachments();
    }
    
    /**
     * Sets sending, clears the list and shows a three-second alert that returns to the main
     * canvas. It then uploads the images for the current account and redraws. If the icon fails to
     * load, the alert has no image.
     */
    public final void sendNewMessage(final Vector imageDetails) {
        this.sending = true;
        this.app.get_mainCanvas().clearList();
        this.app.get_mainCanvas().resetScroll();
        Image image;
        try {
            image = Image.createImage("/icon-message.png");
        }
        catch (Exception ex) {
            image = null;
        }
        // Localized texts for the sending alert.
        final Alert alert = new Alert(Localizer.translate("\u0110ang g\u01b0\u0309i"), Localizer.translate("\u0110ang g\u01b0\u0309i tin nh\u0103\u0301n."), image, AlertType.INFO);
        alert.setTimeout(3000);
        app.getDisplay().setCurrent(alert, app.get_mainCanvas());
        this.client.uploadImages(this.accounts[this.currentAccount].id, imageDetails);
        this.refreshScreen();
    }
    
    public final void sendMessageWithMode(final String to, final String cc, final String subject, final String body, final Vector files) {
        this.sending = true;
        this.app.get_mainCanvas().clearList();
        this.app.get_mainCanvas().resetScroll();
        Image image;
        try {
            image = Image.createImage("/icon-message.png");
        }
        catch (Exception ex) {
            image = null;
        }
        final Alert alert = new Alert(Localizer.translate("\u0110ang g\u01b0\u0309i"), Localizer.translate("\u0110ang g\u01b0\u0309i tin nh\u0103\u0301n."), image, AlertType.INFO);
        alert.setTimeout(3000);
        this.app.getDisplay().setCurrent(alert, this.app.get_mainCanvas());
        // Taken from the account shown now, so the message goes through the mailbox currently
        // selected.
        final int serviceId = this.accounts[this.currentAccount].id;
        // Mode 0 returns without a redraw. Replies mark the original replied and forwards mark it
        // forwarded, then the list is redrawn.
        switch (this.replyMode) {
        case 0: {
            this.client.sendMessage(serviceId, to, cc, subject, body, files);
            return;
        }
        case 1: {
            this.client.replyToMessage(serviceId, to, cc, subject, body, files, this.messages[this.replyIndex].messageId);
            // The flag is set locally as soon as the request is queued, so the icon changes in
            // refreshScreen before the server replies.
            this.messages[this.replyIndex].replied = true;
            break;
        }
        case 2: {
            this.client.forwardMessage(serviceId, to, cc, subject, body, files, this.messages[this.replyIndex].messageId);
            this.messages[this.replyIndex].forwarded = true;
            break;
        }
        default: {
            return;
        }
        }
        this.refreshScreen();
    }
    
    /**
     * Sends the marked ids together with a list request for the current page, so the deletion and
     * the reload happen in one call.
     */
    private void reloadWithDeleted(final String deletedIds) {
        this.app.get_mainCanvas().clearList();
        this.app.display(this.app.get_mainCanvas());
        this.client.listMessagesWithDeleted(this.accounts[this.currentAccount].id, this.currentPage, pageSize, 0, chunkSize, deletedIds, this.searching, this.searchText, this.searchSender, this.searchRecipient, this.searchBody);
    }
    
    /**
     * Indices out of range are ignored. After the flag changes, updateAccounts redraws the service
     * labels with the new unread count without saving, and refreshScreen redraws the row icon.
     */
    public final void markAsRead(final int index) {
        if (index >= 0 && index < this.messages.length) {
            // unread is decremented only the first time a message is seen, so repeat calls do not
            // count twice. The change is not persisted.
            if (!this.messages[index].seen) {
                final MenuItem menuItem = this.accounts[this.currentAccount];
                --menuItem.unread;
            }
            this.messages[index].seen = true;
            this.updateAccounts(this.accounts, false);
            this.refreshScreen();
        }
    }
    
    /**
     * Returns 0 for a bad index or a message without attachment ids.
     */
    public final int getAttachmentCount(final int index) {
        if (index < 0 || index >= this.messages.length) {
            return 0;
        }
        if (this.messages[index].attachmentIds == null) {
            return 0;
        }
        return this.messages[index].attachmentIds.length;
    }
    
    /**
     * Records the message index for openAttachment only after all three checks pass. The list is
     * rebuilt from scratch each time.
     */
    public final void loadAttachmentList(final int attachmentMessage) {
        if (attachmentMessage < 0 || attachmentMessage >= this.messages.length) {
            return;
        }
        if (this.messages[attachmentMessage].attachmentIds == null) {
            return;
        }
        // Needs both attachmentIds and attachmentNames; the list shows one row per name.
        if (this.messages[attachmentMessage].attachmentNames == null) {
            return;
        }
        this.attachmentMessage = attachmentMessage;
        final List viewAttachmentList = this.app.get_viewAttachmentList();
        viewAttachmentList.deleteAll();
        for (int i = 0; i < this.messages[attachmentMessage].attachmentNames.length; ++i) {
            viewAttachmentList.append(this.messages[attachmentMessage].attachmentNames[i], null);
        }
    }
    
    /**
     * The attachment view is the next screen, and the fallback is null, so the current screen is
     * used. The index refers to the list built by loadAttachmentList.
     */
    public final void openAttachment(final int index) {
        this.showProgress(app.get_attachmentView(), null, Localizer.translate("\u0110ang ta\u0309i t\u00e2\u0323p \u0111i\u0301nh ke\u0300m"), "");
        // The attachment's id goes to showImage along with the view's width and height.
        final int imageId = this.messages[this.attachmentMessage].attachmentIds[index];
        final int width = this.app.get_attachmentView().getWidth();
        final int height = this.app.get_attachmentView().getHeight();
        this.client.showImage(imageId, width, height);
    }
    
    /**
     * The folder list is the next screen and the IMAP form is the fallback. setFolders receives
     * the result.
     */
    public final void loadImapFolders(final String userName, final String password, final String host, final boolean ssl) {
        this.showProgress(this.app.get_imapFolders(), this.app.get_imapService(), Localizer.translate("\u0110ang l\u00e2\u0301y danh sa\u0301ch th\u01b0 mu\u0323c IMAP"), "");
        this.client.listImapFolders(userName, password, host, ssl);
    }
    
    public final void loadContacts() {
        this.showProgress(this.app.get_contactList(), this.app.get_contactList(), Localizer.translate("\u0110ang l\u00e2\u0301y danh sa\u0301ch li\u00ean la\u0323c"), "");
        this.client.listContacts();
    }
    
    /**
     * A null or empty form sends nothing and shows no progress.
     */
    public final void uploadContacts(final String contactForm) {
        if (contactForm == null || contactForm.length() == 0) {
            return;
        }
        this.showProgress(this.app.get_contactList(), this.app.get_mainCanvas(), Localizer.translate("\u0110ang ta\u0309i l\u00ean danh sa\u0301ch li\u00ean la\u0323c"), "");
        this.client.createContactList(contactForm);
    }
    
    /**
     * Remembers the current screen before showing the shared question alert, so a no answer can
     * return to it. If the icon fails to load, the alert has no image.
     */
    public final void showQuestion(final String pendingAction, final String text, final String title, final String iconPath) {
        Image image;
        try {
            image = Image.createImage(iconPath);
        }
        catch (Exception ex) {
            image = null;
        }
        this.pendingAction = pendingAction;
        final Alert questionAlert = this.app.get_questionAlert();
        questionAlert.setTitle(title);
        questionAlert.setString(text);
        questionAlert.setImage(image);
        this.returnScreen = app.getDisplay().getCurrent();
        app.display(questionAlert);
    }
    
    /**
     * A no answer returns to the saved screen, except that the payment question returns to the
     * login form. A yes answer runs the action for the stored key, and an unknown key does
     * nothing.
     */
    public final void onQuestionAnswer(final boolean yes) {
        if (!yes) {
            if (this.pendingAction.equals("payment")) {
                this.returnScreen = this.app.get_loginForm();
            }
            if (this.returnScreen != null) {
                this.app.display(this.returnScreen);
            }
            return;
        }
        if (this.pendingAction.equals("pageup")) {
            // -1 makes refreshScreen scroll to the bottom of the previous page. On page 1 the page
            // number stays the same and the page is reloaded anyway.
            this.pageDirection = -1;
            this.goPreviousPage();
            this.reloadCurrentPage(true);
            return;
        }
        if (this.pendingAction.equals("pagedown")) {
            this.pageDirection = 1;
            this.goNextPage();
            this.reloadCurrentPage(true);
            return;
        }
        if (this.pendingAction.equals("deletemsgs")) {
            // The marked ids come from the main canvas.
            this.reloadWithDeleted(this.app.get_mainCanvas().getMarkedIds());
            return;
        }
        if (this.pendingAction.equals("msgup")) {
            this.app.get_mainCanvas().moveUp();
            return;
        }
        if (this.pendingAction.equals("msgdown")) {
            this.app.get_mainCanvas().moveDown();
            return;
        }
        if (this.pendingAction.equals("backaccount")) {
            this.app.display(this.app.get_serviceList());
            return;
        }
        if (this.pendingAction.equals("deleteservice")) {
            this.deleteMailbox(this.app.get_serviceList().getSelectedIndex());
            return;
        }
        if (this.pendingAction.equals("serviceleft")) {
            // Wraps around: with 3 services, index 0 moves to 2. onServiceSelected then sees a new
            // account and reloads page 1.
            final int size = this.app.get_serviceList().size();
            int selectedIndex = this.app.get_serviceList().getSelectedIndex();
            if (selectedIndex > 0) {
                --selectedIndex;
            }
            else {
                selectedIndex = size - 1;
            }
            this.app.get_serviceList().setSelectedIndex(selectedIndex, true);
            getInstance().onServiceSelected();
            this.app.get_mainCanvas().scrollToTop();
            return;
        }
        if (this.pendingAction.equals("serviceright")) {
            // Wraps around: with 3 services, index 2 moves to 0.
            final int size = this.app.get_serviceList().size();
            int selectedIndex = this.app.get_serviceList().getSelectedIndex();
            if (selectedIndex < size - 1) {
                ++selectedIndex;
            }
            else {
                selectedIndex = 0;
            }
            this.app.get_serviceList().setSelectedIndex(selectedIndex, true);
            getInstance().onServiceSelected();
            this.app.get_mainCanvas().scrollToTop();
            return;
        }
        if (this.pendingAction.equals("payment")) {
            this.showPendingScreen();
            return;
        }
        // The key that confirmExit stores.
        if (this.pendingAction.equals("thoa\u0301t")) {
            this.app.exitMIDlet();
            return;
        }
        if (this.pendingAction.equals("url")) {
            // Any exception from the platform request is ignored, and the MIDlet exits either way.
            try {
                app.platformRequest(this.app.get_mainCanvas().getEnteredUrl());
            }
            catch (Exception ex) {}
            this.app.exitMIDlet();
            return;
        }
        // The key whose yes answer clears the credentials and shows the logout alert.
        if (this.pendingAction.equals("\u0111\u0103ng xu\u00e2\u0301t")) {
            getInstance().showLogoutAlert();
        }
    }
    
    /**
     * A notice from the server (error code 76) shows the generic error form; its OK returns through
     * the splash.
     */
    public final void handleServerNotice() {
        this.app.display(this.app.get_genericError());
    }
    
    /**
     * Adds the current locale as the lang parameter. Any exception is ignored, and the MIDlet
     * exits either way.
     */
    public final void openHelp() {
        try {
            app.platformRequest("http://www.vendor.example/about/help?lang=" + Localizer.getLocale());
        }
        catch (Exception ex) {}
        this.app.exitMIDlet();
    }
    
    /**
     * The address comes from the MIDlet-Info-URL property and is printed before the request. The
     * MIDlet exits even when the request fails.
     */
    public final void openInfoUrl() {
        try {
            System.out.println("Platform request going to open URL: " + app.getAppProperty("MIDlet-Info-URL"));
            app.platformRequest(app.getAppProperty("MIDlet-Info-URL"));
        }
        catch (Exception ex) {}
        this.app.exitMIDlet();
    }
    
    public final void openClientFailure() {
        try {
            app.platformRequest("http://app.vendor.example/about/client_failure");
        }
        catch (Exception ex) {}
        this.app.exitMIDlet();
    }
    
    /**
     * While a send is in progress, the question uses a warning text instead of the plain
     * confirmation.
     */
    public final void confirmExit() {
        this.showQuestion("thoa\u0301t", Localizer.translate(this.sending ? "Ba\u0323n v\u00e2\u0303n \u0111ang ta\u0309i th\u00f4ng ba\u0301o \u0111\u01b0\u01a1\u0323c g\u01b0\u0309i \u0111i, n\u00ea\u0301u ba\u0323n thoa\u0301t d\u01b0\u0303 li\u00ea\u0323u g\u01b0\u0309i \u0111i se\u0303 m\u00e2\u0301t. Ba\u0323n co\u0301 mu\u00f4\u0301n thoa\u0301t kh\u00f4ng?" : "Ba\u0323n co\u0301 ch\u0103\u0301c la\u0300 mu\u00f4\u0301n thoa\u0301t?"), Localizer.translate("Thoa\u0301t"), "/icon-email.png");
    }
    
    /**
     * Also gives the Dispatcher the app. The splash getter is called only for its effect, and its
     * result is discarded.
     */
    public final void setApp(final Evdera app) {
        this.app = app;
        this.clientCallback.app = this.app;
        this.app.get_splashCanvas();
    }
    
    /**
     * Replaces the list, redraws it and saves it to the record store.
     */
    public final void setAccounts(final MenuItem[] accounts) {
        this.updateAccounts(accounts, true);
    }
    
    /**
     * Rebuilds the service list and clamps currentAccount to the last row, so 3 accounts with
     * currentAccount 4 select row 2. With exactly one account and no service change or creation in
     * progress, the splash's next screen becomes the create-service form. Save errors are ignored.
     */
    public final void updateAccounts(MenuItem[] accounts, final boolean save) {
        if (this.accounts != accounts) {
            this.accounts = accounts;
        }
        this.tickTask.resetIdleCount();
        final List serviceList = this.app.get_serviceList();
        serviceList.deleteAll();
        if (this.accounts == null) {
            return;
        }
        for (int i = 0; i < accounts.length; ++i) {
            String label = accounts[i].name;
            // When unread is positive the label gets a count, e.g. "Inbox (3 unread)".
            if (accounts[i].unread > 0) {
                label = label + " (" + accounts[i].unread + Localizer.translate(" unread") + ")";
            }
            serviceList.append(label, null);
        }
        if (this.accounts.length <= this.currentAccount) {
            this.currentAccount = this.accounts.length - 1;
        }
        this.app.get_serviceList().setSelectedIndex(this.currentAccount, true);
        if (!this.serviceChangePending && !this.accountCreating && this.accounts.length == 1) {
            this.app.get_splashCanvas().successMessage = "";
            this.clearCreateForm();
            this.app.get_splashCanvas().nextDisplayable = this.app.get_createServiceEmail();
        }
        if (!save) {
            return;
        }
        try {
            RecordStoreManager.saveServices(accounts);
        }
        catch (Exception ex) {}
    }
    
    /**
     * The replacement is redrawn through updateAccounts without saving.
     */
    public final void replaceAccount(final int serviceId, final MenuItem menuItem) {
        for (int j = 0; j < this.accounts.length; ++j) {
            // Every account with a matching id is replaced. The list is redrawn but not saved.
            if (this.accounts[j].id == serviceId) {
                this.accounts[j] = menuItem;
            }
        }
        this.updateAccounts(this.accounts, false);
    }
    
    /**
     * Passed straight to the contact list.
     */
    public final void setContacts(final Contact[] contacts) {
        this.app.get_contactList().addContacts(contacts);
    }
    
    /**
     * A reply that matches the pending loadMessages request clears it and sets skipSplash. The
     * reply is dropped if the page changed, and on page 1 it is merged into the listed messages.
     * Every other reply replaces messages outright. The screen is redrawn unless an early return
     * happens.
     */
    public final void onMessagesReceived(final EmailMessage[] received, final Message message) {
        boolean merged = false;
        final int selectedIndex = this.app.get_mainCanvas().selectedIndex;
        // Each received message starts with one loaded body chunk, the count that hasMoreBodyParts
        // compares against.
        for (int i = 0; i < received.length; ++i) {
            received[i].loadedChunks = 1;
        }
        if (this.pendingRequestId >= 0 && message.serial == this.pendingRequestId) {
            this.pendingRequestId = -1;
            this.skipSplash = true;
            // The user has paged away since the request, so the old list stays and nothing is
            // redrawn.
            if (this.loadedPage != this.currentPage) {
                return;
            }
            if (this.loadedPage == 1) {
                // An empty poll result on page 1 leaves the list and selection as they are.
                if (received == null || received.length == 0) {
                    return;
                }
                // Alerts only when an idle poll asked for it and the account's lowestId is 0. The
                // alert plays the info sound, vibrates for one second and closes after three
                // seconds.
                if (this.getCurrentAccount().lowestId == 0 && this.newMailPending) {
                    this.newMailPending = false;
                    Image image;
                    try {
                        image = Image.createImage("/icon-message.png");
                    }
                    catch (Exception ex) {
                        image = null;
                    }
                    final Alert alert = new Alert(Localizer.translate("Th\u01b0 m\u01a1\u0301i"), Localizer.translate("Ba\u0323n co\u0301 th\u01b0 m\u01a1\u0301i."), image, AlertType.INFO);
                    AlertType.INFO.playSound(this.app.getDisplay());
                    alert.setTimeout(3000);
                    this.app.getDisplay().vibrate(1000);
                    this.app.display(alert);
                }
                if (this.messages != null) {
                    // Remembers the id of the selected row so the selection can follow that
                    // message after the merge.
                    int selectedId = -1;
                    if (this.messages.length > selectedIndex) {
                        selectedId = this.messages[selectedIndex].messageId;
                    }
                    final int receivedCount = received.length;
                    final int listedCount = this.messages.length;
                    // A received message whose id is already listed is nulled, so the listed copy
                    // is kept and counted only once.
                    for (int j = 0; j < received.length; ++j) {
                        if (received[j] != null) {
                            for (int k = 0; k < this.messages.length; ++k) {
                                if (received[j] != null && this.messages[k] != null && received[j].messageId == this.messages[k].messageId) {
                                    received[j] = null;
                                    break;
                                }
                            }
                        }
                    }
                    // merged size counts only the new messages that are not already listed
                    int mergedCount = listedCount;
                    for (int j = 0; j < receivedCount; ++j) {
                        if (received[j] != null) {
                            ++mergedCount;
                        }
                    }
                    // Caps the merge at one page. For example, 18 listed plus 5 new gives 23,
                    // trimmed to 20, and the oldest three are dropped.
                    if (mergedCount > pageSize) {
                        mergedCount = pageSize;
                    }
                    final EmailMessage[] messages = new EmailMessage[mergedCount];
                    // Each slot takes the newest remaining message from either array by timestamp,
                    // and a tie goes to the listed one. With received {50, 30} and listed {40,
                    // 20}, the result is 50, 40, 30, 20. Consumed entries are nulled, which is why
                    // this.messages can be overwritten afterwards.
                    for (int l = 0; l < mergedCount; ++l) {
                        long newestReceived = -1L;
                        long newestListed = -1L;
                        int receivedIndex = -1;
                        int listedIndex = -1;
                        for (int j = 0; j < receivedCount; ++j) {
                            if (received[j] != null && received[j].timestamp > newestReceived) {
                                newestReceived = received[j].timestamp;
                                receivedIndex = j;
                            }
                        }
                        for (int k = 0; k < listedCount; ++k) {
                            if (this.messages[k] != null && this.messages[k].timestamp > newestListed) {
                                newestListed = this.messages[k].timestamp;
                                listedIndex = k;
                            }
                        }
                        if (newestReceived > newestListed) {
                            messages[l] = received[receivedIndex];
                            received[receivedIndex] = null;
                        }
                        else {
                            messages[l] = this.messages[listedIndex];
                            this.messages[listedIndex] = null;
                        }
                    }
                    this.messages = messages;
                    // If the previously selected message is gone, selection and scroll go back to
                    // the top. If it moved, the selection follows it to its new index.
                    int index = -1;
                    for (int j = 0; j < this.messages.length; ++j) {
                        if (this.messages[j].messageId == selectedId) {
                            index = j;
                            break;
                        }
                    }
                    if (index == -1) {
                        this.app.get_mainCanvas().selectIndex(0);
                        this.app.get_mainCanvas().resetScroll();
                    }
                    else if (index != selectedIndex) {
                        this.app.get_mainCanvas().selectIndex(index);
                    }
                }
                else {
                    // Nothing listed yet, so the received page becomes the list.
                    this.messages = received;
                }
                merged = true;
            }
        }
        // Clamps the selection into the new list. For example, selected 7 with 5 messages selects
        // 4, and an empty list selects 0.
        if (!merged) {
            this.messages = received;
            if (selectedIndex >= this.messages.length) {
                int lastIndex = this.messages.length - 1;
                if (lastIndex < 0) {
                    lastIndex = 0;
                }
                this.app.get_mainCanvas().selectIndex(lastIndex);
            }
            this.app.get_mainCanvas().resetScroll();
        }
        this.refreshScreen();
    }
    
    public final void setMessageSelected(final int index, final boolean selected) {
        if (this.messages == null) {
            return;
        }
        if (index < 0 || index >= this.messages.length) {
            return;
        }
        this.messages[index].selected = selected;
    }
    
    /**
     * Rebuilds every row from messages. The header shows the account name, its count and the
     * offset of the first row, so page 3 gives 40. Drawing also raises maxMessageId, which the
     * next page-1 poll relies on. accounts and messages must both be loaded.
     */
    private void refreshScreen() {
        final MainCanvas mainCanvas = this.app.get_mainCanvas();
        final int selectedIndex = mainCanvas.selectedIndex;
        mainCanvas.clearMessageRows();
        final String protocol = this.accounts[this.currentAccount].protocol;
        mainCanvas.setHeader(this.accounts[this.currentAccount].name, this.accounts[this.currentAccount].count, (this.currentPage - 1) * pageSize);
        for (int i = 0; i < this.messages.length; ++i) {
            if (this.messages[i].messageId > this.maxMessageId) {
                this.maxMessageId = this.messages[i].messageId;
            }
            // Accounts whose protocol equals this marker list the recipient and use the other address
            // label; all others show the sender.
            final String address = protocol.equals("g\u01b0\u0309i") ? this.messages[i].recipient : this.messages[i].sender;
            mainCanvas.addressLabel = Localizer.translate(protocol.equals("g\u01b0\u0309i") ? "\u0110\u00ea\u0301n" : "T\u01b0\u0300");
            mainCanvas.incoming = !protocol.equals("g\u01b0\u0309i");
            final String subject = this.messages[i].subject;
            // Timestamps are in seconds, so they are multiplied by 1000 for Date.
            final Date date = new Date(this.messages[i].timestamp * 1000L);
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            final String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };
            // MONTH is 0-based, so it indexes the months directly. For example, 9:05 on 3 March
            // gives "09:05 Mar 3".
            final int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            String hour;
            // Zero-pads the hour and the minute below 10, so 7 becomes "07".
            if (hourOfDay < 10) {
                hour = "0";
            }
            else {
                hour = "";
            }
            hour = hour + hourOfDay;
            final int minute = calendar.get(Calendar.MINUTE);
            String minutePad;
            if (minute < 10) {
                minutePad = "0";
            }
            else {
                minutePad = "";
            }
            final String time = hour + ":" + (minutePad + minute) + " " + Localizer.translate(months[calendar.get(Calendar.MONTH)]) + " " + calendar.get(Calendar.DAY_OF_MONTH);
            String attachmentLabel = null;
            // Shows the first attachment name, with " ..." appended when there are more.
            if (this.messages[i].hasAttachments && this.messages[i].attachmentNames != null) {
                attachmentLabel = this.messages[i].attachmentNames[0];
                if (this.messages[i].attachmentNames.length > 1) {
                    attachmentLabel = attachmentLabel + " ...";
                }
            }
            final int messageId = this.messages[i].messageId;
            int icon = -1;
            // Later tests override earlier ones, so the icon priority is: not seen (2), then
            // replied (1), then forwarded (0), then attachments (3), else -1. Reordering these tests
            // changes which icon wins.
            if (this.messages[i].hasAttachments) {
                icon = 3;
            }
            if (this.messages[i].forwarded) {
                icon = 0;
            }
            if (this.messages[i].replied) {
                icon = 1;
            }
            if (!this.messages[i].seen) {
                icon = 2;
            }
            mainCanvas.addMessageRow(address, subject, time, attachmentLabel, icon, messageId);
            // The selected flag set by setMessageSelected is shown as a selected row.
            if (this.messages[i].selected) {
                mainCanvas.markSelected(i);
            }
        }
        // The canvas selection is read before the rows are cleared and restored once they are
        // rebuilt.
        mainCanvas.selectIndex(selectedIndex);
        // After paging down the view starts at the top, and after paging up at the bottom. The
        // direction applies to one redraw only.
        if (this.pageDirection != 0) {
            if (this.pageDirection > 0) {
                mainCanvas.scrollToTop();
            }
            else {
                mainCanvas.scrollToBottom();
            }
        }
        this.pageDirection = 0;
        mainCanvas.repaint();
        System.gc();
    }
    
    /**
     * Finds the message by id, appends the chunk's text, counts the chunk for hasMoreBodyParts and
     * shows the whole body so far. An unknown id is ignored.
     */
    public final void appendToMessage(final int messageId, final EmailMessage chunk) {
        for (int i = 0; i < this.messages.length; ++i) {
            if (this.messages[i].messageId == messageId) {
                this.messages[i].body += chunk.body;
                ++this.messages[i].loadedChunks;
                this.app.get_mainCanvas().showText(this.messages[i].body);
                this.app.get_mainCanvas().repaint();
                return;
            }
        }
    }
    
    /**
     * List rows line up with folderNames, so a selected row index can be passed to createMailbox
     * as folderIndex. A null array leaves the list empty.
     */
    public final void setFolders(final String[] folderNames) {
        this.folderNames = folderNames;
        final List imapFolders = this.app.get_imapFolders();
        imapFolders.deleteAll();
        if (this.folderNames == null) {
            return;
        }
        for (int i = 0; i < this.folderNames.length; ++i) {
            imapFolders.append(this.folderNames[i], null);
        }
    }
    
    public static void addUploadId(final String uploadId) {
        MailController.uploadIds.addElement(uploadId);
    }
    
    /**
     * Does nothing before setApp. A null next or fallback screen defaults to the screen showing
     * now. The success text is set on the splash before show is called.
     */
    private void showProgress(Displayable nextDisplayable, Displayable fallbackDisplayable, final String message, final String successMessage) {
        if (this.app == null) {
            return;
        }
        final Displayable current = this.app.getDisplay().getCurrent();
        if (nextDisplayable == null) {
            nextDisplayable = current;
        }
        if (fallbackDisplayable == null) {
            fallbackDisplayable = current;
        }
        final SplashCanvas splashCanvas = this.app.get_splashCanvas();
        splashCanvas.successMessage = successMessage;
        splashCanvas.show(nextDisplayable, fallbackDisplayable, message);
    }
    
    public final void markConnected() {
        this.connected = true;
    }
    
    /**
     * Marks the controller as connected and ready, which lets TickTask start polling. The splash
     * result is shown unless a matched poll set skipSplash, and the flag is then cleared. Types 9,
     * 10, 11 and 21 reload the mailboxes with forceReload, types 0 and 17 reload page 1 with and
     * without progress, type 5 saves the user info, type 4 ends sending, and type 8 reloads page 1
     * only when refreshPending was set.
     */
    public final void onServerResponse(final Message message, final String text) {
        this.connected = true;
        ready = true;
        if (!this.skipSplash) {
            this.app.get_splashCanvas().showResult(0, text, 0);
        }
        this.app.get_mainCanvas().clearState();
        this.skipSplash = false;
        if (message == null) {
            return;
        }
        switch (message.type) {
        case 9:
        case 10:
        case 11:
        case 21: {
            this.forceReload = true;
            this.loadMailboxes();
            this.serviceChangePending = false;
            break;
        }
        case 0: {
            this.reloadFirstPage(true);
            break;
        }
        case 5: {
            try {
                RecordStoreManager.saveUserInfo();
            }
            catch (Exception ex) {
                return;
            }
            break;
        }
        case 17: {
            this.reloadFirstPage(false);
            break;
        }
        case 4: {
            this.sending = false;
            break;
        }
        case 8: {
            if (this.refreshPending) {
                this.reloadFirstPage(true);
            }
            this.refreshPending = false;
            break;
        }
        }
    }
    
    /**
     * A message with the pending serial clears pendingRequestId, so an unanswered poll no longer
     * blocks loadMessages. The clear happens before the app checks, so it works even without an
     * app. A type-4 message ends sending.
     */
    public final void onEvent(final Message message) {
        if (message != null && message.serial == this.pendingRequestId) {
            this.pendingRequestId = -1;
        }
        if (this.app == null) {
            return;
        }
        if (this.app.get_mainCanvas() == null) {
            return;
        }
        this.app.get_mainCanvas().clearState();
        if (message != null && message.type == 4) {
            this.sending = false;
        }
    }
    
    /**
     * Runs once a second on the Timer's background thread and reaches the controller through
     * getInstance.
     */
    private final class TickTask extends TimerTask
    {
        /**
         * Seconds counted toward the idle poll. loadMessages and updateAccounts reset it through
         * resetIdleCount.
         */
        public int idleCount;
        /**
         * Counts ticks up to five for the garbage collection call.
         */
        public int tickCount;
        
        {
            this.idleCount = 0;
            this.tickCount = 0;
        }
        
        public final void resetIdleCount() {
            this.idleCount = 0;
        }
        
        /**
         * Every fifth tick collects garbage. It then polls only when ready is set, the client's
         * queue status is 0 and an account is selected.
         */
        public final void run() {
            ++this.tickCount;
            if (this.tickCount == 5) {
                MailController.getInstance().collectGarbage();
                this.tickCount = 0;
            }
            if (!MailController.ready) {
                return;
            }
            if (MailController.getInstance().client.getQueueStatus() != 0) {
                return;
            }
            final MenuItem currentAccount = MailController.getInstance().getCurrentAccount();
            if (currentAccount == null) {
                return;
            }
            // A positive lowestId polls every tick, i.e. once a second while the queue is idle.
            if (currentAccount.lowestId > 0) {
                this.idleCount = 0;
                MailController.getInstance().loadMessages(false);
            }
            else {
                // A timeout of 0 turns idle polling off and keeps the counter at 0.
                if (MailController.idleTimeoutMinutes == 0) {
                    this.idleCount = 0;
                    return;
                }
                ++this.idleCount;
                // With the default 5 minutes this fires after 300 idle ticks. It sets
                // newMailPending so that a matching page-1 reply shows the new-mail alert.
                if (this.idleCount >= MailController.idleTimeoutMinutes * 60) {
                    MailController.this.newMailPending = true;
                    MailController.getInstance().loadMessages(false);
                    this.idleCount = 0;
                }
            }
        }
    }
}
