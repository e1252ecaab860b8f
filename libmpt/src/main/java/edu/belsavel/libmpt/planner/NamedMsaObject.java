package edu.belsavel.libmpt.planner;

/**
 * Base of the planner's named objects. Equality stays identity: unnamed configurations, exposures
 * and stats are kept in sets before they get their names.
 */
public class NamedMsaObject implements INamedMsaObject {

    private String name;

    public NamedMsaObject() {
    }

    public NamedMsaObject(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
