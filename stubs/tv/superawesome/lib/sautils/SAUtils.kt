// Stand-in for the SuperAwesome SDK (an ad network, not rebuilt): its utilities, only what the adapter calls.
package tv.superawesome.lib.sautils

object SAUtils {
    fun randomNumberBetween(min: Int, max: Int) = (min..max).random()
}
