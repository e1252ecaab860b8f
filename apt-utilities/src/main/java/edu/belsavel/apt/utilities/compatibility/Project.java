package edu.belsavel.apt.utilities.compatibility;

import java.math.BigInteger;
import java.util.Comparator;

import edu.belsavel.CoSI.CosiObject;

/**
 * A project (e.g. an OSS release) with a version; versions are ordered by the project's
 * VersionComparator. The version is a Cosi value, so constraints that read it follow it.
 */
public class Project {
    private final String fName;
    private final CosiObject<String> fVersion;
    private final VersionComparator fComparator;

    public Project(String name, String version, VersionComparator comparator) {
        fName = name;
        fVersion = new CosiObject<>(version);
        fComparator = comparator;
    }

    public String getVersion() {
        return fVersion.get();
    }

    public int compare(String version1, String version2) {
        return fComparator.compare(version1, version2);
    }

    /**
     * True when this project's version is the given one or later.
     */
    public boolean equalOrAfter(String version) {
        return compare(getVersion(), version) >= 0;
    }

    @Override
    public String toString() {
        return fName + " " + getVersion();
    }

    /**
     * Orders version strings.
     */
    public interface VersionComparator extends Comparator<String> {
        /**
         * Dotted versions compared component by component, numerically where both components are
         * numbers ("100.0" after "8.1"); a missing component counts as 0.
         */
        VersionComparator stringVersionComparator = (v1, v2) -> {
            String[] a = v1.trim().split("\\.");
            String[] b = v2.trim().split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                String x = i < a.length ? a[i] : "0";
                String y = i < b.length ? b[i] : "0";
                int result = x.matches("\\d+") && y.matches("\\d+")
                        ? new BigInteger(x).compareTo(new BigInteger(y))
                        : x.compareTo(y);
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        };
    }
}
