package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import evdera.Evdera;

// implementation of the file browser
public final class FileBrowser extends List implements CommandListener
    {
    
    /**
     * Translated once when the class loads and shared by all instances.
     */
    public static final String securityTitle = Localizer.translate("Kh\u00f4ng cho phe\u0301p");
    public static final String securityMessage = Localizer.translate("B\u1ea1n c\u00f3 \u0111\u1ec3 cho ph\u00e9p \u1ee9ng d\u1ee5ng n\u00e0y \u0111\u1ec3 truy c\u1eadp h\u1ec7 th\u1ed1ng t\u1eadp tin c\u1ee7a b\u1ea1n!");
    
    public static final String rootsErrorTitle = Localizer.translate("L\u00f4\u0303i");
    public static final String rootsErrorMessage = Localizer.translate("Kh\u00f4ng xa\u0301c \u0111i\u0323nh \u0111\u01b0\u01a1\u0323c l\u00f4\u0303i xa\u0309y ra. Vui lo\u0300ng kh\u01a1\u0309i \u0111\u00f4\u0323ng la\u0323i \u01b0\u0301ng du\u0323ng!");
    
    // file entries storage
    private Vector entries = null;
    /**
     * Null means the list shows the file system roots. Otherwise it is one of the root entries:
     * its connection is retargeted in place while navigating, and its depth counts levels below
     * that root.
     */
    private FileEntry currentDir = null;
    
    // supported image extensions
    private final String[] imageExtensions = { "gif", "jpg",
    											"jpeg", "png",
    											"bmp"           };
    
    // title for various errors
    private final String errorTitle = Localizer.translate("L\u00f4\u0303i");

    // icons
    private Image parentIcon = null;
    private Image folderIcon = null;
    private Image fileIcon = null;
    
    // commands
    private Command selectCommand = null;
    private Command exitCommand = null;
        
    // parent object
    public Evdera host = null;
    
    // operations
    private OperationQueue operationQueue = null;
    
    /* ==== File Browser implementation ==== */
    
    // constructor
    public FileBrowser() {
    		super("A\u0309nh", List.IMPLICIT);

    	// initialize objects
      selectCommand =     new Command(Localizer.translate("Cho\u0323n"), Command.OK, 0);
      exitCommand =       new Command(Localizer.translate("Thoa\u0301t"), Command.EXIT, 1);
          
      // append commands
      addCommand(selectCommand);
      addCommand(exitCommand);

      // set the FileBrowser as the command listener
      setCommandListener(this);
  }


    // reloads the current file browser contents,
    // taking the roots of file system again
    public final void reload() {
      // re-init entires storage
      entries = new Vector();
        
      // Only one queue runs at a time. The old one finishes its current operation and drops
      // anything still pending.
      if ((operationQueue != null) && operationQueue.isAlive())
      {
          operationQueue.halt();
      }
          
      operationQueue = new OperationQueue();
      operationQueue.start();
      // File system calls run on the queue's thread rather than in the caller.
      operationQueue.enqueue(createRootListOperation());
    }
    

    // sets an icon
    // IN icon - the icon image;
    // IN type - 0 for the parent icon, 1 for the folder icon, 2 for the file icon;
    public final void setIcon(final Image icon, final int type) {
    	// Any other type value is ignored.
    	switch (type) {
    		case 0: {
    			this.parentIcon = icon;
    			break;
    		}
    		
    		case 1: {
    			this.folderIcon = icon;
    			break;
    		}

	    case 2: {
		this.fileIcon = icon;
	    	    break;
	    }
    	}
    }

    
    // private rebuild-the-list method
    // (rebuild all the list)
    private void rebuildList() {
        
        // get the current count
        final int listSize = size();
        
        // if there is no current directory
        if (currentDir == null) {
            // rebuild the entries from roots
            for (int i = 0; i < entries.size(); i++) {
                final FileEntry fe = (FileEntry)entries.elementAt(i);
                // At root level, row i is entries[i]. The select and open operations rely on this
                // to look up a root by list index.
                append(fe.fc.getPath(), null);
            }
        }
        else {
            // append the upper folder icon
            append("..", this.parentIcon);
        
            Enumeration en = null;
            
		        // add the other files and folders
		        try {
                en = currentDir.fc.list();
      		} catch (Exception e) {
      			this.host.FileSystemUIError(this.errorTitle, e.toString());
      			// only the ".." row stays, so the list no longer offers the old folder's rows
      			while (size() > 1) {
      				delete(0);
      			}
      			return;
      		}
        
      		// rebuild the entries from current folder listing
		        while (en.hasMoreElements()) {
		      		// add item from listing, omiting the non-suitable files
		      		addItem((String) en.nextElement());
		    	}
        }
        
        // delete all previous items
        for (int i = 0; i < listSize; i++) {
            delete(0);
        }
        
        // set focus at the first
        // element in the list
        if (size() > 0) {
          this.setSelectedIndex(0, true);
        }
    }

    
    // private add-item method
    // IN itemStr - the path of the object to be added;
    private void addItem(final String itemStr) {  
      // append the correct icon based on file extension
      if (isDirectory(itemStr)){
          append(itemStr, this.folderIcon);
  	} else if (isImage(itemStr)) {
          append(itemStr, this.fileIcon);
      }
    }

    // private is-directory method
    private static boolean isDirectory(String itemStr)
    {
      // Folders are recognised by a trailing '/', the form in which FileConnection.list reports
      // them. itemStr must be non-empty.
      return ((itemStr.charAt(itemStr.length() - 1) == '/') || (itemStr.equals("..")));
    }
    
    
    // private is-image method
    // IN filename - the filename to be checked;
    private boolean isImage(String filename)
    {
    	boolean isImageFile = false;
        
    	// take extension
    	final int extensionPos = filename.lastIndexOf('.');
        // The extension is the text after the last '.', compared case-insensitively: "Photo.JPG"
        // gives "jpg", which matches. A name without '.' is never an image.
        if (extensionPos >= 0) {
            String extStr = filename.substring(extensionPos+1, filename.length()).toLowerCase();
      
            // compare with the extensions database
      		for (int i = 0; i < this.imageExtensions.length; i++) {
         			if (extStr.equals(this.imageExtensions[i])) {
             		isImageFile = true;
             		break;
          		}
  			}
        }
    
    	// return the result
    	return isImageFile;
    }
    

    // clean up method
    // closes all the open connetions,
    // if any
    public final void cleanUp() {
        // entries holds only the root connections. currentDir is one of them, so its connection is
        // closed here too.
        for (int i = 0; i < entries.size(); i++) {
            final FileEntry fe = (FileEntry)entries.elementAt(i);
            try {
                fe.fc.close(); 
            } catch (Exception e) {
                System.out.println(" => cleanUp: " + e.toString());
            }
        }
    }
     
    
    // command-action event implementation
    public final void commandAction(final Command c, final Displayable d) {
        
        // exit command
        if (c == exitCommand) {
            // The worker is told to stop before the host is notified that nothing was selected.
            this.operationQueue.halt();
            
            // return no selected, (null, null)
            this.host.imageSelected(null, null);
            
            return;
        }
            
        if ((c == List.SELECT_COMMAND) || (c == selectCommand)) {
      		// get the selected object string
      		final int selectedElement = this.getSelectedIndex();
      		final String selectedStr = this.getString(selectedElement);
            
            // if there is no current directory,
      		// show the entries, (roots)
      		if (currentDir == null) {
                // At root level every row is a root, so the selected index addresses entries
                // directly.
                operationQueue.submit(createSelectRootOperation(selectedElement));
                return;
            }
                
      		// 1) if the selected is the up-folder,
      		// 2) if the selected is a folder,
      		// 3) the selected is an image file
      		if (selectedStr.equals("..")) {
                operationQueue.submit(createGoUpOperation());
            }
            else if (isDirectory(selectedStr)) {
                operationQueue.submit(createOpenDirOperation(selectedElement, selectedStr));
            }
            else if (isImage(selectedStr)) {
                operationQueue.submit(createLoadImageOperation(selectedStr));
      		}
        }
    }
    
    
    private Operation createRootListOperation() {
        return new Operation () {
            public final void execute() {
                  Enumeration en = null;
                
                  // initialize roots list
                  try
                  {
                      en = FileSystemRegistry.listRoots();
                  } catch (SecurityException se)
                  {
                      getHost(FileBrowser.this).FileSystemUIError(FileBrowser.securityTitle, FileBrowser.securityMessage);
                      en = null;
                  } catch (Exception e)
                  {
                      getHost(FileBrowser.this).FileSystemUIError(FileBrowser.rootsErrorTitle, FileBrowser.rootsErrorMessage);
                      en = null;
                  }
                  
                  // if successfully listed roots,
                  // add them one by one
                  if (en != null) {
                      StringBuffer sb = new StringBuffer();
                      
                      while (en.hasMoreElements()) {
                          // add one root to the list
                          // (full root path as the String)
                          sb.append("file://");
                          sb.append('/');
                          sb.append((String)en.nextElement());
                          // open fc
                          FileConnection fc = null;
                          
                          try {
                              fc = (FileConnection)
                                  Connector.open(sb.toString(),
                                                 Connector.READ);
                          } catch (Exception fce) {
                              getHost(FileBrowser.this).FileSystemUIError(getFileErrorTitle(FileBrowser.this), fce.toString());
                              sb.setLength(0);
                              continue;
                          }
                          
                          // add the file entry for this successfully opened root
                          FileEntry currentFc = new FileEntry(fc);
                          
                          getEntries(FileBrowser.this)
                              .addElement(currentFc);

    
                          // add the item to the list
                          append(currentFc.fc.getPath(), null);
                          
                          // clear the string buffer
                          sb.setLength(0);
                      }
                      
                      // rebuildList appends the roots again and then deletes the rows added above,
                      // so each root ends up listed once.
                      setCurrentDir(FileBrowser.this, null);
                      rebuildListStatic(FileBrowser.this);
                  }
            }
        };
    }
    
    
    private Operation createSelectRootOperation(final int index) {
        return new Operation() {
            public final void execute() {
                // get the selected root-object
                FileEntry currentFc = (FileEntry)getEntries(FileBrowser.this).elementAt(index);
                                        
                // set the current directory object to the selected root
                setCurrentDir(FileBrowser.this, currentFc);
                        
                // rebuild list
                rebuildListStatic(FileBrowser.this);
            }
        };
    }
    
    
    private Operation createGoUpOperation() {
        return new Operation() {
            public final void execute() {
                // go up current dir if possible
                if (getCurrentDir(FileBrowser.this).depth >= 1) {
                    try {
                        getCurrentDir(FileBrowser.this).fc.setFileConnection("..");
                    } catch (SecurityException se) {
                        getHost(FileBrowser.this).FileSystemUIError(securityTitle, securityMessage);
                        return;
                    } catch (Exception e) {
                        System.out.println(" => commandAction, currentDir.fc.close(): " + e.toString());
                        // The folder did not change, so neither do depth and the list.
                        return;
                    }

                    getCurrentDir(FileBrowser.this).depth--;
                }
                else if (getCurrentDir(FileBrowser.this).depth == 1) {
                    getCurrentDir(FileBrowser.this).depth--;
                }
                else {
                    setCurrentDir(FileBrowser.this, null);
                }
                        
                // rebuild list
	            rebuildListStatic(FileBrowser.this);
            }
        };
    }
    

    private Operation createOpenDirOperation(final int index, final String dirName) {
        return new Operation() {
            public final void execute() {
                  
                // get the selected item, if it's a folder
                // (this is ensured by the calling method)
                // (currentDir == null) when roots are the content of the
                // list
                if (getCurrentDir(FileBrowser.this) == null) {
                    // get the root-object
                    FileEntry currentFc = (FileEntry)getEntries(FileBrowser.this).elementAt(index);
                    
                    // set the current directory to this root
                    setCurrentDir(FileBrowser.this, currentFc);
                }
                else {
                    // create the full file path from current dir's path
                    // and the selected folder path
                    final StringBuffer sb = new StringBuffer();
                    sb.append("file://");
                    sb.append(getCurrentDir(FileBrowser.this).fc.getPath());
                    sb.append(dirName);
                    
                    // open the new file-connection
                    try {
                        // dirName is relative to the current directory. depth grows only when the
                        // move succeeds. On failure the list is not rebuilt.
                        getCurrentDir(FileBrowser.this).fc.setFileConnection(dirName);
                        getCurrentDir(FileBrowser.this).depth++;
                    } catch (SecurityException se) {
                        getHost(FileBrowser.this).FileSystemUIError(securityTitle, securityMessage);
                    } catch (Exception fce) {
                        System.out.println(" => commandAction, opening dir exception: " + fce.toString());
                        getHost(FileBrowser.this).FileSystemUIError(getFileErrorTitle(FileBrowser.this), fce.toString());
                        
                        return;
                    }
                }
                        
                // rebuild list
                rebuildListStatic(FileBrowser.this);
            }
        };
    }

    
    private Operation createLoadImageOperation(final String imagePath) {
        return new Operation() {
            public final void execute() {
                byte [] ibuf = null;
                String fullPathImage = null;
    	  			// create buffer string builder
    	  			final StringBuffer fullPathImageBuf = new StringBuffer();
               
                // create byte array output
                final ByteArrayOutputStream baos = new ByteArrayOutputStream();                
                    
                // initialize reader and get the file contents
                try {
                    final Alert a = new Alert(Localizer.translate("Vui lo\u0300ng ch\u01a1\u0300"), Localizer.translate("\u0110ang \u0111i\u0301nh ke\u0300m d\u01b0\u0303 li\u00ea\u0323u \u0111\u00ea\u0301n tin nh\u0103\u0301n"), null, AlertType.INFO);
                    a.setTimeout(Alert.FOREVER);
                    getHost(FileBrowser.this).displayScreenFromFileSystemUI(a);
                    
                    // the image is taken from the current folder
                      fullPathImage = imagePath;
                      // From here on, the current directory's connection points at the image file,
                      // not at its folder.
                      getCurrentDir(FileBrowser.this).fc.setFileConnection(fullPathImage);                                   
                                              
                // init input stream
                      final InputStream is = getCurrentDir(FileBrowser.this).fc.openInputStream();
                    
                // read the file by given input stream
                      int i;
                      // Copies byte by byte until end of stream, so the whole file is held in
                      // memory.
                      while ((i = is.read()) != -1) {
                			baos.write(i);
                      }
                      is.close();
                
                      ibuf = baos.toByteArray();
                      baos.reset();
                
                      // return the byte array and the corresponding
                      // image path
                      getHost(FileBrowser.this).imageSelected(ibuf, fullPathImage);
                      // The root connections are closed only after the host has the bytes and
                      // path.
                      cleanUp();
                    }
                    catch (Exception e) {
                     // show error
                     getHost(FileBrowser.this).FileSystemUIError(getFileErrorTitle(FileBrowser.this), e.toString());
                    }
            }
        };
    }
    
    /**
     * Static accessors through which the anonymous Operation classes reach the browser's fields.
     */
    public static Evdera getHost(FileBrowser fileBrowser) {
	return fileBrowser.host;
    }
    
    public static String getFileErrorTitle(FileBrowser fileBrowser) {
	return fileBrowser.errorTitle;
    }
    
    public static Vector getEntries(FileBrowser fileBrowser) {
	return fileBrowser.entries;
    }
    
    public static FileEntry setCurrentDir(FileBrowser fileBrowser, FileEntry fileEntry) {
	return fileBrowser.currentDir = fileEntry;
    }
    
    public static void rebuildListStatic(FileBrowser fileBrowser) {
    	fileBrowser.rebuildList();
    }
    
    public static FileEntry getCurrentDir(FileBrowser fileBrowser) {
	return fileBrowser.currentDir;
    }
}
