/*
 * Creating a Handler first loads the class and so registers the resource protocol. Without that
 * step, the URL constructor would reject resource: as an unknown protocol.
 */
package syrenia.resource;

import static org.junit.Assert.assertArrayEquals;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jetty.util.IO;
import org.junit.Test;

public class HandlerTest {

    @Test
    public void opensClassPathResources() throws Exception {
        new Handler();
        InputStream expected = getClass().getResourceAsStream("/syrenia/filter/favicon.ico");
        InputStream opened = new URL("resource:/syrenia/filter/favicon.ico").openStream();
        assertArrayEquals(IO.readBytes(expected), IO.readBytes(opened));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingResourceThrows() throws Exception {
        new Handler();
        // A missing resource surfaces as FileNotFoundException when the connection is opened.
        new URL("resource:/syrenia/filter/missing.ico").openStream();
    }
}
