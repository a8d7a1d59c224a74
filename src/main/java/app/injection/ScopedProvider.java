/*
 * Declares no members of its own and only extends C5.a_2. SingleInstanceProvider.of accepts it as
 * the delegate to wrap.
 */
package app.injection;

public interface ScopedProvider extends C5.a_2
{

}
