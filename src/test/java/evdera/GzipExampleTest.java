/*
 * Runs a separate example MIDlet through the test server as HTTP proxy, captures what it prints,
 * and checks that both downloads finished. It then decodes the compressed file with the same gzip
 * library and compares it byte for byte with the plain file.
 */
package evdera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

import com.jcraft.jzlib.GZIPInputStream;

/** The example MIDlet downloads the SVG and the SVGZ, decodes the latter and exits. */
public class GzipExampleTest extends Session {

    @Test
    public void downloadsAndDecodes() throws Exception {
        serve(PEOPLE);
        // Routes the MIDlet's HTTP requests through the test server's port, so the downloads are
        // answered locally.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.port()));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Standard output goes to a buffer and is restored in finally, so a failed run does not
        // leave later tests printing into the buffer.
        System.setOut(new PrintStream(out, true));
        try {
            phone = Phone.start("example.GZIPTest", homeDir());
            phone.waitForExit();
        } finally {
            System.setOut(console);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("roadmap.svg elapsed time"));
        assertTrue(printed, printed.contains("roadmap.svgz elapsed time"));

        try (InputStream in = new GZIPInputStream(Files.newInputStream(Paths.get("stubs/www/demo/svg/roadmap.svgz")))) {
            ByteArrayOutputStream decoded = new ByteArrayOutputStream();
            byte[] buf = new byte[100];
            // Reads in 100-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) >= 0;) {
                decoded.write(buf, 0, n);
            }
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/www/demo/svg/roadmap.svg")), decoded.toByteArray());
        }
    }
}
