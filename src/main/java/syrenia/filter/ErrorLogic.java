/*
 * Builds the parts of an HTTP error response: content type, charset, extra headers and the HTML
 * body. Each part comes from a prefixed setting or a built-in default. Settings are read again on
 * every call, so a changed system property applies to the next response without a new instance.
 * getPage picks a template and fills {code}, {reason} and {message}. Reason and message are
 * escaped; the numeric code is not.
 */
package syrenia.filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.util.StringUtil;

/**
 * Error page settings and rendering. A setting "key" is read from the system property named
 * prefix+key, else from the environment variable of that name, else it takes its default.
 */
public class ErrorLogic {
    /**
     * This URL opens only after syrenia.resource.Handler has been loaded, because its static block
     * registers the package prefix the JDK searches for the resource protocol.
     */
    private static final String DEFAULT_FAVICON_URL = "resource:/syrenia/filter/favicon.ico";

    /**
     * Placeholders: {code}, {reason} and {message}.
     */
    private static final String DEFAULT_PAGE =
        "<!DOCTYPE html>\n<html><head><title>{code} {reason}</title>\n"
        + "<style>body{margin:0;background:#f3f3f3;color:#333;font-family:Helvetica,Arial,sans-serif}"
        + "div{max-width:40em;margin:5em auto;padding:1.5em 2em;background:#fff;border-top:4px solid #6b1d9b}"
        + "h1{margin:0 0 .5em;font-size:1.6em;color:#6b1d9b}</style></head>\n"
        + "<body><div><h1>{code} {reason}</h1><p>{message}</p></div></body></html>\n";

    private final String prefix;

    public ErrorLogic(String prefix) {
        this.prefix = prefix;
    }

    public static String getDefaultFavIconUrl() {
        return DEFAULT_FAVICON_URL;
    }

    /**
     * Only a null lookup falls through. A property set to any value, even blank, hides both the
     * environment variable and the default.
     */
    private String getSetting(String key, String defaultValue) {
        String value = System.getProperty(prefix + key);
        if (null == value) {
            value = System.getenv(prefix + key);
        }
        return (null == value) ? defaultValue : value;
    }

    public String getContentType() {
        return getSetting("error_content_type", "text/html");
    }

    public String getCharacterEncoding() {
        return getSetting("error_charset", "ISO-8859-1");
    }

    /**
     * The setting holds "Name: value" entries separated by "|"; each is returned as {name, value}.
     */
    public List<String[]> getHeaders() {
        List<String[]> headers = new ArrayList<String[]>();
        for (String entry : getSetting("error_headers", "Cache-Control: no-cache").split("\\|")) {
            entry = entry.trim();
            int colon = entry.indexOf(':');
            // colon > 0 also drops entries that start with ':', since they have no header name. A
            // setting with no usable entry yields an empty list.
            if (colon > 0) {
                headers.add(new String[] {entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()});
            }
        }
        return headers;
    }

    /**
     * The message is errorMessage, else the throwable's message. A secure request tries the
     * secure template first, so an https page loads no http assets.
     */
    public String getPage(String errorMessage, Throwable throwable, int code, String reason, boolean secure) {
        String message = errorMessage;
        if (null == message && null != throwable) {
            message = throwable.getMessage();
        }
        // If no secure template is set, a secure request falls back to error_page like a plain
        // one.
        String template = secure ? getSetting("secure_error_page", null) : null;
        if (null == template) {
            template = getSetting("error_page", DEFAULT_PAGE);
        }
        // A null reason or message becomes an empty string through escape, so the placeholder is
        // still removed.
        return template.replace("{code}", String.valueOf(code))
            .replace("{reason}", escape(reason))
            .replace("{message}", escape(message));
    }

    private static String escape(String text) {
        return (null == text) ? "" : StringUtil.sanitizeXmlString(text);
    }
}
