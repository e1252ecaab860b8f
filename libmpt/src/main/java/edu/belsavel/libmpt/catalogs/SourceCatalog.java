/*
 * Defines a catalog of sources with a reference pointing, a name, a uid and a set of candidates. A
 * catalog counts as top level when getCatalog returns itself, which the default does.
 */
package edu.belsavel.libmpt.catalogs;

import edu.belsavel.util.coords.Coords;

import java.util.List;
import java.util.Set;

public interface SourceCatalog
  {

  default SourceCatalog getCatalog()
    {
    return this;
    }


  default boolean isTopLevelCatalog()
    {
    return getCatalog() == this;
    }

  List<? extends Source> getSources();

  Source getSource(int id);

  Coords getReferencePointing();

  String getName();

  String getUid();

  Set<? extends Source> getCandidates();


  default String calculateCandidateSetUid()
    {
    String name = getName();
    if (name == null || name.isEmpty())
      {
      name = "Unnamed Candidate Set";
      }

    // Example: an unnamed catalog holding 3 sources whose top-level catalog has uid X yields
    // "Unnamed Candidate Set (3 sources) of X".
    name += " (" + getSources().size() + " sources)";

    SourceCatalog topLevelParent = getCatalog();
    if (topLevelParent != null)
      {
      name += " of " + topLevelParent.getUid();
      }

    return name;
    }


  }
