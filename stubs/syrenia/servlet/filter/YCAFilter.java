// Stand-in for the outside filter YCAFilter (application id authentication): it hands every request on unchanged.
package syrenia.servlet.filter;

public class YCAFilter extends PassThroughFilter {
}
