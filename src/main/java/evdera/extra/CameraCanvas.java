/*
 * Shows a full-screen camera viewfinder through the Mobile Media API and returns one captured
 * image, or null, to Evdera.cameraCanvasCaptured. Player setup, start, stop and snapshot each run
 * as an Operation on a background OperationQueue, so the media calls stay off the key and paint
 * threads. activate starts a new queue, submits initCommand if no player is ready, and then
 * submits startCommand. A capture or cancel key submits snapshotCommand if needed, then
 * stopCommand, and stopCommand halts the queue. The player, videoControl, running, ready and
 * showCaptureButton fields are written by these operations and read by paint and by later
 * operations.
 */
package evdera.extra;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

import evdera.Evdera;

import unnamed.Localizer;
import unnamed.Logger;
import unnamed.Operation;
import unnamed.OperationQueue;

public class CameraCanvas extends Canvas {

    /**
     * Created by initCommand and closed and cleared by releaseResources; a null player turns
     * start, stop and snapshot into no-ops.
     */
    private Player player = null;
    private VideoControl videoControl = null;
    /**
     * True only between a successful player.start and a successful player.stop, so repeated start
     * or stop requests do nothing.
     */
    private boolean running = false;
    private Evdera evdera = null;
    
    /**
     * Null until activate runs, so startPreview, stopPreview or keyPressed called before activate
     * throw NullPointerException.
     */
    private OperationQueue worker = null;

    public final void activate() {
        // A queue from an earlier activation that is still alive is halted, so operations from now
        // on go only to the new queue.
        if (null != worker && worker.isAlive()) {
            worker.halt();
        }
        worker = new OperationQueue();
        worker.start();

        // Init is submitted only on the first activation or after releaseResources has cleared
        // ready, so a working player is reused.
        if (!ready) {
            worker.submit(initCommand);
        }
        startPreview();
    }

    public CameraCanvas(Evdera evdera) {
        super();
        Font capFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        this.setFullScreenMode(true);
        // The anonymous Operations use self to reach the canvas, because this inside them refers
        // to the Operation.
        self = this;
        this.evdera = evdera;
    }

    /**
     * Clearing ready makes the next activate submit initCommand again. running and
     * showCaptureButton are left as they are.
     */
    private void releaseResources() {
        if (player != null) {
            player.close();
            player = null;
        }
        videoControl = null;
        ready = false;
    }
    

    /**
     * Both labels are translated once, when the class loads.
     */
    private static final String backLabel = Localizer.translate("Thoa\u0301t");
    private static final String captureLabel = Localizer.translate("Capture");
    public void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        //We have to draw the capture button.
        Font capFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setColor(0x00ffffff);
        g.setFont(capFont);
        int capWidth = capFont.stringWidth(captureLabel);
        if (capFont.stringWidth(backLabel) > capWidth) {
            capWidth = capFont.stringWidth(backLabel);
        }
        // Both buttons share one width: the wider label plus the width of two spaces. With labels
        // 40 and 30 px wide and spaces 6 px wide, capWidth is 46.
        capWidth = capWidth + capFont.stringWidth("  ");
        g.setColor(0xf3902a);
        g.fillRoundRect(getWidth() - capWidth - 2, getHeight() - capFont.getHeight() - 4, capWidth + 4, capFont.getHeight() + 8, 4, 4);
        g.setColor(0x00ffffff);
        g.setFont(capFont);
        // Offset that centres the back label in its button. With the numbers above, (46 - 30) / 2
        // - 2 = 6, so the label's right edge sits at width - 8.
        int binhthuong = (capWidth - capFont.stringWidth(backLabel)) / 2;
        binhthuong += -2;
        g.drawString(backLabel, getWidth() - 2 - binhthuong, getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
        // The capture button appears only after initCommand has succeeded.
        if (showCaptureButton) {
            g.setColor(0xf3902a);
            g.fillRoundRect(-2, getHeight() - capFont.getHeight() - 4, capWidth + 8, capFont.getHeight() + 8, 4, 4);
            g.setColor(0x00ffffff);
            g.setFont(capFont);
            binhthuong = (capWidth - capFont.stringWidth(captureLabel)) / 2;
            binhthuong += -2;
            // The x value is the label's right edge. A 40 px label gives binhthuong = (46 - 40) /
            // 2 - 2 = 1, so the edge is at 40 + 4 + 1 = 45.
            g.drawString(captureLabel, capFont.stringWidth(captureLabel) + 4 + binhthuong,
                getHeight() - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
    /**
     * Set by initCommand on the worker thread and read by paint.
     */
    private boolean showCaptureButton = false;
    private boolean ready = false;
    private CameraCanvas self = null;

    public Operation initCommand = new Operation() {

        public final void execute() {
            try {
                boolean wrong = false;
                try {
                    player = Manager.createPlayer("capture://image");
                } catch (Exception ex) {
                    Logger.notice(" => capture://image didn't work!");
                    wrong = true;
                }
                // If the image locator throws anything, the video locator is tried. If that also
                // fails, the exception is caught by the handlers below.
                if (wrong) {
                    player = Manager.createPlayer("capture://video");
                }

                player.realize();
                videoControl = (VideoControl) ((Controllable) player).getControl("VideoControl");
                // A player with no VideoControl cannot preview, so it is released and ready stays
                // false.
                if (null == videoControl) {
                    Logger.error(" => CameraCanvas initOper: Unsupported! Can't get video control");
                    releaseResources();
                } else {
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, self);

                    // The preview area leaves 10 px of width and 20 px of height as margins.
                    final int canvasWidth = self.getWidth() - 10;
                    final int canvasHeight = self.getHeight() - 20;
                    int cameraW = videoControl.getDisplayWidth();
                    int cameraH = videoControl.getDisplayHeight();

                    Logger.notice("cc w:" + cameraW + ", cc h:" + cameraH);

                    // maximize width
                    if (canvasWidth <= cameraW) {
                        int oldW = cameraW;
                        cameraW = canvasWidth;
                        cameraH = cameraH * cameraW / oldW; // keep aspect ratio
                    }
                    // maximize height
                    if (canvasHeight <= cameraH) {
                        int oldH = cameraH;
                        cameraH = canvasHeight;
                        cameraW = cameraW * cameraH / oldH; // keep aspect ratio
                    }

                    Logger.notice("cc w:" + cameraW + ", cc h:" + cameraH);

                    videoControl.setDisplaySize(cameraW, cameraH);
                    // center the preview on the canvas
                    int x = (self.getWidth() - cameraW) / 2;
                    int y = (self.getHeight() - cameraH) / 2;
                    videoControl.setDisplayLocation(x, y);
                    showCaptureButton = true;
                    ready = true;
                }
            } catch (IOException ex) {
                Logger.error(" => CameraCanvas initOper " + ex.toString());
                releaseResources();
                ex.getMessage();
            } catch (MediaException ex) {
                Logger.error(" => CameraCanvas initOper " + ex.toString());
                releaseResources();
                ex.getMessage();
            } catch (SecurityException ex) {
                Logger.error(" => CameraCanvas initOper " + ex.toString());
                releaseResources();
                ex.getMessage();
            }
            self.repaint();
        }
    };
    /**
     * Submitted after initCommand, so the player is usually set up by then. If init failed, player
     * is null and nothing happens. If start throws, running stays false.
     */
    private Operation startCommand = new Operation() {

        public final void execute() {
            if ((null != player) && !running) {
                try {
                    player.start();
                    videoControl.setVisible(true);
                    running = true;
                } catch (MediaException ex) {
                    Logger.error(" => CameraCanvas startOper " + ex.getMessage());
                } catch (SecurityException ex) {
                    Logger.error(" => CameraCanvas startOper " + ex.getMessage());
                }
            }
        }
    };
    /**
     * The preview is hidden before the player stops. Whether or not it stops, the worker is halted
     * at the end, so nothing queued after this runs, and activate must create a new queue before
     * the next use.
     */
    public Operation stopCommand = new Operation() {

        public final void execute() {
            if ((null != player) && running) {
                try {
                    videoControl.setVisible(false);
                    player.stop();
                    running = false;
                } catch (MediaException ex) {
                    Logger.error(" => CameraCanvas stopOper " + ex.toString());
                }
            } else {
                Logger.notice(" => CameraCanvas stopOper player: " + player);
                Logger.notice(" => CameraCanvas stopOper active: " + running);
            }
            worker.halt();
        }
    };

    /**
     * Asks for 640x480, or 480x640 on platforms whose microedition.platform contains an entry of
     * supportedModels. If that request throws MediaException, it retries with null, which lets the
     * implementation choose the format. raw stays null when there is no player or both attempts
     * fail, and cameraCanvasCaptured is called in every case.
     */
    public Operation snapshotCommand = new Operation() {

        public final void execute() {
            byte[] raw = null;
            if (null != player) {
                try {
                    String config = "width=640&height=480";

                    final String platformSpec = System.getProperty("microedition.platform");
                    if (null != platformSpec) {
                        for (int i = 0; i < supportedModels.length; i++) {
                            if (platformSpec.indexOf(supportedModels[i]) > -1) {
                                config = "width=480&height=640";
                                break;
                            }
                        }
                    }

                    System.out.println("+++++++++++++++++++++++++++++++++++++++");
                    System.out.println("config string: " + config);
                    System.out.println("+++++++++++++++++++++++++++++++++++++++");

                    try {
                        raw = videoControl.getSnapshot(config);
                    } catch (MediaException evdera) {
                        raw = videoControl.getSnapshot(null);
                    }
                } catch (MediaException evdera) {
                    Logger.error(" => takeSnapshot " + evdera.toString());
                    evdera.getMessage();
                } catch (Exception evdera) {
                    Logger.error(" => takeSnapshot " + evdera.toString());
                }
            }
            Logger.notice("takesnap 7");
            evdera.cameraCanvasCaptured(raw);
        }
    };

    /**
     * Substrings searched for inside the platform property; the first match switches the snapshot
     * to portrait size.
     */
    private static final String supportedModels[] = {
        "S700",
        "K750",
        "W800",
        "K600",
        "W900",
        "W810",
        "K610",
        "K800",
        "K790",
        "W700",
        "W850 ",
        "W830",
    };

    public final void startPreview() {
        worker.submit(startCommand);
    }

    public final void stopPreview() {
        worker.submit(stopCommand);
    }

    /**
     * FIRE or key -6 queues a snapshot, and key -7 reports no capture. Every
     * other key returns without stopping the preview. The snapshot is queued ahead of stopCommand.
     */
    public void keyPressed(int key) {
        if (getGameAction(key) != Canvas.FIRE && key != -6) {
            if (key != -7) {
                return;
            }
            // The cancel key hands null to Evdera straight away, on the event thread, and then
            // falls through to stop the preview like a capture does.
            evdera.cameraCanvasCaptured(null);
        } else {
            worker.submit(snapshotCommand);
        }
        stopPreview();
    }
}
