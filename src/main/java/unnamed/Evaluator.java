package unnamed;

/**
 * Compares two operands under an operator code; the invert flag and the meaning of the returned
 * int are left to implementations.
 */
public interface Evaluator {
  public int evaluate(Object left, Object right, int operator, boolean invert);
}
