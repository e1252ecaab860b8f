/*
 * Hands out MSA shutter configurations and quadrant geometry for each PRD version, through
 * MsaPrdResources and a resolver built from the given package. The current configuration is loaded
 * on first use and kept. Other versions are cached in a concurrent map as they load, and a version
 * that fails to load falls back to the current configuration with a warning. When the system
 * property apt.prd.version is set, it overrides both the current and the latest version.
 */
package edu.belsavel.jwst.prd.msa;

import edu.belsavel.apt.prd.PrdPackage;

import gov.nasa.gsfc.util.MessageLogger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MsaPrdManager<Shutters> {

    private final String fCurrentVersion;
    private final MsaResourceResolver fResolver;
    private final MsaShutterMapFactory<Shutters> factory;
    private final MsaPrdResources<Shutters> fMsaResources;
    /**
     * Keyed by version string. Only versions that loaded get an entry, because a failed load
     * records nothing.
     */
    private final ConcurrentMap<String, MsaStatePrd<Shutters>> fMsaStates = new ConcurrentHashMap<>();
    private MsaStatePrd<Shutters> fCurrentMsaSate = null;
    /**
     * The last version whose failure drew the user-facing warning, kept so that warning is not
     * repeated for the same version.
     */
    String fLastPrdDownloadFailureVersion = "";

    public MsaPrdManager(MsaShutterMapFactory<Shutters> factory, final PrdPackage pp) {
        fCurrentVersion = pp.version();
        fResolver = new MsaResourceResolver(pp);
        fMsaResources = new MsaPrdResources<Shutters>(factory, fResolver);
        this.factory = factory;
    }

    // Lazily loads the latest MSA state, falling back to the current version if that fails.
    private MsaStatePrd<Shutters> getCurrentMsaState() {
        // Once set, the field is reused by every later call. If both loads throw, the exception
        // propagates, the field stays null and the next call tries again.
        if (fCurrentMsaSate == null) {
            try {
                fCurrentMsaSate = fMsaResources.getMsaState(getLatestVersion());
            } catch (Exception e) {
                fCurrentMsaSate = fMsaResources.getMsaState(getCurrentVersion());
            }
        }
        return fCurrentMsaSate;
    }

    public Shutters getCurrentMsaShutterConfiguration() {
        return getCurrentMsaState().getMsaState();
    }

    public Shutters getMsaStateByVersion(String version) {
        // A null version, the current version and the string "0" all return the current
        // configuration without touching the cache.
        if (version == null || version.equals(getCurrentVersion()) || "0".equals(version)) {
            return getCurrentMsaShutterConfiguration();
        } else if (factory.isAllClosedVersion(version)) {
            return factory.allClosedConfiguration();
        } else {
            // Attempt to download MSA state file
            try {
                // computeIfAbsent records nothing when the loader throws, so a failed version is
                // tried again on its next request.
                fMsaStates.computeIfAbsent(version, fMsaResources::getMsaState);
            } catch (Exception e) {
                MessageLogger.getInstance().writeWarning("PrdManager.getMsaStateByVersion", "Could not get " +
                        version + " version of msa state. Using current version instead.");
                // The warning above is written on every failure, but this one only when the
                // failing version changes. Failures for A, A, then B write it for A once and then
                // for B.
                if (!fLastPrdDownloadFailureVersion.equals(version)) {
                    fLastPrdDownloadFailureVersion = version;
                    MessageLogger.getInstance().writeWarning(null,
                            String.format("Failed to download MSA configuration for PRD version '%s'." +
                                    " Plans built with this PRD will use PRD version '%s' instead.",
                                    version, getCurrentVersion())
                    );
                }
                return getCurrentMsaShutterConfiguration();
            }

            // Return MSA state file that was downloaded
            MessageLogger.getInstance().writeDebug(null,String.format("Using MSA State version '%s'", version));
            // Reads back the state cached by computeIfAbsent rather than its return value.
            return fMsaStates.get(version).getMsaState();
        }
    }

    public String getCurrentVersion() {
        return System.getProperty("apt.prd.version", fCurrentVersion);
    }

    public String getLatestVersion() {
        // Without the property, this uses the resolver's latest version, or the packaged version
        // if that Optional is empty.
        return System.getProperty("apt.prd.version", MsaResourceResolver.getLatestPrdVersion().orElse(fCurrentVersion));
    }

    public double getMsaShutterHeightMeters(int quadrant) {
        // Optional.get throws NoSuchElementException when the current state has no such quadrant.
        return getCurrentMsaState().getMsaQuadrant(quadrant).map(q -> q.getShutterHeightMeters()).get();  // FIXME Does not handle dynamically loaded MSA state files
    }

    public double getMsaShutterWidthMeters(int quadrant) {
        return getCurrentMsaState().getMsaQuadrant(quadrant).map(q -> q.getShutterWidthMeters()).get();  // FIXME Does not handle dynamically loaded MSA state files
    }

    public MsaFile.Quadrant getQuadrant(int quadrantNumber) {
        return getCurrentMsaState().getMsaQuadrant(quadrantNumber).get();
    }

    public MsaFile.Slit getSlit(int slitNumber) {
        return getCurrentMsaState().getMsaSlit(slitNumber);
    }

    public int getMsaColumnsPerQuadrant() { return MsaDimensions.getMaxColumnsPerQuadrant(); }

    public int getMsaRowsPerQuadrant() { return MsaDimensions.getMaxRowsPerQuadrant(); }

    public int getQuadrantGapInShutters() {
        // Gives the gap, in whole shutters, between the right edge of quadrant 1 and the reference
        // point of quadrant 3, using quadrant 1's shutter width for both steps. With 100 columns,
        // a width of 1.0E-4 and reference points 0.0102 apart, it computes (0.0102 - 0.0100) /
        // 1.0E-4 and rounds to 2.
        return Math.round((float) (getQuadrant(3).getReferencePointMeters().getX() - getQuadrant(1).getReferencePointMeters().getX() - getMsaColumnsPerQuadrant()*getMsaShutterWidthMeters(1)) / (float) getMsaShutterWidthMeters(1));
    }

    public MsaResourceResolver getMsaResolver() {
        return fResolver;
    }
}
