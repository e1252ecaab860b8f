package edu.belsavel.libmpt.planner.specification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import edu.belsavel.libmpt.planner.strategy.SearchArea;
import edu.belsavel.util.angle.Angle;
import edu.belsavel.util.coords.Coords;

import org.junit.jupiter.api.Test;

class SearchGridSpecificationTest {

    private static final Coords CENTER = new Coords(Angle.degrees(150.0), Angle.degrees(2.0));

    @Test
    void searchAreaCoversTheRequestedSizeInWholeSteps() {
        SearchArea area = new SearchGridSpecification(3.0, CENTER, 4.0, 10.0).getSearchArea();

        assertEquals(150.0 * 3600, area.getCenter().x, 0.01);
        assertEquals(2.0 * 3600, area.getCenter().y, 0.01);
        assertEquals(-6.0, area.getOffsetToBottomCorner().x, 1e-9);
        assertEquals(-3.0, area.getOffsetToBottomCorner().y, 1e-9);
        assertEquals(5, area.getXSteps(3.0));
        assertEquals(3, area.getYSteps(3.0));
    }

    @Test
    void zeroStepCollapsesTheAreaToItsCenter() {
        SearchArea area = new SearchGridSpecification(0.0, CENTER, 4.0, 10.0).getSearchArea();

        assertEquals(0.0, area.getOffsetToBottomCorner().x, 0.0);
        assertEquals(1, area.getXSteps(1.0));
    }

    @Test
    void noAreaWithoutCenterOrSize() {
        assertNull(new SearchGridSpecification(3.0, null, 4.0, 10.0).getSearchArea());
        assertNull(new SearchGridSpecification(3.0, CENTER, null, 10.0).getSearchArea());
    }
}
