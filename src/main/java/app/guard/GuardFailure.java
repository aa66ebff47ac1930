/*
 * Unchecked exception that adds nothing to RuntimeException.
 */
package app.guard;

public class GuardFailure extends RuntimeException
{
}
