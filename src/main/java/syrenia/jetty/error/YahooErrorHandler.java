/*
 * Jetty error handler that renders error pages through an ErrorLogic instance and sends them with
 * an exact content length. For GET, POST and HEAD requests, handle applies the content type,
 * encoding and headers from ErrorLogic, then calls the inherited handleErrorPage, which in Jetty's
 * ErrorHandler reaches the overridden writeErrorPage. The page is built in an in-memory ISO-8859
 * buffer before anything is sent. writeErrorPage builds the page from the status code, its reason
 * phrase and any exception stored on the request.
 */
package syrenia.jetty.error;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.HttpGenerator;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;
import org.eclipse.jetty.server.handler.ErrorHandler;
import org.eclipse.jetty.util.ByteArrayISO8859Writer;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;

import syrenia.filter.ErrorLogic;

/**
 Error handler that renders Jetty error pages through {@link ErrorLogic}.
*/
public class YahooErrorHandler extends ErrorHandler {
  private final static Logger LOG = Log.getLogger(YahooErrorHandler.class);
  
  private static final String YINST_PACKAGE_PREFIX = "syrenia_jetty__";
  /**
   * Each handler owns one ErrorLogic, and getErrorLogic returns that same object, so changes made
   * through it affect every later page.
   */
  private final ErrorLogic errorLogic = new ErrorLogic(YINST_PACKAGE_PREFIX);
  
  public ErrorLogic getErrorLogic() {
      return errorLogic;
  }

  @Override
  public void handle(String target, Request baseRequest, 
                     HttpServletRequest request, HttpServletResponse response) 
    throws IOException {

    // The request is marked handled before the method check, so other methods end with no error
    // body.
    baseRequest.setHandled(true);

    // Only GET, POST and HEAD requests get an error page.
    String method = request.getMethod();
    if (!method.equals(HttpMethod.GET.asString()) &&
        !method.equals(HttpMethod.POST.asString()) &&
        !method.equals(HttpMethod.HEAD.asString()))
      return;
       
    response.setContentType(errorLogic.getContentType());
    response.setCharacterEncoding(errorLogic.getCharacterEncoding());
    
    // Apply the response headers configured in ErrorLogic:
    for (String[] header: errorLogic.getHeaders()){
        response.setHeader(header[0], header[1]);
    }

    //Data included into error pages are encoded as ISO8859:
    ByteArrayISO8859Writer iso8859Writer = new ByteArrayISO8859Writer(4096);
    
    try {
        // A reason is only available from Jetty's own Response; any other response type passes
        // null.
        String reason = (response instanceof Response)
            ? ((Response)response).getReason()
            : null;

        handleErrorPage(request, iso8859Writer, response.getStatus(), reason);

        iso8859Writer.flush();    
    
        // The length is read after the flush so that it matches the bytes actually buffered.
        response.setContentLength(iso8859Writer.size());
        iso8859Writer.writeTo(response.getOutputStream());    
        iso8859Writer.destroy();
    }
    finally {
      // Runs even when rendering throws, so the buffer is always closed.
      iso8859Writer.close();
    }
  }
  

  @Override
  protected void writeErrorPage(HttpServletRequest request,
                                Writer writer,
                                int code,
                                String errorMessage,
                                boolean showStacks)
    throws IOException {
    final Throwable throwable = (Throwable)
        request.getAttribute("javax.servlet.error.exception");
    
    try {
        final byte[] reasonBuffer = HttpGenerator.getReasonBuffer(code);
        // Codes with no standard reason phrase give a null buffer, which becomes the literal text
        // "null".
        final String reason = (null == reasonBuffer)
            ? "null"
            : new String(reasonBuffer);
        
        String errorPage = errorLogic.getPage(
                errorMessage, throwable, code, reason,
                request.isSecure());

        // With a null writer the page is built but discarded.
        if(null != writer){
            writer.write(errorPage);
        }
    } catch (RuntimeException e) {
        LOG.warn("Could not send error response", e);
    } catch (IOException e) {
        LOG.warn("Could not send error response", e);
    }
  }
}
