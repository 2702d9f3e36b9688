/*
 * Device stand-in: the phone's file system (JSR-75). MicroEmulator's own FileSystem serves the
 * roots and the files, but its FileConnection.setFileConnection does nothing, so a browser could
 * never leave a root. Started with --impl standin.FileSystem after
 * --impl org.microemu.cldc.file.FileSystem, this wraps each of its file connections so that
 * setFileConnection moves it to the named file or folder, or to the parent for "..", as the API says.
 */
package standin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.microedition.io.file.FileConnection;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorDelegate;

public final class FileSystem implements ImplementationInitialization {

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    /**
     * Puts the wrapper in the emulator's connector table in place of its "file" connector. Not
     * through ImplFactory.registerGCF, which would unload the emulator's file system.
     */
    public void registerImplementation(Map parameters) {
        final ConnectorDelegate emulator = ImplFactory.getCGFImplementation("file:///");
        try {
            Field table = ImplFactory.class.getDeclaredField("implementationsGCF");
            table.setAccessible(true);
            ((Map) table.get(ImplFactory.instance())).put("file", new ConnectorAdapter() {
                public Connection open(String url, int mode, boolean timeouts) throws IOException {
                    return movable(emulator, url, mode, timeouts);
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Connection movable(final ConnectorDelegate emulator, String url, final int mode, final boolean timeouts)
            throws IOException {
        final FileConnection[] target = { (FileConnection) emulator.open(url, mode, timeouts) };
        return (Connection) Proxy.newProxyInstance(FileConnection.class.getClassLoader(),
                new Class[] { FileConnection.class }, (proxy, method, args) -> {
                    if (method.getName().equals("setFileConnection")) {
                        String here = target[0].getURL();
                        String name = (String) args[0];
                        String there = name.equals("..") ? here.substring(0, here.lastIndexOf('/', here.length() - 2) + 1)
                                : here + name;
                        FileConnection next = (FileConnection) emulator.open(there, mode, timeouts);
                        target[0].close();
                        target[0] = next;
                        return null;
                    }
                    try {
                        return method.invoke(target[0], args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }
}
