// Stand-in for the outside filter CookieDataFilter (cookie policy): it hands every request on unchanged.
package syrenia.cookie;

import syrenia.servlet.filter.PassThroughFilter;

public class CookieDataFilter extends PassThroughFilter {
}
