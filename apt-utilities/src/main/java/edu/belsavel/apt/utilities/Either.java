package edu.belsavel.apt.utilities;

/**
 * Holds either a left value (the result) or a right value (the error).
 */
public final class Either<L, R> {
    private final L fLeft;
    private final R fRight;

    private Either(L left, R right) {
        fLeft = left;
        fRight = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(value, null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, value);
    }

    /** The result, or null on the error side. */
    public L getLeft() {
        return fLeft;
    }

    /** The error, or null on the result side. */
    public R getRight() {
        return fRight;
    }

    @Override
    public String toString() {
        return fRight == null ? "Left(" + fLeft + ")" : "Right(" + fRight + ")";
    }
}
