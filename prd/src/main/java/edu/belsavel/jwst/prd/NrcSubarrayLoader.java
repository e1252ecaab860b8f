/*
 * Answers NIRCam subarray questions from PRD subarray data held by the base class. The two
 * projections make subarrayMap() a map from NumOutputs to a map from subarray name to the
 * FrameTime chosen for the current OSS version. Most getters find the default output count with
 * getDefaultNumOutputs and read one field of that variant; the NIRCam frame-read-time, nImages and
 * nRowsPkt getters take the output count from the caller.
 */
package edu.belsavel.jwst.prd;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.apt.utilities.compatibility.Project;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

class NrcSubarrayLoader extends PrdSubarrayLoader<Map<Integer, Map<String, FrameTime>>> {

	NrcSubarrayLoader(Element inputElement, Project inputOSS) {

		// Order matters: the base class groups first by NumOutputs and then by subarray name,
		// which fixes the nesting every lookup here indexes.
		super(inputElement, inputOSS,
				List.of(FrameTime::getNumOutputs,
						FrameTime::getSubarrayName));

		Cosi.completeInitialization(this, NrcSubarrayLoader.class);
	}

	int getRows(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).getRows();
	}

	int getColumns(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).getColumns();
	}

	int getNumResetRows(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).getNumResetRows();
	}

	double getFrameReadTime(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).getFrameReadTime();
	}

	double getNirCamFrameReadTime(String subarrayName, Integer numOutputs) {
		// Returns 0 when the subarray has no variant with numOutputs; an output count absent from
		// the map makes get return null, and the call throws NullPointerException.
		double frameReadTime = 0.;
		if (subarrayMap().get(numOutputs).containsKey(subarrayName)) {
			frameReadTime = subarrayMap().get(numOutputs).get(subarrayName).getFrameReadTime();
		}
		return frameReadTime;
	}

	boolean isPointSource(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).isPointSource();
	}

	boolean isExtendedSource(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).isExtendedSource();
	}

	boolean isSubGrism(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).isSubGrism();
	}

	boolean isAsicStripe(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).isAsicStripe();
	}

	boolean isSuperStripe(String subarrayName) {
		return this.getDefaultOutputVariant(subarrayName).isSuperStripe();
	}

	private FrameTime getDefaultOutputVariant(String subarrayName) {
		JwstPrdManager.getInstance();
		int defaultNumOutputs = getDefaultNumOutputs(subarrayName);
		return subarrayMap().get(defaultNumOutputs).get(subarrayName);
	}

	private boolean outputVariantExists(String subarrayName, int numOutputs) {
		// Requires subarrayMap to hold the numOutputs key; otherwise get returns null and this
		// throws NullPointerException.
		return subarrayMap().get(numOutputs).containsKey(subarrayName);
	}


	public int getDefaultNumOutputs(String subarrayName) {

		// Takes in a subarrayName and returns a single numOutputs value that represents
		// the *default* number of outputs that you will get for that subarray.
		// This number of outputs is also used as the number of outputs for
		// getFrameReadTime and the other default-variant lookups.

		int defaultNumOutputs;

		// Only the four names below may have both a 4-output and a 1-output variant; their default
		// comes from JwstPrdManager, and any other name with both throws.
		if (outputVariantExists(subarrayName, 4) && outputVariantExists(subarrayName, 1)) {

			// Get the default number of NumOutputs from the PRD, rather than using fixed 4 or 1.
			JwstPrdManager jwstPrdManager = JwstPrdManager.getInstance();

			switch (subarrayName) {
				case "FULL":
					defaultNumOutputs = jwstPrdManager.getNirCamFullDefaultOutputs();
					break;
				case "SUBGRISM64":
					defaultNumOutputs = jwstPrdManager.getNirCamGrism64DefaultOutputs();
					break;
				case "SUBGRISM128":
					defaultNumOutputs = jwstPrdManager.getNirCamGrism128DefaultOutputs();
					break;
				case "SUBGRISM256":
					defaultNumOutputs = jwstPrdManager.getNirCamGrism256DefaultOutputs();
					break;
				default:
					throw new UnsupportedOperationException("Unexpected multiple output subarray");
			}

			return defaultNumOutputs;
		}

		// With a single variant, a subarray present only under 4 outputs gives 4; anything else
		// gives 1, even if no 1-output variant exists.
		if (outputVariantExists(subarrayName, 4)) {
			defaultNumOutputs = 4;
		}
		else {
			defaultNumOutputs = 1;
		}

		return defaultNumOutputs;
	}


	public Set<Integer> getAllLegalNumOutputs() {
		return subarrayMap().keySet();
	}

	int getNImagesMax(String subarrayName, Integer numOutputs) {
		// No presence check here; a missing output count or subarray name throws
		// NullPointerException.
		return subarrayMap().get(numOutputs).get(subarrayName).getNImagesMax();
	}

	int getNRowsPktMax(String subarrayName, Integer numOutputs) {
		return subarrayMap().get(numOutputs).get(subarrayName).getNRowsPktMax();
	}

}
