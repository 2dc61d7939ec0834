/*
 * Subclass of HashSessionManager that adds no behaviour of its own.
 */
package syrenia.jetty;

import org.eclipse.jetty.server.session.HashSessionManager;

public class NullSessionManager extends HashSessionManager {
    
}
