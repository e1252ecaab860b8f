package edu.belsavel.libmpt.planner.rules;

import edu.belsavel.libmpt.planner.NamedMsaObject;

/**
 * A contamination rule of an observation. It carries no settings.
 */
public class ContaminationRule extends NamedMsaObject {
}
