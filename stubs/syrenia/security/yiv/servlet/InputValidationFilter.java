// Stand-in for the outside filter InputValidationFilter (input validation): it hands every request on unchanged.
package syrenia.security.yiv.servlet;

import syrenia.servlet.filter.PassThroughFilter;

public class InputValidationFilter extends PassThroughFilter {
}
