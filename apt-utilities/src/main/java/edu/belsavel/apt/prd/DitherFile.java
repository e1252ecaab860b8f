package edu.belsavel.apt.prd;

/**
 * Locates a dither file in the PRD; the path is relative to the PRD root (see PrdPackage).
 */
public interface DitherFile {
    String getPath();
}
