/*
 * Shows one image full screen, centred on a black background, and sends the user back to the main
 * canvas on the mapped back key. setImage decodes the bytes and asks for a repaint. keyPressed
 * either returns through app, which must be assigned first because it is used without a null
 * check, or sets a flag so paint adds an exit badge in the bottom-right corner.
 */
package evdera;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.KeyMapper;
import unnamed.Localizer;
import unnamed.Logger;

public class AttachmentView extends Canvas {
  private Image image;
  public Evdera app;
  private boolean showExitHint = false;

  public AttachmentView() {
    setFullScreenMode(true);
  }
  
  /**
   * The whole array is decoded. A null array fails at imgData.length, and bytes the platform
   * cannot decode make createImage throw before image is replaced.
   */
  public final void setImage(byte[] imgData) {
      Logger.notice("attachmentview setImage 1");
    image = Image.createImage(imgData, 0, imgData.length);
      Logger.notice("attachmentview setImage 2");
    repaint();
  }
  
  public void paint(Graphics g) {
    g.setClip(0, 0, getWidth(), getHeight());
    g.setColor(0);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    if (image != null) {

	  // Centre anchoring keeps images larger than the screen centred, with their edges clipped
	  // equally.
	  g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);

    } 

    if (showExitHint) {
      int th = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
      g.setColor(0xf3902a);
      int sw2 = g.getFont().stringWidth(Localizer.translate(" Thoa\u0301t "));
      // The badge starts sw2+th pixels left of the right edge and is sw2+th+4 wide. It therefore
      // runs 4 pixels past the right and bottom edges, which clips away those rounded corners.
      g.fillRoundRect(getWidth()-sw2-th, getHeight()-th-4, sw2+th+4, th+8, 4, 4);
      g.setColor(0xffffff);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      g.drawString(Localizer.translate("Thoa\u0301t"), getWidth()-4, getHeight()-2, Graphics.RIGHT | Graphics.BOTTOM);
    }
  }

  /**
   * Any key other than back only reveals the exit badge, so the first stray key shows the user how
   * to leave.
   */
  public void keyPressed(int keyCode) {
    int p = 0;
    try {
      // If getGameAction throws for an unknown code, p stays 0 and mapKey works from keyCode
      // alone.
      p = getGameAction(keyCode);
    } catch (Exception e) {
      Logger.warning("Exception occured getting keyCode: " + e);
    }

    int keyOp = KeyMapper.mapKey(keyCode, p);

	// 37 is the mapped "back" operation
	if (keyOp == KeyMapper.BACK) {
	  app.display(app.get_mainCanvas());
	  app.get_mainCanvas().onReturn();
	  app.get_mainCanvas().refresh();
      showExitHint = false;
	} else {
      showExitHint = true;
	}

    repaint();
  }
}
