/*
 * Runs the user interface of a phone mail client as a MIDP MIDlet. It builds its screens and
 * commands lazily on first request, shows them through the Display, and routes each command in one
 * commandAction by comparing the source screen and the command against the cached instances.
 * Account, mailbox, search, password and payment screens check their text fields here and hand the
 * values to the MailController singleton for the network work. RecordStoreManager holds the login
 * credentials and saved preferences as static fields. Mailbox setup runs over several screens
 * whose later steps reread the earlier forms' fields. Attachments from the file browser or camera
 * collect in one Vector that the main canvas reads.
 */
package evdera;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import evdera.data.Contact;
import evdera.extra.CameraCanvas;
import evdera.extra.EmailList;

import unnamed.HomeScreens;
import unnamed.Localizer;
import unnamed.ContactListener;
import unnamed.Logger;
import unnamed.RecordStoreManager;
import unnamed.MailController;
import unnamed.FileBrowser;
import unnamed.HttpUtil;

/**
 * Listens for commands on the screens it builds, so every lazily created screen and command has to
 * stay the same instance for the identity checks in commandAction to match. The methods near the
 * end take results back from the contact list, file browser and camera: an address, file bytes, a
 * picture or an error to show.
 */
public class Evdera extends MIDlet
implements CommandListener, ContactListener {
    /**
     * Entry screen of the sign-up path; its OK leads to the user info form.
     */
    private Form welcomeForm;
    private javax.microedition.lcdui.StringItem welcomeText;
    /**
     * One OK command shared by most screens. commandAction tells them apart only by the
     * displayable, so every form must reuse this instance rather than build its own.
     */
    private javax.microedition.lcdui.Command okCommand;
    /**
     * Collects the user's email address and phone number, which the create-account step reads back
     * later.
     */
    private Form userInfoForm;
    private TextField emailAddressField;
    private TextField mobileNumberField;
    /**
     * Home command of the user info form; the login, cannot-connect, payment and change-password
     * screens each have their own home command instead.
     */
    private javax.microedition.lcdui.Command homeCommand;
    private Form createAccountForm;
    private javax.microedition.lcdui.StringItem userInfoStatus;
    private javax.microedition.lcdui.StringItem createAccountStatus;
    /**
     * Login name for a new account; it must be 5 to 16 characters, the lower bound checked in
     * commandAction and the upper one set by the field.
     */
    private TextField createLoginField;
    private TextField createPasswordField;
    /**
     * Back command of the create-account form only; it returns to the user info form.
     */
    private javax.microedition.lcdui.Command backCommand;
    /**
     * Login screen whose fields are filled once from the stored credentials when the form is first
     * built.
     */
    private Form loginForm;
    private javax.microedition.lcdui.StringItem editAccountStatus;
    private TextField changeLoginField;
    private TextField changePasswordField;
    /**
     * Cancel command of the search form, where it returns to the canvas menu.
     */
    private javax.microedition.lcdui.Command cancelCommand;
    private javax.microedition.lcdui.Command loginCommand;
    private javax.microedition.lcdui.Command discardCommand;
    /**
     * Preferences screen; its five choice groups are saved as one int array in a fixed order.
     */
    private Form settingsForm;
    private javax.microedition.lcdui.ChoiceGroup settingsFontSize;
    private javax.microedition.lcdui.ChoiceGroup settingsMessageSize;
    private javax.microedition.lcdui.Font smallFont;
    private javax.microedition.lcdui.Command backToSettingsCommand;
    private javax.microedition.lcdui.Font largeFont;
    private javax.microedition.lcdui.ChoiceGroup settingsCheckNew;
    private javax.microedition.lcdui.ChoiceGroup settingsChunkSize;
    /**
     * Home command of the login form, separate from homeCommand so commandAction can tell the two
     * screens' commands apart.
     */
    private javax.microedition.lcdui.Command loginHomeCommand;
    /**
     * Forgot-password command on the login form; it opens the password reset request screen.
     */
    private javax.microedition.lcdui.Command forgotCommand;
    /**
     * List of the user's mailboxes; the selected index is passed to MailController for edit,
     * delete and default actions.
     */
    private javax.microedition.lcdui.List serviceListForm;
    private javax.microedition.lcdui.Command homeFromServicesCommand;
    private javax.microedition.lcdui.Command deleteServiceCommand;
    private javax.microedition.lcdui.Command newServiceCommand;
    private javax.microedition.lcdui.Command editServiceCommand;
    private javax.microedition.lcdui.Command updateServiceListCommand;
    private javax.microedition.lcdui.Command backNoticeCommand;
    private javax.microedition.lcdui.Command backFromHelpCommand;
    /**
     * POP3 setup form; its login, password, host and option values are read again by the SMTP and
     * known-service handlers.
     */
    private Form popServiceForm;
    private Form newAccountWelcomeForm;
    private javax.microedition.lcdui.Image splashImage;
    private javax.microedition.lcdui.ChoiceGroup settingsListType;
    private Form forgotPasswordForm;
    private javax.microedition.lcdui.StringItem forgotPasswordStatus;
    private TextField forgotPasswordEmailField;
    private javax.microedition.lcdui.StringItem forgotPasswordNote;
    /**
     * Canvas shown first by initialize; it also loads the app's data and brings back the previous
     * screen after a generic error.
     */
    private SplashCanvas splashCanvas;
    /**
     * Main mail canvas; composed text, chosen addresses and the attachment Vector all end up here.
     */
    private MainCanvas mainCanvas;
    private javax.microedition.lcdui.Command openItemCommand;
    private TextField confirmPasswordField;
    private javax.microedition.lcdui.StringItem accountCreatedText;
    private javax.microedition.lcdui.StringItem deleteConfirmText;
    private Form composeForm;
    /**
     * Full-screen editor whose text is appended to the main canvas on OK.
     */
    private TextBox messageBodyBox;
    private javax.microedition.lcdui.Command composeCancelCommand;
    /**
     * Back command shared by the message body box and the signature box; commandAction sends it to
     * the main canvas from the first and to the mailbox list from the second.
     */
    private javax.microedition.lcdui.Command backFromMessageCommand;
    private TextField msgComposeField;
    private javax.microedition.lcdui.Command contactsCommand;
    /**
     * IMAP setup form; its fields are reread when the user picks a folder from imapFoldersList.
     */
    private Form imapServiceForm;
    private Form webmailServiceForm;
    private TextField popServerLoginField;
    private TextField popServerPasswordField;
    private TextField popServerHostnameField;
    /**
     * Two independent checkboxes: index 0 is passed to MailController as a boolean flag, index 1
     * sends the user to the SMTP form first.
     */
    private javax.microedition.lcdui.ChoiceGroup popServerOptions;
    private TextField imapLoginField;
    private TextField imapPasswordField;
    private TextField imapHostnameField;
    /**
     * Same two-option layout as the POP3 options, read by the same indexes.
     */
    private javax.microedition.lcdui.ChoiceGroup imapOptions;
    private javax.microedition.lcdui.StringItem mobileNumberNote;
    private Form cannotConnectForm;
    private javax.microedition.lcdui.Command cannotConnectHomeCommand;
    private javax.microedition.lcdui.StringItem cannotConnectText;
    private TextField webmailEmailField;
    private TextField webmailPasswordField;
    private javax.microedition.lcdui.StringItem webmailStatus;
    private javax.microedition.lcdui.StringItem imapStatus;
    private javax.microedition.lcdui.StringItem popStatus;
    /**
     * Folder chooser filled after the IMAP login; the chosen index becomes the folder argument of
     * createMailbox.
     */
    private javax.microedition.lcdui.List imapFoldersList;
    /**
     * Attachment source menu whose entries depend on which optional APIs the device has.
     */
    private javax.microedition.lcdui.List attachmentMenu;
    /**
     * Service type chooser; its index 0, 1 and 2 select POP3, IMAP and webmail in three different
     * handlers.
     */
    private javax.microedition.lcdui.List createServiceList;
    /**
     * First mailbox setup step, asking for the mailbox's email address; every later setup step
     * reads that address from here.
     */
    private Form createServiceEmailForm;
    /**
     * Back command of the address form and the service type list; both ask whether to abandon the
     * account setup.
     */
    private javax.microedition.lcdui.Command backCreateServiceCommand;
    /**
     * Back command shared by the POP3, IMAP, webmail, IMAP folder, known-service and SMTP screens;
     * each asks the same abandon-setup question.
     */
    private javax.microedition.lcdui.Command backAccountCommand;
    private javax.microedition.lcdui.StringItem createEmailServiceStatus;
    private TextField createEmailServiceEmailField;
    private javax.microedition.lcdui.Command viewCommand;
    private javax.microedition.lcdui.Command signCommand;
    private javax.microedition.lcdui.Command markDefaultCommand;
    /**
     * Editor for the mailbox signature; its set command hands the text to MailController.
     */
    private TextBox signatureBox;
    private javax.microedition.lcdui.Command setCommand;
    private Form helpForm;
    private javax.microedition.lcdui.List viewAttachmentList;
    private javax.microedition.lcdui.StringItem composeStatus;
    /**
     * File picker built once; it is reloaded on every get_fileBrowser call.
     */
    private FileBrowser fileBrowser;
    private javax.microedition.lcdui.StringItem attachedFileLabel;
    private Form emailFiltersForm;
    private javax.microedition.lcdui.ChoiceGroup filterOptions;
    private TextField filterToField;
    private TextField filterFromField;
    private TextField filterSubjectField;
    private javax.microedition.lcdui.StringItem filterNote;
    /**
     * Three filter commands, one per service form, so commandAction can record which form the
     * filter screen returns to.
     */
    private javax.microedition.lcdui.Command filterImapCommand;
    private javax.microedition.lcdui.Command filterPopCommand;
    private javax.microedition.lcdui.Command filterWebmailCommand;
    private javax.microedition.lcdui.StringItem smtpStatus;
    /**
     * SMTP settings form reached from the POP3 or IMAP form when their second option is ticked.
     */
    private Form smtpServiceForm;
    private TextField smtpServerField;
    private TextField smtpUserField;
    private TextField smtpPasswordField;
    private Form searchForm;
    private javax.microedition.lcdui.StringItem searchStatus;
    private TextField searchToField;
    private TextField searchFromField;
    private TextField searchCcField;
    private TextField searchSubjectField;
    /**
     * Camera view built on first use and activated on every get_cameraCanvas call.
     */
    private CameraCanvas cameraCanvas;
    /**
     * SMS payment form; paymentCardForm below is the card payment form.
     */
    private Form paymentForm;
    private Form paymentCardForm;
    private javax.microedition.lcdui.List paymentChoiceList;
    private Form upgradeForm;
    private javax.microedition.lcdui.StringItem upgradeText;
    private javax.microedition.lcdui.StringItem billingStatus;
    private javax.microedition.lcdui.StringItem billingRateText;
    private TextField billingMobileField;
    private javax.microedition.lcdui.StringItem billingCardStatus;
    private TextField billingCardNumberField;
    private TextField billingCardExpiryField;
    private TextField billingCardNameField;
    private javax.microedition.lcdui.Command paymentHomeCommand;
    private Form genericErrorForm;
    private javax.microedition.lcdui.StringItem genericErrorText;
    private Form changePasswordForm;
    private javax.microedition.lcdui.StringItem changePasswordText;
    private TextField oldPasswordField;
    private TextField newPassword1Field;
    private TextField newPassword2Field;
    private javax.microedition.lcdui.Command changePasswordHomeCommand;
    /**
     * Yes/no question alert; MailController shows it and gets the answer through onQuestionAnswer.
     */
    private javax.microedition.lcdui.Alert questionAlert;
    private javax.microedition.lcdui.Command alertYesCommand;
    private javax.microedition.lcdui.Command alertNoCommand;
    /**
     * Password-only form; its OK handler reuses the other setup forms' values and picks the
     * service by the service type list index.
     */
    private Form knownServiceForm;
    private javax.microedition.lcdui.Command knownServiceOkCommand;
    private javax.microedition.lcdui.StringItem knownServiceStatus;
    private TextField knownServicePasswordField;
    /**
     * Screen the filter form returns to on OK; set by the filter command of the POP3, IMAP or
     * webmail form just after the filter form is shown.
     */
    private Form filterReturnForm;
    /**
     * Attachment viewer whose app field initialize sets to this MIDlet.
     */
    private AttachmentView attachmentView;
    private javax.microedition.lcdui.Command backAttachCommand;
    private javax.microedition.lcdui.Command viewAttachCommand;
    private javax.microedition.lcdui.Command attachmentBackCommand;
    private javax.microedition.lcdui.Command backFromListCommand;
    /**
     * commandAction ignores commands whose source is this form.
     */
    private Form emptyForm = null;
    /**
     * Labels for the contact list fields and commands, translated once when the class is
     * initialized rather than on each use.
     */
    private static final String emailFieldLabel = Localizer.translate("\u0110i\u0323a chi\u0309 Email");
    private static final String addressFieldLabel = Localizer.translate("\u0110i\u0323a chi\u0309");
    private static final String nameFieldLabel = Localizer.translate("T\u00ean");
    private static final String okLabel = Localizer.translate("OK");
    private static final String backLabel = Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300");
    /**
     * Contact list fields and commands, built lazily like the screens above.
     */
    private TextField emailListEmailField = null;
    private TextField emailListNameField = null;
    private TextField emailListAddrField = null;
    private Command addressSelectCommand = null;
    private Command addressBackCommand = null;
    /**
     * One contact list instance shared by get_contactList and get_emailList; whichever runs first
     * decides how it is set up.
     */
    private EmailList emailList = null;
    /**
     * Version strings read in the constructor; null means the device lacks that optional package.
     */
    private String fileConnectionVersion = null;
    /**
     * Controls whether the attachment menu offers the file entry and how its selection index is
     * mapped.
     */
    private boolean fileApiSupported = false;
    private String mediaVersion = null;
    /**
     * Controls whether the attachment menu offers the camera entry.
     */
    private boolean cameraSupported = false;
    private String pimVersion = null;
    private boolean pimSupported = false;
    /**
     * Set at the end of initialize so repeated startApp calls skip the setup.
     */
    private boolean initialized = false;
    // Attachments are stored in groups of four: "attachname", name, "attachdata", bytes
    private java.util.Vector attachments = null;

    /**
     * Probes the optional platform packages through system properties: a null value means the
     * package is missing, so the matching flag stays false, and a non-null value sets it. The
     * flags are ready before startApp builds any screen.
     */
    public Evdera()
    {
        // The key is split over two literals but is one property name once joined.
        fileConnectionVersion = System.getProperty("microedition.io.file." +
        "FileConnection.version");
        // File support decides the file entry in the attachment menu and the index shift in
        // commandAction.
        if (fileConnectionVersion != null) {
            fileApiSupported = true;
        }
        else {
            fileApiSupported = false;
        }
        mediaVersion = System.getProperty("microedition.media.version");
        // A media version counts as camera support; nothing else is checked before the camera
        // entry is offered.
        if (mediaVersion != null) {
            cameraSupported = true;
        }
        else {
            cameraSupported = false;
        }
        pimVersion = System.getProperty("microedition.pim.version");
        // PIM support is only recorded here; supportsPIM reports it.
        if (pimVersion != null) {
            pimSupported = true;
        }
        else {
            pimSupported = false;
        }
    }

    /**
     * Reports the file API flag set in the constructor.
     */
    public boolean supportsJSR75() {
        return this.fileApiSupported;
    }

    /**
     * Reports the media flag set in the constructor.
     */
    public boolean supportsCamera() {
        return this.cameraSupported;
    }

    /**
     * Reports the PIM flag set in the constructor.
     */
    public boolean supportsPIM() {
        return this.pimSupported;
    }

    /**
     * True if at least one attachment source exists: file API alone, camera alone, or both. False
     * only when both are missing.
     */
    public boolean attachmentsSupported() {
        if (!supportsJSR75() && !supportsCamera()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * One-time setup run from startApp. It shows the splash canvas first, then connects
     * MailController, HttpUtil, HomeScreens and the attachment view to this app, starts the splash
     * canvas loading, and creates the attachment Vector.
     */
    private void initialize() {
        // startApp runs again every time the app resumes from pause; this guard keeps the helpers
        // and the attachment list from being set up a second time.
        if (initialized) {
            return;
        }
        // Built directly here so get_okCommand later finds it non-null and returns this same
        // instance.
        okCommand = new Command(Localizer.translate("Ok"),
                Command.OK, 1);
        // The splash canvas is shown before the helpers are wired, so something is on screen while
        // they start.
        display(get_splashCanvas());
        // Set the app for MailController to this
        MailController.getInstance().setApp(this);
        // HttpUtil gets this app as well, next to MailController.
        HttpUtil.init(this);
        // Initialize HomeScreens
        HomeScreens.init(this);
        // Set the app variable in AttachmentView
        get_attachmentView().app = this;
        // Start loading everything
        get_splashCanvas().loadAll();
        // Initialize the attachment Vector
        attachments = new java.util.Vector();
        // Set only after every step above has run; if a step throws, the next startApp tries the
        // whole setup again.
        initialized = true;
    }

    /**
     * Shows msg under a translated error title in an alert that stays until dismissed.
     */
    public void showError(final String msg) {
        showAlert(Localizer.translate("L\u00f4\u0303i"), msg);
    }

    /**
     * Builds an error alert with an optional icon, plays the error sound and shows it over the
     * current screen, which comes back once the alert is dismissed.
     */
    private void showAlert(String title, String msg) {
        // The icon stays null if the resource cannot be loaded; the alert is then shown without a
        // picture.
        Image image = null;
        try {
            image = Image.createImage("/icon-alert.png");
        }
        catch (Exception e)
        {
        }
        Alert alert = new Alert(title, msg, image, AlertType.ERROR);
        // FOREVER means the alert stays until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        AlertType.ERROR.playSound(getDisplay());
        // The screen current before the alert is shown again when the alert closes.
        this.display(alert, this.getDisplay().getCurrent());
    }
    /**
     * Routes every command from the screens this class listens to. The outer chain picks the
     * screen by identity, the inner one the command by identity, so a screen or command rebuilt
     * outside its getter would match no branch. Commands that match no inner branch do nothing.
     */
    public void commandAction(Command command, Displayable displayable) {
        // The welcome screen has only OK, which moves on to the user info form.
        if (displayable == welcomeForm) {
            if (command == okCommand) {
                display(get_userInfo());
            }
        }
        else if (displayable == userInfoForm) {
            // Leaving sign-up goes to the home list built by HomeScreens.
            if (command == this.homeCommand) {
                display(get_homeList());
            }
            else if (command == okCommand) {
                // checkEmail returns an empty string when the address passes, so any non-empty
                // result is the message to show.
                String error = this.checkEmail(this.get_emailAddress()
                        .getString());
                if (error.length() > 0) {
                    showError(error);
                }
                else {
                    // Only the email address is checked here; the phone number goes on unchecked.
                    display(get_createAccountForm());
                }
            }
        }
        else if (displayable == createAccountForm) {
            // Back keeps the values already typed in the user info form, since both forms are
            // cached.
            if (command == backCommand) {
                display(this.get_userInfo());
            }
            else if (command == okCommand) {
                // Checks run in this order and stop at the first failure: login length, password
                // length, then matching confirmation.
                if (this.get_createLogin().getString().length() < 5) {
                    this.showError(Localizer.translate("\u0110\u0103ng nh\u1eadp m\u1edbi c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1."));
                }
                else if (this.get_createPassword().getString().length() < 5) {
                    // Minimum 5, maximum 16 from the password field itself.
                    this.showError(Localizer.translate("M\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1."));
                }
                else if (!this.get_createPassword().getString().equals(this
                            .get_confirmPassword().getString())) {
                    // The confirmation must match exactly, so "abcde" and "abcdE" fail here.
                    this.showError(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n kh\u00f4ng kh\u01a1\u0301p."));
                }
                else {
                    // Email and phone come from the user info form, login and password from this
                    // form; both forms keep their content because they are cached.
                    final String emailAddress = this.get_emailAddress().getString();
                    final String mobileNumber = this.get_mobileNumber().getString();
                    final String createLogin = this.get_createLogin().getString();
                    final String createPassword = this.get_createPassword().getString();
                    // The new credentials are put into RecordStoreManager before the request, and
                    // userEmail is cleared so no earlier account's address is carried along.
                    RecordStoreManager.userName = createLogin;
                    RecordStoreManager.userPassword = createPassword;
                    RecordStoreManager.userEmail = null;
                    // createAccount sends the sign-up with all four values; loadCredentials then
                    // runs right after it.
                    MailController.getInstance()
                        .createAccount(createLogin, createPassword,
                                emailAddress, mobileNumber);
                    MailController.getInstance().loadCredentials();
                }
            }
        }
        else if (displayable == loginForm) {
            // The password length is checked before the login length, so a short password is
            // reported even when the login is short too.
            if (command == loginCommand) {
                if (this.get_changePassword().getString().length() < 5) {
                    this.showError(Localizer.translate("M\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1."));
                }
                else if (this.get_changeLogin().getString().length() < 5) {
                    this.showError(Localizer.translate("\u0110\u0103ng nh\u1eadp c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1."));
                }
                else {
                    // The typed credentials replace the stored ones before the login attempt, and
                    // userEmail is cleared as in sign-up.
                    RecordStoreManager.userName = this.get_changeLogin().getString();
                    RecordStoreManager.userPassword = this.get_changePassword().getString();
                    RecordStoreManager.userEmail = null;
                    // A failure to save the credentials is ignored, so the login goes ahead with
                    // the values held in memory.
                    try {
                        RecordStoreManager.saveUserInfo();
                    }
                    catch (Exception ex) {
                    }
                    // MailController takes over from here, including what screen comes next.
                    MailController.getInstance().login();
                }
            }
            else if (command == this.loginHomeCommand) {
                // Home from the login form goes to the home list without saving anything.
                display(get_homeList());
            }
            else if (command == this.forgotCommand) {
                display(this.get_forgotPasswordForm());
            }
        }
        else if (displayable == settingsForm) {
            // The home list is shown first, then the five choices are saved and applied while it
            // is on screen.
            if (command == this.okCommand) {
                display(get_homeList());
                final int saveFontSize = get_settingsFontSize().getSelectedIndex();
                final int saveListType = get_settingsListType().getSelectedIndex();
                final int saveMessageSize = get_settingsMessageSize()
                    .getSelectedIndex();
                final int saveCheckNew = get_settingsCheckNew()
                    .getSelectedIndex();
                final int saveChunkSize = get_settingsChunkSize()
                    .getSelectedIndex();
                // Order is font size, list type, message size, check interval, page size;
                // get_settings reads a loaded array by the same indexes, so the order must not
                // change on one side only.
                final int[] saveSettingsValues =
                {   saveFontSize,
                    saveListType,
                    saveMessageSize,
                    saveCheckNew,
                    saveChunkSize
                };
                // Any exception stops the rest: if savePrefs fails, neither apply step runs, and
                // nothing is reported to the user.
                try {
                    RecordStoreManager.savePrefs(saveSettingsValues);
                    // Display preferences go to the main canvas, mail preferences go through
                    // applyMailPrefs.
                    RecordStoreManager.applyCanvasPrefs(saveSettingsValues,
                                get_mainCanvas());
                    RecordStoreManager.applyMailPrefs(saveSettingsValues);
                }
                catch (Exception e) {
                }
            }
        }
        else if (displayable == popServiceForm) {
            // Setup of a POP3 mailbox. The three fields are checked in order user, server,
            // password; then the second option either detours to the SMTP form or the mailbox is
            // created at once.
            if (command == okCommand) {
                final String popUser = get_popServerLogin().getString();
                final String popServer = get_popServerHostname()
                    .getString();
                final String popPassword = get_popServerPassword()
                    .getString();
                // Only emptiness is checked; a host of spaces passes.
                if (popUser.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean \u0111\u0103ng nh\u1eadp cho h\u00f4\u0323p th\u01b0."));
                }
                else if (popServer.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean m\u00e1y ch\u1ee7 cho h\u1ed9p th\u01b0."));
                }
                else if (popPassword.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u cho h\u1ed9p th\u01b0."));
                }
                else if (get_popServerOptions().isSelected(1)) {
                    // The POP3 values are copied into the SMTP fields as defaults; the SMTP
                    // handler later reads the POP3 form again to create the mailbox.
                    this.get_smtpUser().setString(popUser);
                    this.get_smtpPassword().setString(popPassword);
                    this.get_smtpServer().setString(popServer);
                    this.display(this.get_smtpService());
                }
                else {
                    // The mailbox address comes from the first setup step, the address form.
                    final String serviceEmail = get_createEmailServiceEmail()
                    .getString();
                    // The first option becomes a boolean argument of createMailbox.
                    final boolean popOptions = get_popServerOptions()
                    .isSelected(0);
                    // -1 is the folder index, used only for IMAP; false and the three empty
                    // strings mean no separate SMTP settings.
                    MailController.getInstance().createMailbox("pop", serviceEmail,
                            popUser, popPassword, popServer, -1, popOptions,
                            false, "", "", "");
                }
            }
            else if (command == filterPopCommand) {
                // Filter screen is shown, then the return target recorded; both happen before any
                // further command can arrive.
                display(this.get_emailFilters());
                filterReturnForm = popServiceForm;
            }
            else if (command == backAccountCommand) {
                // Asks the same abandon-setup question as the other setup screens; MailController
                // receives the answer under the "backaccount" key through onQuestionAnswer.
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == serviceListForm) {
            // Read once for all commands; it is -1 when the list has no entries.
            final int selectedIndex = get_serviceList()
                    .getSelectedIndex();
            if (command == homeFromServicesCommand) {
                display(get_homeList());
            }
            else if (command == updateServiceListCommand) {
                // Asks MailController to reload the mailbox list.
                MailController.getInstance().loadMailboxes();
            }
            else if (command == editServiceCommand) {
                // Edit needs a real selection and MailController's permission for that index
                // before it is tried.
                if (selectedIndex >= 0 && 
                        MailController.getInstance().canSelectAccount(selectedIndex)) {
                    // The address form is shown only when MailController reports that editing
                    // started.
                    if (MailController.getInstance().editAccount(selectedIndex)) {
                        display(this.get_createServiceEmail());
                    }
                }
            }
            else if (command == deleteServiceCommand) {
                // The question text ends with the selected entry's label.
                if (MailController.getInstance().canSelectAccount(selectedIndex)) {
                    MailController.getInstance()
                        .showQuestion("deleteservice", (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n xo\u0301a h\u00f4\u0323p th\u01b0") + " " + get_serviceList()
                        .getString(selectedIndex) + " ?"), Localizer.translate("Xo\u0301a h\u00f4\u0323p th\u01b0"), "/icon-alert.png");
                }
            }
            else if (command == newServiceCommand) {
                // Form values from an earlier setup are cleared before the address form is shown
                // again.
                MailController.getInstance().clearCreateForm();
                display(this.get_createServiceEmail());
            }
            else if (command == viewCommand) {
                // Same action as the list's select command, since get_serviceList makes the view
                // command the select command.
                MailController.getInstance().onServiceSelected();
            }
            else if (command == signCommand) {
                // Opens the signature editor; its text is not filled here.
                display(get_signature());
            }
            else if (command == markDefaultCommand) {
                // Passed through unchecked; MailController receives the index even when it is -1.
                MailController.getInstance().setDefaultMailbox(selectedIndex);
            }
        }
        else if (displayable == signatureBox) {
            // Hands the signature text to MailController without changing the screen.
            if (command == setCommand) {
                String signature = get_signature().getString();
                MailController.getInstance().setSignature(signature);
            }
            else if (command == backFromMessageCommand) {
                // Back from the signature editor returns to the mailbox list.
                display(get_serviceList());
            }
        }
        else if (displayable == newAccountWelcomeForm) {
            // After a new account, paging state is reset, the setup flag cleared, and the first
            // mailbox opened. setSelectedIndex(0) needs the list to hold at least one entry.
            if (command == okCommand) {
                MailController.getInstance().resetPagingState();
                MailController.getInstance().accountCreating = false;
                // Selecting index 0 decides which mailbox onServiceSelected opens.
                get_serviceList().setSelectedIndex(0, true);
                MailController.getInstance().onServiceSelected();
            }
        }
        else if (displayable == forgotPasswordForm) {
            // The reset request needs an address that passes checkEmail.
            if (command == okCommand) {
                final String error = this.checkEmail(this
                        .get_forgotPasswordEmail().getString());
                if (error.length() > 0) {
                    this.showError(error);
                }
                else {
                    // The address is read again from the field rather than reused from the check
                    // above.
                    MailController.getInstance().requestPasswordReset(
                            this.get_forgotPasswordEmail().getString());
                }
            }
        }
        else if (displayable == composeForm) {
            // The compose form's text is added to the main canvas, then the canvas is shown again.
            if (command == okCommand) {
                this.get_mainCanvas().appendText(
                        this.get_msgCompose().getString());
                display(get_mainCanvas());
            }
            else if (command == composeCancelCommand) {
                // Cancel leaves the canvas text as it was.
                display(get_mainCanvas());
            }
        }
        else if (displayable == messageBodyBox) {
            // Same pattern as the compose form, for the full-screen message body.
            if (command == okCommand) {
                this.get_mainCanvas().appendText(
                        this.get_messageBody().getString());
                display(get_mainCanvas());
            }
            else if (command == backFromMessageCommand) {
                display(get_mainCanvas());
            }
        }
        else if (displayable == webmailServiceForm) {
            // Webmail needs the login to be a valid email address and a non-empty password.
            if (command == okCommand) {
                final String webmailUser = this.get_webmailEmail()
                        .getString();
                final String webmailPass = this.get_webmailPassword()
                        .getString();
                // The login is checked with checkEmail, so it has to look like an address.
                final String error = this.checkEmail(webmailUser);
                if (error.length() > 0) {
                    this.showError(error);
                }
                else if (webmailPass.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u cho h\u1ed9p th\u01b0."));
                }
                else {
                    final String serviceEmail = this.get_createEmailServiceEmail().getString();
                    // The webmail address is passed both as the user and in the server position,
                    // with no folder, no SSL flag and no SMTP settings.
                    MailController.getInstance().createMailbox("webmail",
                            serviceEmail, webmailUser, webmailPass,
                            webmailUser, -1, false, false, "", "", "");
                }
            }
            else if (command == filterWebmailCommand) {
                // Filter screen for webmail; OK on it returns here.
                display(this.get_emailFilters());
                filterReturnForm = webmailServiceForm;
            }
            else if (command == backAccountCommand) {
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == cannotConnectForm) {
            // OK on the connection failure screen leaves the next step to MailController.
            if (command == okCommand) {
                MailController.getInstance().openClientFailure();
            }
            else if (command == cannotConnectHomeCommand) {
                // Home gives up and returns to the home list.
                display(this.get_homeList());
            }
        }
        else if (displayable == imapServiceForm) {
            // IMAP setup checks the same three fields as POP3; instead of creating the mailbox at
            // once it loads the folder list, and the mailbox is created when a folder is chosen.
            if (command == okCommand) {
                final String imapUser = this.get_imapLogin().getString();
                final String imapServer = this.get_imapHostname()
                        .getString();
                final String imapPass = this.get_imapPassword()
                        .getString();
                if (imapUser.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean \u0111\u0103ng nh\u1eadp cho h\u00f4\u0323p th\u01b0."));
                }
                else if (imapServer.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean m\u00e1y ch\u1ee7 cho h\u1ed9p th\u01b0."));
                }
                else if (imapPass.length() == 0) {
                    this.showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u cho h\u1ed9p th\u01b0."));
                }
                else if (get_imapOptions().isSelected(1)) {
                    // IMAP values copied into the SMTP fields as defaults; the SMTP handler then
                    // loads the folders with the IMAP form's values.
                    this.get_smtpUser().setString(imapUser);
                    this.get_smtpPassword().setString(imapPass);
                    this.get_smtpServer().setString(imapServer);
                    this.display(this.get_smtpService());
                }
                else {
                    // The first option goes to loadImapFolders as a boolean.
                    final boolean imapOptions = get_imapOptions().isSelected(0);
                    MailController.getInstance().loadImapFolders(imapUser,
                            imapPass, imapServer, imapOptions);
                }
            }
            else if (command == filterImapCommand) {
                display(this.get_emailFilters());
                filterReturnForm = imapServiceForm;
            }
            else if (command == backAccountCommand) {
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == imapFoldersList) {
            // Final IMAP step: all values are read again from the IMAP and SMTP forms, so those
            // forms must still hold what the user typed.
            if (command == okCommand) {
                String imapUser = this.get_imapLogin().getString();
                String imapServer = this.get_imapHostname().getString();
                String imapPass = this.get_imapPassword().getString();
                // The SMTP flag comes from the second IMAP option, and the SMTP fields are used
                // only when it is set.
                final boolean smtpOption = this.get_imapOptions().isSelected(1);
                final String smtpUser = this.get_smtpUser().getString();
                final String smtpPassword = this.get_smtpPassword().getString();
                final String smtpServer = this.get_smtpServer().getString();
                // The chosen folder's index is sent, not its name.
                final int selectedFolder = this.imapFoldersList.getSelectedIndex();
                String serviceEmail = this.get_createEmailServiceEmail().getString();
                final boolean imapOptions = get_imapOptions().isSelected(0);
                // The only createMailbox call in this class with a real folder index.
                MailController.getInstance().createMailbox("imap", serviceEmail,
                        imapUser, imapPass, imapServer, selectedFolder,
                        imapOptions, smtpOption, smtpServer, smtpUser,
                        smtpPassword);
            }
            else if (command == backAccountCommand) {
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == createServiceEmailForm) {
            // First setup step: the address must pass checkEmail before MailController picks the
            // next screen.
            if (command == okCommand) {
                final String serviceEmail =
                get_createEmailServiceEmail().getString();
                String error = this.checkEmail(serviceEmail);
                if (error.length() > 0) {
                    showError(error);
                }
                else {
                    // chooseServiceScreen returns the screen to show for this address.
                    display(MailController.getInstance().chooseServiceScreen(serviceEmail));
                }
            }
            else if (command == backCreateServiceCommand) {
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == createServiceList) {
            // The index order matches the entries in get_createServiceList: 0 goes to the POP3
            // form, 1 to IMAP, 2 to webmail.
            if (command == List.SELECT_COMMAND) {
                switch (get_createServiceList().getSelectedIndex()) {
                case 0:
                    display(get_popService());
                    break;
                case 1:
                    display(get_imapService());
                    break;
                case 2:
                    display(get_webmailService());
                    break;
                // With no selection (-1) nothing happens.
                default:
                    break;
                }
            }
            else if (command == backCreateServiceCommand) {
                MailController.getInstance().showQuestion("backaccount",
                                                          (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")),
                                                          Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"),
                                                          "/icon-alert.png");
            }
        }
        else if (displayable == attachmentMenu) {
            if (command == List.SELECT_COMMAND) {
                // The selection index follows the append order used in get_attachmentMenu: without
                // the file entry, index 0 is the camera.
                switch(get_attachmentMenu().getSelectedIndex() + (fileApiSupported ? 0 : 1)) {
                // After the shift, 0 is always the file browser and 1 the camera. For example,
                // with no file API the only entry, the camera, is at index 0, and 0 + 1 = 1 picks
                // the camera.
                case 0:
                    display(this.get_fileBrowser());
                    break;
                case 1:
                    display(this.get_cameraCanvas());
                    break;
                default:
                    break;
                }
            }
            else if (command == attachmentBackCommand) {
                // Back returns to the main canvas without picking anything.
                display(this.get_mainCanvas());
            }
        }
        else if (displayable == helpForm) {
            // The help form has only OK, which returns to the main canvas.
            if (command == okCommand) {
                display(this.get_mainCanvas());
            }
        }
        else if (displayable == emptyForm) {
            // Do nothing here...
        }
        else if (displayable == viewAttachmentList) {
            // Leaves the attachment list for the main canvas.
            if (command == backAttachCommand) {
                display(get_mainCanvas());
            }
            else if (command == viewAttachCommand) {
                // The selected list index is passed straight to MailController to open that
                // attachment.
                int index = get_viewAttachmentList().getSelectedIndex();
                MailController.getInstance().openAttachment(index);
            }
        }
        else if (displayable == fileBrowser) {
            // OK on the file browser returns to the main canvas; a picked file comes back through
            // imageSelected instead.
            if (command == okCommand) {
                display(this.get_mainCanvas());
            }
        }
        else if (displayable == emailFiltersForm) {
            if (command == okCommand) {
                // Goes back to the service form recorded when the filter screen was opened.
                display(filterReturnForm);
            }
        }
        else if (displayable == paymentChoiceList) {
            // Index 0 opens the SMS payment form, 1 the card form.
            if (command == List.SELECT_COMMAND) {
                switch (get_paymentChoose().getSelectedIndex()) {
                case 0:
                    display(get_paymentForm());
                    break;
                case 1:
                    display(get_paymentCardForm());
                    break;
                default:
                    break;
                }
            }
        }
        else if (displayable == paymentForm) {
            // SMS payment needs a phone number of at least 5 characters.
            if (command == okCommand) {
                String mobileNumber = get_billingMobileNumber().getString();
                if (mobileNumber.length() < 5) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1ed9t s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng h\u1ee3p l\u1ec7."));
                }
                else {
                    MailController.getInstance().sendPaymentInfo(mobileNumber);
                }
            }
            else if (command == paymentHomeCommand) {
                // Home from either payment form goes to the login form, not the home list.
                display(get_loginForm());
            }
        }
        else if (displayable == paymentCardForm) {
            // Card payment checks each field only for emptiness, in order number, expiry, name.
            if (command == okCommand) {
                String cardNumber = get_billingCardNumber().getString();
                String cardExpiry = get_billingCardExpiry().getString();
                String cardName = get_billingCardName().getString();
                if (cardNumber.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p s\u1ed1 th\u1ebb t\u00edn d\u1ee5ng."));
                }
                else if (cardExpiry.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p ha\u0323n s\u01b0\u0309 du\u0323ng."));
                }
                else if (cardName.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean c\u00e1c th\u1ebb t\u00edn d\u1ee5ng c\u1ee7a ch\u1ee7 s\u1edf h\u1eefu."));
                }
                else {
                    // The three card fields are sent as typed.
                    MailController.getInstance().sendPaymentInfoWithFields(cardNumber, cardExpiry, cardName);
                }
            }
            else if (command == paymentHomeCommand) {
                display(get_loginForm());
            }
        }
        else if (displayable == upgradeForm) {
            if (command == okCommand) {
                // OK on the upgrade notice asks MailController to open the info URL.
                MailController.getInstance().openInfoUrl();
            }
        }
        else if (displayable == genericErrorForm) {
            if (command == okCommand) {
                // The splash canvas returns to whatever screen it brings back after a generic
                // error.
                get_splashCanvas().returnToScreen();
            }
        }
        else if (displayable == changePasswordForm) {
            // Home from the password change form goes to the home list.
            if (command == changePasswordHomeCommand) {
                display(get_homeList());
            }
            else if (command == okCommand) {
                // Checks in order: old password present, new one at least 5 characters, and both
                // new entries equal.
                String oldPassword = get_oldPassword().getString();
                String newPassword1 = get_newPassword1().getString();
                String newPassword2 = get_newPassword2().getString();
                if (oldPassword.length() == 0) {
                    showError(Localizer.translate("B\u1ea1n ph\u1ea3i cung c\u1ea5p m\u1eadt kh\u1ea9u hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n."));
                }
                else if (newPassword1.length() < 5) {
                    showError(Localizer.translate("M\u1eadt kh\u1ea9u m\u1edbi c\u1ee7a b\u1ea1n ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 5 k\u00fd t\u1ef1."));
                }
                else if (!newPassword1.equals(newPassword2)) {
                    showError(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u cu\u0309a ba\u0323n kh\u00f4ng kh\u01a1\u0301p."));
                }
                else {
                    // The check of the old password is left to MailController.
                    MailController.getInstance().changePassword(oldPassword, newPassword1);
                }
            }
        }
        else if (displayable == knownServiceForm) {
            // Password-only step: the password typed here replaces the one from the service form,
            // and the service type list index picks which setup to finish.
            if (command == knownServiceOkCommand) {
                String password = get_knownServicePassword().getString();
                if (password.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n email c\u1ee7a b\u1ea1n."));
                }
                else {
                    // The list keeps its selection from the service type step: 0 is POP3, 1 IMAP,
                    // 2 webmail.
                    int selectedIndex = get_createServiceList().getSelectedIndex();
                    switch (selectedIndex) {
                    case 0:
                        String user1 = get_popServerLogin().getString();
                        String server1 = get_popServerHostname().getString();
                        String email1 = get_createEmailServiceEmail().getString();
                        boolean popOptions1 = get_popServerOptions().isSelected(0);
                        // POP3 path as in the POP3 form, with this form's password and no SMTP
                        // settings.
                        MailController.getInstance().createMailbox("pop", email1, user1, password, server1, -1, popOptions1, false, "", "", "");
                        break;
                    case 1:
                        String user2 = get_imapLogin().getString();
                        String server2 = get_imapHostname().getString();
                        boolean imapOptions2 = get_imapOptions().isSelected(0);
                        // The password is written into the IMAP form because the folder step reads
                        // it from there when it creates the mailbox.
                        get_imapPassword().setString(password);
                        MailController.getInstance().loadImapFolders(user2, password, server2, imapOptions2);
                        break;
                    case 2:
                        String user3 = get_webmailEmail().getString();
                        String email3 = get_createEmailServiceEmail().getString();
                        // Webmail path uses the webmail login as both user and server, like the
                        // webmail form.
                        MailController.getInstance().createMailbox("webmail", email3, user3, password, user3, -1, false, false, "", "", "");
                        break;
                    }
                }
            }
            // A separate if, not an else branch; a command can only match one of the two, so the
            // result is the same.
            if (command == backAccountCommand) {
                MailController.getInstance().showQuestion("backaccount", (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")), Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"), "/icon-alert.png");
            }
        }
        else if (displayable == smtpServiceForm) {
            // SMTP step: password, user and server must all be non-empty, then the service type
            // index decides which setup goes on.
            if (command == okCommand) {
                String smtpUser = get_smtpUser().getString();
                String smtpPassword = get_smtpPassword().getString();
                String smtpServer = get_smtpServer().getString();
                if (smtpPassword.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n."));
                }
                else if (smtpUser.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p t\u00ean \u0111\u0103ng nh\u1eadp cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n."));
                }
                else if (smtpServer.length() == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u00e1y ch\u1ee7 cho t\u00e0i kho\u1ea3n SMTP c\u1ee7a b\u1ea1n."));
                }
                else {
                    // Only indexes 0 and 1 are handled; other values leave the form as it is.
                    int selectedIndex = get_createServiceList().getSelectedIndex();
                    switch (selectedIndex) {
                    case 0:
                        String user1 = get_popServerLogin().getString();
                        String password1 = get_popServerPassword().getString();
                        String server1 = get_popServerHostname().getString();
                        String email1 = get_createEmailServiceEmail().getString();
                        boolean popOptions1 = get_popServerOptions().isSelected(0);
                        // POP3 mailbox created with the SMTP flag set and the three SMTP values.
                        MailController.getInstance().createMailbox("pop", email1, user1, password1, server1, -1, popOptions1, true, smtpServer, smtpUser, smtpPassword);
                        break;
                    case 1:
                        String user2 = get_imapLogin().getString();
                        String password2 = get_imapPassword().getString();
                        String server2 = get_imapHostname().getString();
                        boolean imapOptions2 = get_imapOptions().isSelected(0);
                        // IMAP goes on to the folder list; the SMTP values stay in the SMTP form,
                        // where the folder step reads them.
                        MailController.getInstance().loadImapFolders(user2, password2, server2, imapOptions2);
                        break;
                    }
                }
            }
            // Same abandon-setup question as the other setup forms.
            if (command == backAccountCommand) {
                MailController.getInstance().showQuestion("backaccount", (Localizer.translate("Ba\u0323n co\u0301 mu\u00f4\u0301n hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n?")), Localizer.translate("Hu\u0309y bo\u0309 thi\u00ea\u0301t l\u00e2\u0323p ta\u0300i khoa\u0309n"), "/icon-alert.png");
            }
        }
        else if (displayable == searchForm) {
            // A search needs at least one of the four fields filled; the others may be empty.
            if (command == okCommand) {
                String from = get_searchFrom().getString();
                String to = get_searchTo().getString();
                String cc = get_searchCc().getString();
                String subject = get_searchSubj().getString();
                // For example "", "bob", "", "" gives 3, enough to search.
                int totalLength = from.length() + to.length() + cc.length() + subject.length();
                if (totalLength == 0) {
                    showError(Localizer.translate("Xin vui l\u00f2ng nh\u1eadp \u00edt nh\u1ea5t m\u1ed9t chu\u1ed7i t\u00ecm ki\u1ebfm."));
                }
                else {
                    // The arguments are passed as to, from, cc, subject, which is not the order
                    // the fields are read in above.
                    MailController.getInstance().startSearch(to, from, cc, subject);
                }
            }
            else if (command == cancelCommand) {
                // Cancel returns to the canvas menu from HomeScreens.
                display(get_canvasMenu());
            }
        }
        else if (displayable == questionAlert) {
            // Yes answers true; any other command, including no, answers false.
            if (command == alertYesCommand) {
                MailController.getInstance().onQuestionAnswer(true);
            }
            else {
                MailController.getInstance().onQuestionAnswer(false);
            }
        }
    }

    /**
     * The Display is looked up from the platform on each call rather than cached.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Ends the app through destroyApp; a failure there is only logged.
     */
    public void exitMIDlet() {
        try {
            destroyApp(true);
        }
        catch (Exception e) {
            Logger.notice(" => Destroying the app: " + e.toString());
        }
    }

    /**
     * The welcome form and its text are built once; OK is its only command.
     */
    public Form get_welcomeForm() {
        if (welcomeForm == null) {
            welcomeForm = new Form(Localizer.translate("\u0110\u00e2y la\u0300 ph\u00e2\u0300n m\u00ea\u0300m \u0111o\u0323c va\u0300 g\u01b0\u0309i email tr\u00ean \u0111i\u00ea\u0323n thoa\u0323i. \u0110a\u0303 \u0111\u01b0\u01a1\u0323c vi\u00ea\u0323t ho\u0301a b\u01a1\u0309i Sample Translator"), new Item[] { get_welcomeText() });
            welcomeForm.addCommand(get_okCommand());
            welcomeForm.setCommandListener(this);
        }
        return welcomeForm;
    }

    /**
     * The text uses the small font like the other explanatory items.
     */
    public javax.microedition.lcdui.StringItem get_welcomeText() {
        if (welcomeText == null) {
            welcomeText = new javax.microedition.lcdui.StringItem(null, Localizer.translate("You must create an account with Mobile Mail before you are able to access your email.  This account is seperate from your email account.\n\nWe recommend using POP3 or IMAP over Webmail access if your email account supports it.  POP3 provides considerably faster and more reliable mobile access to your email.\n\nGMail Users: You MUST first enable POP3 access in your GMail settings to use Mobile Mail. To enable POP3: login to GMail, click Settings, Forwarding and POP, enable POP Download. Once this is done you can create your Mobile Mail account here.\n\nBy creating a Mobile Mail Account you acknowledge that you have read, understand and accept the Mobile Mail Terms of Use found on the Mobile Mail website.\n\nIf you already have a Mobile Mail Account and want to enter your existing Login and Password, press Home on the next screen."));
            welcomeText.setFont(get_smallFont());
        }
        return welcomeText;
    }

    /**
     * Returns the instance initialize built if it ran first; otherwise builds the same kind of
     * command.
     */
    public javax.microedition.lcdui.Command get_okCommand() {
        if (okCommand == null) {
            okCommand = new Command(Localizer.translate("Ok"), Command.OK, 1);
        }
        return okCommand;
    }

    /**
     * Email, phone and a note under a status line; the field values stay for the create-account
     * step.
     */
    public Form get_userInfo() {
        if (userInfoForm == null) {
            userInfoForm = new Form(Localizer.translate("Ta\u0300i khoa\u0309n Email cu\u0309a ba\u0323n"), new Item[] { get_userInfoStatus(), get_emailAddress(), get_mobileNumber(), get_mobileNumberNote() });
            userInfoForm.addCommand(get_okCommand());
            userInfoForm.addCommand(get_homeCommand());
            userInfoForm.setCommandListener(this);
        }
        return userInfoForm;
    }

    /**
     * Up to 96 characters, opened in Latin input mode.
     */
    public TextField get_emailAddress() {
        if (emailAddressField == null) {
            emailAddressField = new TextField(Localizer.translate("\u0110i\u0323a chi\u0309 Email cu\u0309a ba\u0323n"), "", 96, TextField.EMAILADDR);
            emailAddressField.setInitialInputMode("IS_LATIN");
        }
        return emailAddressField;
    }

    /**
     * Up to 32 characters with the phone number constraint.
     */
    public TextField get_mobileNumber() {
        if (mobileNumberField == null) {
            mobileNumberField = new TextField(Localizer.translate("S\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i cu\u0309a ba\u0323n"), "", 32, TextField.PHONENUMBER);
        }
        return mobileNumberField;
    }

    /**
     * CANCEL type, so the phone may place it apart from OK.
     */
    public javax.microedition.lcdui.Command get_homeCommand() {
        if (homeCommand == null) {
            homeCommand = new Command(Localizer.translate("Trang chu\u0309"), Command.CANCEL, 1);
        }
        return homeCommand;
    }

    /**
     * Login, password and confirmation fields; back returns to the user info form.
     */
    public Form get_createAccountForm() {
        if (createAccountForm == null) {
            createAccountForm = new Form(Localizer.translate("Ta\u0323o ta\u0300i khoa\u0309n Movamail"), new Item[] { get_createAccountStatus(), get_createLogin(), get_createPassword(), get_confirmPassword() });
            createAccountForm.addCommand(get_backCommand());
            createAccountForm.addCommand(get_okCommand());
            createAccountForm.setCommandListener(this);
        }
        return createAccountForm;
    }

    /**
     * Fixed instructions shown above the email and phone fields.
     */
    public javax.microedition.lcdui.StringItem get_userInfoStatus() {
        if (userInfoStatus == null) {
            userInfoStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p cho ch\u00fang t\u00f4i \u0111\u1ecba ch\u1ec9 email c\u1ee7a b\u1ea1n v\u00e0 s\u1ed1 \u0111i\u1ec7n tho\u1ea1i:"));
            userInfoStatus.setFont(get_smallFont());
        }
        return userInfoStatus;
    }

    /**
     * Fixed instructions shown above the new login fields.
     */
    public javax.microedition.lcdui.StringItem get_createAccountStatus() {
        if (createAccountStatus == null) {
            createAccountStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng \u0110\u0103ng nh\u1eadp v\u00e0 m\u1eadt kh\u1ea9u cho m\u1ed9t t\u00e0i kho\u1ea3n Movamail m\u1edbi.  \u0110i\u00ea\u0300u na\u0300y kha\u0301c v\u01a1\u0301i email cu\u0309a ba\u0323n."));
            createAccountStatus.setFont(get_smallFont());
        }
        return createAccountStatus;
    }

    /**
     * Up to 16 characters without predictive text.
     */
    public TextField get_createLogin() {
        if (createLoginField == null) {
            createLoginField = new TextField(Localizer.translate("\u0110\u0103ng ki\u0301"), "", 16, TextField.NON_PREDICTIVE);
        }
        return createLoginField;
    }

    /**
     * Masked, up to 16 characters, starting in Latin input mode.
     */
    public TextField get_createPassword() {
        if (createPasswordField == null) {
            createPasswordField = new TextField(Localizer.translate("Ta\u0323o m\u00e2\u0323t kh\u00e2\u0309u"), null, 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            createPasswordField.setInitialInputMode("IS_LATIN");
        }
        return createPasswordField;
    }

    /**
     * BACK type, used only on the create-account form.
     */
    public javax.microedition.lcdui.Command get_backCommand() {
        if (backCommand == null) {
            backCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backCommand;
    }

    /**
     * Built once with the login command, a home command and the forgot command; the fill below
     * uses the credentials held at that moment.
     */
    public Form get_loginForm() {
        if (loginForm == null) {
            loginForm = new Form(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p va\u0300 M\u00e2\u0323t kh\u00e2\u0309u"), new Item[] { get_editAccountStatus(), get_changeLogin(), get_changePassword() });
            loginForm.addCommand(get_okCommandLogin());
            loginForm.addCommand(get_loginHomeCommand());
            loginForm.addCommand(get_okCommandForgot());
            loginForm.setCommandListener(this);
            // The login form is filled from the stored credentials only when it is first built.
            // Later changes to RecordStoreManager do not refresh it. Before any login there are
            // none, and MicroEmulator's TextField.setString throws on null.
            if (unnamed.RecordStoreManager.userName != null) {
                get_changeLogin().setString(unnamed.RecordStoreManager.userName);
                get_changePassword().setString(unnamed.RecordStoreManager.userPassword);
            }
        }
        return loginForm;
    }

    /**
     * Fixed explanation shown above the login fields.
     */
    public javax.microedition.lcdui.StringItem get_editAccountStatus() {
        if (editAccountStatus == null) {
            editAccountStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("\u0110\u1eb7t \u0110\u0103ng nh\u1eadp v\u00e0 m\u1eadt kh\u1ea9u \u0111\u1ec3 s\u1eed d\u1ee5ng \u0111\u1ec3 k\u1ebft n\u1ed1i v\u1edbi m\u1ed9t t\u00e0i kho\u1ea3n hi\u1ec7n c\u00f3.  N\u1ebfu b\u1ea1n kh\u00f4ng c\u00f3 m\u1ed9t t\u00e0i kho\u1ea3n Mobile Mail b\u1ea1n ph\u1ea3i t\u1ea1o ra \u0111\u1ea7u ti\u00ean.  \u0110i\u1ec1u n\u00e0y l\u00e0 kh\u00f4ng email \u0111\u0103ng nh\u1eadp t\u00e0i kho\u1ea3n v\u00e0 m\u1eadt kh\u1ea9u."));
            editAccountStatus.setFont(get_smallFont());
        }
        return editAccountStatus;
    }

    /**
     * Up to 120 characters, although login names created in this app are at most 16.
     */
    public TextField get_changeLogin() {
        if (changeLoginField == null) {
            changeLoginField = new TextField(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p"), null, 120, TextField.ANY);
            changeLoginField.setInitialInputMode("IS_LATIN");
        }
        return changeLoginField;
    }

    /**
     * Masked, up to 16 characters.
     */
    public TextField get_changePassword() {
        if (changePasswordField == null) {
            changePasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u"), "", 16, TextField.PASSWORD | TextField.NON_PREDICTIVE);
            changePasswordField.setInitialInputMode("IS_LATIN");
        }
        return changePasswordField;
    }

    /**
     * CANCEL type; the search form uses it.
     */
    public javax.microedition.lcdui.Command get_cancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command(Localizer.translate("Hu\u0309y bo\u0309"), Command.CANCEL, 1);
        }
        return cancelCommand;
    }

    /**
     * Typed OK, so it shares the OK slot priority with the login command.
     */
    public javax.microedition.lcdui.Command get_okCommandForgot() {
        if (forgotCommand == null) {
            forgotCommand = new Command(Localizer.translate("Qu\u00ean m\u00e2\u0323t kh\u00e2\u0309u?"), Command.OK, 1);
        }
        return forgotCommand;
    }

    /**
     * The command commandAction checks for a login attempt on the login form.
     */
    public javax.microedition.lcdui.Command get_okCommandLogin() {
        if (loginCommand == null) {
            loginCommand = new Command(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p"), Command.OK, 1);
        }
        return loginCommand;
    }

    public javax.microedition.lcdui.Command get_discardCommand() {
        if (discardCommand == null) {
            discardCommand = new Command(Localizer.translate("Hu\u0309y bo\u0309"), Command.CANCEL, 1);
        }
        return discardCommand;
    }

    /**
     * Builds the settings form, preselects page size index 1, then overwrites all five choices
     * from the saved preferences. If loading fails or an index is out of range, the remaining
     * choices keep their defaults and nothing is reported.
     */
    public Form get_settings() {
        if (settingsForm == null) {
            settingsForm = new Form(Localizer.translate("Ca\u0300i \u0111\u0103\u0323t"), new Item[] { get_settingsFontSize(), get_settingsListType(), get_settingsMessageSize(), get_settingsCheckNew(), get_settingsChunkSize() });
            settingsForm.addCommand(get_okCommand());
            settingsForm.setCommandListener(this);
            int[] allSettings = null;
            try {
                // Default page size index 1, kept when no preferences are stored.
                get_settingsChunkSize().setSelectedIndex(1, true);
                allSettings = RecordStoreManager.loadPrefs();
                // A null array means nothing is saved yet.
                if (allSettings != null) {
                    // Indexes follow the order used when saving in commandAction: font, list type,
                    // message size, check interval, page size.
                    get_settingsFontSize().setSelectedIndex(allSettings[0], true);
                    get_settingsListType().setSelectedIndex(allSettings[1], true);
                    get_settingsMessageSize().setSelectedIndex(allSettings[2], true);
                    get_settingsCheckNew().setSelectedIndex(allSettings[3], true);
                    get_settingsChunkSize().setSelectedIndex(allSettings[4], true);
                }
            }
            catch(Exception e) {
            }
        }
        return settingsForm;
    }

    /**
     * Three font sizes, the first selected by default.
     */
    public javax.microedition.lcdui.ChoiceGroup get_settingsFontSize() {
        if (settingsFontSize == null) {
            settingsFontSize = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ki\u00ea\u0309u Font Message"), Choice.EXCLUSIVE, new String[] { Localizer.translate("Nho\u0309"), Localizer.translate("Trung bi\u0300nh"), Localizer.translate("L\u01a1\u0301n") }, new Image[] { null, null, null });
            settingsFontSize.setSelectedFlags(new boolean[] { true, false, false });
        }
        return settingsFontSize;
    }

    /**
     * Three message lengths, the first selected; the saved value is the index, not the number
     * shown.
     */
    public javax.microedition.lcdui.ChoiceGroup get_settingsMessageSize() {
        if (settingsMessageSize == null) {
            settingsMessageSize = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Message Characters"), Choice.EXCLUSIVE, new String[] { "1000", "2000", "5000" }, new Image[] { null, null, null });
            settingsMessageSize.setSelectedFlags(new boolean[] { true, false, false });
        }
        return settingsMessageSize;
    }

    /**
     * Shared by the explanatory text items; built once.
     */
    public javax.microedition.lcdui.Font get_smallFont() {
        if (smallFont == null) {
            smallFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
        }
        return smallFont;
    }

    public javax.microedition.lcdui.Command get_backToSettingsCommand() {
        if (backToSettingsCommand == null) {
            backToSettingsCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backToSettingsCommand;
    }

    /**
     * Built once when first asked for.
     */
    public javax.microedition.lcdui.Font get_largeFont() {
        if (largeFont == null) {
            largeFont = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_LARGE);
        }
        return largeFont;
    }

    /**
     * Three check intervals; the saved value is the index 0 to 2.
     */
    public javax.microedition.lcdui.ChoiceGroup get_settingsCheckNew() {
        if (settingsCheckNew == null) {
            settingsCheckNew = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ki\u00ea\u0309m tra tin nh\u0103\u0301n m\u01a1\u0301i"), Choice.EXCLUSIVE, new String[] { Localizer.translate("Kh\u00f4ng bao gi\u01a1\u0300"), Localizer.translate("M\u00f4\u0303i 5 phu\u0301t"), Localizer.translate("M\u00f4\u0303i 15 phu\u0301t") }, new Image[] { null, null, null });
            settingsCheckNew.setSelectedFlags(new boolean[] { false, false, false });
        }
        return settingsCheckNew;
    }

    /**
     * Four page sizes; the saved value is the index 0 to 3.
     */
    public javax.microedition.lcdui.ChoiceGroup get_settingsChunkSize() {
        if (settingsChunkSize == null) {
            settingsChunkSize = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Tin nh\u0103\u0301n \u0111a\u0303 xem"), Choice.EXCLUSIVE, new String[] { Localizer.translate("10 per page"), Localizer.translate("20 per page"), Localizer.translate("50 per page"), Localizer.translate("100 per page") }, new Image[] { null, null, null, null });
            settingsCheckNew.setSelectedFlags(new boolean[] { false, false, false, false });
        }
        return settingsChunkSize;
    }

    /**
     * CANCEL type like the other home commands.
     */
    public javax.microedition.lcdui.Command get_loginHomeCommand() {
        if (loginHomeCommand == null) {
            loginHomeCommand = new Command(Localizer.translate("Trang chu\u0309"), Command.CANCEL, 1);
        }
        return loginHomeCommand;
    }

    /**
     * Delegates to HomeScreens, which initialize binds to this app.
     */
    public Displayable get_homeList() {
        return HomeScreens.homeList();
    }

    /**
     * Starts with no entries; the view command is also the select command, so pressing select
     * opens the chosen mailbox.
     */
    public javax.microedition.lcdui.List get_serviceList() {
        if (serviceListForm == null) {
            serviceListForm = new javax.microedition.lcdui.List(Localizer.translate("H\u00f4\u0323p th\u01b0"), Choice.IMPLICIT, new String[] {  }, new Image[] {  });
            serviceListForm.addCommand(get_homeFromServicesCommand());
            serviceListForm.addCommand(get_updateServiceList());
            serviceListForm.addCommand(get_newServiceCommand());
            serviceListForm.addCommand(get_editServiceCommand());
            serviceListForm.addCommand(get_viewCommand());
            serviceListForm.addCommand(get_itemCommandSign());
            serviceListForm.addCommand(get_itemCommandMkDefault());
            serviceListForm.addCommand(get_deleteServiceCommand());
            serviceListForm.setCommandListener(this);
            // Without this, selecting an item would send List.SELECT_COMMAND, which the mailbox
            // list branch does not handle.
            serviceListForm.setSelectCommand(get_viewCommand());
        }
        return serviceListForm;
    }

    /**
     * BACK type, leading to the home list.
     */
    public javax.microedition.lcdui.Command get_homeFromServicesCommand() {
        if (homeFromServicesCommand == null) {
            homeFromServicesCommand = new Command(Localizer.translate("Trang chu\u0309"), Command.BACK, 1);
        }
        return homeFromServicesCommand;
    }
    /**
     * The delete, new, edit and refresh commands are ITEM type, so the phone may group them in a
     * menu.
     */
    public javax.microedition.lcdui.Command get_deleteServiceCommand() {
        if (deleteServiceCommand == null) {
            deleteServiceCommand = new Command(Localizer.translate("Xo\u0301a"), Command.ITEM, 1);
        }
        return deleteServiceCommand;
    }
    public javax.microedition.lcdui.Command get_newServiceCommand() {
        if (newServiceCommand == null) {
            newServiceCommand = new Command(Localizer.translate("H\u00f4\u0323p th\u01b0 m\u01a1\u0301i"), Command.ITEM, 1);
        }
        return newServiceCommand;
    }
    public javax.microedition.lcdui.Command get_editServiceCommand() {
        if (editServiceCommand == null) {
            editServiceCommand = new Command(Localizer.translate("S\u01b0\u0309a"), Command.ITEM, 1);
        }
        return editServiceCommand;
    }
    public javax.microedition.lcdui.Command get_updateServiceList() {
        if (updateServiceListCommand == null) {
            updateServiceListCommand = new Command(Localizer.translate("C\u00e2\u0323p nh\u00e2\u0323t danh sa\u0301ch"), Command.ITEM, 1);
        }
        return updateServiceListCommand;
    }
    public javax.microedition.lcdui.Command get_backNoticeCommand() {
        if (backNoticeCommand == null) {
            backNoticeCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backNoticeCommand;
    }
    public javax.microedition.lcdui.Command get_backFromHelpCommand() {
        if (backFromHelpCommand == null) {
            backFromHelpCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backFromHelpCommand;
    }
    /**
     * Status text, login, password, host and options, with OK, back and filter commands.
     */
    public Form get_popService() {
        if (popServiceForm == null) {
            popServiceForm = new Form(Localizer.translate("Ta\u0300i khoa\u0309n POP3"), new Item[] { get_popStatus(), get_popServerLogin(), get_popServerPassword(), get_popServerHostname(), get_popServerOptions() });
            popServiceForm.addCommand(get_okCommand());
            popServiceForm.addCommand(get_backAccount());
            popServiceForm.addCommand(get_filterPopCommand());
            popServiceForm.setCommandListener(this);
        }
        return popServiceForm;
    }
    /**
     * Untitled form showing the account-created text; OK opens the first mailbox.
     */
    public Form get_newAccountWelcome() {
        if (newAccountWelcomeForm == null) {
            newAccountWelcomeForm = new Form(null, new Item[] { get_accountCreatedText() });
            newAccountWelcomeForm.addCommand(get_okCommand());
            newAccountWelcomeForm.setCommandListener(this);
        }
        return newAccountWelcomeForm;
    }
    /**
     * The image stays null if the resource cannot be read, and the next call tries again.
     */
    public javax.microedition.lcdui.Image get_splashscreen() {
        if (splashImage == null) {
            try {
                splashImage = javax.microedition.lcdui.Image.createImage("/splashscreen.png");
            }
            catch(java.io.IOException e) {
            }
        }
        return splashImage;
    }
    /**
     * Two list styles, the first selected; the saved value is the index.
     */
    public javax.microedition.lcdui.ChoiceGroup get_settingsListType() {
        if (settingsListType == null) {
            settingsListType = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ki\u00ea\u0309u danh sa\u0301ch Message"), Choice.EXCLUSIVE, new String[] { Localizer.translate("Bi\u0300nh th\u01b0\u01a1\u0300ng"), Localizer.translate("\u0110a\u0303 m\u01a1\u0309 r\u00f4\u0323ng") }, new Image[] { null, null });
            settingsListType.setSelectedFlags(new boolean[] { true, false });
        }
        return settingsListType;
    }
    /**
     * One email field between two notes; OK sends a reset request once the address passes
     * checkEmail.
     */
    public Form get_forgotPasswordForm() {
        if (forgotPasswordForm == null) {
            forgotPasswordForm = new Form(Localizer.translate("Qu\u00ean m\u00e2\u0323t kh\u00e2\u0309u?"), new Item[] { get_forgotPasswordStatus(), get_forgotPasswordEmail(), get_forgotPasswordNote() });
            forgotPasswordForm.addCommand(get_okCommand());
            forgotPasswordForm.setCommandListener(this);
        }
        return forgotPasswordForm;
    }
    public javax.microedition.lcdui.StringItem get_forgotPasswordStatus() {
        if (forgotPasswordStatus == null) {
            forgotPasswordStatus = new javax.microedition.lcdui.StringItem("", Localizer.translate("Xin vui l\u00f2ng nh\u1eadp \u0111\u1ecba ch\u1ec9 email m\u00e0 b\u1ea1n s\u1eed d\u1ee5ng \u0111\u1ec3 t\u1ea1o t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n.  N\u1ebfu m\u1ed9t t\u00e0i kho\u1ea3n \u0111\u01b0\u1ee3c t\u00ecm th\u1ea5y ph\u00f9 h\u1ee3p v\u1edbi \u0111\u1ecba ch\u1ec9 email \u0111\u00f3 n\u00f3 s\u1ebd nh\u1eadn \u0111\u01b0\u1ee3c m\u1ed9t email v\u1edbi m\u1ed9t li\u00ean k\u1ebft \u0111\u1ec3 l\u00e0m theo \u0111\u1ec3 thi\u1ebft l\u1eadp l\u1ea1i m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n.  "));
            forgotPasswordStatus.setFont(get_smallFont());
        }
        return forgotPasswordStatus;
    }
    /**
     * Up to 120 characters, any input.
     */
    public TextField get_forgotPasswordEmail() {
        if (forgotPasswordEmailField == null) {
            forgotPasswordEmailField = new TextField(Localizer.translate("\u0110i\u0323a chi\u0309 Email cu\u0309a ba\u0323n"), null, 120, TextField.ANY);
        }
        return forgotPasswordEmailField;
    }
    public javax.microedition.lcdui.StringItem get_forgotPasswordNote() {
        if (forgotPasswordNote == null) {
            forgotPasswordNote = new javax.microedition.lcdui.StringItem("", Localizer.translate("Xin l\u01b0u \u00fd r\u1eb1ng, b\u1ea1n s\u1ebd kh\u00f4ng nh\u1eadn \u0111\u01b0\u1ee3c th\u00f4ng b\u00e1o n\u1ebfu \u0111\u1ecba ch\u1ec9 email kh\u00f4ng t\u00ecm th\u1ea5y.  N\u1ebfu b\u1ea1n kh\u00f4ng th\u1ec3 nh\u1edb \u0111\u1ecba ch\u1ec9 email c\u1ee7a b\u1ea1n m\u00e0 b\u1ea1n d\u00f9ng \u0111\u1ec3 \u0111\u0103ng k\u00fd, b\u1ea1n s\u1ebd c\u1ea7n ph\u1ea3i t\u1ea1o m\u1ed9t t\u00e0i kho\u1ea3n m\u1edbi, h\u1ed7 tr\u1ee3 s\u1ebd kh\u00f4ng th\u1ec3 gi\u00fap b\u1ea1n."));
            forgotPasswordNote.setFont(get_smallFont());
        }
        return forgotPasswordNote;
    }
    /**
     * Built with this app so the splash canvas can call back into it.
     */
    public SplashCanvas get_splashCanvas() {
        if (splashCanvas == null) {
            splashCanvas = new SplashCanvas(this);
        }
        return splashCanvas;
    }
    /**
     * Built with this app; the canvas receives composed text and attachments from here.
     */
    public MainCanvas get_mainCanvas() {
        if (mainCanvas == null) {
            mainCanvas = new MainCanvas(this);
        }
        return mainCanvas;
    }
    public javax.microedition.lcdui.Command get_openItemCommand() {
        if (openItemCommand == null) {
            openItemCommand = new Command(Localizer.translate("Item"), Command.ITEM, 1);
        }
        return openItemCommand;
    }
    /**
     * Masked, up to 16 characters; compared with the create-password field.
     */
    public TextField get_confirmPassword() {
        if (confirmPasswordField == null) {
            confirmPasswordField = new TextField(Localizer.translate("Xa\u0301c nh\u00e2\u0323n la\u0323i m\u00e2\u0323t kh\u00e2\u0309u"), "", 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            confirmPasswordField.setInitialInputMode("IS_LATIN");
        }
        return confirmPasswordField;
    }
    /**
     * Titled text shown on the welcome-after-creation form.
     */
    public javax.microedition.lcdui.StringItem get_accountCreatedText() {
        if (accountCreatedText == null) {
            accountCreatedText = new javax.microedition.lcdui.StringItem(Localizer.translate("Ta\u0323o ta\u0300i khoa\u0309n"), Localizer.translate("T\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n \u0111\u00e3 \u0111\u01b0\u1ee3c t\u1ea1o.  Do \u0111\u00e2y l\u00e0 l\u1ea7n \u0111\u1ea7u ti\u00ean b\u1ea1n c\u00f3 k\u1ebft n\u1ed1i v\u1edbi t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n c\u00f3 th\u1ec3 m\u1ea5t m\u1ed9t th\u1eddi gian \u0111\u1ec3 t\u1ea3i v\u1ec1 t\u1ea5t c\u1ea3 c\u00e1c email c\u1ee7a b\u1ea1n.\n\nB\u00e2\u0301m OK \u0111\u00ea\u0309 xem email cu\u0309a ba\u0323n."));
        }
        return accountCreatedText;
    }
    public javax.microedition.lcdui.StringItem get_deleteConfirmText() {
        if  (deleteConfirmText == null) {
            deleteConfirmText = new javax.microedition.lcdui.StringItem("", Localizer.translate("Xin vui l\u00f2ng x\u00e1c nh\u1eadn vi\u1ec7c x\u00f3a h\u1ed9p th\u01b0 ch\u1ecdn. \n\n\u0110i\u1ec1u n\u00e0y kh\u00f4ng th\u1ec3 \u0111\u01b0\u1ee3c ho\u00e0n t\u00e2\u0301t, b\u1ea1n s\u1ebd m\u1ea5t t\u1ea5t c\u1ea3 tin nh\u1eafn.\n\nCho\u0323n Xo\u0301a \u0111\u00ea\u0309 xo\u0301a."));
        }
        return deleteConfirmText;
    }
    /**
     * Status line and one text field; OK appends the field's text to the main canvas.
     */
    public Form get_composeForm() {
        if (composeForm == null) {
            composeForm = new Form(Localizer.translate("S\u01b0\u0309a Message Item"), new Item[] { get_composeStatus(), get_msgCompose() });
            composeForm.addCommand(get_okCommand());
            composeForm.addCommand(get_composeCancelCommand());
            composeForm.setCommandListener(this);
        }
        return composeForm;
    }
    /**
     * Up to 2000 characters; OK appends them to the main canvas.
     */
    public TextBox get_messageBody() {
        if (messageBodyBox == null) {
            messageBodyBox = new TextBox(Localizer.translate("Message Body"), null, 2000, TextField.ANY);
            messageBodyBox.addCommand(get_okCommand());
            messageBodyBox.addCommand(get_backFromMessageCommand());
            messageBodyBox.setCommandListener(this);
        }
        return messageBodyBox;
    }
    public javax.microedition.lcdui.Command get_composeCancelCommand() {
        if (composeCancelCommand == null) {
            composeCancelCommand = new Command(Localizer.translate("Hu\u0309y bo\u0309"), Command.CANCEL, 1);
        }
        return composeCancelCommand;
    }
    public javax.microedition.lcdui.Command get_backFromMessageCommand() {
        if (backFromMessageCommand == null) {
            backFromMessageCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backFromMessageCommand;
    }
    /**
     * Up to 1000 characters of any input.
     */
    public TextField get_msgCompose() {
        if (msgComposeField == null) {
            msgComposeField = new TextField(Localizer.translate("\u0110\u00ea\u0301n:"), null, 1000, TextField.ANY);
        }
        return msgComposeField;
    }
    public javax.microedition.lcdui.Command get_contactsCommand() {
        if (contactsCommand == null) {
            contactsCommand = new Command(Localizer.translate("Danh ba\u0323"), Command.ITEM, 1);
        }
        return contactsCommand;
    }
    /**
     * Same layout as the POP3 form; OK goes on to the folder list rather than creating the mailbox
     * directly.
     */
    public Form get_imapService() {
        if (imapServiceForm == null) {
            imapServiceForm = new Form(Localizer.translate("Ta\u0300i khoa\u0309n IMAP"), new Item[] { get_imapStatus(), get_imapLogin(), get_imapPassword(), get_imapHostname(), get_imapOptions() });
            imapServiceForm.addCommand(get_okCommand());
            imapServiceForm.addCommand(get_backAccount());
            imapServiceForm.addCommand(get_filterImapCommand());
            imapServiceForm.setCommandListener(this);
        }
        return imapServiceForm;
    }
    /**
     * Only address and password; the address doubles as the login.
     */
    public Form get_webmailService() {
        if (webmailServiceForm == null) {
            webmailServiceForm = new Form(Localizer.translate("Ta\u0300i khoa\u0309n Webmail"), new Item[] { get_webmailStatus(), get_webmailEmail(), get_webmailPassword() });
            webmailServiceForm.addCommand(get_okCommand());
            webmailServiceForm.addCommand(get_backAccount());
            webmailServiceForm.addCommand(get_filterWebmailCommand());
            webmailServiceForm.setCommandListener(this);
        }
        return webmailServiceForm;
    }
    /**
     * Up to 120 characters, opened in Latin mode.
     */
    public TextField get_popServerLogin() {
        if (popServerLoginField == null) {
            popServerLoginField = new TextField(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p POP3"), "", 120, TextField.NON_PREDICTIVE);
            popServerLoginField.setInitialInputMode("IS_LATIN");
        }
        return popServerLoginField;
    }
    /**
     * Masked, up to 32 characters.
     */
    public TextField get_popServerPassword() {
        if (popServerPasswordField == null) {
            popServerPasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u POP3"), null, 32, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            popServerPasswordField.setInitialInputMode("IS_LATIN");
        }
        return popServerPasswordField;
    }
    public TextField get_popServerHostname() {
        if (popServerHostnameField == null) {
            popServerHostnameField = new TextField(Localizer.translate("POP3 Hostname"), null, 120, TextField.NON_PREDICTIVE);
            popServerHostnameField.setInitialInputMode("IS_LATIN");
        }
        return popServerHostnameField;
    }
    /**
     * Multiple choice with both options off at first; index 0 is a flag for createMailbox and
     * index 1 routes to the SMTP form.
     */
    public javax.microedition.lcdui.ChoiceGroup get_popServerOptions() {
        if (popServerOptions == null) {
            popServerOptions = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ch\u01b0\u0301c n\u0103ng"), Choice.MULTIPLE, new String[] { Localizer.translate("Ki\u0301ch hoa\u0323t ti\u0301nh n\u0103ng SSL"), Localizer.translate("Ch\u01b0\u0301ng th\u01b0\u0323c SMTP") }, new Image[] { null, null });
            popServerOptions.setSelectedFlags(new boolean[] { false, false });
        }
        return popServerOptions;
    }
    /**
     * Up to 120 characters; the known-service and SMTP steps read it again.
     */
    public TextField get_imapLogin() {
        if (imapLoginField == null) {
            imapLoginField = new TextField(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p IMAP"), null, 120, TextField.ANY);
        }
        return imapLoginField;
    }
    /**
     * Masked, up to 32 characters; the known-service step overwrites it with the password typed
     * there.
     */
    public TextField get_imapPassword() {
        if (imapPasswordField == null) {
            imapPasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u IMAP"), null, 32, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            imapPasswordField.setInitialInputMode("IS_LATIN");
        }
        return imapPasswordField;
    }
    public TextField get_imapHostname() {
        if (imapHostnameField == null) {
            imapHostnameField = new TextField(Localizer.translate("IMAP Hostname"), null, 120, TextField.ANY);
        }
        return imapHostnameField;
    }
    /**
     * Same two options and meanings as the POP3 options.
     */
    public javax.microedition.lcdui.ChoiceGroup get_imapOptions() {
        if (imapOptions == null) {
            imapOptions = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ch\u01b0\u0301c n\u0103ng"), Choice.MULTIPLE, new String[] { Localizer.translate("Ki\u0301ch hoa\u0323t ti\u0301nh n\u0103ng SSL"), Localizer.translate("Ch\u01b0\u0301ng th\u01b0\u0323c SMTP") }, new Image[] { null, null });
            imapOptions.setSelectedFlags(new boolean[] { false, false });
        }
        return imapOptions;
    }
    /**
     * Note shown under the phone field of the user info form.
     */
    public javax.microedition.lcdui.StringItem get_mobileNumberNote() {
        if (mobileNumberNote == null) {
            mobileNumberNote = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng \u0111\u1ea3m b\u1ea3o r\u1eb1ng s\u1ed1 \u0111i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n bao g\u1ed3m c\u00e1c khu v\u1ef1c \u0111\u1ea7y \u0111\u1ee7 v\u00e0 m\u00e3 qu\u1ed1c gia.  B\u1ea1n s\u1ebd c\u1ea7n ph\u1ea3i thi\u1ebft l\u1eadp \u0111\u00fang c\u00e1ch n\u00e0y \u0111\u1ec3 s\u1eed d\u1ee5ng t\u00e0i kho\u1ea3n c\u1ee7a b\u1ea1n n\u1ebfu b\u1ea1n b\u1ecb m\u1ea5t m\u1eadt kh\u1ea9u c\u1ee7a b\u1ea1n."));
            mobileNumberNote.setFont(get_smallFont());
        }
        return mobileNumberNote;
    }
    /**
     * The home command is added before OK; both are handled in commandAction.
     */
    public Form get_cannotConnectForm() {
        if (cannotConnectForm == null) {
            cannotConnectForm = new Form(Localizer.translate("Kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i"), new Item[] { get_cannotConnectText() });
            cannotConnectForm.addCommand(get_cannotConnectHomeCommand());
            cannotConnectForm.addCommand(get_okCommand());
            cannotConnectForm.setCommandListener(this);
        }
        return cannotConnectForm;
    }
    public javax.microedition.lcdui.Command get_cannotConnectHomeCommand() {
        if (cannotConnectHomeCommand == null) {
            cannotConnectHomeCommand = new Command(Localizer.translate("Trang chu\u0309"), Command.BACK, 1);
        }
        return cannotConnectHomeCommand;
    }
    public javax.microedition.lcdui.StringItem get_cannotConnectText() {
        if (cannotConnectText == null) {
            cannotConnectText = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Kh\u00f4ng th\u00ea\u0309 k\u00ea\u0301t n\u00f4\u0301i v\u01a1\u0301i ma\u0301y chu\u0309 Mobile Mail. \n\n\u0110i\u1ec1u n\u00e0y th\u01b0\u1eddng g\u00e2y ra b\u1edfi m\u1ed9t trong nh\u1eefng v\u1ea5n \u0111\u1ec1 sau \u0111\u00e2y:\n\n- B\u1ea1n kh\u00f4ng \u0111\u0103ng k\u00fd d\u1eef li\u1ec7u Internet cho di \u0111\u1ed9ng cua\u0309 ba\u0323n.  L\u01b0u \u00fd r\u1eb1ng \u0111i\u1ec1u n\u00e0y l\u00e0 kh\u00e1 th\u01b0\u1eddng xuy\u00ean kh\u00e1c so v\u1edbi truy c\u1eadp WAP.  \n- \u0110i\u1ec7n tho\u1ea1i c\u1ee7a b\u1ea1n kh\u00f4ng ch\u00ednh x\u00e1c c\u1ea5u h\u00ecnh \u0111\u1ec3 cho ph\u00e9p c\u00e1c \u1ee9ng d\u1ee5ng Java \u0111\u1ec3 truy c\u1eadp v\u00e0o Internet. \n\nN\u00f3 c\u0169ng c\u00f3 th\u1ec3 do kh\u00f4ng c\u00f3 t\u00edn hi\u1ec7u \u0111\u1ec3 k\u1ebft n\u1ed1i internet v\u00e0o th\u1eddi gian n\u00e0y. "));
            cannotConnectText.setFont(get_smallFont());
        }
        return cannotConnectText;
    }
    /**
     * Read as the webmail login and checked with checkEmail.
     */
    public TextField get_webmailEmail() {
        if (webmailEmailField == null) {
            webmailEmailField = new TextField(Localizer.translate("\u0110i\u0323a chi\u0309 Email"), null, 120, TextField.ANY);
            webmailEmailField.setInitialInputMode("IS_LATIN");
        }
        return webmailEmailField;
    }
    /**
     * Masked, up to 32 characters.
     */
    public TextField get_webmailPassword() {
        if (webmailPasswordField == null) {
            webmailPasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u"), null, 32, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            webmailPasswordField.setInitialInputMode("IS_LATIN");
        }
        return webmailPasswordField;
    }
    public javax.microedition.lcdui.StringItem get_webmailStatus() {
        if (webmailStatus == null) {
            webmailStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp \u0111\u1ecba ch\u1ec9 email v\u00e0 m\u1eadt kh\u1ea9u c\u1ee7a t\u00e0i kho\u1ea3n Webmail c\u1ee7a b\u1ea1n (Yahoo, Hotmail, MSN, etc)."));
            webmailStatus.setFont(get_smallFont());
        }
        return webmailStatus;
    }
    public javax.microedition.lcdui.StringItem get_imapStatus() {
        if (imapStatus == null) {
            imapStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp c\u00e1c chi ti\u1ebft c\u1ee7a t\u00e0i kho\u1ea3n IMAP c\u1ee7a b\u1ea1n."));
            imapStatus.setFont(get_smallFont());
        }
        return imapStatus;
    }
    public javax.microedition.lcdui.StringItem get_popStatus() {
        if (popStatus == null) {
            popStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp c\u00e1c chi ti\u1ebft c\u1ee7a t\u00e0i kho\u1ea3n POP c\u1ee7a b\u1ea1n.  Xin l\u01b0u \u00fd r\u1eb1ng ng\u01b0\u1eddi d\u00f9ng GMail PH\u1ea2I cho ph\u00e9p thi\u1ebft l\u1eadp POP3 trong Gmail c\u1ee7a h\u1ecd ta\u0323i www.gmail.com."));
            popStatus.setFont(get_smallFont());
        }
        return popStatus;
    }
    /**
     * Starts empty; OK is also the select command, so choosing a folder creates the IMAP mailbox.
     */
    public javax.microedition.lcdui.List get_imapFolders() {
        if (imapFoldersList == null) {
            imapFoldersList = new javax.microedition.lcdui.List(Localizer.translate("Cho\u0323n mu\u0323c IMAP"), Choice.IMPLICIT, new String[] {  }, new Image[] {  });
            imapFoldersList.addCommand(get_okCommand());
            imapFoldersList.addCommand(get_backAccount());
            imapFoldersList.setCommandListener(this);
            imapFoldersList.setSelectCommand(get_okCommand());
        }
        return imapFoldersList;
    }
    /**
     * Entry order sets the index meaning 0, 1, 2 used by three handlers in commandAction; changing
     * the order changes which setup runs.
     */
    public javax.microedition.lcdui.List get_createServiceList() {
        if (createServiceList == null) {
            createServiceList = new javax.microedition.lcdui.List(Localizer.translate("Loa\u0323i ta\u0300i khoa\u0309n Email"), Choice.IMPLICIT, new String[] { Localizer.translate("Ta\u0300i khoa\u0309n POP3"), Localizer.translate("Ta\u0300i khoa\u0309n IMAP"), Localizer.translate("Ta\u0300i khoa\u0309n Webmail") }, new Image[] { null, null, null });
            createServiceList.setCommandListener(this);
            createServiceList.setSelectedFlags(new boolean[] { false, false, false });
            createServiceList.addCommand(get_backCreateService());
        }
        return createServiceList;
    }
    /**
     * Appends only the entries the device supports, file first and then camera; commandAction
     * shifts the index by one when the file entry is missing. With neither, the list has a
     * different title and no entries.
     */
    public javax.microedition.lcdui.List get_attachmentMenu() {
        if (attachmentMenu == null) {
            // The back command is built only together with the menu.
            attachmentBackCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 0);
            if (!fileApiSupported && !cameraSupported) {
                attachmentMenu = new javax.microedition.lcdui.List(Localizer.translate("T\u00e2\u0323p tin \u0111i\u0301nh ke\u0300m kh\u00f4ng \u0111\u01b0\u01a1\u0323c h\u00f4\u0303 tr\u01a1\u0323"), List.IMPLICIT);
            }
            else {
                attachmentMenu = new javax.microedition.lcdui.List(Localizer.translate("\u0110i\u0301nh ke\u0300m"), List.IMPLICIT);
                if (fileApiSupported) {
                    attachmentMenu.append(Localizer.translate("T\u00e2\u0323p tin"), null);
                }
                if (cameraSupported) {
                    attachmentMenu.append(Localizer.translate("Camera"), null);
                }
            }
            attachmentMenu.addCommand(attachmentBackCommand);
            attachmentMenu.setCommandListener(this);
        }
        return attachmentMenu;
    }
    /**
     * Status line and address field; OK asks MailController which service screen comes next.
     */
    public Form get_createServiceEmail() {
        if (createServiceEmailForm == null) {
            createServiceEmailForm = new Form(Localizer.translate("Ta\u0323o h\u00f4\u0323p th\u01b0"), new Item[] { get_createEmailServiceStatus(), get_createEmailServiceEmail() });
            createServiceEmailForm.addCommand(get_okCommand());
            createServiceEmailForm.addCommand(get_backCreateService());
            createServiceEmailForm.setCommandListener(this);
        }
        return createServiceEmailForm;
    }
    public javax.microedition.lcdui.Command get_backCreateService() {
        if (backCreateServiceCommand == null) {
            backCreateServiceCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backCreateServiceCommand;
    }
    public javax.microedition.lcdui.Command get_backAccount() {
        if (backAccountCommand == null) {
            backAccountCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backAccountCommand;
    }
    public javax.microedition.lcdui.StringItem get_createEmailServiceStatus() {
        if (createEmailServiceStatus == null) {
            createEmailServiceStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp \u0111\u1ecba ch\u1ec9 email c\u1ee7a t\u00e0i kho\u1ea3n email c\u1ee7a b\u1ea1n, b\u1ea1n mu\u1ed1n th\u00eam."));
            createEmailServiceStatus.setFont(get_smallFont());
        }
        return createEmailServiceStatus;
    }
    /**
     * Up to 120 characters; every later setup step reads the mailbox address from here.
     */
    public TextField get_createEmailServiceEmail() {
        if (createEmailServiceEmailField == null) {
            createEmailServiceEmailField = new TextField(Localizer.translate("\u0110i\u0323a chi\u0309 Email"), null, 120, TextField.ANY);
        }
        return createEmailServiceEmailField;
    }
    /**
     * Delegates to HomeScreens like get_homeList.
     */
    public Displayable get_canvasMenu() {
        return HomeScreens.canvasMenu();
    }
    /**
     * ITEM type; on the mailbox list it is also the select command.
     */
    public javax.microedition.lcdui.Command get_viewCommand() {
        if (viewCommand == null) {
            viewCommand = new Command(Localizer.translate("Xem"), Command.ITEM, 1);
        }
        return viewCommand;
    }
    public javax.microedition.lcdui.Command get_itemCommandSign() {
        if (signCommand == null) {
            signCommand = new Command(Localizer.translate("\u0110\u0103\u0323t ch\u01b0\u0303 ky\u0301"), Command.ITEM, 1);
        }
        return signCommand;
    }
    /**
     * Up to 2000 characters; the set command stores the text, back returns to the mailbox list.
     */
    public TextBox get_signature() {
        if (signatureBox == null) {
            signatureBox = new TextBox(Localizer.translate("Ch\u01b0\u0303 ky\u0301"), null, 2000, TextField.ANY);
            signatureBox.addCommand(get_setCommand());
            signatureBox.addCommand(get_backFromMessageCommand());
            signatureBox.setCommandListener(this);
        }
        return signatureBox;
    }
    public javax.microedition.lcdui.Command get_setCommand() {
        if (setCommand == null) {
            setCommand = new javax.microedition.lcdui.Command(Localizer.translate("\u0110\u0103\u0323t"), Command.OK, 1);
        }
        return setCommand;
    }
    public javax.microedition.lcdui.Command get_itemCommandMkDefault() {
        if (markDefaultCommand == null) {
            markDefaultCommand = new Command(Localizer.translate("\u0110\u00ea\u0309 m\u0103\u0323c \u0111i\u0323nh"), Command.ITEM, 1);
        }
        return markDefaultCommand;
    }
    /**
     * Built with no items and OK only.
     */
    public Form get_helpForm() {
        if (helpForm == null) {
            helpForm = new Form(null, new Item[] {  });
            helpForm.addCommand(get_okCommand());
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }
    /**
     * Builds the shared contact list and loads its contacts on first use; if get_emailList built
     * it first, this returns that instance without loading.
     */
    public EmailList get_contactList() {
        if (emailList == null) {
            emailList = new EmailList(this);
            emailList.loadContacts();
        }
        return emailList;
    }
    /**
     * Email field of up to 100 characters for the contact list, opened in Latin mode.
     */
    public Item get_emailListEmailFld()
    {
        if (emailListEmailField == null) {
            emailListEmailField = new TextField(emailFieldLabel, "",
                    100, TextField.EMAILADDR);
            emailListEmailField.setInitialInputMode("IS_LATIN");
        }
        return emailListEmailField;
    }
    public Item get_emailListNameFld()
    {
        if (emailListNameField == null) {
            emailListNameField = new TextField(nameFieldLabel, "",
                    100, TextField.ANY);
        }
        return emailListNameField;
    }
    /**
     * Address field of up to 100 characters of any input.
     */
    public Item get_emailListAddrFld() {
        if (emailListAddrField == null) {
            emailListAddrField = new TextField(addressFieldLabel, "",
                    100, TextField.ANY);
        }
        return emailListAddrField;
    }
    /**
     * OK type with priority 0, so it ranks ahead of priority 1 commands.
     */
    public Command get_addrSelCmd() {
        if (addressSelectCommand == null) {
            addressSelectCommand = new Command(okLabel, Command.OK, 0);
        }
        return addressSelectCommand;
    }
    public Command get_addrBackCmd() {
        if (addressBackCommand == null) {
            addressBackCommand = new Command(backLabel, Command.BACK, 1);
        }
        return addressBackCommand;
    }
    /**
     * Builds the shared contact list with this app as its listener; if get_contactList built it
     * first, the listener is not set here.
     */
    public EmailList get_emailList() {
        if (emailList == null) {
            emailList = new EmailList(this);
            emailList.setCommandListener(this);
        }
        return emailList;
    }
    public javax.microedition.lcdui.Command get_backFromListCommand() {
        if (backFromListCommand == null) {
            backFromListCommand = new Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backFromListCommand;
    }
    /**
     * Untitled list whose select command is the view command, so choosing an entry opens that
     * attachment.
     */
    public javax.microedition.lcdui.List get_viewAttachmentList() {
        if (viewAttachmentList == null) {
            viewAttachmentList = new javax.microedition.lcdui.List(null, Choice.IMPLICIT, new String[] {  }, new Image[] {  });
            viewAttachmentList.addCommand(get_backCommandAttach());
            viewAttachmentList.addCommand(get_itemCommandViewAttach());
            viewAttachmentList.setCommandListener(this);
            viewAttachmentList.setSelectCommand(get_itemCommandViewAttach());
        }
        return viewAttachmentList;
    }
    public javax.microedition.lcdui.Command get_backCommandAttach() {
        if (backAttachCommand == null) {
            backAttachCommand = new javax.microedition.lcdui.Command(Localizer.translate("Tr\u01a1\u0309 v\u00ea\u0300"), Command.BACK, 1);
        }
        return backAttachCommand;
    }
    public javax.microedition.lcdui.Command get_itemCommandViewAttach() {
        if (viewAttachCommand == null) {
            viewAttachCommand = new javax.microedition.lcdui.Command(Localizer.translate("Hi\u00ea\u0309n thi\u0323"), Command.ITEM, 1);
        }
        return viewAttachCommand;
    }
    /**
     * Starts empty and uses the small font.
     */
    public javax.microedition.lcdui.StringItem get_composeStatus() {
        if (composeStatus == null) {
            composeStatus = new javax.microedition.lcdui.StringItem(null, "");
            composeStatus.setFont(get_smallFont());
        }
        return composeStatus;
    }
    /**
     * Builds the file browser once with icons in slots 2, 1 and 0, then reloads it on every call
     * so the listing is fresh each time it is shown.
     */
    public javax.microedition.lcdui.List get_fileBrowser() {
        if (fileBrowser == null) {
            fileBrowser = new FileBrowser();
            fileBrowser.host = this;
            // The image variable is not cleared between loads, so a failed load leaves the
            // previous picture, or null for the first, to be set in that slot.
            Image image = null;
            try {
                image = Image.createImage("/image_file.png");
            }
            catch (Exception e) {
                unnamed.Logger.warning(" => While loading image for FileSystemUI: " + e.toString());
            }
            fileBrowser.setIcon(image, 2);
            try {
                image = Image.createImage("/plain_dir.png");
            }
            catch (Exception e) {
                unnamed.Logger.warning(" => While loading image for FileSystemUI: " + e.toString());
            }
            fileBrowser.setIcon(image, 1);
            try {
                image = Image.createImage("/up_dir.png");
            }
            catch (Exception e) {
                unnamed.Logger.warning(" => While loading image for FileSystemUI: " + e.toString());
            }
            fileBrowser.setIcon(image, 0);
        }
        // Runs on every call, not only when the browser is built.
        fileBrowser.reload();
        return fileBrowser;
    }
    /**
     * Small-font label that starts with the no-attachment text.
     */
    public javax.microedition.lcdui.StringItem get_attachedFileLabel() {
        if (attachedFileLabel == null) {
            attachedFileLabel = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Kh\u00f4ng co\u0301 t\u00e2\u0323p tin \u0111i\u0301nh ke\u0300m"));
            attachedFileLabel.setFont(get_smallFont());
        }
        return attachedFileLabel;
    }
    /**
     * Note, option, to, from and subject fields; OK goes back to the service form that opened it.
     */
    public Form get_emailFilters() {
        if (emailFiltersForm == null) {
            emailFiltersForm = new Form(Localizer.translate("B\u00f4\u0323 lo\u0323c"), new Item[] { get_filterNote(), get_filterOptions(), get_filterToField(), get_filterFromField(), get_filterSubjectField() });
            emailFiltersForm.addCommand(get_okCommand());
            emailFiltersForm.setCommandListener(this);
        }
        return emailFiltersForm;
    }
    /**
     * One checkbox, off at first.
     */
    public javax.microedition.lcdui.ChoiceGroup get_filterOptions() {
        if (filterOptions == null) {
            filterOptions = new javax.microedition.lcdui.ChoiceGroup(Localizer.translate("Ch\u01b0\u0301c n\u0103ng"), Choice.MULTIPLE, new String[] { Localizer.translate("Pha\u0309i trong danh ba\u0323") }, new Image[] { null });
            filterOptions.setSelectedFlags(new boolean[] { false });
        }
        return filterOptions;
    }
    public TextField get_filterToField() {
        if (filterToField == null) {
            filterToField = new TextField(Localizer.translate("\u0110\u00ea\u0301n:"), null, 120, TextField.ANY);
        }
        return filterToField;
    }
    public TextField get_filterFromField() {
        if (filterFromField == null) {
            filterFromField = new TextField(Localizer.translate("T\u01b0\u0300:"), null, 120, TextField.ANY);
        }
        return filterFromField;
    }
    public TextField get_filterSubjectField() {
        if (filterSubjectField == null) {
            filterSubjectField = new TextField(Localizer.translate("Ti\u00eau \u0111\u00ea\u0300:"), null, 120, TextField.ANY);
        }
        return filterSubjectField;
    }
    public javax.microedition.lcdui.StringItem get_filterNote() {
        if (filterNote == null) {
            filterNote = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin nh\u1eadp v\u00e0o b\u1ea5t k\u1ef3 b\u1ed9 l\u1ecdc \u1edf \u0111\u00e2y m\u00e0 b\u1ea1n mu\u1ed1n s\u1eed d\u1ee5ng \u0111\u1ec3 l\u1ecdc c\u00e1c email g\u1eedi \u0111\u1ebfn v\u1edbi.  B\u1ea1n c\u00f3 th\u1ec3 \u0111\u1ec3 l\u1ea1i m\u1ed9t tr\u01b0\u1eddng tr\u1ed1ng \u0111\u1ec3 b\u1ecf qua.  B\u1ea5t k\u1ef3 email kh\u00f4ng ph\u00f9 h\u1ee3p v\u1edbi c\u00e1c b\u1ed9 l\u1ecdc n\u00e0y s\u1ebd kh\u00f4ng \u0111\u01b0\u1ee3c t\u1ea3i."));
            filterNote.setFont(get_smallFont());
        }
        return filterNote;
    }
    public javax.microedition.lcdui.Command get_filterImapCommand() {
        if (filterImapCommand == null) {
            filterImapCommand = new javax.microedition.lcdui.Command(Localizer.translate("B\u00f4\u0323 lo\u0323c"), Command.ITEM, 1);
        }
        return filterImapCommand;
    }
    public javax.microedition.lcdui.Command get_filterPopCommand() {
        if (filterPopCommand == null) {
            filterPopCommand = new javax.microedition.lcdui.Command(Localizer.translate("B\u00f4\u0323 lo\u0323c"), Command.ITEM, 1);
        }
        return filterPopCommand;
    }
    public javax.microedition.lcdui.Command get_filterWebmailCommand() {
        if (filterWebmailCommand == null) {
            filterWebmailCommand = new javax.microedition.lcdui.Command(Localizer.translate("B\u00f4\u0323 lo\u0323c"), Command.ITEM, 1);
        }
        return filterWebmailCommand;
    }
    /**
     * Activates the camera on every call; an activation failure is ignored and the canvas is
     * returned anyway.
     */
    public CameraCanvas get_cameraCanvas() {
        if (cameraCanvas == null) {
            cameraCanvas = new CameraCanvas(this);
        }
        try {
            cameraCanvas.activate();
        }
        catch (Exception e) {
        }
        return cameraCanvas;
    }
    /**
     * Status, phone number and rate text; OK checks the number length.
     */
    public Form get_paymentForm() {
        if (paymentForm == null) {
            paymentForm = new Form(Localizer.translate("Thanh toa\u0301n SMS"), new Item[] { get_billingStatus(), get_billingMobileNumber(), get_billingRateText() });
            paymentForm.addCommand(get_okCommand());
            paymentForm.addCommand(get_paymentHomeCommand());
            paymentForm.setCommandListener(this);
        }
        return paymentForm;
    }
    /**
     * Card status, number, expiry and holder name, plus a copy of the rate text.
     */
    public Form get_paymentCardForm() {
        if (paymentCardForm == null) {
            // An item belongs to one form only, so this form shows the rate in an item of its own.
            paymentCardForm = new Form(Localizer.translate("The\u0309 ti\u0301n du\u0323ng thanh toa\u0301n"), new Item[] { get_billingCardStatus(), get_billingCardNumber(), get_billingCardExpiry(), get_billingCardName(), new javax.microedition.lcdui.StringItem(null, get_billingRateText().getText()) });
            paymentCardForm.addCommand(get_okCommand());
            paymentCardForm.addCommand(get_paymentHomeCommand());
            paymentCardForm.setCommandListener(this);
        }
        return paymentCardForm;
    }
    /**
     * Index 0 is SMS payment and 1 card payment, matching the switch in commandAction.
     */
    public javax.microedition.lcdui.List get_paymentChoose() {
        if (paymentChoiceList == null) {
            paymentChoiceList = new javax.microedition.lcdui.List(Localizer.translate("Cho\u0323n loa\u0323i thanh toa\u0301n"), javax.microedition.lcdui.List.IMPLICIT, new String[] { Localizer.translate("Thanh toa\u0301n SMS"), Localizer.translate("The\u0309 ti\u0301n du\u0323ng") }, new javax.microedition.lcdui.Image[] { null, null });
            paymentChoiceList.setCommandListener(this);
            paymentChoiceList.setSelectedFlags(new boolean[] { false, false });
        }
        return paymentChoiceList;
    }
    /**
     * One text item; OK asks MailController to open the info URL.
     */
    public Form get_upgradeVersion() {
        if (upgradeForm == null) {
            upgradeForm = new Form(Localizer.translate("C\u00e2\u0323p nh\u00e2\u0323t phi\u00ean ba\u0309n"), new Item[] { get_upgradeText() });
            upgradeForm.addCommand(get_okCommand());
            upgradeForm.setCommandListener(this);
        }
        return upgradeForm;
    }
    public javax.microedition.lcdui.StringItem get_upgradeText() {
        if (upgradeText == null) {
            upgradeText = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Ph\u1ea7n m\u1ec1m n\u00e0y \u0111a\u0303 l\u1ed7i th\u1eddi, b\u1ea1n n\u00ean n\u00e2ng c\u1ea5p n\u00f3.  B\u1ea5m OK \u0111\u1ec3 t\u1ea3i v\u1ec1 m\u1ed9t phi\u00ean b\u1ea3n m\u1edbi."));
        }
        return upgradeText;
    }
    public javax.microedition.lcdui.StringItem get_billingStatus() {
        if (billingStatus == null) {
            billingStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("C\u00e1c th\u1eed nghi\u1ec7m mi\u1ec5n ph\u00ed c\u1ee7a ph\u1ea7n m\u1ec1m n\u00e0y \u0111\u00e3 h\u1ebft h\u1ea1n.  B\u1ea1n s\u1ebd c\u1ea7n ph\u1ea3i tr\u1ea3 ti\u1ec1n \u0111\u1ec3 ti\u1ebfp t\u1ee5c s\u1eed d\u1ee5ng n\u00f3.   Xin vui l\u00f2ng nh\u1eadp s\u1ed1 \u0111i\u1ec7n tho\u1ea1i di \u0111\u1ed9ng c\u1ee7a b\u1ea1n \u0111\u1ec3 thu\u00ea bao th\u00f4ng qua tin nh\u1eafn v\u0103n b\u1ea3n."));
            billingStatus.setFont(get_smallFont());
        }
        return billingStatus;
    }
    /**
     * Rate text shown on the SMS form; the card form shows a copy of its text.
     */
    public javax.microedition.lcdui.StringItem get_billingRateText() {
        if (billingRateText == null) {
            billingRateText = new javax.microedition.lcdui.StringItem(null, Localizer.translate("B\u1ea1n s\u1ebd \u0111\u01b0\u1ee3c l\u1eadp ho\u00e1 \u0111\u01a1n 1$/th\u00e1ng."));
            billingRateText.setFont(get_smallFont());
        }
        return billingRateText;
    }
    /**
     * Up to 32 characters with the phone number constraint; at least 5 are required on OK.
     */
    public TextField get_billingMobileNumber() {
        if (billingMobileField == null) {
            billingMobileField = new TextField(Localizer.translate("S\u00f4\u0301 \u0111i\u00ea\u0323n thoa\u0323i"), null, 32, TextField.PHONENUMBER);
        }
        return billingMobileField;
    }
    public javax.microedition.lcdui.StringItem get_billingCardStatus() {
        if (billingCardStatus == null) {
            billingCardStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("C\u00e1c th\u1eed nghi\u1ec7m mi\u1ec5n ph\u00ed c\u1ee7a ph\u1ea7n m\u1ec1m n\u00e0y \u0111\u00e3 h\u1ebft h\u1ea1n.  B\u1ea1n s\u1ebd c\u1ea7n ph\u1ea3i tr\u1ea3 ti\u1ec1n \u0111\u1ec3 ti\u1ebfp t\u1ee5c s\u1eed d\u1ee5ng n\u00f3.   Xin vui l\u00f2ng nh\u1eadp th\u00f4ng tin th\u1ebb t\u00edn d\u1ee5ng c\u1ee7a b\u1ea1n \u0111\u1ec3 \u0111\u0103ng k\u00fd th\u00f4ng qua tin nh\u1eafn v\u0103n b\u1ea3n."));
            billingCardStatus.setFont(get_smallFont());
        }
        return billingCardStatus;
    }
    /**
     * Card number, expiry and name accept any input up to 120 characters; only emptiness is
     * checked.
     */
    public TextField get_billingCardNumber() {
        if (billingCardNumberField == null) {
            billingCardNumberField = new TextField(Localizer.translate("S\u00f4\u0301 the\u0309"), null, 120, TextField.ANY);
        }
        return billingCardNumberField;
    }
    public TextField get_billingCardExpiry() {
        if (billingCardExpiryField == null) {
            billingCardExpiryField = new TextField(Localizer.translate("Ha\u0323n s\u01b0\u0309 du\u0323ng"), null, 120, TextField.ANY);
        }
        return billingCardExpiryField;
    }
    public TextField get_billingCardName() {
        if (billingCardNameField == null) {
            billingCardNameField = new TextField(Localizer.translate("T\u00ean chu\u0309 s\u01a1\u0309 h\u01b0\u0303u"), null, 120, TextField.ANY);
        }
        return billingCardNameField;
    }
    public javax.microedition.lcdui.Command get_paymentHomeCommand() {
        if (paymentHomeCommand == null) {
            paymentHomeCommand = new javax.microedition.lcdui.Command(Localizer.translate("Trang chu\u0309"), Command.CANCEL, 1);
        }
        return paymentHomeCommand;
    }
    /**
     * Untitled form with the error text; OK returns through the splash canvas.
     */
    public Form get_genericError() {
        if (genericErrorForm == null) {
            genericErrorForm = new Form(null, new Item[] { get_genericErrorText() });
            genericErrorForm.addCommand(get_okCommand());
            genericErrorForm.setCommandListener(this);
        }
        return genericErrorForm;
    }
    public javax.microedition.lcdui.StringItem get_genericErrorText() {
        if (genericErrorText == null) {
            genericErrorText = new javax.microedition.lcdui.StringItem(Localizer.translate("L\u00f4\u0303i trong y\u00eau c\u00e2\u0300u"), Localizer.translate("C\u00e1c d\u1ecbch v\u1ee5 web t\u1ea1o ra m\u1ed9t l\u1ed7i x\u1eed l\u00fd y\u00eau c\u1ea7u c\u1ee7a b\u1ea1n.\n"));
        }
        return genericErrorText;
    }
    /**
     * The home command is added before OK; both are handled in commandAction.
     */
    public Form get_changePasswordForm() {
        if (changePasswordForm == null) {
            changePasswordForm = new Form(Localizer.translate("Thay \u0111\u00f4\u0309i m\u00e2\u0323t kh\u00e2\u0309u"), new Item[] { get_changePasswordText(), get_oldPassword(), get_newPassword1(), get_newPassword2() });
            changePasswordForm.addCommand(get_backCommandCP());
            changePasswordForm.addCommand(get_okCommand());
            changePasswordForm.setCommandListener(this);
        }
        return changePasswordForm;
    }
    public javax.microedition.lcdui.StringItem get_changePasswordText() {
        if (changePasswordText == null) {
            changePasswordText = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng cung c\u1ea5p m\u1eadt kh\u1ea9u hi\u1ec7n t\u1ea1i c\u1ee7a b\u1ea1n, v\u00e0 m\u1ed9t trong nh\u1eefng y\u00eau c\u00e2\u0300u m\u1edbi."));
        }
        return changePasswordText;
    }
    /**
     * Masked, up to 16 characters; must not be empty on OK.
     */
    public TextField get_oldPassword() {
        if (oldPasswordField == null) {
            oldPasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u cu\u0303"), null, 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            oldPasswordField.setInitialInputMode("IS_LATIN");
        }
        return oldPasswordField;
    }
    /**
     * Masked, up to 16 characters; must have at least 5 and equal the confirmation.
     */
    public TextField get_newPassword1() {
        if (newPassword1Field == null) {
            newPassword1Field = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i"), null, 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            newPassword1Field.setInitialInputMode("IS_LATIN");
        }
        return newPassword1Field;
    }
    public TextField get_newPassword2() {
        if (newPassword2Field == null) {
            newPassword2Field = new TextField(Localizer.translate("Xa\u0301c nh\u00e2\u0323n la\u0323i m\u00e2\u0323t kh\u00e2\u0309u m\u01a1\u0301i"), null, 16, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            newPassword2Field.setInitialInputMode("IS_LATIN");
        }
        return newPassword2Field;
    }
    /**
     * BACK type, although it leads to the home list.
     */
    public javax.microedition.lcdui.Command get_backCommandCP() {
        if (changePasswordHomeCommand == null) {
            changePasswordHomeCommand = new Command(Localizer.translate("Trang chu\u0309"), Command.BACK, 1);
        }
        return changePasswordHomeCommand;
    }
    /**
     * Confirmation alert with yes and no commands. Adding commands removes the default dismiss
     * command, so the alert closes only through yes or no, and with two commands MIDP keeps it on
     * screen until one is chosen.
     */
    public javax.microedition.lcdui.Alert get_questionAlert() {
        if (questionAlert == null) {
            questionAlert = new javax.microedition.lcdui.Alert(Localizer.translate("Xa\u0301c nh\u00e2\u0323n c\u00e2\u0300n thi\u00ea\u0301t"));
            questionAlert.setType(AlertType.CONFIRMATION);
            questionAlert.setCommandListener(this);
            questionAlert.addCommand(get_alertYes());
            questionAlert.addCommand(get_alertNo());
        }
        return questionAlert;
    }
    public javax.microedition.lcdui.Command get_alertYes() {
        if (alertYesCommand == null) {
            alertYesCommand = new javax.microedition.lcdui.Command(Localizer.translate("Co\u0301"), Command.OK, 1);
        }
        return alertYesCommand;
    }
    /**
     * BACK type; any command other than yes counts as no in commandAction.
     */
    public javax.microedition.lcdui.Command get_alertNo() {
        if (alertNoCommand == null) {
            alertNoCommand = new javax.microedition.lcdui.Command(Localizer.translate("Kh\u00f4ng"), Command.BACK, 1);
        }
        return alertNoCommand;
    }
    /**
     * Uses its own OK command, not the shared one; commandAction checks knownServiceOkCommand for
     * this form.
     */
    public Form get_knownService() {
        if (knownServiceForm == null) {
            knownServiceForm = new Form(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u ta\u0300i khoa\u0309n"), new Item[] { get_knownServiceStatus(), get_knownServicePassword() });
            knownServiceForm.addCommand(get_okCommandKS());
            knownServiceForm.addCommand(get_backAccount());
            knownServiceForm.setCommandListener(this);
        }
        return knownServiceForm;
    }
    public javax.microedition.lcdui.Command get_okCommandKS() {
        if (knownServiceOkCommand == null) {
            knownServiceOkCommand = new javax.microedition.lcdui.Command(Localizer.translate("Ok"), Command.OK, 1);
        }
        return knownServiceOkCommand;
    }
    public javax.microedition.lcdui.StringItem get_knownServiceStatus() {
        if (knownServiceStatus == null) {
            knownServiceStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp m\u1eadt kh\u1ea9u cho t\u00e0i kho\u1ea3n email c\u1ee7a b\u1ea1n."));
            knownServiceStatus.setFont(get_smallFont());
        }
        return knownServiceStatus;
    }
    /**
     * Masked, up to 32 characters; must not be empty on OK.
     */
    public TextField get_knownServicePassword() {
        if (knownServicePasswordField == null) {
            knownServicePasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u"), null, 32, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            knownServicePasswordField.setInitialInputMode("IS_LATIN");
        }
        return knownServicePasswordField;
    }
    /**
     * Built once; initialize sets its app field.
     */
    public AttachmentView get_attachmentView() {
        if (attachmentView == null) {
            attachmentView = new AttachmentView();
        }
        return attachmentView;
    }
    public String checkEmail(final String address) {
        if (address.length() < 6) {
            return Localizer.translate("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i c\u00f3 \u00edt nh\u1ea5t 6 k\u00fd t\u1ef1.");
        }
        else if (address.indexOf('@') == -1 ||
                address.indexOf('.') == -1) {
            return Localizer.translate("L\u1ed6I: C\u00e1c \u0110\u1ecba ch\u1ec9 Email ph\u1ea3i l\u00e0 m\u1ed9t \u0111\u1ecba ch\u1ec9 email \u0111\u00fang \u0111\u1ecbnh d\u1ea1ng.");
        }
        else {
            return "";
        }
    }
    public javax.microedition.lcdui.StringItem get_smtpStatus() {
        if (smtpStatus == null) {
            smtpStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp c\u00e1c th\u00f4ng tin cho m\u00e1y ch\u1ee7 SMTP."));
            smtpStatus.setFont(get_smallFont());
        }
        return smtpStatus;
    }
    /**
     * Status, user, password and server fields, with OK and the shared back command.
     */
    public Form get_smtpService() {
        if (smtpServiceForm == null) {
            smtpServiceForm = new Form(Localizer.translate("Ch\u01b0\u0301c n\u0103ng SMTP"), new Item[] { get_smtpStatus(), get_smtpUser(), get_smtpPassword(), get_smtpServer() });
            smtpServiceForm.addCommand(get_okCommand());
            smtpServiceForm.addCommand(get_backAccount());
            smtpServiceForm.setCommandListener(this);
        }
        return smtpServiceForm;
    }
    /**
     * Up to 120 characters; filled with the POP3 or IMAP host when the user is sent here.
     */
    public TextField get_smtpServer() {
        if (smtpServerField == null) {
            smtpServerField = new TextField(Localizer.translate("Ma\u0301y chu\u0309 SMTP"), null, 120, TextField.ANY);
            smtpServerField.setInitialInputMode("IS_LATIN");
        }
        return smtpServerField;
    }
    /**
     * Built once, but the input mode is set again on every call.
     */
    public TextField get_smtpUser() {
        if (smtpUserField == null) {
            smtpUserField = new TextField(Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p SMTP"), null, 120, TextField.ANY);
        }
        smtpUserField.setInitialInputMode("IS_LATIN");
        return smtpUserField;
    }
    /**
     * Masked, up to 32 characters; filled from the POP3 or IMAP password.
     */
    public TextField get_smtpPassword() {
        if (smtpPasswordField == null) {
            smtpPasswordField = new TextField(Localizer.translate("M\u00e2\u0323t kh\u00e2\u0309u"), null, 32, TextField.NON_PREDICTIVE | TextField.PASSWORD);
            smtpPasswordField.setInitialInputMode("IS_LATIN");
        }
        return smtpPasswordField;
    }
    /**
     * Status line and four fields; OK needs at least one of them filled.
     */
    public Form get_searchForm() {
        if (searchForm == null) {
            searchForm = new Form(Localizer.translate("Ti\u0300m ki\u00ea\u0301m"), new Item[] { get_searchStatus(), get_searchTo(), get_searchFrom(), get_searchCc(), get_searchSubj() });
            searchForm.addCommand(get_okCommand());
            searchForm.addCommand(get_cancelCommand());
            searchForm.setCommandListener(this);
        }
        return searchForm;
    }
    public javax.microedition.lcdui.StringItem get_searchStatus() {
        if (searchStatus == null) {
            searchStatus = new javax.microedition.lcdui.StringItem(null, Localizer.translate("Xin vui l\u00f2ng nh\u1eadp c\u00e1c gi\u00e1 tr\u1ecb \u0111\u1ec3 t\u00ecm ki\u1ebfm."));
            searchStatus.setFont(get_smallFont());
        }
        return searchStatus;
    }
    /**
     * Up to 120 characters of any input.
     */
    public TextField get_searchTo() {
        if (searchToField == null) {
            searchToField = new TextField(Localizer.translate("\u0110\u00ea\u0301n"), null, 120, TextField.ANY);
        }
        return searchToField;
    }
    public TextField get_searchFrom() {
        if (searchFromField == null) {
            searchFromField = new TextField(Localizer.translate("T\u01b0\u0300"), null, 120, TextField.ANY);
        }
        return searchFromField;
    }
    public TextField get_searchCc() {
        if (searchCcField == null) {
            searchCcField = new TextField(Localizer.translate("Cc"), null, 120, TextField.ANY);
        }
        return searchCcField;
    }
    public TextField get_searchSubj() {
        if (searchSubjectField == null) {
            searchSubjectField = new TextField(Localizer.translate("Ti\u00eau \u0111\u00ea\u0300"), null, 120, TextField.ANY);
        }
        return searchSubjectField;
    }
    /**
     * Replaces the current screen.
     */
    public void display(final Displayable disp) {
        getDisplay().setCurrent(disp);
    }
    /**
     * Shows the alert, then disp once the alert closes.
     */
    public void display(final Alert alert, final Displayable disp) {
        getDisplay().setCurrent(alert, disp);
    }
    /**
     * Shows the alert, then the screen that was current before it.
     */
    public void display(final Alert alert) {
        getDisplay().setCurrent(alert, getDisplay().getCurrent());
    }
    /**
     * Called by the platform on start and on each resume; initialize runs its setup only once.
     */
    public void startApp() {
        this.initialize();
    }

    /**
     * Nothing is released on pause.
     */
    public void pauseApp() {
    }

    /**
     * exitMIDlet reaches the platform through this call to notifyDestroyed.
     */
    public void destroyApp(boolean unconditional)
    throws MIDletStateChangeException {
        notifyDestroyed();
    }
    /**
     * Appends a chosen address to the main canvas; a null address only returns to the canvas.
     */
    public void addressSelected(String addr, int type) {
        if (addr != null) {
            get_mainCanvas().appendText(addr);
        }
        display(get_mainCanvas());
    }
    // Contact list errors
    public void emailListError(String title, String msg) {
        // The alert shows for 3 seconds, then the current screen again; the calling thread, the
        // phone's event thread, is not held, so the alert is painted.
        Alert alert = new Alert(title, msg,
                null, AlertType.ERROR);
        alert.setTimeout(3000);
        display(alert);
    }
    /**
     * Returns from the contact list to the main canvas.
     */
    public void nextScreenEmailList() {
        display(get_mainCanvas());
    }

    public void addContact(Contact con) {
    }

    public void nextScreenNewContact() {
    }

    /**
     * Shown the same way as contact list errors.
     */
    public void newContactError(String title, String msg) {
        emailListError(title, msg);
    }

    /**
     * Adds a picked file to the attachment Vector as four elements and shares the Vector with the
     * main canvas. With null data nothing is added, but the canvas still receives the Vector and
     * is shown.
     */
    public void imageSelected(byte[] data, String filename) {
        if (data != null) {
            // The buffer is emptied between the two markers so each element is its own string.
            final StringBuffer sb = new StringBuffer();
            sb.append("attachname");
            attachments.addElement(sb.toString());
            attachments.addElement(filename);
            sb.setLength(0);
            sb.append("attachdata");
            attachments.addElement(sb.toString());
            attachments.addElement(data);
        }
        // The canvas field refers to this same Vector, so clearAttachments also empties what the
        // canvas holds while that field is unchanged.
        get_mainCanvas().attachments = this.attachments;
        display(get_mainCanvas());
    }

    /**
     * A 3-second alert and a 3-second block of the calling thread, the file browser's worker.
     */
    public void FileSystemUIError(String title, String msg) {
        Alert alert = new Alert(title, msg,
                null, AlertType.ERROR);
        alert.setTimeout(3000);
        display(alert);
        // The worker waits out the alert's timeout before it goes on to show another screen.
        try {
            Thread.sleep(3000);
        }
        catch (Exception e) {
        }
    }
    /**
     * Lets the file browser switch screens through this app.
     */
    public void displayScreenFromFileSystemUI(Displayable disp) {
        display(disp);
    }
    /**
     * Pads the decimal form of index with leading zeros up to at least four digits. For example 7
     * gives "0007" and 12345 stays "12345"; a negative value such as -3 gives "00-3".
     */
    private static String padIndex(int index) {
        final StringBuffer sb = new StringBuffer();
        sb.append(index);
        // Loops while the length is 3 or less, so it stops at four characters.
        while (sb.length() <= 3) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
    /**
     * Stores a camera picture as the next four-element attachment, named from the count of earlier
     * attachments. Null or empty data adds nothing, but the main canvas is still shown.
     */
    public void cameraCanvasCaptured(byte[] data) {
        if (data != null && data.length != 0) {
            final StringBuffer sb = new StringBuffer();
            sb.append("attachname");
            attachments.addElement(sb.toString());
            sb.setLength(0);
            sb.append("CCI");
            // Only the "attachname" marker is added so far, so the size is 4k+1 and dividing by 4
            // gives k, the count of earlier attachments. With 2 before, 9 / 4 = 2, giving
            // "CCI0002.png".
            sb.append(padIndex(attachments.size() / 4));
            sb.append(".png");
            attachments.addElement(sb.toString());
            sb.setLength(0);
            sb.append("attachdata");
            attachments.addElement(sb.toString());
            attachments.addElement(data);
            get_mainCanvas().attachments = this.attachments;
            // Asks for a garbage collection after a large picture has been stored.
            System.gc();
        }
        display(get_mainCanvas());
    }
    /**
     * Empties the shared Vector, which the main canvas also refers to.
     */
    public final void clearAttachments() {
        attachments.removeAllElements();
    }
}
