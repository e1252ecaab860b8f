package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.NamedMsaObject;

/**
 * A spatial preference of a target set. It carries no settings, and the PreferenceComparator
 * ranks every request equal under it.
 */
public class SpatialPreferenceRule extends NamedMsaObject {
}
