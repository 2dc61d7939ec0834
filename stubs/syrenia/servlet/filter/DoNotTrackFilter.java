// Stand-in for the outside filter DoNotTrackFilter (doNotTrack cookie): it hands every request on unchanged.
package syrenia.servlet.filter;

public class DoNotTrackFilter extends PassThroughFilter {
}
