package unnamed;

/**
 * Compares two operands under a sort key; the invert flag and the meaning of the returned int are
 * left to implementations.
 */
public interface Evaluator {
  public int evaluate(Object left, Object right, int key, boolean invert);
}
