/*
 * Keeps metadata for each shutter in a hash map. Lookups of shutters that were never set get a
 * shared default with no sources and reason INVALID.
 */
package edu.belsavel.libmpt.configuration;

import com.google.common.collect.ImmutableList;

import edu.belsavel.libmpt.instrument.InstrumentModel.ShutterIndex;

import java.util.HashMap;
import java.util.Map;

public class MapConfigurationMetaData implements ConfigurationMetaData.ModifiableConfigurationMetaData
  {

  private final Map<ShutterIndex, ShutterMetaData> fShutters = new HashMap<>();
  private static final ShutterMetaData DEFAULT = new ShutterMetaData(ImmutableList.of(), ShutterMetaData.Reason.INVALID);

  public void setShutterMetaData(ShutterIndex shutterIndex, ShutterMetaData metaData)
    {
    final ShutterMetaData oldMetaData = fShutters.get(shutterIndex);
    // Skips the write when the value is unchanged, or when there is no entry and the value equals
    // the default, because a lookup already returns the default in that case; replacing an
    // existing entry with the default still stores it.
    if (oldMetaData != null && oldMetaData.equals(metaData) || (oldMetaData == null && metaData.equals(DEFAULT)))
      {
      return;
      }
    else if (oldMetaData != null)
      {
      fShutters.remove(shutterIndex);
      }

    fShutters.put(shutterIndex, metaData);
    }


  @Override
  public ShutterMetaData getShutterMetaData(ShutterIndex shutterIndex)
    {
    ShutterMetaData shutter = fShutters.get(shutterIndex);
    if (shutter == null)
      {
      return DEFAULT;
      }
    return shutter;
    }


  }
