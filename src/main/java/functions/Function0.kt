/*
 * Declares a callable type whose invoke takes no arguments and returns R.
 */
package functions

interface Function0<out R> : Function<R> {

    operator fun invoke(): R
}
