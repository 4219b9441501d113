// Stand-in for the Kidoz SDK (an ad network, not rebuilt): the start listener.
package com.kidoz.sdk.api.interfaces

interface SDKEventListener {
    fun onInitSuccess()
    fun onInitError(message: String?)
}
