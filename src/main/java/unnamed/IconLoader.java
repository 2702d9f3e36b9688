/*
 * Loads a fixed list of PNG resources from the application's root and passes each image to the
 * shared WidgetRenderer in the order written. All loads share one try block, so the first image
 * that fails to load ends the sequence: images added before it stay registered, the rest are
 * skipped, and only a message on standard error reports it.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * This class provides methods to load icons that are used by the application.<br>
 * If an icon cannot be loaded, loading stops and the program continues.
 */
public final class IconLoader {

	public static void loadIcons() {
		
		// The renderer is a single shared instance, so images reach its addImage one by one in
		// exactly the order of the calls below.
		WidgetRenderer wr	=	WidgetRenderer.getInstance();
		Image	image		=	null;
		
		try{
			image				= Image.createImage("/arrow_right.png");
			wr.addImage(image);

			image				= Image.createImage("/arrow_left.png");
			wr.addImage(image);

			image				= Image.createImage("/bullet.png");
			wr.addImage(image);

			image				= Image.createImage("/attachment.png");
			wr.addImage(image);
			
			image				= Image.createImage("/deleted.png");
			wr.addImage(image);
			
			image				= Image.createImage("/view_mailbox.png");
			wr.addImage(image);
			
			image				= Image.createImage("/select_mailbox.png");
			wr.addImage(image);
			
			image				= Image.createImage("/setup_account.png");
			wr.addImage(image);
			
			image				= Image.createImage("/login.png");
			wr.addImage(image);
						
			image				= Image.createImage("/change_password.png");
			wr.addImage(image);
			
			image				= Image.createImage("/settings.png");
			wr.addImage(image);
			
			image				= Image.createImage("/update_software.png");
			wr.addImage(image);
			
			image				= Image.createImage("/quit.png");
			wr.addImage(image);
			
			image				= Image.createImage("/main_menu.png");
			wr.addImage(image);
			
			image				= Image.createImage("/mail_compose.png");
			wr.addImage(image);
			
			image				= Image.createImage("/mail_reply.png");
			wr.addImage(image);
			
			image				= Image.createImage("/mail_forward.png");
			wr.addImage(image);
			
			image				= Image.createImage("/mail_mark.png");
			wr.addImage(image);
			
			image				= Image.createImage("/view_mailbox.png");
			wr.addImage(image);
			
			image				= Image.createImage("/select_mailbox.png");
			wr.addImage(image);
			
			image				= Image.createImage("/view_attachment.png");
			wr.addImage(image);
			
			image				= Image.createImage("/mail_delete.png");
			wr.addImage(image);
			
		}catch(Exception ex){
			// The exception is caught and not rethrown, so the caller of loadIcons gets no signal
			// that some icons were not added.
			System.err.println("FAILED: To create icons");
		}
	}
}
