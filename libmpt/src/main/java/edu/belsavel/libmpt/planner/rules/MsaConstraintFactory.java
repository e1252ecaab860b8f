package edu.belsavel.libmpt.planner.rules;

import com.google.common.base.Objects;

import edu.belsavel.libmpt.model.MsaPoint;
import edu.belsavel.libmpt.plan.PointingAndOrient;
import edu.belsavel.libmpt.planner.NamedMsaObject;

import java.util.List;

/**
 * MSA constraints factory.
 * <p>
 * There are 2 constraint types:
 * 1. All: a pointing must satisfy the constraint relative to all previous pointings.
 * 2. Last: a pointing must satisfy the constraint relative to the last pointing.
 * <p>
 * Given pointing a and previous pointing a' (or each previous pointing for ConstraintTypes.ALL),
 * each operator evaluates: (dispersion distance, spatial distance) operator (d_x, d_y)
 * where (d_x, d_y) are the dispersion and spatial distances in the above expression, respectively.
 * The 6 operators are available for selection: >=, <=, >, <, 'separation (>=)', 'separation (<=)'.
 * <p>
 * For example, the All constraint with a pointing and its two previous pointing a and a' is defined as:
 * -- All && >= && (200, 50) `==` (a.dx - a'.dx) >= 200 && (a.dy - a'.dy) >= 50 for all previous pointings a'
 * It is similar for the Last constraint.
 * <p>
 * Constraints are additive, so each constraint must be satisfied.
 */
public class MsaConstraintFactory extends NamedMsaObject {

   /**
     * Obtain an MSA constraint object.
     *
     * @param constraintTypes ConstraintTypes to use.
     * @param operatorTypes OperatorTypes to use.
     * @param mm_x          X distance in the above expression (arcsecs).
     * @param mm_y          Y distance in the above expression (arcsecs).
     */
    static public MsaConstraint makeConstraint(final ConstraintTypes constraintTypes, final OperatorTypes operatorTypes, final double mm_x, final double mm_y) {
        // This is the only way to create a constraint, since the MsaConstraint constructor is
        // private.
        return new MsaConstraint(constraintTypes, operatorTypes, mm_x, mm_y);
    }

    /**
     * Constraint operation definition.
     */
    private interface Operator {

        /**
         * Evaluate (dispersion distance, spatial distance) operator (d_x, d_y) expression.
         *
         * @param pointingA   a.
         * @param pointingA_  a'.
         * @param d_x         d_x (arcsecs).
         * @param d_y         d_y (arcsecs).
         */
        boolean isSatisfied(PointingAndOrient pointingA, PointingAndOrient pointingA_, double d_x, double d_y);
    }

    /**
     * Operator types.
     */
    public enum OperatorTypes {

        /**
         * Differences are signed, a minus a'. With a at (300, 60) and a' at (100, 0) the
         * difference is (200, 60). That passes >= (200, 50) but fails > (200, 50), because 200 is
         * not greater than 200.
         */
        MoreOrEqual("(x, y) >=", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            return  diff.getDispersion() >= d_x &&
                    diff.getSpatial() >= d_y;
        }),

        LessOrEqual("(x, y) <=", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            // The less-than operators reject a pointing at exactly the same offset as a'. A
            // repeated pointing therefore never satisfies them, even with zero distances.
            return  !p.getOffset().equals(p_.getOffset()) &&
                    diff.getDispersion() <= d_x &&
                    diff.getSpatial() <= d_y;
        }),

        More("(x, y) >", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            return  diff.getDispersion() > d_x &&
                    diff.getSpatial() > d_y;
        }),

        Less("(x, y) <", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            return  !p.getOffset().equals(p_.getOffset()) &&
                    diff.getDispersion() < d_x &&
                    diff.getSpatial() < d_y;
        }),

        /**
         * Separation compares absolute differences, so direction does not matter. A difference of
         * (-250, 60) fails >= (200, 50) but passes Separation >= (200, 50).
         */
        DifMoreOrEqual("Separation (x, y) >=", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            return  Math.abs(diff.getDispersion()) >= d_x &&
                    Math.abs(diff.getSpatial()) >= d_y;
        }),

        DifLessOrEqual("Separation (x, y) <=", (p, p_, d_x, d_y) -> {
            MsaPoint diff = p.getOffset().minus(p_.getOffset());
            return  !p.getOffset().equals(p_.getOffset()) &&
                    Math.abs(diff.getDispersion()) <= d_x &&
                    Math.abs(diff.getSpatial()) <= d_y;
        });


        private final String fType;
        private final Operator fOperator;

        OperatorTypes(final String type, final Operator operator) {
            fType = type;
            fOperator = operator;
        }

        public String geType() {
            return fType;
        }

        public Operator getOperator() {
            return fOperator;
        }
    }

    /**
     * Constraint type definition.
     */
    private interface Type {

        /**
         * Semantics of an operator applied between a pointing and its previous pointings.
         *
         * @param operator        operator to apply.
         * @param pointingA  a.
         * @param previousPointingA_  a'.
         * @param mm_x        d_x (arcsecs).
         * @param mm_y        d_y (arcsecs).
         */
        boolean isSatisfied(Operator operator, PointingAndOrient pointingA, List<PointingAndOrient> previousPointingA_, double mm_x, double mm_y);
    }

    /**
     * Constraint types.
     */
    public enum ConstraintTypes {

        /**
         * allMatch over an empty list is true, so the first pointing satisfies every ALL
         * constraint.
         */
        ALL("All", (operator, pointingA, previousPointingA_, distanceX, distanceY) -> {
            return previousPointingA_.stream().allMatch(previousPointing -> operator.isSatisfied(pointingA, previousPointing, distanceX, distanceY));
        }),
        /**
         * Also true for the first pointing. Otherwise only the last list element is checked, so
         * the list must be in pointing order.
         */
        LAST("Last", (operator, pointingA, previousPointingA_, distanceX, distanceY) -> {
            return previousPointingA_.isEmpty() || operator.isSatisfied(pointingA, previousPointingA_.get(previousPointingA_.size() - 1), distanceX, distanceY);
        });

        private final String fName;
        private final Type fConstraintType;

        ConstraintTypes(final String name, final Type constraintType) {
            fName = name;
            fConstraintType = constraintType;
        }

        public boolean isSatisfied(final OperatorTypes operatorTypes, final PointingAndOrient pointingA, final List<PointingAndOrient> previousPointingA_,
                                   final double mm_x, final double mm_y) {
            return fConstraintType.isSatisfied(operatorTypes.getOperator(), pointingA, previousPointingA_, mm_x, mm_y);
        }

    }


    public static class MsaConstraint {

        public final ConstraintTypes   type;
        public final OperatorTypes     operator;
        public final double            distanceX;
        public final double            distanceY;

        private MsaConstraint(final ConstraintTypes type,
                              final OperatorTypes operator,
                              final double mm_x,
                              final double mm_y) {

            this.type = type;
            this.operator = operator;
            distanceX = mm_x;
            distanceY = mm_y;
        }

        public boolean isSatisfied(final PointingAndOrient pointingA, final List<PointingAndOrient> previousPointingsA_) {
            return type.isSatisfied(operator, pointingA, previousPointingsA_, distanceX, distanceY);
        }

        @Override
        public boolean equals(Object obj) {
            // Requires an exact class match and exact double comparison. Constraints whose
            // distances differ by any rounding are unequal.
            if (obj != null && obj.getClass() == this.getClass()) {
                return ((MsaConstraint)obj).type == this.type &&
                        ((MsaConstraint)obj).operator == this.operator &&
                        ((MsaConstraint)obj).distanceX == this.distanceX &&
                        ((MsaConstraint)obj).distanceY == this.distanceY;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(this.type, this.operator, this.distanceX, this.distanceY);
        }

        @Override
        public String toString() {
            // Produces, for example, "(x, y) >= (200.0, 50.0) arcseconds from all previous
            // pointings." Any type other than ALL reads as "the last pointing".
            return operator.geType() + " (" + distanceX + ", " + distanceY + ") arcseconds from " +
                    ((ConstraintTypes.ALL == type) ? "all previous pointings." : "the last pointing.");
        }
    }
}
