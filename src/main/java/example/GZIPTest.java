package example;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.midlet.MIDlet;

import com.jcraft.jzlib.GZIPInputStream;

/**
 * This example illustrates one possible use of the GZIPInputStream class.
 */
public class GZIPTest extends MIDlet implements Runnable {
  public String svgUrl = "http://www.svg-demo.example/demo/svg/roadmap.svg";
  public String svgzUrl = "http://www.svg-demo.example/demo/svg/roadmap.svgz";

  public Gauge progressGauge = new Gauge("Progress", false, 10, 0);
  public Form progressForm = new Form("Progress");

  public GZIPTest() {
    progressForm.append(progressGauge);
    Display.getDisplay(this).setCurrent(progressForm);

  }

  public void startApp() {
    // The downloads run on their own thread, not on the one that calls startApp.
    new Thread(this).start();
  }

  /**
   * The implementation of Runnable interface.
   */
  public void run() {
    try {
      progressGauge.setLabel("Get using ContentConnection");
      progressGauge.setValue(2);
      download(svgUrl);
      download(svgzUrl);
    } catch (Exception e) {
      System.out.println(e);
      e.printStackTrace();
    }
    // Reached whether or not a download threw, so the gauge always ends full before the MIDlet
    // exits.
    progressGauge.setValue(10);
    notifyDestroyed();
  }


  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  /**
   * This is the main purpose of the demo - download given url and
   * read its content using stream. If url ends with "svgz",
   * the content is gzip decoded.
   *
   * @param url String to connect
   */
  public static void download(String url) throws IOException {
    ContentConnection connection = null;
    InputStream inputStream = null;
    byte[] b = new byte[512];

    try {
      connection = (ContentConnection) Connector.open(url);
      inputStream = connection.openInputStream();
      // Only URLs ending in "svgz" are wrapped; the plain SVG download gives the timing to compare
      // against.
      if (url.endsWith("svgz")) {
        inputStream = new GZIPInputStream(inputStream);
      }
      long t0 = System.currentTimeMillis();
      // Reads until read returns -1 and throws the bytes away, so the printed time covers the
      // transfer plus, for svgz, the gzip decoding.
      while (inputStream.read(b) >= 0) {
      }
      long t1 = System.currentTimeMillis();
      System.out.println(url + " elapsed time: " + (t1 - t0));
    } finally {
      // Runs even if opening failed. Handles that were never assigned are skipped, and the stream
      // is closed before its connection.
      if (inputStream != null) {
        inputStream.close();
      }
      if (connection != null) {
        connection.close();
      }
    }
  }

}
