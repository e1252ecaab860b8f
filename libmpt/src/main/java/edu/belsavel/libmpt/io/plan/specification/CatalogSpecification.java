package edu.belsavel.libmpt.io.plan.specification;

import com.fasterxml.jackson.annotation.JsonProperty;

import edu.belsavel.libmpt.catalogs.SourceCatalog;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Stores only catalog names. On import they are matched by name against the catalogs passed in, so
 * a renamed catalog will not be found.
 */
@XmlRootElement(name = "catalog")
public class CatalogSpecification {

    @JsonProperty
    @XmlAttribute
    private String name;

    @JsonProperty
    @XmlAttribute
    private String primariesName;

    @JsonProperty
    @XmlAttribute
    private String fillersName;

    @JsonProperty
    @XmlElement(name = "primary")
    private List<SourceSpecification> primaries;

    @JsonProperty
    @XmlElement(name = "filler")
    private List<SourceSpecification> fillers;
    
    /**
     * No-argument constructor needed by JAXB and Jackson.
     */
    public CatalogSpecification() {
    	
    }
    
    CatalogSpecification(SourceCatalog inCatalog, SourceCatalog inPrimariesCatalog, SourceCatalog inFillersCatalog) {
        assert inCatalog != null;
        // Assertions may be disabled, so a null catalog gives a null name here instead of failing.
        name = inCatalog != null ? inCatalog.getName() : null;
        if (inPrimariesCatalog != null) {
            primariesName = inPrimariesCatalog.getName();
        }
        if (inFillersCatalog != null) {
            fillersName = inFillersCatalog.getName();
        }
    }
    
    /**
     * Search the indicated catalogs and return the catalog
     * having the name stored in this specification, or <code>null</code>
     * if no such catalog is found or there was no name.
     */
    SourceCatalog getCatalog(Collection<SourceCatalog> inCatalogs) {
        // Every catalog in inCatalogs must have a non-null name. If several catalogs share a name,
        // the first in iteration order wins.
        return inCatalogs.stream().filter(cat -> cat.getName().equals(name)).findFirst().orElse(null);
    }

    /**
     * Search the indicated catalogs and return optionally the catalog
     * having the name of the primary candidate list. If there is no such
     * list or if no such catalog is found, return an empty optional.
     */
    Optional<SourceCatalog> getPrimaryCatalog(Collection<SourceCatalog> inCatalogs) {
        // When primariesName is null, no catalog matches and the result is empty.
        return inCatalogs.stream().filter(cat -> cat.getName().equals(primariesName)).findFirst();
    }

    /**
     * Search the indicated catalogs and return optionally the catalog
     * having the name of the filler candidate list. If there is no such
     * list or if no such catalog is found, return an empty optional.
     */
    Optional<SourceCatalog> getFillerCatalog(Collection<SourceCatalog> inCatalogs) {
        return inCatalogs.stream().filter(cat -> cat.getName().equals(fillersName)).findFirst();
    }
    
}
