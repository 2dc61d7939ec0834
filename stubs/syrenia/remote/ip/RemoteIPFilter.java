// Stand-in for the outside filter RemoteIPFilter (client IP behind a NAT or proxy): it hands every request on unchanged.
package syrenia.remote.ip;

import syrenia.servlet.filter.PassThroughFilter;

public class RemoteIPFilter extends PassThroughFilter {
}
