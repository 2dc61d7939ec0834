/*
 * Opens resource:/path URLs from the class path of this class's loader. The static block runs
 * once, when the class loads, and adds "syrenia" to the handler package list the JDK uses to find
 * syrenia.resource.Handler. Resource URLs can be built only after that.
 */
package syrenia.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;

/**
 * Stream handler of the "resource" protocol: resource:/a/b.ico opens the class-path resource
 * a/b.ico. Loading this class registers the package prefix "syrenia", so the JDK finds this
 * handler for the protocol.
 */
public class Handler extends URLStreamHandler {
    private static final String HANDLER_PACKAGES_PROPERTY = "java.protocol.handler.pkgs";
    private static final String PACKAGE_PREFIX = "syrenia";

    static {
        String packages = System.getProperty(HANDLER_PACKAGES_PROPERTY);
        if (null == packages || packages.isEmpty()) {
            System.setProperty(HANDLER_PACKAGES_PROPERTY, PACKAGE_PREFIX);
        } else if (!Arrays.asList(packages.split("\\|")).contains(PACKAGE_PREFIX)) {
            System.setProperty(HANDLER_PACKAGES_PROPERTY, packages + "|" + PACKAGE_PREFIX);
        }
    }

    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String path = url.getPath();
        // ClassLoader.getResource takes names without a leading slash, so
        // /syrenia/filter/favicon.ico becomes syrenia/filter/favicon.ico.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        URL resource = Handler.class.getClassLoader().getResource(path);
        if (null == resource) {
            throw new FileNotFoundException(url.toString());
        }
        return resource.openConnection();
    }
}
