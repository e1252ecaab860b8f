package edu.belsavel.libmpt.planner.strategy;

import edu.belsavel.util.coords.Coords;

import java.awt.geom.Point2D;
import java.util.Collection;

/**
 * Interface for defining a search area by a center and distances to corners.
 */
public interface SearchArea {
    
    /**
     * Return position of center of area.
     * @return the center position
     */
    public Point2D.Double getCenter();

    /**
     * Return offset to the bottom left (SW) corner.
     * @return the offset from the center to the bottom corner
     */
    public Point2D.Double getOffsetToBottomCorner();

    /**
     * Compute the number of grid steps along X needed to cover the search area given a step size
     * @param gridSize step size used in the search
     * @return number of grid steps needed to cover the area along X axis
     */
    public int getXSteps(double gridSize);
    
    /**
     * Compute the number of grid steps needed along the Y direction to cover the area given a grid step size
     * @param gridSize step size used in the search
     * @return number of grid steps needed to cover the area along Y axis
     */
    public int getYSteps(double gridSize);

    /**
     * Get the width of the search area in arcsec
     * @return width in arcsec
     */
    public double getWidth();
    
    /**
     * Get the height of the search area in arcsec
     * @return height in arcsec
     */
    public double getHeight();

    /**
     * Return the corners of the search area in sky coords.
     * @return the corner coordinates
     */
    public Collection<Coords> getCorners();
        
}
