/*
 * Stand-in for the unit-test framework's assertion failure (the tree holds a renamed copy of that framework's
 * test result and listener, which name this type).
 */
package alberix.framework.cldc11;

public class AssertionFailedException extends Exception {
}
