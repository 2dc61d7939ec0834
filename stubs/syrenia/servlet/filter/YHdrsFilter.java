// Stand-in for the outside filter YHdrsFilter (headers): it hands every request on unchanged.
package syrenia.servlet.filter;

public class YHdrsFilter extends PassThroughFilter {
}
