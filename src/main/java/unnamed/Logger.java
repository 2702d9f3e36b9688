package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/*
 * This class is responsible for logging internal events
 */
public final class Logger {
	
	/**
	 * Prints a text to the log to indicate an important
	 * note about the application that does not have to be
	 * an error or a major annotation. This function should be
	 * used to log Initialization and other basic operations
	 * that indicate the state of the application.
	 * 
	 * @param _note
	 *            is the text to be logged.
	 */
	public static void notice(String _note) {
		// The console line comes first, so the message is printed even if the RMS write fails.
		System.out.println("[N]: " + _note);
		try {
			Logger.writeLog("[N]: " + _note);
		} catch (Exception ex) {
			// Write failures are printed and swallowed, so logging never throws to the caller.
			System.out.println("Output.notice: " + ex.toString());
		}// try..catch
	} // notice

	/**
	 * Prints a text to the log to indicate that an exception
	 * has occurred in the application that requires some attention.
	 * This might be an error e.g. a variable cannot be retrieved from
	 * any storage thus the application cannot continue.
	 * This function should be used to indicate Exceptions..
	 * 
	 * @param _error
	 *            is the text to be logged.
	 */
	public static void error(String _error) {
		System.out.println("[E]: " + _error);
		try {
			Logger.writeLog("[E]: " + _error);
		} catch (Exception ex) {
			System.out.println("Output.notice: " + ex.toString());
		}
	} // error
	
	/**
	 * Prints a text to the log to indicate that an important
	 * event of non-critical nature has occurred within the application.
	 * 
	 * @param _warning
	 *            is the text to be logged.
	 */
	public static void warning(String _warning) {
		System.out.println("[W]: " + _warning);
		try {
			Logger.writeLog("[W]: " + _warning);
		} catch (Exception ex) {
			System.out.println("Output.notice: " + ex.toString());
		}// /try..catch
	} // warning

	/**
	 * This function saves log entries into the RMS.
	 * 
	 * @param _text is the text to be written in the log registers
	 */
	private static synchronized void writeLog(final String _text) throws Exception {

		// synchronized, so writers on several threads each open, append and close without
		// interleaving.
		RecordStore store = null;

		try {
			// The store is created on first use, and AUTHMODE_ANY with writable true lets other
			// MIDlet suites write to it. Each call appends one record and none is removed here, so
			// the store grows with every log line.
			store = RecordStore.openRecordStore("SandBoxLog", true,
					RecordStore.AUTHMODE_ANY, true);
		} catch (Exception e) {
			System.out.println("Output.saveToRMS(): " + e.toString());
			throw e;
		}

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
		DataOutputStream dos = new DataOutputStream(baos);

		// One UTF string per record. Text over 65535 encoded bytes makes writeUTF throw, and the
		// entry is dropped by the caller's catch.
		dos.writeUTF(_text);
		dos.close();

		byte[] data = baos.toByteArray();
		baos.close();

		try {
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			System.out.println("Output.saveToRMS(): " + e.toString());
		} finally {
			store.closeRecordStore();
		}

	} // writeLog(...)

} // class Logger
