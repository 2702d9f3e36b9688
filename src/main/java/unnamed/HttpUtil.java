package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

/**
 * HTTP for NetworkConnectivity: form posts and the multipart image upload. When the MIDlet
 * attribute Evdera-Server is set, every request goes to that address, its path kept.
 */
public final class HttpUtil {

	private static String server = null;

	public static void init(MIDlet midlet) {
		server = midlet.getAppProperty("Evdera-Server");
	}

	private static String target(String url) {
		if (server == null) {
			return url;
		}
		int path = url.indexOf('/', url.indexOf("//") + 2);
		return server + (path < 0 ? "" : url.substring(path));
	}

	/** Form encoding of a value: letters, digits and "-_.*" stay, a space becomes '+'. */
	public static String urlEncode(String s) {
		if (s == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		byte[] bytes;
		try {
			bytes = s.getBytes("UTF-8");
		} catch (Exception e) {
			bytes = s.getBytes();
		}
		for (int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '*') {
				sb.append((char) c);
			} else if (c == ' ') {
				sb.append('+');
			} else {
				sb.append('%');
				sb.append("0123456789ABCDEF".charAt(c >> 4));
				sb.append("0123456789ABCDEF".charAt(c & 15));
			}
		}
		return sb.toString();
	}

	/**
	 * Posts the data and returns the answer's stream, or null when no connection could be made in
	 * retries tries. An HTTP 500 answer throws an exception whose toString() is
	 * HTTP_INTERNAL_ERROR and whose message is the server's reason text.
	 */
	public static InputStream openStream(String url, String postData, boolean useProxy, int retries)
			throws IOException {
		byte[] body = postData.getBytes("UTF-8");
		return send(url, "application/x-www-form-urlencoded", body, retries);
	}

	/**
	 * Uploads the file of a type 28 message as multipart form data: its args are "attachname",
	 * the file name, "attachdata" and the key of the bytes in MailController.keyValueStore.
	 */
	public static InputStream openRequestStream(String url, Message message) throws IOException {
		String boundary = "----evdera" + message.serial;
		byte[] data = (byte[]) MailController.keyValueStore.get(new Integer(Integer.parseInt(message.args[3])));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + message.args[0]
				+ "\"\r\n\r\n" + message.args[1] + "\r\n--" + boundary
				+ "\r\nContent-Disposition: form-data; name=\"" + message.args[2] + "\"; filename=\""
				+ message.args[1] + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return send(url, "multipart/form-data; boundary=" + boundary, out.toByteArray(), 1);
	}

	private static InputStream send(String url, String type, byte[] body, int retries) throws IOException {
		for (int i = 0; i < retries; i++) {
			HttpConnection c = null;
			try {
				c = (HttpConnection) Connector.open(target(url));
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", type);
				c.setRequestProperty("Content-Length", Integer.toString(body.length));
				OutputStream os = c.openOutputStream();
				os.write(body);
				os.close();
				if (c.getResponseCode() == HttpConnection.HTTP_INTERNAL_ERROR) {
					throw new RuntimeException(c.getResponseMessage()) {
						public String toString() {
							return "HTTP_INTERNAL_ERROR";
						}
					};
				}
				return c.openInputStream();
			} catch (IOException e) {
				Logger.warning("HttpUtil try " + (i + 1) + ": " + e.toString());
				try {
					if (c != null) c.close();
				} catch (Exception e1) {
				}
			}
		}
		return null;
	}
}
