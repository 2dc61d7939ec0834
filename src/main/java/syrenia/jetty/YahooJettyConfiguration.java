/*
 * Prepares each web application before it is configured. It installs the error handler and sets
 * the defaults and override descriptors under a root directory. It also makes sure a session
 * handler exists and clears its session id path parameter name.
 */
package syrenia.jetty;

import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.util.log.Log;
import org.eclipse.jetty.util.log.Logger;
import org.eclipse.jetty.webapp.AbstractConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

import syrenia.jetty.error.YahooErrorHandler;

/**
 * Jetty configuration that installs the error handler and the pre/post web descriptors.
 */
public class YahooJettyConfiguration extends AbstractConfiguration {
    private static final Logger LOG = Log.getLogger(YahooJettyConfiguration.class);
    
    @Override
    public void preConfigure(final WebAppContext context) throws Exception  {
        super.preConfigure(context);
        
        // Once the context has started, only the superclass step runs.
        if (context.isStarted()) {
            if (LOG.isDebugEnabled()) LOG.debug("Cannot configure webapp after it is started");
            return;
        }

        if (LOG.isDebugEnabled()) LOG.debug("Configuring yahoo-error-handler");
        context.setErrorHandler(new YahooErrorHandler());

	String root = System.getenv("ROOT");
	if (null == root) {
	    root = "/home/y";
        }
	String prepath = "file://"+root+"/libexec/syrenia_jetty/etc/yahoo_pre_web.xml";
	String postpath = "file://"+root+"/libexec/syrenia_jetty/etc/yahoo_post_web.xml";

	LOG.info("Loading pre webdefault from: "+prepath);
        context.setDefaultsDescriptor(prepath);

	LOG.info("Loading post webdefault from: "+postpath);
        context.addOverrideDescriptor(postpath);

        SessionHandler sessionHandler = context.getSessionHandler();
        if (null==sessionHandler) {
            sessionHandler = new SessionHandler();
            context.setSessionHandler(sessionHandler);
        }
        // A null name stops Jetty from carrying session ids as a URL path parameter.
        sessionHandler.getSessionManager().setSessionIdPathParameterName(null);
    }
}
