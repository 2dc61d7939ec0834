// Stand-in for the outside filter SSLCrimeFilter (SSL CRIME policy): it hands every request on unchanged.
package syrenia.servlet.filter;

public class SSLCrimeFilter extends PassThroughFilter {
}
