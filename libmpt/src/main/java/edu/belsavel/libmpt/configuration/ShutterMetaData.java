/*
 * Records why a shutter is activated and which sources it hits. A TARGET reason requires exactly
 * one source, and INVALID marks metadata as not valid. Each reason converts to and from a
 * one-letter abbreviation. Equality compares the reason and then the sources pairwise, in
 * iteration order.
 */
package edu.belsavel.libmpt.configuration;

import com.google.common.base.Preconditions;

import edu.belsavel.libmpt.catalogs.Source;

import java.util.Collection;
import java.util.Iterator;

public class ShutterMetaData
  {

  private final Collection<Source> fSources;
  private final Reason fReason;


  /**
   * Constructor for a ShutterMetaData instance.
   *
   * @param sources The sources activated by the shutter.  This can be none (e.g. a background shutter
   *                which doesn't hit any sources) or many sources; a TARGET shutter must have exactly one.
   * @param reason  The reason for activation of this shutter.
   */
  public ShutterMetaData(Collection<Source> sources, Reason reason)
    {
    fSources = Preconditions.checkNotNull(sources);
    // A TARGET with zero or two sources throws IllegalArgumentException, with the sources' string
    // form as the message; the other reasons accept any count, including none.
    Preconditions.checkArgument(
            !(reason == Reason.TARGET && fSources.size() != 1),
            sources
    );
    fReason = reason;
    }

  public Collection<Source> getSources()
    {
    return fSources;
    }

  public Source getFirstSource()
    {
    // Returns null for an empty collection; otherwise returns the first element in the
    // collection's iteration order.
    if (fSources == null || fSources.isEmpty())
      {
      return null;
      }

    return fSources.iterator().next();
    }

  public Reason getReason()
    {
    return fReason;
    }

  public boolean isValid()
    {
    // Valid equals not INVALID
    return fReason != Reason.INVALID;
    }

  public boolean isBackground()
    {
    return fReason == Reason.BACKGROUND;
    }

  @Override
  public boolean equals(Object o)
    {
    if (o == null || o.getClass() != getClass())
      {
      return false;
      }

    ShutterMetaData other = (ShutterMetaData) o;
    if (other.fReason != fReason)
      {
      return false;
      }

    if (other.getSources().size() != getSources().size())
      {
      return false;
      }

    // The sizes already match, so walking both collections in step never runs past the other's
    // end; the same sources in a different iteration order compare unequal.
    final Iterator<Source> iter = other.getSources().iterator();
    for (Source source : getSources())
      {
      if (!source.equals(iter.next()))
        {
        return false;
        }
      }

    return true;
    }

  @Override
  public int hashCode()
    {
    // Hashes only the sources, so metadata that differs only in reason shares a hash code.
    return 7 * fSources.hashCode();
    }
  
    public enum Reason
        {
        TARGET("t"), BACKGROUND("b"), CONTAMINATED_TARGET("c"), INVALID("i");

        private final String fAbbreviation;

        Reason(String abbreviation)
            {
            fAbbreviation = abbreviation;
            }

        public String getAbbreviation()
            {
            return fAbbreviation;
            }

        /**
         * Scans every reason in turn; an unknown or null abbreviation throws
         * IllegalArgumentException.
         */
        public static Reason getReason(String abbreviation)
            {
            for (Reason reason : Reason.values())
                {
                if (reason.getAbbreviation().equals(abbreviation))
                    {
                    return reason;
                    }
                }
            throw new IllegalArgumentException("No reason for abbreviation: " + abbreviation);
            }
        }

  }
