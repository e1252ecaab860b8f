/*
 * A grating paired with a filter, with a prism flag and a minimum multiplexing value.
 */
package edu.belsavel.jwst.prd;

public interface GratingFilter {
    
    String name();
    
    boolean isPrism();
    
    Filter getFilter();
    
    Grating getGrating();
    
    int getMultiplexingMinimum();

}
