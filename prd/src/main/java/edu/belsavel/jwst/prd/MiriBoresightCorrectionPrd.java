/*
 * Loads MIRI boresight corrections from a whitespace-separated text file and answers offset
 * lookups by aperture and filter name. readFile turns each kept line into a Correction and groups
 * them by aperture id. The constructor folds those groups into a two-level aperture-then-filter
 * map of offsets. getOffset maps a FULL aperture name to its MASK name before looking it up, so
 * readFile's result must reach the constructor before any lookup.
 */
package edu.belsavel.jwst.prd;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MiriBoresightCorrectionPrd {

	/**
	 * Aperture id to filter name to (x, y) offset; filled once by the constructor and only read
	 * afterwards.
	 */
	private Map<String, Map<String, Point2D.Double>> fCorrectionMap = new HashMap<>();

	public static Map<String, List<Correction>> readFile(Function<String, InputStream> opener, String fileName) {
		// Open the file
		InputStream stream = opener.apply(fileName);
		if (stream == null) {
			throw new IllegalStateException("Error opening stream to " + fileName);
		}

		// Read, parse, and process file
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
			// Each kept line needs at least four whitespace-separated fields; for example "A F 0.5
			// -1.25" becomes aperture A, filter F, offset (0.5, -1.25). Too few fields or a
			// non-numeric offset throws from the Correction constructor, and the handler below
			// does not catch that.
			return reader.lines()
					.filter(aLine -> !aLine.isEmpty()) // Ignore/remove blank lines
					.filter(aLine -> !aLine.startsWith("#")) // Ignore/remove comment lines
					.map(aLine -> aLine.split("\\s+"))
					.map(fields -> new Correction(fields))
					.collect(Collectors.groupingBy(correction -> correction.fApertureId));
		}
		catch (IOException | UncheckedIOException e) {
			throw new IllegalStateException("Error loading or processing MIRI boresight correction file " + fileName, e);
		}
	}

	public MiriBoresightCorrectionPrd(Map<String, List<Correction>> correctionMap) {
		for (String aperture : correctionMap.keySet()) {
			// toMap throws IllegalStateException if one aperture lists the same filter name twice.
			fCorrectionMap.put(
					aperture,
					correctionMap.get(aperture).stream().map(
							correction -> Map.entry(correction.fFilterName, correction.fOffset)
					)
					.collect(Collectors.toMap(
							entry -> entry.getKey(),
							entry -> entry.getValue()))
			);
		}
	}

	public Point2D.Double getOffset(String apertureName, String filterName) {
		// Match a FULL aperture to the correction values for the corresponding MASK aperture.
		String maskApertureName = apertureName.replace("FULL", "MASK");

		// replace swaps every occurrence, so a name without FULL is looked up unchanged; an
		// unknown aperture and a known aperture lacking the filter both end in the exception
		// below.
		if (
			(fCorrectionMap.get(maskApertureName) != null) &&
			(fCorrectionMap.get(maskApertureName).containsKey(filterName))
		) {
			return fCorrectionMap.get(maskApertureName).get(filterName);
		}
		else {
			throw new IllegalArgumentException(
				String.format(
					"Offset for aperture+filter (%s + %s) not found in MIRI boresight correction PRD file",
					apertureName, filterName
				)
			);
		}
	}

	// Data structure for individual loaded corrections from the file
	private static class Correction {

		private String fApertureId;
		private String fFilterName;
		private Point2D.Double fOffset;

		private Correction(String[] fileLine) {
			this.fApertureId = fileLine[0];
			this.fFilterName = fileLine[1];
			this.fOffset = new Point2D.Double(
				Double.parseDouble(fileLine[2]),
				Double.parseDouble(fileLine[3])
			);
		}

	}

}
