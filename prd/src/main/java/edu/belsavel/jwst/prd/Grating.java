/*
 * A named grating; the one named exactly PRISM counts as a prism.
 */
package edu.belsavel.jwst.prd;

public interface Grating {
    
    String name();
    
    default boolean isPrism() {
        return "PRISM".equals(name());
    }

}
