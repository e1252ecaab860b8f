/*
 * Wraps a boolean in a CosiObject, created only through the static make factory.
 */
package edu.belsavel.CoSI;

/**
 * A CosiObject holding a Boolean.
 */
public class CosiBoolean extends CosiObject<Boolean> {

    private CosiBoolean(boolean initial) {
        super(initial);
    }

    public static CosiBoolean make(boolean initial) {
        return new CosiBoolean(initial);
    }
}
