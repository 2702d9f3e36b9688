/*
 * Keeps a busy screen up with a logo, a status line and an animated sprite while work runs, then
 * routes to a screen chosen from the outcome. show records a success destination and a fallback
 * destination, then starts a Timer that advances the sprite every 50 ms. showResult stops the
 * timer and chooses a question, an alert or a screen from the result and error codes.
 * returnToScreen later repeats that choice through hasError. loadAll runs the startup sequence of
 * stored user data, prefs and services, then either logs in or checks the connection.
 */
package evdera;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.IconLoader;
import unnamed.KeyMapper;
import unnamed.Localizer;
import unnamed.Logger;
import unnamed.MailController;
import unnamed.RecordStoreManager;

public class SplashCanvas extends Canvas implements Runnable {
  private Evdera app = null;
  
  private Thread thread = null;
  private boolean running = false;
  private Sprite spinner;
  private Timer timer = null;
  private TimerTask spinnerTask = null;
  public String message = Localizer.translate("Vui lo\u0300ng ch\u01a1\u0300");
  private int frame = 0;
  
  private Image splashImage = null;

  public Displayable nextDisplayable;
  private Displayable fallbackDisplayable;
  public String successMessage = "";

  /**
   * While false, paint leaves the spinner out. loadAll clears it for the length of its work.
   */
  private boolean ready = true;
  private boolean hasError = false;
  /**
   * Set partway through loadAll. The cancel badge and the back key reset do nothing until it is
   * true.
   */
  private boolean loadDone = false;
  private boolean spinning = false;
  private boolean showCancel = false;
  private boolean showJavaLogo = true;
  /**
   * Counts paints, not elapsed time. The logo gives way to the splash image after 21 paints.
   */
  private int logoFrames = 0;
  private Image javaLogo;

  private StringBuffer progressText = new StringBuffer();
  /**
   * When it is non-zero, paint shows the downloaded amount in K in place of message.
   */
  private long percent = 0;
  
  public SplashCanvas(Evdera app) {
	super();
	this.app = app;
	setFullScreenMode(true);
  }

  /**
   * The timer started here must exist before showResult runs, because stopSpinner cancels it
   * without a null check.
   */
  public final void show(Displayable nextDisplayable, Displayable fallbackDisplayable, String message) {
	app.display(this);
	this.nextDisplayable = nextDisplayable;
	this.fallbackDisplayable = fallbackDisplayable;
	this.message = message;
	startSpinner();
  }
    
  public final void showResult(int resultCode, String errorMessage, int errorCode) {
    // Read before stopSpinner clears spinning. It is true when the spinner had already stopped,
    // for example on a second result. In that case a success result moves to no new screen.
    boolean screenOff = !spinning;
    stopSpinner();
    app.get_mainCanvas().stopLoading();

    // Error codes 3 to 5 store the code as pendingScreen and ask the payment question. Code 6
    // opens the upgrade screen. For example, errorCode 4 sets pendingScreen to 4. All of these
    // return before resultCode is examined.
    if ((errorCode > 2) && (errorCode <= 6)) {
      if (errorCode < 6) {
        MailController.getInstance().pendingScreen = errorCode;
        MailController.getInstance().showQuestion(
          "payment",
          Localizer.translate("B\u1ea1n s\u1ebd c\u1ea7n ph\u1ea3i cung c\u1ea5p th\u00f4ng tin thanh to\u00e1n \u0111\u1ec3 ti\u1ebfp t\u1ee5c s\u1eed d\u1ee5ng d\u1ecbch v\u1ee5 kh\u00f4ng b\u1ecb gi\u00e1n \u0111o\u1ea1n.  B\u1ea1n c\u00f3 mu\u1ed1n cung c\u1ea5p th\u00f4ng tin n\u00e0y b\u00e2y gi\u1edd kh\u00f4ng?"),
          Localizer.translate("Thanh toa\u0301n c\u00e2\u0300n thi\u00ea\u0301t"),
          "/icon-alert.png");
      }
      if (errorCode == 6) {
        app.display(app.get_upgradeVersion());
      }
      return;
    }

    // Code 76 is handed to handleServerNotice and skips the result handling below.
    if (errorCode == 76) {
      MailController.getInstance().handleServerNotice();
      return;
    }

    // Result codes not listed below, such as 5, keep the default title and the fallback screen
    // passed to show.
    if (resultCode != 0) {
      String errorTitle = Localizer.translate("Kh\u00f4ng bi\u00ea\u0301t L\u00f4\u0303i na\u0300y");

      switch (resultCode) {
        // Go to the login screen
        case 1:
            errorTitle = Localizer.translate("Kh\u00f4ng \u0111\u0103ng nh\u00e2\u0323p \u0111\u01b0\u01a1\u0323c");
            fallbackDisplayable = app.get_loginForm();
            break;
        // Need to go to home screen or cannot connect screen
        case 2:
            errorTitle = Localizer.translate("Kh\u00f4ng th\u00ea\u0309 y\u00eau c\u00e2\u0300u");
            fallbackDisplayable =
                (MailController.getInstance().connected == true)
                ? app.get_homeList()
                : app.get_cannotConnectForm();
            break;
        case 3:
            errorTitle = Localizer.translate("L\u00f4\u0303i trong y\u00eau c\u00e2\u0300u");
            break;
        case 4:
            errorTitle = Localizer.translate("Kh\u00f4ng hoa\u0323t \u0111\u00f4\u0323ng");
            break;
        // Code 6 replaces the caller's message and title with fixed text.
        case 6:
            fallbackDisplayable =
                (MailController.getInstance().connected == true)
                ? app.get_homeList()
                : app.get_cannotConnectForm();
            errorMessage = Localizer.translate("ERROR 500");
            errorTitle = Localizer.translate("Connection Failed");
            break;
      }

      // Recorded so that returnToScreen later goes to fallbackDisplayable instead of
      // nextDisplayable.
      hasError = true;

      Image errorIcon = null;
      // A missing icon is ignored, and the alert is shown without an image.
      try {
        errorIcon = Image.createImage("/icon-alert.png");
      } catch (Exception e) {
      }
      Alert alert = new Alert(errorTitle, errorMessage, errorIcon, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      AlertType.ERROR.playSound(app.getDisplay());
      // The alert has no timeout, so fallbackDisplayable appears only after the user dismisses it.
      app.getDisplay().setCurrent(alert, fallbackDisplayable);
      return;
    }

    hasError = false;

    // If the spinner was no longer running, don't go anywhere further.
    if (screenOff) {
      return;
    }

    // successMessage is set by callers and is not cleared here, so it also applies to later
    // successes until it is reset.
    if (successMessage.length() > 0) {
      Alert alert = new Alert(Localizer.translate("Tha\u0300nh c\u00f4ng"), successMessage, null, AlertType.INFO);
      alert.setTimeout(Alert.FOREVER);
      app.getDisplay().setCurrent(alert, nextDisplayable);
      return;
    }

    app.display(nextDisplayable);
  }

  public final void returnToScreen() {
    app.display(hasError ? fallbackDisplayable : nextDisplayable);
  }
  
  /**
   * Blocks for at least one second because of the sleep, so running it on the event thread would
   * stall painting. The spinner stays hidden until it finishes.
   */
  public final void loadAll() {
	ready = false;
    boolean loadedPrefs = false;
	new IconLoader();
	int[] prefArray = null;
    try {
	  message = Localizer.translate("\u0110ang ta\u0309i ng\u01b0\u01a1\u0300i du\u0300ng");
	  repaint();
	  RecordStoreManager.loadUserInfo();
	  message = Localizer.translate("\u0110ang ta\u0309i Prefs");
	  repaint();
	  prefArray = RecordStoreManager.loadPrefs();
	  // A null result means no stored prefs, and the canvas and mail settings keep their current
	  // values.
	  if (prefArray != null) {
	    RecordStoreManager.applyCanvasPrefs(prefArray, app.get_mainCanvas());
	    RecordStoreManager.applyMailPrefs(prefArray);
	  }
	  message = Localizer.translate("\u0110ang ta\u0309i di\u0323ch vu\u0323");
	  repaint();
	  RecordStoreManager.loadServices();
      // Reached only if all three loads completed without an exception. That success decides
      // between logging in and checking the connection.
      loadedPrefs = true;
    } catch(Exception e) {
      // Loading failed; the connection is checked below instead
    }

    // Icons load whether or not the stored data loaded.
    IconLoader.loadIcons();
    repaint();

    message = "";
    try {
      Thread.sleep(1000);
    } catch (Exception e) {}

    // Set before the login or connection calls, so the back key can reset the client while those
    // calls run.
    loadDone = true;
    if (loadedPrefs) {
	  MailController.getInstance().markConnected();
      message = Localizer.translate("\u0110\u0103ng nh\u00e2\u0323p");
      repaint();
      MailController.getInstance().loadCredentials();
      MailController.getInstance().reloadFirstPage(true);
    } else {
	  MailController.getInstance().checkConnection();
    }
  	ready = true;
  }

  public void paint(Graphics g) {
	// The sprite is built from 32 by 32 frames. If the image fails to load, spinner stays null and
	// every paint tries again.
	if (spinner == null) {
	  Image spinnerImage = null;
	  try {
	    spinnerImage = Image.createImage("/spinner-large.png");
	  } catch (Exception e) {
	    Logger.warning("Cannot load image for Canvas.");
	  }
	  if (spinnerImage != null) {
	  	spinner = new Sprite(spinnerImage, 32, 32);
	  }
	}

    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0xffffff);
    g.fillRect(0, 0, getWidth(), getHeight());
	Font usFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    g.setFont(usFont);

    // v is a quarter of the height left after the text line and 128 pixels. For example, with
    // height 320 and h 16, v is (320-16-128)/4 = 44. The logo then starts at 44, the text bottom
    // sits at 200, and the sprite at 244.
    int h = usFont.getHeight();
    int v = 0;
    if ((getHeight() - h - 128) > 0) { // Room is available
	  v = (getHeight() - h - 128) / 4;
	}
    
	if (showJavaLogo) {
	  if (javaLogo == null) {
	    try {
	      javaLogo = Image.createImage("/java_verified.png");
	    } catch (Exception e) {
		  System.out.println("CAN NOT LOAD Java Verified Logo");
	    }
	  }
		g.drawImage(javaLogo, getWidth() / 2, v, Graphics.TOP | Graphics.HCENTER);
	    logoFrames++;
	    if (logoFrames > 20) {
	      showJavaLogo = false;
	    }
	  } else {
	  if (splashImage == null) {
	    try {
	      splashImage = Image.createImage("/splashscreen.png");
	    } catch (Exception e) {
	    }
	  }

	  g.drawImage(splashImage, getWidth() / 2, v, Graphics.TOP | Graphics.HCENTER);
	}
    
    
    if (spinner != null) {
      // With the default reference pixel at the frame's top-left, subtracting 16 centres the
      // 32-pixel sprite horizontally.
      spinner.setRefPixelPosition(getWidth() / 2 - 16, getHeight() - v - 32);
    }
    
	// When there is no spare height, v is 0 and the status text is not drawn at all.
	if (v != 0) {
	  g.setColor(0xffffff);
	  // Blanks the text band before drawing, so a shorter new message leaves no traces of the
	  // previous one.
	  g.fillRect(0,  getHeight() - 32 - 2 * v - h, getWidth(), h);
	  g.setColor(0x000000);
	  if (percent == 0) {
	    if (message != null) {
	      g.drawString(message, getWidth() / 2, getHeight() - 32 - 2 * v, Graphics.BOTTOM | Graphics.HCENTER);
	    }
	  } else {
        // Reuses the one buffer on each paint, emptying it before building the progress text.
        progressText.setLength(0);
	    progressText.append(Localizer.translate("\u0110a\u0303 ta\u0309i xu\u00f4\u0301ng "));
	    progressText.append(percent);
	    progressText.append("K");
	    String progressMsg = progressText.toString();
	    g.drawString(progressMsg, getWidth() / 2, getHeight() - 32 - 2 * v, Graphics.BOTTOM | Graphics.HCENTER);
	  }
	}
    
	if (ready && (spinner != null)) {
      spinner.paint(g);
	}

	// The badge appears only after loading has reached loadDone and a key has been pressed.
	// stopSpinner hides it again.
	if (loadDone && showCancel) {
      g.setColor(0xf3902a);
      int sw2 = g.getFont().stringWidth(Localizer.translate(" Hu\u0309y bo\u0309 "));
      g.fillRoundRect(getWidth()-sw2-h, getHeight()-h-4, sw2+h+4, h+8, 4, 4);
      g.setColor(0xffffff);
      Font bu = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      g.setFont(bu);
      h = bu.getHeight();
      g.drawString(Localizer.translate("Hu\u0309y bo\u0309"), getWidth()-4, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }
  
  /**
   * Any key reveals the cancel badge. After loadDone, the back key resets the mail client.
   * Exceptions from that reset are swallowed, so key handling never fails.
   */
  public void keyPressed(int keyCode) {
	showCancel = true;
    int p = 0;
    try {
      p = getGameAction(keyCode);
    } catch (Exception e) {
      Logger.warning("Exception occured getting keyCode: " + e);
    }

    int keyOp = KeyMapper.mapKey(keyCode, p);

    try {
	  if (loadDone) {
	    // 37 is the mapped "back" operation
	    if (keyOp == KeyMapper.BACK) {
          MailController.getInstance().resetClient();
	    }
	  }
    } catch (Exception e) {
    }

	repaint();
  }
  
  /**
   * Requests repaints continuously while running is true, yielding between requests.
   */
  public void run() {
	while (running) {
	  repaint();
      Thread.yield();
	}
  }

  /**
   * Each call creates a new Timer, and the field holds only the latest one. Each call therefore
   * needs a matching stopSpinner to stop its timer.
   */
  public final void startSpinner() {
    spinning = true;
    timer = new Timer();
    spinnerTask = new TimerTask() {
        public final void run() {
          // The sprite is built by the first paint, so it may not be there yet.
          if (spinner != null) {
            spinner.nextFrame();
          }
          repaint();
          frame++;
        }
      };
    // The first tick comes 50 ms after scheduling.
    timer.schedule(spinnerTask, 50, 50);  // Every 50 ms, update the spinner
    repaint();
  }

  /**
   * A cancelled Timer cannot be rescheduled, which is why startSpinner always builds a new one.
   */
  public final void stopSpinner() {
    spinning = false;
    timer.cancel();
    showCancel = false;
    repaint();
  }
}
