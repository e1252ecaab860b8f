/*
 * Serves as the base for planner option classes. Each subclass adds its own report rows and shares
 * the helpers that turn null or empty values into "None". All subclasses also inherit a reflective
 * toString.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.apt.utilities.Tuple2;
import edu.belsavel.utilities.StringUtils;
import edu.belsavel.utilities.io.TabularReportBuilder;

import java.util.Arrays;
import java.util.Objects;
import java.util.stream.Collectors;

public abstract class PlannerOptionSpecification {

    protected static final String NL = System.getProperty("line.separator");
    protected static final String NONE = "None";

    protected static String toDescription(boolean condition) {
        return condition ? "Yes" : "No";
    }

    /**
     * The overload is chosen by static type. A String goes to the String version and a primitive
     * boolean to Yes/No. A boxed Boolean lands here and prints "true" or "false".
     */
    protected static String toDescription(Object obj) {
        return (obj == null) ? NONE : obj.toString();
    }

    protected static String toDescription(String string) {
        return (StringUtils.isNullOrEmpty(string)) ? NONE : string;
    }

    public abstract void addDescription(TabularReportBuilder table);

    /**
     * Lists only the fields declared by the runtime class, not inherited ones, each as a Tuple2 of
     * name and value. A field that cannot be read shows "Illegal Access" instead of throwing.
     */
    @Override
    public String toString() {
        String classname = getClass().getSimpleName();
        String contents = Arrays.stream(getClass().getDeclaredFields())
                .map(field -> {
                    try {
                        field.setAccessible(true);
                        return Tuple2.of(field.getName(), Objects.toString(field.get(this))).toString();
                    } catch (IllegalAccessException exception) {
                        return Tuple2.of(field.getName(), "Illegal Access").toString();
                    }
                })
                .collect(Collectors.joining(", "));
        return String.format("%s [%s]", classname, contents);
    }
}
