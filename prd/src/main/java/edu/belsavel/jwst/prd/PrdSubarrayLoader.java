package edu.belsavel.jwst.prd;

import static com.google.common.base.Preconditions.checkNotNull;
import static edu.belsavel.util.XmlReadSupport.getDoubleValue;
import static edu.belsavel.util.XmlReadSupport.getIntValue;
import static edu.belsavel.util.XmlReadSupport.getTextValue;
import static java.lang.String.format;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import edu.belsavel.CoSI.Cosi;
import edu.belsavel.CoSI.CosiConstraint;
import edu.belsavel.CoSI.CosiObject;
import edu.belsavel.apt.utilities.compatibility.Project;
import edu.belsavel.jwst.prd.FrameTime.FrameTimeBuilder;
import edu.belsavel.jwst.prd.FrameTime.StripeParams;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * T is the nested map built by the projections, one map level per projection, with a FrameTime at
 * each leaf. T must match that depth because of the unchecked cast in updateForOSSVersionChange.
 */
public abstract class PrdSubarrayLoader<T> {

	private final Project oss;
	private final Map<SubarrayKey, Set<String>> fAvailableVersions;
	private final CosiObject<T> fSubarrayMap = new CosiObject<>();
	private final List<List<FrameTime>> fFrameTimes;
	private final List<Function<FrameTime, ?>> fFrameTimeProjections;


	/**
	 * Creates a new PrdSubarrayLoader.
	 *
	 * @param rootElement The element containing all of the subarray elements for a single instrument.
	 * @param oss OSS version to use for subarray availability.
	 * @param frameTimeProjections A list of functions to perform recursive projection on the {@link FrameTime}
	 * for computing the correct frame time elements.
	 */
	PrdSubarrayLoader(Element rootElement, Project oss, List<Function<FrameTime, ?>> frameTimeProjections) {
		// fFrameTimes, fFrameTimeProjections and oss must all be set before
		// updateForOSSVersionChange, which reads all three.
		checkNotNull(oss);

		// This calls the overridable loadSubarrayElements from the constructor, so an override
		// runs before subclass fields are initialised and must not depend on them.
		fFrameTimes = loadSubarrayFrameTimes(ImmutableList.copyOf(loadSubarrayElements(rootElement)));
		fFrameTimeProjections = frameTimeProjections;
		fAvailableVersions = groupBySubarrayKey(fFrameTimes);
		this.oss = oss;
		updateForOSSVersionChange();
		Cosi.completeInitialization(this, PrdSubarrayLoader.class);
	}


	/**
	 * Group the provided {@link FrameTime}s and select for each group the latest version not after
	 * the chosen OSS version, or the earliest version if there is none.
	 *
	 * @param oss Chosen version of the OSS to use
	 * @param projections List of projections for grouping the {@link FrameTime}s
	 * @param subarrayList List of {@link FrameTime}s over which to compute groupings
	 * @return subarray map of subarray names to frametime values
	 */
	private Map<?, ?> partitionFrameTimeElements(Project oss, List<Function<FrameTime, ?>> projections, List<FrameTime> subarrayList) {
		// Checked only when assertions are enabled. With an empty list, get(0) throws
		// IndexOutOfBoundsException.
		assert(projections.size() >= 1);

		// groupingBy throws NullPointerException if a projection returns null for any FrameTime.
		final Map<?, List<FrameTime>> stage1 = subarrayList.stream()
				.collect(Collectors.groupingBy(projections.get(0), Collectors.toList()));

		// At the last level the key must be the subarray name, as the assertion checks. Entries
		// that differ only in readout pattern fall into the same group, and one of them is chosen.
		// Example: for versions A < B < C, an OSS between B and C selects B, and an OSS before A
		// falls back to A.
		if (projections.size() == 1) {
			return stage1.entrySet().stream()
					.collect(Collectors.toMap(Entry::getKey, entry -> {
							assert(entry.getValue().stream()
									.map(FrameTime::getSubarrayName)
									.allMatch(entry.getKey()::equals));
							return entry.getValue().stream()
									.filter(element -> oss.equalOrAfter(element.ossVersion()))
									.max(Comparator.comparing(FrameTime::ossVersion, oss::compare))
									.stream()
									.findFirst()
									.orElseGet(getClosestLegalFrametime(oss, entry));
					}));
		} else {
			// Each recursion strips one projection and adds one map level.
			return stage1.entrySet().stream()
					.collect(Collectors.toMap(Entry::getKey,
							entry ->
								partitionFrameTimeElements(oss, projections.subList(1, projections.size()), entry.getValue())
				));

		}
	}


	/**
	 * The fallback returns the earliest version in the group. get cannot fail, because groupingBy
	 * never produces an empty group.
	 */
	private Supplier<FrameTime> getClosestLegalFrametime(Project oss,
			Entry<?, List<FrameTime>> entry) {
		return () -> entry.getValue().stream()
				.min(Comparator.comparing(FrameTime::ossVersion, oss::compare))
				.get();
	}


	/**
	 * Load the full {@link FrameTime} tree from a list of XML {@link Element}s.
	 *
	 * @param subarrays List of sub {@link Element}s for each instrument
	 * @return List of all {@link FrameTime}s for each {@link Element}
	 */
	private List<List<FrameTime>> loadSubarrayFrameTimes(List<Element> subarrays) {
		// The result has one list per Subarray element, in document order. Subarray-level fields
		// are set once on a shared builder; only frame read time, output count and readout pattern
		// change between builds.
		return subarrays.stream()
				.map(element -> {
					FrameTimeBuilder frameTimeBuilder = loadSubarrayFields(element);

					// getElementsByTagName searches all descendants, so only the first
					// StripeParams anywhere under the element is used.
					NodeList stripeParams = element.getElementsByTagName("StripeParams");
					if (stripeParams.getLength() > 0) {
						loadStripeParams((Element) stripeParams.item(0), frameTimeBuilder);
					}

					final NodeList frameTimes = element.getElementsByTagName("FrameTime");
					return IntStream.range(0, frameTimes.getLength())
							.mapToObj(frameTimes::item)
							.map(Element.class::cast)
							.map(frameTimeElement -> {
								loadFrameTimeFields(frameTimeBuilder, frameTimeElement);
								return frameTimeBuilder.build();
							})
							.collect(Collectors.toList());
				})
				.collect(Collectors.toList());
	}

	private void loadStripeParams(Element stripeParams, FrameTimeBuilder frameTimeBuilder) {
		int reads1 = getIntValue(stripeParams, "Reads1");
		int reads2 = getIntValue(stripeParams, "Reads2");
		int numSuperStripes = getIntValue(stripeParams, "Num_Superstripes");

		// This sets the superstripe flag only for a positive count. setNircamSourceType sets the
		// ASIC stripe flag for a count of exactly zero, so the two flags never both hold.
		frameTimeBuilder.setIsSuperStripe(numSuperStripes > 0);
		frameTimeBuilder.setStripeParams(new StripeParams(reads1, reads2, numSuperStripes));
	}

	protected T subarrayMap() {
		return fSubarrayMap.get();
	}

	Map<SubarrayKey, Set<String>> getAvailableVersions() {
		return fAvailableVersions;
	}

	/**
	 * Simply retrieves the individual subarray childNodes from the root PRD element.
	 *
	 * @param rootElement The root element of the PRD
	 * @return The list of subarray elements selected from the PRD
	 */
	protected List<Element> loadSubarrayElements(Element rootElement) {
		// Matches Subarray elements at any depth. Elements with no FrameTime child are dropped and
		// never become entries.
		NodeList nodes = rootElement.getElementsByTagName("Subarray");
		return IntStream.range(0, nodes.getLength())
				.mapToObj(nodes::item)
				.map(Element.class::cast)
				.filter(element -> element.getElementsByTagName("FrameTime").getLength() > 0)
				.collect(Collectors.toList());
	}

	private FrameTimeBuilder loadSubarrayFields(Element element) {
		final FrameTimeBuilder builder = FrameTimeBuilder.getBuilder();
		setNircamSourceType(builder, element);
		return builder
			.setRows(getIntValue(element, "Rows"))
			.setColumns(getIntValue(element, "Columns"))
			.setNumResetRows(getIntValue(element, "NumResetRows"))
			.setOssVersion(getTextValue(element, "OSS_Version"))
			.setInstrument(getTextValue(element, "Instrument"))
			.setSubarrayName(getTextValue(element, "SubarrayName"))
			.setNImagesMax(getIntValue(element, "nImages_max"))
			.setNRowsPktMax(getIntValue(element, "nRowsPkt_max"));
	}


	/**
	 * Loads the frame read time, number of outputs and readout pattern into the builder.
	 *
	 * @param frameTimeBuilder The builder to modify and construct into similar frametimes
	 * @param root The root element to load the frame time fields from
	 */
	protected void loadFrameTimeFields(FrameTimeBuilder frameTimeBuilder, Element root) {
		frameTimeBuilder
			.setFrameReadTime(getDoubleValue(root, "FrameReadTime"))
			.setNumOutputs(getIntValue(root, "NumOutputs"))
			.setReadoutPattern(getTextValue(root, "ReadoutPattern"));
	}

	private void setNircamSourceType(FrameTimeBuilder builder, Element root) {
		NodeList nircamCorners = root.getElementsByTagName("NIRCamCorners");
		// The first NIRCamCorners with a recognised mode decides the type, and unrecognised modes
		// are skipped. At most one of point, extended or grism is set; otherwise the builder's own
		// defaults stand.
		for (int i = 0; i < nircamCorners.getLength(); i++) {
			Element corners  = (Element) nircamCorners.item(i);
			if (getTextValue(corners, "NRCMode").equals("PointSrc")
			|| getTextValue(corners, "NRCMode").equals("PtSrc_SPS")) {
				builder.setIsPointSource(true);
				break;
			}
			else if (getTextValue(corners, "NRCMode").equals("ExtdSrc")
			|| getTextValue(corners, "NRCMode").equals("FULL_SPS")) {
				builder.setIsExtendedSource(true);
				break;
			}
			else if (getTextValue(corners, "NRCMode").equals("GrismTimeSeries")) {
				builder.setIsSubGrism(true);
				break;
			}
		}

		NodeList stripeList = root.getElementsByTagName("StripeParams");
		if (stripeList.getLength() > 0 && getIntValue((Element) stripeList.item(0), "Num_Superstripes") == 0) {
			builder.setIsAsicStripe(true);
		}
	}

	/**
	 * Entries with the same key merge their OSS version sets instead of throwing.
	 */
	private Map<SubarrayKey, Set<String>> groupBySubarrayKey(List<List<FrameTime>> subarrays) {
		return subarrays.stream()
				.flatMap(Collection::stream)
				.collect(Collectors.toMap(
						this::subarrayElementKey,
						element -> ImmutableSet.of(element.ossVersion()),
						(elements1, elements2) -> Sets.union(elements1, elements2).immutableCopy()));
	}

	/**
	 * Create a key that uniquely identifies a subarray element across OSS versions.
	 *
	 * @param subarray The {@link FrameTime} to compute the key of
	 * @return A key for identifying {@link FrameTime} elements across OSS versions
	 */
	private SubarrayKey subarrayElementKey(FrameTime subarray) {
		// The OSS version is left out of the key so that every version of one subarray groups
		// together.
		return new SubarrayKey(
				subarray.getInstrument(),
				subarray.getSubarrayName(),
				subarray.getReadoutPattern(),
				subarray.getNumOutputs());
	}

	/**
	 * Utility class for uniquely identifying subarray elements across OSS versions.
	 */
	public static final class SubarrayKey {

		private final String instrument;
		private final String subarrayName;
		private final String readoutPattern;
		private final int numOutputs;

		/**
		 * Nulls are rejected here so that equals can call equals on each field without null
		 * checks.
		 */
		public SubarrayKey(String instrument, String subarrayName, String readoutPattern, int numOutputs) {
			checkNotNull(instrument);
			checkNotNull(subarrayName);
			checkNotNull(readoutPattern);
			this.instrument = instrument;
			this.subarrayName = subarrayName;
			this.readoutPattern = readoutPattern;
			this.numOutputs = numOutputs;
		}

		@Override
		public int hashCode() {
			return Objects.hash(instrument, subarrayName, readoutPattern, numOutputs);
		}

		@Override
		public boolean equals(Object object) {
			if (!(object instanceof SubarrayKey)) {
				return false;
			}
			final SubarrayKey that = (SubarrayKey) object;
			return instrument.equals(that.instrument)
					&& subarrayName.equals(that.subarrayName)
					&& readoutPattern.equals(that.readoutPattern)
					&& numOutputs == that.numOutputs;
		}

		@Override
		public String toString() {
			return String.format("KEY: [%s, %s, %s, %s]", instrument, subarrayName, readoutPattern, numOutputs);
		}
	}

	/**
	 * Rebuilds the whole map from all loaded FrameTimes rather than from the previous map, so
	 * repeated runs with the same OSS give the same result.
	 */
	@CosiConstraint
	@SuppressWarnings("unchecked")
	private void updateForOSSVersionChange() {
		Logger.getLogger(getClass().getCanonicalName())
				.fine(format("Recomputing available subarrays based on OSS version %s", oss.getVersion()));

		final Map<?, ?> subarrays = partitionFrameTimeElements(oss, fFrameTimeProjections,
				fFrameTimes.stream().flatMap(Collection::stream).collect(Collectors.toList()));

		// Unchecked: if T does not match the nesting depth of the projections, a
		// ClassCastException appears only at the point of use.
		fSubarrayMap.set((T) subarrays);
	}
}
