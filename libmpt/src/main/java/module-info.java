/**
 * Every package is exported. java.desktop supplies the Swing dialogs and the AWT Point2D used by
 * this module.
 */
module edu.belsavel.libmpt {
  exports edu.belsavel.libmpt;
  exports edu.belsavel.libmpt.instrument;
  exports edu.belsavel.libmpt.model;
  exports edu.belsavel.libmpt.catalogs;
  exports edu.belsavel.libmpt.plan;
  exports edu.belsavel.libmpt.utilities;
  exports edu.belsavel.libmpt.configuration;
  exports edu.belsavel.libmpt.planner.rules;
  exports edu.belsavel.libmpt.providers;
  exports edu.belsavel.libmpt.planner.strategy;
  exports edu.belsavel.libmpt.planner;
  exports edu.belsavel.libmpt.planner.specification;
  exports edu.belsavel.libmpt.io.plan;
  exports edu.belsavel.libmpt.io.configuration;
  exports edu.belsavel.libmpt.io.planner.specification;
  exports edu.belsavel.libmpt.io;
  exports edu.belsavel.libmpt.io.plan.specification;
  // This package lies outside the edu.belsavel.libmpt namespace but is still exported, so the PRD
  // provider classes in it are visible to other modules.
  exports edu.belsavel.jwst.msa.prd;
  // Jackson databind gets deep reflective access to this package at run time only, which lets it
  // bind plan specification types to JSON without this package being opened to any other module.
  opens edu.belsavel.libmpt.io.plan.specification to com.fasterxml.jackson.databind;
  requires java.desktop;
  requires edu.belsavel.siaf;
  requires edu.belsavel.jwst.prd;
  requires com.google.common;
  requires jama;
  requires java.logging;
  requires edu.belsavel.apt.utilities;
  requires nom.tam.fits;
  requires edu.belsavel.utilities;
  requires javax.json;
  // The Jackson JDK 8 datatype module handles Optional and related JDK types, and it is required
  // alongside databind and core.
  requires com.fasterxml.jackson.datatype.jdk8;
  requires com.fasterxml.jackson.databind;
  requires com.fasterxml.jackson.core;
  requires edu.belsavel.CoSI;
  requires java.xml.bind;
}
