/*
 * Pairs a chosen slitlet with a sweet-spot value and reports both, with the sweet spot under the
 * label Minimum Throughput Allowed.
 */
package edu.belsavel.libmpt.planner.specification;

import edu.belsavel.libmpt.model.MsaSlitlet;
import edu.belsavel.libmpt.planner.rules.MsaSweetSpot;
import edu.belsavel.utilities.io.TabularReportBuilder;

public class SlitletSpecification<Slit extends MsaSlitlet, Sweet extends MsaSweetSpot> extends PlannerOptionSpecification {

	private final Slit fSlitlet;
	private final Sweet fSweetSpot;

	public SlitletSpecification(final Slit slitlet, final Sweet sweetSpot) {
		fSlitlet = slitlet;
		fSweetSpot = sweetSpot;
	}

	public Slit getSlitlet() {
		return fSlitlet;
	}

	public Sweet getSweetSpot() {
		return fSweetSpot;
	}

	@Override
	public void addDescription(final TabularReportBuilder builder) {
		// Both rows go through the inherited toDescription, so how the slitlet and the sweet spot
		// read in the report depends on that method.
		builder.appendDataRow("Slitlet", toDescription(getSlitlet()));
		builder.appendDataRow("Minimum Throughput Allowed", toDescription(getSweetSpot()));
	}
}
