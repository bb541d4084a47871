/*
 * Declares six input type parameters and a result type but no methods.
 */
package functional;

public interface Function6<P1, P2, P3, P4, P5, P6, R> {
}
