/*
 * Runs one background worker that sends queued requests to a web mail service over HTTP and hands
 * the parsed XML answers to a Dispatcher listener. The public request methods build a Message with
 * a type code, a path and flat name/value arguments, and append it to a shared queue. The worker
 * takes one message at a time, logs in lazily when a message needs a token, posts the form data
 * and checks the response envelope. It then picks a private parse method by type, and the listener
 * receives the data and a status report. The parser and the results vector are used only by the
 * worker's pass, and the queue is both the lock and the wake-up signal between callers and the
 * worker.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.util.Enumeration;
import java.util.Vector;

import evdera.data.Contact;

/**
 * Each instance starts its own worker thread in getInstance and keeps it until stop sets the flag.
 */
public final class NetworkConnectivity implements Runnable{
	/**
	 * getInstance replaces this once it is stopped, so state set on the old object does not carry
	 * over.
	 */
	private static NetworkConnectivity instance;
	/**
	 * Receives every result and status report; the calls below send status 0 with no text on
	 * success, and other statuses carry an error text and a code.
	 */
	public Dispatcher listener;

	/**
	 * Holds pending Message objects in FIFO order; its monitor also carries wait/notify between
	 * enqueue, stop and the worker.
	 */
	private Vector queue;
	/**
	 * The message being handled; the parse methods set its active flag and report errors against
	 * it. It stays set until the next pass clears it after the two-second sleep.
	 */
	private Message currentRequest;

	private String baseUrl;
	private String userName;
	private String password;
	/**
	 * Sent as auth_token; null or the text "null" makes buildPostData log in first. login clears
	 * it before trying, so a failed login leaves it null.
	 */
	private String authToken;
	public boolean useProxy;
	/**
	 * Passed as the retry count to every HttpUtil.openStream call.
	 */
	private int retries;
	/**
	 * Set by checkEnvelope when the error code is 2; run reads it to log in again and resend once.
	 */
	private boolean tokenExpired = false;

	/**
	 * A single XML reader shared by run, login and every parse method; each new answer must be
	 * attached with setInput before parsing.
	 */
	private SourcePosition parser;
	/**
	 * Scratch list reused by the list parsers, each of which empties it first and copies it into a
	 * typed array at the end.
	 */
	private Vector results;
	private Thread thread;
	/**
	 * Volatile because stop is called from another thread and the worker polls it between steps;
	 * once it is true, getInstance never returns this instance again.
	 */
	private volatile boolean stopped = false;
	/**
	 * Set by a successful login and by an authenticated request whose envelope passed;
	 * clearCredentials and a type 0 request whose login returned false clear it.
	 */
	public boolean loggedIn = false;

	/**
	 * Private so that instances come only from getInstance, which also starts the thread; retries
	 * starts at 4 and the proxy stays off until a caller sets useProxy.
	 */
	private NetworkConnectivity() {
		queue = new Vector();
		useProxy = false;
		retries = 4;
		parser = new SourcePosition();
		results = new Vector();
		System.gc();
		
	}

	/**
	 * Creates a new instance when there is none or the current one was stopped, and starts its
	 * worker. A fresh instance has no base URL, credentials or listener, so callers must set them
	 * again after a stop.
	 */
	public static NetworkConnectivity getInstance(){
		if ((instance != null && instance.stopped) || instance == null) {
			instance = new NetworkConnectivity();
			instance.thread = new Thread(instance);
			instance.thread.start();
		}
		return instance;
	}

	/**
	 * Only signals the worker and does not wait for it. notify must run while the queue monitor is
	 * held, and it wakes the worker from queue.wait so the loop sees the flag and ends. A request
	 * already in flight runs on, but its !stopped checks skip most listener calls.
	 */
	public final synchronized void stop() {
		stopped = true;
		synchronized (queue) {
			try
			{
				queue.notify();
			}
			catch(Exception e)
			{
				Logger.warning(e.toString());
			}
		}
	}

	/**
	 * Returns 0 when nothing is in flight or queued, 1 when only the current message remains, and
	 * 2 when messages are waiting. Because currentRequest is cleared only at the start of the next
	 * pass, 1 lingers for about two seconds after a request ends.
	 */
	public final int getQueueStatus() {
		synchronized (queue) {
			if (currentRequest == null && queue.size() == 0) {
				return 0;
			} else if (currentRequest != null && queue.size() == 0) {
				return 1;
			} else {
				return 2;
			}
		}
	}

	/**
	 * Builds the form body for m. For an authenticated message with no token it logs in first, and
	 * an exception or a failed login gives an empty string. Example: token t and args
	 * {"page","1","max","5"} give auth_token=t&page=1&max=5, with the values URL-encoded and the
	 * names copied as they are.
	 */
	private String buildPostData(Message m) throws XmlException, IOException {
		StringBuffer sb = new StringBuffer();
		boolean okay1 = false;
		if (m.authenticated) {
			// The literal text "null" counts as no token, the same as a null reference.
			if (authToken == null || authToken.equals("null")) {
				try {
					okay1 = login(userName, password);
				} catch (Exception e) {
					Logger.warning("generatePostData login:" + e.toString());
					return "";
				}
				if (!okay1) {
					// login has reported the failure, so the disabled stream drops the request.
					NetworkConnectivity.setStreamEnabled(false);
					return "";
				}
			}
			sb.append("auth_token=");
			sb.append(HttpUtil.urlEncode(authToken));
		}
		// args holds names at even indexes and values at odd ones; because the loop runs length /
		// 2 times, an odd final element is ignored.
		if (m.args != null) {
			for (int i = 0; i < m.args.length / 2; i++) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(m.args[i * 2]);
				sb.append('=');
				sb.append(HttpUtil.urlEncode(m.args[i * 2 + 1]));
			}
		}
		// Type 4 sends the entries of MailController.uploadIds as attachment0, attachment1 and so
		// on. run clears the list when the send is over, so each entry goes out with one send only
		// and a retry after an expired token still carries it.
		if (m.type == 4) {
			// These ids are appended without URL encoding, unlike the args values above.
			String k = "attachment";
			int s = MailController.uploadIds.size();
			if (s > 0) {
				for (int i = 0; i < s; i++) {
					if (sb.length() > 0)
						sb.append('&');
					sb.append(k);
					sb.append(i);
					sb.append('=');
					sb.append((String) MailController.uploadIds.elementAt(i));
				}
			}
		}
		// the post data may carry the token and passwords, so only its length is logged
		System.out.println(" => Generate POST data string, length: " + sb.length());
		return sb.toString();
	}

	/**
	 * The worker loop sleeps, waits for a message, sends it and dispatches the answer. Every
	 * continue inside the big try still runs its finally block, which clears the upload list for
	 * type 4 and closes the stream.
	 */
	public final void run() {
		while (!stopped) {
			try {
				// The pause comes before each pass, so even a request that is already queued waits
				// at least two seconds before it is sent.
				Thread.sleep(2000);
			} catch(Exception e){}
			
			if(currentRequest!=null)
			{
				currentRequest = null;	
			}
			InputStream stream = null;
			// The flag is reset on every pass. It can only be false at the check further down if
			// the lazy login inside buildPostData failed.
			NetworkConnectivity.setStreamEnabled(true);
			synchronized (queue) {
				// The worker waits on the queue monitor until enqueue or stop notifies it; the
				// loop tests again because wait can return with nothing new.
				while (queue.size() == 0 && !stopped) {
					try {
						queue.wait();
					} catch (InterruptedException e) {
					}
				}
				// continue goes back to the while test, which now ends the loop.
				if (stopped) {
					continue;
				}
				// The message is removed while the monitor is held, so an enqueue from another
				// thread cannot interleave with the removal.
				currentRequest = (Message) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			
			try {
				// Type 0, sent by checkVersion, is served by a direct login; its args are not
				// posted, because login builds its own body.
				if (currentRequest.type == 0) {
					boolean loggedIn = false;
					try {
						loggedIn = login(userName, password);
					} catch (IOException e) {
						// An IOException from login is reported here as a connection failure;
						// login reports its other failures itself.
						if (!stopped) {
							listener.showMessageWithProgress(currentRequest, 2,
									Localizer.translate("Unable to connect to the web service, please try again later. (F)"),
									1);
						}
						continue;
					}
					// A failed login has already been reported by login(), so a later report
					// does not replace the screen it chose (the upgrade form for code 6).
					if (loggedIn && !stopped) {
						listener.showMessageWithProgress(currentRequest, 0, null, 0);
					}
					this.loggedIn = loggedIn;
					continue;
				} else {
					// This may log in lazily, and an empty result still goes on to the stream
					// checks below.
					String postData = buildPostData(currentRequest);
					if (postData == null) {
						postData = "";
					}
					String url = baseUrl + currentRequest.path;
					if (stopped) {
						continue;
					}
					// The counters receive the character counts of the URL and the body.
					MailController.getInstance().addBytesSent(url.length());
					MailController.getInstance().addBytesSent(postData.length());
					// Type 28 image uploads open their stream from the message itself; the body
					// built above only feeds the counter, although building it may still have
					// logged in.
					if (currentRequest.type == 28) {
						stream = HttpUtil.openRequestStream(url, currentRequest);
					} else {
						// When the flag is off the request is dropped without another report, and
						// the flag is turned back on for later passes.
						if (NetworkConnectivity.streamEnabled) {
							stream = HttpUtil.openStream(url, postData, useProxy, retries);
						} else {
							NetworkConnectivity.setStreamEnabled(true);
							continue;
						}
					}
					// A null stream means the connection could not be opened; status 2 with code
					// -1 is reported.
					if (stream == null) {
						if (!stopped) {

							listener.showMessageWithProgress(currentRequest, 2,
									"Unable to connect to the web service, please try again later. (G)",
									-1);
						}

						continue;
					}

					// special parsing for attachments which don't have wrappers
					if (currentRequest.type == 22) {
						// Image bytes are read one at a time into memory until end of stream or
						// stop. A stop during the read leaves a partial buffer, which is then not
						// pushed.
						ByteArrayOutputStream attachmentBuffer = new ByteArrayOutputStream();
						int b;
						Logger.notice("Opening attachment stream");
						while (!stopped && (b = stream.read()) != -1) {
							attachmentBuffer.write((byte) b);
						}
						Logger.notice("1");
						byte[] data = attachmentBuffer.toByteArray();
						Logger.notice("2");
						if (!stopped) {
							Logger.notice("3");
							listener.pushImage(data);
							Logger.notice("4");
							listener.showMessageWithProgress(currentRequest, 0, null, 0);
							Logger.notice("5");
						}
						continue;
					}

					// Every other type carries an XML envelope, so the parser is pointed at the
					// fresh stream before any tag is read.
					parser.setInput(stream, "UTF-8");

					// A rejected envelope ends the request unless the server sent error code 2.
					// That code triggers one new login and one resend of the same message, and a
					// second rejection is not retried.
					if (!stopped && !checkEnvelope(4)) {
						if (tokenExpired) {
							// the authentication token has expired
							// log in again and retry request with new
							// authentication token
							tokenExpired = false;
							// Dropping the old token lets buildPostData include the fresh one that
							// login stores.
							authToken = null;
							if (!stopped && !login(userName, password)) {
								continue;
							}

							// The body is rebuilt so that it carries the token login just stored;
							// an empty result means the login failed and has been reported.
							postData = buildPostData(currentRequest);
							if (postData.length() == 0) {
								continue;
							}
							System.out.println("URL = " + ((url != null) ? url : "***NULL***"));
							if (!stopped) {
								MailController.getInstance().addBytesSent(url.length());
								MailController.getInstance().addBytesSent(postData.length());
								// The first answer is closed before the resend opens a new one in
								// the same variable.
								stream.close();
								stream = HttpUtil.openStream(url, postData, useProxy, retries);
							}
							if (stream == null) {

								if (!stopped) {
									listener.showMessageWithProgress(currentRequest, 2,
										"Unable to connect to the web service, please try again later.(B)",
									-1);
								}
								continue;
							}
							// login used the shared parser for its own answer, so the parser must
							// be attached to the resend's stream again.
							parser.setInput(stream, "UTF-8");
							if (!stopped && !checkEnvelope(4)) {


								continue;
							}
						} else {

							continue;
						}
					}

					// This assigns the field, because the local declared for type 0 is out of
					// scope here; an accepted envelope for an authenticated message counts as
					// logged in.
					if (currentRequest.authenticated) {
						loggedIn = true;
					}

					// A type 1 answer holds the account's service record followed by the message
					// list, and each parse method sets currentRequest.active afresh.
					if (!stopped && currentRequest.type == 1) {
						MenuItem messageService = null;
						if (!stopped) {
							messageService = parseEmailService();
						}
						if (!stopped && messageService != null) {
							listener.replaceAccount(messageService.id, messageService);
						}
						EmailMessage messages[] = parseMessages();
						if (!stopped && messages != null) {
							listener.setMessages(currentRequest, messages);
						}
					} else if (!stopped && currentRequest.type == 2) {
						EmailMessage message = parseMessage();
						if (!stopped && message != null) {
							listener.appendToMessage(currentRequest.id, message);
						}
					} else if (!stopped && currentRequest.type == 7) {
						// The parsed record is dropped, so the listener gets only the parse error
						// or the final status.
						parseEmailService();
					} else if (!stopped && currentRequest.type == 8) {
						MenuItem menuItems[] = parseEmailServices();
						if (!stopped && menuItems != null) {
							listener.setAccounts(menuItems);
						}
					} else if (!stopped && currentRequest.type == 13) {
						// Types 13 and 23 are handled the same way.
						Contact contacts[] = parseContacts();
						if (!stopped && contacts != null) {
							listener.setContacts(contacts);
						}
					} else if (!stopped && currentRequest.type == 23) {
						Contact contacts[] = parseContacts();
						if (!stopped && contacts != null) {
							listener.setContacts(contacts);
						}
					} else if (!stopped && currentRequest.type == 12) {
						String folders[] = parseFolders();
						if (!stopped && folders != null) {
							listener.setFolders(folders);
						}
					} else if (!stopped && currentRequest.type == 28) {
						// An empty id is not passed on, although the request may still be reported
						// as done below.
						String attachmentId = parseAttachmentId();
						if (!stopped && attachmentId != null && !"".equals(attachmentId)) {
							listener.addUploadId(attachmentId);
						}
					}

					// active is false after a parse method failed, and most of those methods have
					// already reported the error, so no success is sent on top of it. Types with
					// no parse step, such as 5 or 25, keep the envelope's result.
					if (currentRequest.active) {
						if (!stopped) {
							listener.showMessageWithProgress(currentRequest, 0, null, 0);
						}
					}
				}
			} catch (UTFDataFormatException ude) {
				Logger.error(ude.toString());
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 3,
							Localizer.translate("Error parsing response from server. "), -1);
				}
				
			} catch (IOException ioe) {
				Logger.error(ioe.toString());
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 2,
							"Unable to connect to the web service, please try again later. (E) " + ioe.getMessage(),
							-1);
				}
			} catch (XmlException e) {
				Logger.error(e.toString());
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 3,
							Localizer.translate("Error parsing response from server. ") + e.getMessage(),
							-1);
				}
			} catch (Exception ex) {
				Logger.error(ex.toString());
				System.out.println("Generic exception in NetworkConnectivity main loop:");
				ex.printStackTrace();
				// Status 6 is used only when the exception's toString is exactly this text. Any
				// other unexpected exception becomes status 3, including a NumberFormatException
				// from an attachment id.
				if (!stopped && ex.toString().equals("HTTP_INTERNAL_ERROR")) {
					listener.showMessageWithProgress(currentRequest, 6, ex.getMessage(),
							-1);
				} else {
					if (!stopped) {
						listener.showMessageWithProgress(currentRequest, 3,
								Localizer.translate("Error parsing response from server. ") + ex.getMessage(),
								-1);
					}
				}
			} finally {
				if (currentRequest.type == 4) {
					MailController.uploadIds.removeAllElements();
				}
				// A null stream, left by type 0 or by a failed open, throws here and the empty
				// catch absorbs it.
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * Posts the credentials, checks the envelope, stores the token and passes the listed services
	 * to the listener. It runs on the worker thread, reuses the shared parser and reports failures
	 * against currentRequest. It returns true only when every step succeeds.
	 */
	private boolean login(String userName, String password) throws XmlException, IOException {
		// The token is cleared up front, so any failed attempt leaves none and the next
		// authenticated request logs in again.
		authToken = null;
		if (!stopped && (userName == null || password == null)) {
			listener.showMessageWithProgress(currentRequest, 1, "User name or password not set",
					1);
			return false;
		}
		if (stopped) {
			return false;
		}
		StringBuffer sb = new StringBuffer();
		sb.append("user_login=");
		sb.append(HttpUtil.urlEncode(userName));
		sb.append("&user_password=");
		sb.append(HttpUtil.urlEncode(password));
		// client_version and the fixed variant are appended without URL encoding, unlike the
		// credentials.
		sb.append("&client_version=" + MailController.getInstance().getAppVersion());
		sb.append("&client_variant=movamail");
		String postData = sb.toString();
		String url = baseUrl + "/login/do_login";
		if (!stopped) {
			MailController.getInstance().addBytesSent(url.length());
			MailController.getInstance().addBytesSent(postData.length());
		}
		// The stream is opened outside the try, so a null stream is handled before the finally
		// that closes it.
		InputStream stream = HttpUtil.openStream(url, postData, useProxy, retries);
		if (stream == null) {
			if (!stopped) {
				listener.showMessageWithProgress(currentRequest, 2,
						"Unable to connect to the web service, please try again later. (C)", -1);
			}
			return false;
		}
		// The answer is closed on every way out.
		try {
			parser.setInput(stream, "UTF-8");
			// Envelope errors during login are reported as status 1 rather than as the caller's error
			// type. checkEnvelope reports every failure but an expired token itself.
			if (!checkEnvelope(1)) {
				// Here tokenExpired means the server answered the login itself with code 2, which
				// is shown as a wrong name or password.
				if (!stopped && tokenExpired) {
					listener.showMessageWithProgress(currentRequest, 1,
							Localizer.translate("Unable to login - your login name or password is incorrect."),
							-1);
				}
				return false;
			}
			String token = XmlTags.readTagText(parser, "token");
			if (token == null || token.length() == 0) {
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 1,
							"Authentication code missing from server response", 1);
				}
				return false;
			}
			authToken = token;

			try {
				// The token is saved through RecordStoreManager's userEmail field, and a failure
				// to save is ignored so the login still succeeds.
				RecordStoreManager.userEmail = token;
				RecordStoreManager.saveUserInfo();
			} catch (Exception e) {
			}

			// The answer must also hold a services element; parseEmailServices then enters
			// email_services.
			if (!XmlTags.enterTag(parser, "services")) {
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 1,
							"List of service missing from response message", -1);
				}
				return false;
			}
			if (!stopped) {
				listener.setAccounts(parseEmailServices());
			}
			loggedIn = true;
			return true;
		} finally {
			stream.close();
		}
	}

	/**
	 * The append and the notify happen under the queue monitor, so any thread may call this. The
	 * return value is the serial stored in the message.
	 */
	private int enqueue(Message message) {
		synchronized (queue) {
			queue.addElement(message);
			queue.notify();
			return message.serial;
		}
	}

	/**
	 * Accepts the answer only if it opens with an rsp element whose stat attribute is ok, and
	 * stores the outcome in currentRequest.active. On rejection it takes msg and code from an err
	 * element and reports them with errorType; code 2 only sets tokenExpired. Example: msg
	 * "Denied", code 5 and message text "x" are reported as "Denied\nx" with code 5.
	 */
	private boolean checkEnvelope(int errorType) throws XmlException, IOException {
		currentRequest.active = XmlTags.peekTag(parser, "rsp");
		// &= keeps false once the rsp tag is missing, so a missing tag and a wrong stat both
		// reject the answer.
		currentRequest.active &= "ok".equals(XmlTags.readAttribute(parser, "stat"));
		if (!currentRequest.active) {
			// This clears the shared stream flag, which run sets back at the start of each pass.
			NetworkConnectivity.setStreamEnabled(false);
			String msg = "Response envelope not found";
			int code = -1;
			if (XmlTags.peekTag(parser, "err")) {
				if ((msg = XmlTags.readAttribute(parser, "msg")) == null) {
					msg = "";
				}
				String codeStr = XmlTags.readAttribute(parser, "code");
				// A missing or non-numeric code leaves -1, and the error is reported as usual.
				try {
					if (codeStr != null) {
						code = Integer.parseInt(codeStr);
					}
				} catch (Exception e) {
				}
				String m1 = null;
				if ((m1 = XmlTags.readTagText(parser, "message")) != null && m1.length() > 0) {
					msg = msg + "\n" + m1;
				}
			} else if ("fail".equals(XmlTags.readAttribute(parser, "stat"))) {
				if (!stopped) {
					listener.showMessageWithProgress(currentRequest, 2, "", -1);
				}
				return false;
			}
			// Code 2 is not reported here; run answers it by logging in again, and login answers
			// it by reporting bad credentials.
			if (code == 2) {
				tokenExpired = true;
				return false;
			}
			// Every other error clears the flag, so an expiry left from an earlier answer cannot
			// trigger a retry.
			tokenExpired = false;
			if (!stopped) {
				listener.showMessageWithProgress(currentRequest, errorType, msg, code);
			}
		}
		return currentRequest.active;
	}

	/**
	 * Collects every email_service under email_services. A service that fails to parse sets active
	 * to false, which ends the loop, so the array then holds only the services before it. The
	 * result of the closing-tag check is not used here.
	 */
	private MenuItem[] parseEmailServices() throws XmlException, IOException {
		results.removeAllElements();
		MenuItem menuItems[];
		int i = 0;
		currentRequest.active = XmlTags.enterTag(parser, "email_services");
		while (currentRequest.active && XmlTags.seekTag(parser, "email_service")) {
			MenuItem menuItem = parseEmailService();
			if (menuItem != null) {
				results.addElement(menuItem);
			}
		}
		XmlTags.skipTagEnd(parser, "email_services");
		menuItems = new MenuItem[results.size()];
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			menuItems[i++] = (MenuItem) e.nextElement();
		}
		return menuItems;
	}

	/**
	 * Reads name/value pairs inside one email_service element until readNameValue returns null,
	 * and a non-numeric number leaves that field at its default. The record is accepted only if
	 * the end tag was consumed, the id is at least 0 and a name was given; otherwise status 3 is
	 * reported and null returned.
	 */
	private MenuItem parseEmailService() throws XmlException, IOException {
		int id = -1;
		int unread = 0;
		int count = 0;
		int latestId = 0;
		int lowestId = 0;
		String name = null;
		String protocol = null;
		String address = null;
		String tmp[] = null;

		currentRequest.active = XmlTags.enterTag(parser, "email_service");
		while (!stopped && currentRequest.active && (tmp = XmlTags.readNameValue(parser)) != null) {
			try {
				if ("id".equals(tmp[0])) {
					id = Integer.parseInt(tmp[1]);
				} else if ("name".equals(tmp[0])) {
					name = tmp[1];
				} else if ("address".equals(tmp[0])) {
					address = tmp[1];
				} else if ("protocol".equals(tmp[0])) {
					protocol = tmp[1];
				} else if ("unread".equals(tmp[0])) {
					unread = Integer.parseInt(tmp[1]);
				} else if ("count".equals(tmp[0])) {
					count = Integer.parseInt(tmp[1]);
				} else if ("hi_id".equals(tmp[0])) {
					latestId = Integer.parseInt(tmp[1]);
				} else if ("los".equals(tmp[0])) {
					lowestId = Integer.parseInt(tmp[1]);
				}
			} catch (NumberFormatException e) {
			}
		}
		currentRequest.active &= XmlTags.skipTagEnd(parser, "email_service");
		currentRequest.active &= (id > -1 && name != null);
		if (!stopped && !currentRequest.active) {
			listener.showMessageWithProgress(currentRequest, 3, "Failed to parse service details",
					-1);
			return null;
		}
		if (stopped) {
			return null;
		}
		return new MenuItem(id, name, protocol, address, unread, count, latestId, lowestId);
	}
	/**
	 * Builds the message list inside msgl. Each msg takes a body, an attachments block and plain
	 * name/value properties in any order until its end tag. A message with no valid id or no end
	 * tag sets active to false, which ends the loop and fails the whole list with status 3 and
	 * null.
	 */
	private EmailMessage[] parseMessages() throws XmlException, IOException, Exception {
		results.removeAllElements();
		currentRequest.active = XmlTags.enterTag(parser, "msgl");
		while (!stopped && currentRequest.active && XmlTags.seekTag(parser, "msg")) {
			int id = -1;
			int size = -1;
			int shown = 0;
			int offset = 0;
			long time = 0;
			String date = null;
			String subject = null;
			String from = null;
			String to = null;
			String text = null;
			String encoding = null;
			int[] attachmentIds = null;
			String[] attachmentNames = null;
			boolean fwd;
			boolean reply;
			boolean seen;
			boolean contains_images;
			boolean contains_attachments;
			fwd = reply = seen = contains_images = contains_attachments = false;

			parser.reset();
			while (currentRequest.active && !XmlTags.isEndTag(parser, "msg")) {
				if (XmlTags.seekTag(parser, "body")) {
					// body found
					XmlTags.peekTag(parser, "body");
					try {
						encoding = XmlTags.readAttribute(parser, "enc");
					} catch (Exception ce) {
					}
					try {
						// Malformed UTF-8 in one body becomes placeholder text instead of failing
						// the whole list.
						text = XmlTags.readTagText(parser, "body");
					} catch (UTFDataFormatException ude) {
						text = "Body contained malformed data";
					}
				} else if (XmlTags.seekTag(parser, "attachments")) {
					// attachments found
					XmlTags.enterTag(parser, "attachments");
					Vector names = new Vector();
					Vector ids = new Vector();
					// Names and ids go into separate vectors, so the two arrays below line up only
					// when every attachment has both. A non-numeric id throws out of this method,
					// because nothing here catches it.
					while (XmlTags.seekTag(parser, "attachment")) {
						XmlTags.enterTag(parser, "attachment");
						String[] t;
						while (!XmlTags.isEndTag(parser, "attachment") && (t = XmlTags.readNameValue(parser)) != null) {
							if (t[0].equals("id")) {
								ids.addElement(new Integer(Integer.parseInt(t[1])));
							}
							if (t[0].equals("name")) {
								names.addElement(t[1]);
							}
						}
						XmlTags.skipTagEnd(parser, "attachment");
						if (XmlTags.isEndTag(parser, "attachments")) {
							break;
						}
					}
					attachmentNames = new String[names.size()];
					int i = 0;
					for (Enumeration e = names.elements(); e.hasMoreElements();) {
						attachmentNames[i++] = (String) e.nextElement();
					}
					attachmentIds = new int[ids.size()];
					i = 0;
					for (Enumeration e = ids.elements(); e.hasMoreElements();) {
						attachmentIds[i++] = ((Integer) e.nextElement()).intValue();
					}
					names.removeAllElements();
					ids.removeAllElements();
					currentRequest.active &= XmlTags.skipTagEnd(parser, "attachments");
				} else {
					// other message property
					String[] t;
					if ((t = XmlTags.readNameValue(parser)) != null) {
						try {
							if ("id".equals(t[0])) {
								id = Integer.parseInt(t[1]);
							} else if ("time".equals(t[0])) {
								time = Long.parseLong(t[1]);
							} else if ("date".equals(t[0])) {
								date = t[1];
							} else if ("sub".equals(t[0])) {
								subject = t[1];
							} else if ("from".equals(t[0])) {
								from = t[1];
							} else if ("to".equals(t[0])) {
								to = t[1];
							} else if ("fwd".equals(t[0])) {
								// Each flag is true only for the exact text "true"; any other
								// value, "TRUE" included, gives false.
								fwd = "true".equals(t[1]);
							} else if ("rply".equals(t[0])) {
								reply = "true".equals(t[1]);
							} else if ("seen".equals(t[0])) {
								seen = "true".equals(t[1]);
							} else if ("img".equals(t[0])) {
								contains_images = "true".equals(t[1]);
							} else if ("att".equals(t[0])) {
								contains_attachments = "true".equals(t[1]);
							} else if ("size".equals(t[0])) {
								size = Integer.parseInt(t[1]);
							} else if ("shown".equals(t[0])) {
								shown = Integer.parseInt(t[1]);
							} else if ("offs".equals(t[0])) {
								offset = Integer.parseInt(t[1]);
							}
						} catch (NumberFormatException nfe) {
							Logger.warning(nfe.toString());
						}
					} else {
						// A null from readNameValue ends the property loop even before the msg end
						// tag, and the skipTagEnd below then decides whether the message is
						// accepted.
						break;
					}
				}
			}
			currentRequest.active &= XmlTags.skipTagEnd(parser, "msg");
			currentRequest.active &= id > -1;
			if (currentRequest.active) {
				EmailMessage m = new EmailMessage(id, time, date, subject, from, to, fwd, reply, seen, contains_images,
						contains_attachments, size, shown, offset, text, encoding, attachmentNames, attachmentIds);
				results.addElement(m);
				
			}
		}
		currentRequest.active &= XmlTags.skipTagEnd(parser, "msgl");
		if (!stopped && !currentRequest.active) {
			listener.showMessageWithProgress(currentRequest, 3, "Failed to parse folder list",
					-1);
			return null;
		}
		if (stopped) {
			return null;
		}
		EmailMessage messages[] = new EmailMessage[results.size()];
		int i = 0;
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			messages[i++] = (EmailMessage) e.nextElement();
		}
		return messages;
	}

	/**
	 * Reuses the list parser for a single-message answer and keeps only the first entry; an empty
	 * or failed list gives null, so run appends nothing.
	 */
	private EmailMessage parseMessage() throws XmlException, IOException, Exception {
		EmailMessage[] messages = parseMessages();
		if (messages == null || messages.length == 0) {
			return null;
		}
		return messages[0];
	}

	/**
	 * Returns null on failure without notifying the listener, so the worker then sends nothing for
	 * the request. Every parsed contact is marked onServer.
	 */
	private Contact[] parseContacts() throws XmlException, IOException {
		results.removeAllElements();
		String tmp[] = null;
		currentRequest.active = XmlTags.enterTag(parser, "contacts");
		while (currentRequest.active && XmlTags.seekTag(parser, "contact")) {
			int id = -1;
			String email = null;
			String name = null;
			String p1 = null;
			String p2 = null;
			String p3 = null;
			String p4 = null;
			String addr = null;
			parser.reset();
			while (currentRequest.active && (tmp = XmlTags.readNameValue(parser)) != null) {
				try {
					if ("id".equals(tmp[0])) {
						// A non-numeric id keeps -1, which drops the contact and, through active,
						// ends the list with a null result.
						id = Integer.parseInt(tmp[1]);
					} else if ("upd".equals(tmp[0])) {
						// we don't need this field
					} else if ("email".equals(tmp[0])) {
						email = tmp[1];
					} else if ("name".equals(tmp[0])) {
						name = tmp[1];
					} else if ("p1".equals(tmp[0])) {
						p1 = tmp[1];

					} else if ("p2".equals(tmp[0])) {
						p2 = tmp[1];
					} else if ("p3".equals(tmp[0])) {
						p3 = tmp[1];
					} else if ("p4".equals(tmp[0])) {
						p4 = tmp[1];
					} else if ("addr".equals(tmp[0])) {
						addr = tmp[1];
					}

				} catch (NumberFormatException nfe) {
				}
			}
			currentRequest.active &= XmlTags.skipTagEnd(parser, "contact");
			currentRequest.active &= id > -1;
			if (currentRequest.active) {
				Contact c = new Contact(id, email, name, p1, p2, p3, p4, addr);
				c.onServer = true;
				results.addElement(c);
			}
		}
		currentRequest.active &= XmlTags.skipTagEnd(parser, "contacts");
		if (!currentRequest.active) {
			return null;
		}
		Contact contacts[] = new Contact[results.size()];
		int i = 0;
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			contacts[i++] = (Contact) e.nextElement();
		}
		return contacts;
	}

	/**
	 * Collects the value of every name pair inside imap_folders and ignores other pairs. A missing
	 * or unclosed element reports status 3 and gives null, while an empty element gives an empty
	 * array.
	 */
	private String[] parseFolders() throws XmlException, IOException {
		results.removeAllElements();
		String tmp[] = null;
		currentRequest.active = XmlTags.enterTag(parser, "imap_folders");
		while (currentRequest.active && (tmp = XmlTags.readNameValue(parser)) != null) {
			if ("name".equals(tmp[0])) {
				results.addElement(new String(tmp[1]));
			}
		}
		currentRequest.active &= XmlTags.skipTagEnd(parser, "imap_folders");
		if (!currentRequest.active) {
			if (!stopped) {
				listener.showMessageWithProgress(currentRequest, 3, "Failed to parse list of folders",
						-1);
			}
			return null;
		}
		String[] folders = new String[results.size()];
		int i = 0;
		for (Enumeration e = results.elements(); e.hasMoreElements();) {
			folders[i++] = (String) e.nextElement();
		}
		return folders;
	}

	/**
	 * Reads the id pair inside an attachment element, and if several appear the last one wins. A
	 * well-formed element with no id returns null without a report. On failure the method also
	 * clears the shared stream flag before reporting status 3.
	 */
	private String parseAttachmentId() throws XmlException, IOException {
		String tmp[] = null;
		String id = null;

		currentRequest.active = XmlTags.enterTag(parser, "attachment");

		while (currentRequest.active && (tmp = XmlTags.readNameValue(parser)) != null) {
			if ("id".equals(tmp[0])) {
				id = new String(tmp[1]);
			}
		}
		currentRequest.active &= XmlTags.skipTagEnd(parser, "attachment");
		if (!currentRequest.active) {
			if (!stopped) {
				NetworkConnectivity.setStreamEnabled(false);
				listener.showMessageWithProgress(currentRequest, 3, "Attachment ID not retrieved",
						-1);
			}
			return null;
		}

		return id;

	}

	/**
	 * A new base URL drops the token, so the next authenticated request logs in again against the
	 * new address.
	 */
	public final void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
		this.authToken = null;
	}

	/**
	 * A null token makes the next authenticated request log in with these credentials; a given
	 * token is used until the server reports it expired.
	 */
	public final void setCredentials(String userName, String password, String token) {
		this.userName = userName;
		this.password = password;
		this.authToken = token;
	}

	public final void clearCredentials() {
		// With null credentials, a later login reports status 1 instead of contacting the server.
		setCredentials(null, null, null);
		loggedIn = false;
	}

	public final int testConnection() {
		// Type 20 needs no token; run only checks the envelope and reports the result.
		return enqueue(new Message(20, "/login/test_connection/", false, null));
	}

	public final int checkVersion() {
		String args[] = { "client_version", MailController.getInstance().getAppVersion() };
		// Type 0 has no path, and run answers it by logging in again, so these args are not
		// posted.
		return enqueue(new Message(0, null, true, args));
	}

	public final int submitSmsPayment(String phone) {
		String args[] = { "pay_type", "sms", "phone", phone };
		// Both payment forms use type 25, which run answers with the envelope check alone.
		return enqueue(new Message(25, "/user/payment_info/", true, args));
	}

	public final int submitCardPayment(String number, String expiry, String name) {
		String args[] = { "pay_type", "cc", "cc_num", number, "cc_exp", expiry, "cc_name", name };
		return enqueue(new Message(25, "/user/payment_info/", true, args));
	}

	/**
	 * Asks for a page of messages with bodies and do_fetch set to true; withSearch adds the four
	 * search fields. Both branches send type 1, which is parsed as a service record followed by a
	 * message list.
	 */
	public final int listMessagesWithSearch(int serviceId, int page, int numberOfMessages, int minId,
			int maximumLength, boolean withSearch, String emailTo, String emailFrom, String emailCc, String emailSubject) {
		if (withSearch) {
			String[] args = { "max_messages", Integer.toString(numberOfMessages), "minimum_id", Integer.toString(minId),
					"message_length", Integer.toString(maximumLength), "page", Integer.toString(page), "with_bodies",
					"true", "do_fetch", "true", "search_from", emailFrom, "search_to", emailTo, "search_cc",
					emailCc, "search_subj", emailSubject };
			return enqueue(new Message(1, "/email_message/list/", serviceId, true, args));
		} else {
			String[] args = { "max_messages", Integer.toString(numberOfMessages), "minimum_id", Integer.toString(minId),
					"message_length", Integer.toString(maximumLength), "page", Integer.toString(page), "with_bodies",
					"true", "do_fetch", "true" };
			return enqueue(new Message(1, "/email_message/list/", serviceId, true, args));
		}
	}

	/**
	 * Sends the same request as listMessagesWithSearch, but with do_fetch false and deletedIds
	 * passed as deleted_ids.
	 */
	public final int listMessagesWithDeleted(int serviceId, int page, int numberOfMessages, int minId, int maximumLength, String deletedIds,
		boolean withSearch, String emailTo, String emailFrom, String emailCc, String emailSubject) {
		if (withSearch) {
			String[] args = { "max_messages", Integer.toString(numberOfMessages), "minimum_id", Integer.toString(minId),
					"message_length", Integer.toString(maximumLength), "page", Integer.toString(page), "with_bodies",
					"true", "do_fetch", "false", "deleted_ids", deletedIds, "search_from", emailFrom, "search_to", emailTo, "search_cc",
					emailCc, "search_subj", emailSubject };
			return enqueue(new Message(1, "/email_message/list/", serviceId, true, args));
		} else {
			String[] args = { "max_messages", Integer.toString(numberOfMessages), "minimum_id", Integer.toString(minId),
					"message_length", Integer.toString(maximumLength), "page", Integer.toString(page), "with_bodies",
					"true", "do_fetch", "false", "deleted_ids", deletedIds };
			return enqueue(new Message(1, "/email_message/list/", serviceId, true, args));
		}
	}

	public final int showMessage(int messageId, int messageLength, int messageOffset) {
		String args[] = { "message_length", Integer.toString(messageLength), "message_offset", Integer.toString(messageOffset) };
		// A type 2 answer is parsed as a message list, and only its first message is appended
		// through the listener under this message's id.
		return enqueue(new Message(2, "/email_message/show/", messageId, true, args));
	}

	/**
	 * imageDetails holds groups of four elements: three strings sent as args, and an object stored
	 * in MailController.keyValueStore under its hash code, whose decimal text becomes the fourth
	 * arg. Example: eight elements give two type 28 messages. A partial final group makes
	 * elementAt throw. The method returns 0, not a serial.
	 */
	public final int uploadImages(int serviceId, Vector imageDetails) {
		int size = 0;
		if (imageDetails != null) {
			size = imageDetails.size();
		}
		for (int i = 0; i < size; i += 4) {
			Integer idx = new Integer(imageDetails.elementAt(i + 3).hashCode());
			MailController.keyValueStore.put(idx, imageDetails.elementAt(i + 3));
			String args[] = new String[4];
			args[0] = (String) imageDetails.elementAt(i);
			args[1] = (String) imageDetails.elementAt(i + 1);
			args[2] = (String) imageDetails.elementAt(i + 2);
			args[3] = idx.toString();
			enqueue(new Message(28, "/image_upload.php", serviceId, true, args));
		}
		System.gc();
		return 0;
	}

	/**
	 * Attachments do not come from files. buildPostData takes them from MailController.uploadIds
	 * at send time.
	 */
	public final int sendMessage(int serviceId, String emailTo, String emailCc, String emailSubject, String emailBody,
			Vector files) {
		int size = 0;
		if (files != null) {
			size = files.size();
		}
		String[] args = { "msg_to", emailTo, "msg_cc", emailCc, "msg_subject", emailSubject, "msg_body", emailBody, };
		System.gc();
		return enqueue(new Message(4, "/compose/send_message/", serviceId, true, args));
	}

	/**
	 * Same as sendMessage, plus a reply field carrying the original message id.
	 */
	public final int replyToMessage(int serviceId, String emailTo, String emailCc, String emailSubject, String emailBody,
			Vector files, int messageId) {
		int size = 0;
		if (files != null) {
			size = files.size();
		}
		String[] args = { "msg_to", emailTo, "msg_cc", emailCc, "msg_subject", emailSubject, "msg_body", emailBody,
				"reply", Integer.toString(messageId), };
		return enqueue(new Message(4, "/compose/send_message/", serviceId, true, args));
	}

	/**
	 * Same as sendMessage, plus a fwd field carrying the original message id.
	 */
	public final int forwardMessage(int serviceId, String emailTo, String emailCc, String emailSubject,
			String emailBody, Vector files, int messageId) {
		int size = 0;
		if (files != null) {
			size = files.size();
		}
		String[] args = { "msg_to", emailTo, "msg_cc", emailCc, "msg_subject", emailSubject, "msg_body", emailBody,
				"fwd", Integer.toString(messageId), };
		return enqueue(new Message(4, "/compose/send_message/", serviceId, true, args));
	}

	public final int setSignature(String signature) {
		String args[] = { "signature", signature };
		// Type 26 is answered with the envelope check alone.
		return enqueue(new Message(26, "/user/set_signature/", true, args));
	}

	/**
	 * A type 22 answer is raw image bytes, which run reads without an XML envelope; size is sent
	 * as width x height, for example 320x240.
	 */
	public final int showImage(int imageId, int width, int height) {
		String args[] = { "size", width + "x" + height };
		return enqueue(new Message(22, "/image/show/", imageId, true, args));
	}

	public final int signUp(String userName, String password, String email, String phoneNumber) {
		String[] args = { "user[login]", userName, "user[password]", password, "user[registration_email]", email,
				"user[client_version]", MailController.getInstance().getAppVersion(), "user[client_variant]",
				"movamail", "user[phone_number]", phoneNumber, };
		// Type 5 is sent without a token, and run only checks the envelope.
		return enqueue(new Message(5, "/signup/create", false, args));
	}

	public final int forgotPassword(String emailAddress) {
		String[] args = { "email_address", emailAddress };
		return enqueue(new Message(16, "/login/do_forgot_password", false, args));
	}

	public final int changePassword(String oldPassword, String newPassword) {
		String[] args = { "user_password", oldPassword, "new_password", newPassword };
		return enqueue(new Message(6, "/user/do_password_change", true, args));
	}

	public final int listServices() {
		return enqueue(new Message(8, "/service/list"));
	}

	public final int createEmailService(String serviceName, String emailAddress, String protocol, String login,
			String password, String host, String defaultFolder, boolean mailSsl, boolean useSmtp, String smtpHost,
			String smtpUser, String smtpPassword) {
		// The booleans are sent as the text true or false through string concatenation.
		String[] args = { "email_service[name]", serviceName, "email_service[email_address]", emailAddress,
				"email_service[protocol]", protocol, "email_service[host]", host, "email_service[login]", login,
				"email_service[password]", password, "email_service[default_folder]", defaultFolder,
				"email_service[ssl]", mailSsl + "", "email_service[use_smtp]", useSmtp + "",
				"email_service[smtp_server]", smtpHost, "email_service[smtp_user]", smtpUser,
				"email_service[smtp_password]", smtpPassword };
		return enqueue(new Message(9, "/email_service/create", true, args));
	}

	public final int updateEmailService(int serviceId, String serviceName, String emailAddress, String protocol,
			String login, String password, String host, String defaultFolder, boolean ssl, boolean useSmtp,
			String smtpHost, String smtpUser, String smtpPassword) {
		String[] args = { "email_service[name]", serviceName, "email_service[email_address]", emailAddress,
				"email_service[protocol]", protocol, "email_service[host]", host, "email_service[login]", login,
				"email_service[password]", password, "email_service[default_folder]", defaultFolder,
				"email_service[ssl]", ssl + "", "email_service[use_smtp]", useSmtp + "",
				"email_service[smtp_server]", smtpHost, "email_service[smtp_user]", smtpUser,
				"email_service[smtp_password]", smtpPassword };
		return enqueue(new Message(10, "/email_service/update/", serviceId, true,
				args));
	}

	/**
	 * With no args, the body holds only the auth token.
	 */
	public final int destroyEmailService(int serviceId) {
		return enqueue(new Message(11, "/email_service/destroy/", serviceId, true,
				null));
	}

	public final int positionServiceFirst(int serviceId) {
		return enqueue(new Message(21, "/email_service/position_first/",
				serviceId, true, null));
	}

	public final int listImapFolders(String userName, String password, String host, boolean mailSsl) {
		String args[] = { "login", userName, "password", password, "host", host, "ssl", mailSsl + "" };
		// Type 12 is sent without a token, and parseFolders reads the answer.
		return enqueue(new Message(12, "/signup/imap_folders", false, args));
	}

	public final int listContacts() {
		// parseContacts reads the answer, the same as for type 13.
		return enqueue(new Message(23, "/contact/list"));
	}

	public final int createContactList(String contactList) {
		String args[] = { "contact_list", contactList };
		return enqueue(new Message(24, "/contact/create_list", true, args));
	}

	/**
	 * Shared by all instances. checkEnvelope, parseAttachmentId and a failed lazy login clear it,
	 * run sets it back on each pass, and only run's plain-stream branch reads it.
	 */
	private static boolean streamEnabled = true;

	public static void setStreamEnabled(boolean enabled) {
		NetworkConnectivity.streamEnabled = enabled;
	}
}
