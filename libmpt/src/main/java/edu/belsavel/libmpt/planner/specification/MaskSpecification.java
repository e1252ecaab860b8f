/*
 * Names a mask and holds its mask string. Its report entry is a single cell holding the name, or
 * "None" when the name is null or empty.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.utilities.io.TabularReportBuilder;

public class MaskSpecification extends PlannerOptionSpecification {

    private final String fName;
    private final String fMask;

    public MaskSpecification(String name, String mask) {
        fName = name;
        fMask = mask;
    }

    public String getName() {
        return fName;
    }

    public String getMask() {
        return fMask;
    }

    @Override
    public void addDescription(TabularReportBuilder table) {
        table.appendDataRow(toDescription(getName()));
    }
}
