/*
 * Stores the user's credentials, integer preferences and mail service accounts in three MIDP
 * record stores ("mlu", "mlp", "mls") as text records, and applies loaded preferences to a
 * MainCanvas and to MailController's static settings. Each save method deletes its store and
 * rewrites it from scratch, so record IDs start again at 1 and the matching load method can
 * address records by position. The static userName, userPassword and userEmail fields are the
 * shared state that saveUserInfo writes out and loadUserInfo fills in. In the array loadPrefs
 * returns, applyCanvasPrefs reads indices 0 and 1 and applyMailPrefs reads indices 2 to 4.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import evdera.MainCanvas;

public final class RecordStoreManager {
  public static String userPassword = null;
  public static String userName = null;
  public static String userEmail = null;
  private static RecordStoreManager instance = null;

  private RecordStoreManager() {}

  /**
   * Creates the instance lazily on the first call and returns that same object on later calls; the
   * store methods are static and do not go through it.
   */
  public static RecordStoreManager getInstance() {
    if (instance == null) {
      instance = new RecordStoreManager();
    }
    return instance;
  }

  /* Load user information from the record store */
  public static void loadUserInfo() throws Exception {
      RecordStore rs = null;

      try {
          // Opening with create set to true turns a missing store into a new empty one, so
          // getRecord(1) then fails and the catch below rethrows that failure.
          rs = RecordStore.openRecordStore("mlu", true);

          if (rs == null)
            throw new Exception("Failed to open store.");

          byte[] record = rs.getRecord(1);
          // The appended ';' ends the last field, so the loop also stores the email; for example
          // "ann;pw;x" becomes "ann;pw;x;" and yields three tokens.
          String userInfo = new StringBuffer()
                .append(new String(record))
                .append(";").toString();

          // fields are separated by ';': name, password, email
          int field = 0;
          String token = new String();
          for (int i = 0; i < userInfo.length(); i++) {
              char ch = userInfo.charAt(i);
              // At each separator the collected token goes to the field at that position. An email
              // token equal to "null" is skipped, matching saveUserInfo writing a null email as
              // that text, and userEmail keeps its earlier value; "ann;pw;null" sets only userName
              // "ann" and userPassword "pw".
              if (ch == ';') {
                  if (field == 0 && token != null) {
                      userName = token;
                  } else if (field == 1 && token != null) {
                      userPassword = token;
                  } else if (field == 2 && token != null && !token.equals("null")) {
                      userEmail = token;
                  }
                  token = new String();
                  field++;
              } else {
                  token = new StringBuffer().append(token).append(ch).toString();
              }
              // Stops after the third field, so any further ';'-separated text in the record is
              // ignored.
              if (field == 3) {
                  break;
              }
          }
        } catch (Exception e) {
            Logger.warning(new StringBuffer()
	                .append("READ USERINFO: Record store doesn't exist.")
	                .append(e).toString());
            // Callers receive a plain Exception with only the message, so a missing store and a
            // read error cannot be told apart by type.
            throw new Exception(e.getMessage());
        } finally {
    	  // Close the database
          try {
            if (rs != null) rs.closeRecordStore();
          } catch (Exception e1) {
          }
		}
  }
  
  /* Save user information into the record store */  
  public static void saveUserInfo() throws Exception {
      RecordStore rs = null;
      
      try {
          // Deleting first removes the previous record, so the single record added below gets ID
          // 1, the ID loadUserInfo reads.
          try {
            	RecordStore.deleteRecordStore("mlu");
          } catch (Exception e) {
          }
      
          // StringBuffer.append of a null String writes the text "null", so an unset field is
          // stored as "null".
          String userInfo =
            new StringBuffer()
                .append(userName)
                .append(";")
                .append(userPassword)
                .append(";")
                .append(userEmail)
                .toString();
          rs = RecordStore.openRecordStore("mlu", true);
          
          if (rs == null)
            throw new Exception("Failed to open store.");
          
          byte[] userInfoBytes = userInfo.getBytes();
          rs.addRecord(userInfoBytes, 0, userInfoBytes.length);
          rs.closeRecordStore();
          rs = null;
      } catch (Exception e) {
          Logger.warning(new StringBuffer()
	                .append("SAVER USERINFO: Can not save user info to store ")
	                .append(e).toString());
          throw new Exception(e.getMessage());
      } finally {
    	  // Close the database
          try {
            if (rs != null) rs.closeRecordStore();
          } catch (Exception e1) {
          }
		}
  }

  public static void savePrefs(int[] prefs) throws Exception {
    RecordStore rs = null;
    
    try {
        try {
            // Recreating the store restarts record IDs at 1, so prefs[i] lands at ID i+1, as
            // loadPrefs expects.
            RecordStore.deleteRecordStore("mlp");
        } catch (Exception e) {
        }
        
        rs = RecordStore.openRecordStore("mlp", true);
        
        if (rs == null)
            throw new Exception("Failed to open store.");
        
        for (int i=0; i<prefs.length; i++) {
            // Each value is stored as its decimal text; for example 2 becomes the bytes of "2".
            String ent = new String(String.valueOf(prefs[i]));
            byte[] entp = ent.getBytes();
            rs.addRecord(entp, 0, entp.length);
        }
    } catch (Exception e) {
        Logger.warning(new StringBuffer()
                .append(">> SAVE PREFS: ")
                .append(e).toString());
        throw new Exception(e.getMessage());
    } finally {
    	  // Close the database
        try {
          if (rs != null) rs.closeRecordStore();
        } catch (Exception e1) {
        }
	}
  }
  
  public static int[] loadPrefs() throws Exception {
      RecordStore rs = null;
      int [] result = null;
    
      try {
          rs = RecordStore.openRecordStore("mlp", true);
          
          if (rs == null)
              throw new Exception("Failed to open store.");
        
          int numRecords = rs.getNumRecords();
          // A new or empty store reaches the catch below through this exception and is only logged
          // there, so the method returns null.
          if (numRecords == 0)
              throw new Exception("No records in mlp store.");
          
          result = new int[numRecords];
          
          for (int i=0; i<numRecords; i++) {
              byte[] val = null;
              
              // A record that cannot be read counts as 0.
              try {
                  val = rs.getRecord(i+1);
              } catch (Exception e) {
              }
                      
              if (val == null) {
                  result[i] = 0;
                  continue;
              }
            
              String readline = new String(val);
              
              // Text that does not parse leaves the slot at its default value of 0.
              try {
                  result[i] = Integer.parseInt(readline);
              } catch (Exception e) {
              }
          }
      } catch (Exception e) {
          Logger.warning(new StringBuffer()
                  .append(">> READ PREFS: ")
                  .append(e).toString());
      } finally {
          try {
              rs.closeRecordStore();
          } catch (Exception e) {
          }
      }
      
      return result;
  }
  
  /**
   * Each service spans seven consecutive records: name, protocol, id, unread, count, latestId,
   * address. A
   * trailing incomplete group is dropped by the division, so 15 records give 2 services. The
   * result goes to MailController.updateAccounts; failures are logged, not thrown.
   */
  public static void loadServices() throws Exception {
      RecordStore rs = null;
      MenuItem[] results = null;
      
      try {
          rs = RecordStore.openRecordStore("mls", true);
          
          if (rs == null)
              throw new Exception("Failed to open store.");
        
          // every service takes seven records
          int numRecords = rs.getNumRecords()/7;
          if (numRecords == 0)
              throw new Exception("No records in store.");
          
          results = new MenuItem[numRecords];
          
          for (int i=0; i<numRecords; i++) {
              String name = "";
              String protocol = "";
              String address = "";
              String typeS = "";
              int id = 0;
              int count = 0;
              int latestId = 0;
              
              byte[] val = null;
              
              try {
                  // Service i occupies record IDs i*7+1 through i*7+7; for i = 1 that is IDs 8 to
                  // 14.
                  val = rs.getRecord((i*7)+1);
              } catch (Exception e) {
              }
                      
              if (val != null) {
                  name = new String(val);
              }
              
              try {
                  val = rs.getRecord((i*7)+2);
              } catch (Exception e) {
              }
                      
              if (val != null) {
                  protocol = new String(val);
              }
              
              try {
                  val = rs.getRecord((i*7)+3);
              } catch (Exception e) {
              }
                      
              if (val != null) {
                  typeS = new String(val);
              }
              
              // A value that does not parse leaves id at 0; count and latestId behave the same way
              // below.
              try {
                  // The id comes from record 3; typeS serves as scratch text for every numeric
                  // field in turn.
                  id = Integer.parseInt(typeS);
              } catch (Exception e) {
              }
          
              try {
                  val = rs.getRecord((i*7)+4);
              } catch (Exception e) {
              }
                      
              if (val != null) {
                  // Record 4 (unread) is read into typeS, but record 5 overwrites typeS before the
                  // next parse, so the stored unread value has no effect.
                  typeS = new String(val);
              }
              
              try {
                  val = rs.getRecord((i*7)+5);
              } catch (Exception e) {
              }
              
              if (val != null) {
                  typeS = new String(val);
              }
              
              try {
                  count = Integer.parseInt(typeS);
              } catch (Exception e) {
              }
              
              try {
                  val = rs.getRecord((i*7)+6);
              } catch (Exception e) {
              }
              
              if (val != null) {
                  typeS = new String(val);
              }
              
              try {
                  latestId = Integer.parseInt(typeS);
              } catch (Exception e) {
              }
              
              try {
                  val = rs.getRecord((i*7)+7);
              } catch (Exception e) {
              }
                      
              if (val != null) {
                  address = new String(val);
              }
              
              // unread and lowestId are always passed as 0, whatever the store holds.
              results[i] =
                new MenuItem(
	                  id,
			              name,
				            protocol,
					          address,
			  	          0, //unread
				            count, //count
			    		      latestId, //latestId
					          0); //lowestId
          }
          
          MailController
            .getInstance()
            .updateAccounts(results, false);
      } catch (Exception e) {
          // Every failure here, an empty store included, is only logged, so in those cases
          // updateAccounts is not called and nothing is thrown.
          Logger.warning(new StringBuffer()
              .append(">> READ SERVICES: ")
              .append(e).toString());
      } finally {
          try {
              if (rs != null) rs.closeRecordStore();
          } catch (Exception e) {
          }
      }
  }
  
  /**
   * Writes the seven-records-per-account layout that loadServices reads, with unread always "0".
   * name, protocol and address must be non-null. If the store cannot be opened, this returns without error.
   */
  public static void saveServices(MenuItem[] accounts) throws Exception {
    RecordStore rs = null;
    
    try {
        try {
            // Deleting first removes accounts left from a longer earlier list and restarts IDs at
            // 1, which the offset arithmetic in loadServices relies on.
            RecordStore.deleteRecordStore("mls");
        } catch (Exception e) {
        }
        
        rs = RecordStore.openRecordStore("mls", true);
        
        if (rs == null)
            return;
        
        // The seven records are added in the fixed order name, protocol, id, unread, count,
        // latestId, address; loadServices reads by offset, so changing this order or count breaks
        // loading.
        for (int i=0; i<accounts.length; i++) {
            byte[] namep = accounts[i].name.getBytes();
            rs.addRecord(namep, 0, namep.length);
            byte[] protocolp = accounts[i].protocol.getBytes();
            rs.addRecord(protocolp, 0, protocolp.length);
            byte[] idp = String.valueOf(accounts[i].id).getBytes();
            rs.addRecord(idp, 0, idp.length);
            byte[] unreadp = String.valueOf(0).getBytes();
            rs.addRecord(unreadp, 0, unreadp.length);
            byte[] countp = String.valueOf(accounts[i].count).getBytes();
            rs.addRecord(countp, 0, countp.length);
            byte[] latestIdp = String.valueOf(accounts[i].latestId).getBytes();
            rs.addRecord(latestIdp, 0, latestIdp.length);
            byte[] addressp = accounts[i].address.getBytes();
            rs.addRecord(addressp, 0, addressp.length);
        }
    } catch (Exception e) {
        Logger.warning(new StringBuffer()
                .append(">> SAVE PREFS: ")
                .append(e).toString());
        throw new Exception(e.getMessage());
    } finally {
    	  //Close the database
        try {
          if (rs != null) rs.closeRecordStore();
        } catch (Exception e1) {
        }
	}
  }
  
   /**
    * prefs[0] selects the font size: 0 gives small, 1 medium, anything else large. prefs[1]
    * selects the spacing: 0 gives 4, anything else gives 5. A missing entry counts as 0.
    */
   public static void applyCanvasPrefs(
  		int[] prefs,
  		MainCanvas canvasFrame) {
    int size = 0;
    int spacing = 0;
    
    if (prefs.length > 0)
    		size = prefs[0];
    if (prefs.length > 1)
    		spacing = prefs[1];
    
    //font size
    switch (size) {
  	  case 0: {
  		    canvasFrame.fontSize = Font.SIZE_SMALL;
          break;
        }
        
        case 1: {
        		canvasFrame.fontSize = Font.SIZE_MEDIUM;
            break;
  		}
    
        default: {
  		    canvasFrame.fontSize = Font.SIZE_LARGE;
      }
  	}
    
    //spacing
    switch (spacing) {
  	  case 0: {
  		    canvasFrame.spacing = 4;
          break;
  		}
    
        default: {
  		    canvasFrame.spacing = 5;
  	}
    }
  }
  
  /**
   * Reads prefs[2] to prefs[4]; an entry past the end of the array uses the defaults 0, 1, 1,
   * which give chunkSize 1000, 5 idle minutes and 20 entries per page. A value with no matching
   * case leaves that MailController field unchanged. For example, {0, 0, 2, 0} sets chunkSize
   * 5000, idleTimeoutMinutes 0 and pageSize 20.
   */
  public static void applyMailPrefs(int[] prefs) {
    int refreshRate = 0;
    int idleTimeout = 1;
    int entriesPerPage = 1;
    
    if (prefs.length > 2)
    		refreshRate = prefs[2];
    if (prefs.length > 3)
    		idleTimeout = prefs[3];
    if (prefs.length > 4)
    		entriesPerPage = prefs[4];
    
    //refresh rate
    switch (refreshRate) {
    		case 0: {
      		MailController.chunkSize = 1000;
      		break;
      	}
      	
      	case 1: {
      		MailController.chunkSize = 2000;
      		break;
      	}
      	
      	case 2: {
      	  MailController.chunkSize = 5000;
      		break;
      	}
    }
    
    //idle timeout
    switch (idleTimeout) {
  	  	case 0: {
      		MailController.idleTimeoutMinutes = 0;
  	      break;
  	   }
  	      	
      	case 1: {
      		MailController.idleTimeoutMinutes = 5;
      		break;
      	}
      	
      	case 2: {
      	  MailController.idleTimeoutMinutes = 15;
      		break;
      	}
    }
    
    //pagination
    switch (entriesPerPage) {
  	  	case 0: {
      		MailController.pageSize = 10;
  	      break;
  	   }
  	      	
      	case 1: {
      		MailController.pageSize = 20;
      		break;
      	}
      	
    	  	case 2: {
      	  MailController.pageSize = 50;
      		break;
      	}
      	
    	  	case 3: {
      	  MailController.pageSize = 100;
      		break;
      	}
    }
  }

}
