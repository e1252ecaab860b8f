/*
 * Resolves a PRD resource name and version to an input stream. If the version matches the bundled
 * PRD package, files come from that package. Otherwise a file is read from a per-version cache
 * directory under the user's home, or, if that fails, downloaded from the hosting location into
 * the cache and then read. Failures are logged at debug level and reported as empty Optionals or
 * nulls, never as exceptions.
 */
package edu.belsavel.jwst.prd.msa;

import com.google.common.base.Charsets;

import edu.belsavel.apt.prd.PrdPackage;

import gov.nasa.gsfc.util.MessageLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;
import java.util.Scanner;

public class MsaResourceResolver {

  static final String SHUTTERS_MSL = "listMSA_CHK.msl";
  static final String FIELD_STOP_MSL = "listMSA_FieldStop.msl";
  static final String SHORT_MASK_MSL = "listMSA_ShortMask.msl";
  /**
   * A format pattern rather than a file name. The bundled lookup probes indices for it, while the
   * cache and download paths always use index 1.
   */
  public static final String MSA_JSON = "jwst_nirspec_msaoper_%04d.json";
  private static final String MSA_JSON_PATH = "msa_operability/" + MSA_JSON;
  static final String MSA_XML = "msa_state.xml";
  private static final String MSA_XML_PATH = "msa_stateXML/" + MSA_XML;
  static final String MSA_MSA = "MSA.msa";
  private static final String MSA_MSA_PATH = "msa_shutter_geometry/" + MSA_MSA;

  private static final String MPT_OPERABILITY_VERSION = "mpt_operability_version";
  /**
   * The download base can be overridden with the apt.prd.msa.url system property.
   */
  private static final String PRD_HOSTING_LOCATION = System.getProperty("apt.prd.msa.url", "https://resources.example/apt/external/prd/msa");
  /**
   * The cache root under the user's home. Each PRD version gets its own subdirectory here.
   */
  private static final String PRD_CACHE_DIRECTORY = String.format("%s%s.AptPrdCache", System.getProperty("user.home"), File.separator);

  private final PrdPackage fPrdPackage;

  MsaResourceResolver(PrdPackage prdPackage) {
    fPrdPackage = prdPackage;
  }

  /**
   * The \A delimiter makes the scanner return the whole response as one token, which is trimmed.
   * Any IOException, including an unreachable host, gives an empty Optional.
   */
  public static Optional<String> getLatestPrdVersion() {
    try {
      var url = new URL(String.format("%s/%s", PRD_HOSTING_LOCATION, MPT_OPERABILITY_VERSION));
      try (var scanner = new Scanner(url.openStream(), Charsets.UTF_8)) {
        return Optional.ofNullable(scanner.useDelimiter("\\A").next()).map(String::trim);
      }
    } catch (IOException e) {
      return Optional.empty();
    }
  }

  /**
   * Only the geometry file falls back to the bundled copy. Every other name returns null when not
   * found, which is what MsaPrdResources tests for.
   */
  public InputStream get(String filename, String prdVersion) {
    if (filename.equals(MSA_MSA)) {
      var builtInResource = String.format("msa_shutter_geometry/%s", MSA_MSA);
      return find(filename, prdVersion)
          .orElseGet(() -> {
            MessageLogger.getInstance().writeDebug(MsaResourceResolver.class,
                String.format("Loading '%s'", builtInResource));
            return fPrdPackage.getPrdFile(builtInResource);
          });
    }

    return find(filename, prdVersion).orElse(null);
  }

  public Optional<InputStream> find(String filename, String prdVersion) {
    // A matching bundled version uses the packaged files only: no cache read and no download.
    if (fPrdPackage.version().equals(prdVersion)) {
      // The requested version is the bundled PRD package, so use its built in files.
      return resolveJarResource(filename);
    }

    //
    // Look for file in the local cache.
    //
    if (MSA_JSON.equals(filename)) {
      // The JSON pattern becomes a concrete name, so "%04d" with 1 gives
      // jwst_nirspec_msaoper_0001.json.
      filename = String.format(MSA_JSON, 1);
    }

    var versionDir = FileSystems.getDefault().getPath(PRD_CACHE_DIRECTORY, prdVersion);
    var cachedFilePath = FileSystems.getDefault().getPath(PRD_CACHE_DIRECTORY, prdVersion, filename);

    InputStream cachedFile;
    try {
      // Throws when the cached file is absent, which sends control to the download.
      cachedFile = Files.newInputStream(cachedFilePath);
      MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Using cached resource '%s'", cachedFilePath));

      return Optional.of(cachedFile);
    } catch (Exception e) {
      MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Loading cache failed with exception: '%s'", e));
      // Cached file doesn't exist or couldn't be loaded for some reason.
      return downloadAndCacheResource(filename, prdVersion, versionDir, cachedFilePath);
    }
  }

  private Optional<InputStream> resolveJarResource(String filename) {
    var filePath = switch (filename) {
      case MSA_JSON -> findIndexedFilePath(MSA_JSON_PATH);
      case MSA_XML -> MSA_XML_PATH;
      case MSA_MSA -> MSA_MSA_PATH;
      default -> "";
    };

    var stream = fPrdPackage.getPrdFile(filePath);
    MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Using built in resource '%s'", filePath));

    if (stream == null) {
      MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, "But built in resource was not found, null InputStream");
    }

    return Optional.ofNullable(stream);
  }

  private Optional<InputStream> downloadAndCacheResource(String filename, String prdVersion, Path versionDir, Path cachedFilePath) {
    URL url;
    try {
      // The download URL is the hosting base, then the version, then the file name.
      url = new URL(String.format("%s/%s/%s", PRD_HOSTING_LOCATION, prdVersion, filename));
    } catch (Exception e) {
      MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Created URL failed with exception '%s'", e));
      return Optional.empty();
    }

    MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Attempting download of '%s'", url));

    try {
      try (var urlStream = url.openStream()) {
        Files.createDirectories(versionDir);
        // Bytes go to a temporary file that is then moved over the cached name. This way the
        // cached name never holds a partly written download.
        var cacheFile = File.createTempFile("XXXXX", "APTCACHE", versionDir.toFile());
        try (OutputStream outputStream = new FileOutputStream(cacheFile)) {
          var copiedBytes = urlStream.transferTo(outputStream);
          assert copiedBytes > 0;

          MessageLogger.getInstance().writeDebug(MsaResourceResolver.class,
              String.format("Downloaded '%s' and cached at '%s'", url, cachedFilePath));
          // Closed before the move so every byte is written out before the file is renamed into
          // place.
          outputStream.close();
          Files.move(cacheFile.toPath(), cachedFilePath, StandardCopyOption.REPLACE_EXISTING);
          return Optional.of(Files.newInputStream(cachedFilePath));
        } catch (Exception e) {
          MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Failed to load cache file %s", cacheFile));
          // On failure the temporary file is deleted and the exception is rethrown to the outer
          // catch, which logs it and returns empty.
          Files.deleteIfExists(cacheFile.toPath());
          throw e;
        }
      }
    } catch (Exception e) {
      MessageLogger.getInstance().writeDebug(MsaResourceResolver.class, String.format("Loading resource '%s' for version '%s' failed with exception '%s'", filename, prdVersion, e));
    }

    return Optional.empty();
  }

  /**
   * Probes indices 1 to 9999 in order and returns the first path the package can open. For
   * example, if 0001 is absent and 0002 exists, the 0002 path is returned. If none exists, it
   * returns an empty string.
   */
  private String findIndexedFilePath(String path) {
    // For now the best we can do given PRD files is try increasing integers until we fail.
    for (int i = 1; i < 10000; i++) {
      var currentPath = String.format(path, i);
      try (var probe = fPrdPackage.getPrdFile(currentPath)) {
        if (probe != null) {
          return currentPath;
        }
      } catch (IOException e) {
        // Only a file that was found has a stream to close.
        return currentPath;
      }
    }

    return "";
  }
}
