/*
 * Serves as the fallback Jetty handler that claims any request no other handler has finished. A
 * GET for /favicon.ico is answered with icon bytes read once in the constructor. Every other
 * request gets status 404 and is passed to the error handler that is also built in the
 * constructor. The icon bytes and their fixed modification time are shared by all requests. If
 * loading the icon fails, the bytes stay null and favicon requests get the 404 path as well.
 */
package syrenia.jetty;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.IO;

import syrenia.filter.ErrorLogic;
import syrenia.jetty.error.YahooErrorHandler;
import syrenia.resource.Handler;

/**
 * This handler deals with the favicon.ico request and provides a
 * styled HTML response to all other 404 requests. 
 */
public class DefaultHandler extends AbstractHandler {
    private static final Logger LOG = Logger.getLogger(DefaultHandler.class);
    private byte[] _favIcon;    

    // instantiated once for its side effects before any favicon URL is opened
    static {
        new Handler();
    }
    private YahooErrorHandler _errorHandler;
    private long _favIconModified;

    {
	// The time is truncated to whole seconds because HTTP dates carry no milliseconds, so 1234567
	// ms becomes 1234000. Otherwise an If-Modified-Since value echoed back by a client could never
	// match.
	_favIconModified = (System.currentTimeMillis() / 1000) * 1000;
    }
    
    public DefaultHandler() {
        try {
            String url = ErrorLogic.getDefaultFavIconUrl();
            if(LOG.isDebugEnabled())
                LOG.debug("Loading favicon: " + url + " vs " + ErrorLogic.getDefaultFavIconUrl());
            // A bad URL or a read failure throws IOException, which is logged below and leaves
            // _favIcon null. The error handler is still created afterwards.
            InputStream favIconStream = new URL(url).openStream();
            try{
                _favIcon = IO.readBytes(favIconStream);
            } finally {
                favIconStream.close();
            }
        }
        catch (IOException e) {
            LOG.error("Can't load favicon.ico",e);
        }
        _errorHandler = new YahooErrorHandler();
    }
    
    public void handle(String target, Request baseRequest, HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Returns without writing when the response is already committed or an earlier handler
        // already handled the request.
        if(response.isCommitted() || baseRequest.isHandled()) {
            return;
        }
        // The request is marked handled before branching, so both the icon and the 404 paths count
        // as handled.
        baseRequest.setHandled(true);

        // A null _favIcon sends favicon requests down the 404 path.
        if (_favIcon!=null && 
            "GET".equals(request.getMethod()) && 
            "/favicon.ico".equals(request.getRequestURI())) {
                handleFavIcon(request, response);
        } else {
            response.setStatus(HttpServletResponse.SC_NOT_FOUND);
            _errorHandler.handle(target,baseRequest,request,response);
        }   
    }
    
    private void handleFavIcon(HttpServletRequest request, HttpServletResponse response) throws IOException{
	// getDateHeader returns -1 when the header is absent, which never matches. Only an exact match
	// gives 304, so any other date gets the full icon.
	if (request.getDateHeader(HttpHeader.IF_MODIFIED_SINCE.asString()) == _favIconModified) {
		response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
        } else {
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("image/x-icon");
		response.setContentLength(_favIcon.length);
		response.setDateHeader(HttpHeader.LAST_MODIFIED.asString(),_favIconModified);
		response.getOutputStream().write(_favIcon);
        }
    }

}
