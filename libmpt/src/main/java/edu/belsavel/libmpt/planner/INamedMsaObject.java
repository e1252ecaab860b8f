package edu.belsavel.libmpt.planner;

/**
 * An object of the planner that carries a user-visible name.
 */
public interface INamedMsaObject {

    String getName();

    void setName(String name);
}
