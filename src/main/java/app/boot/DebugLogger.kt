/*
 * Every method here has an empty body, so all logging calls do nothing.
 */
package app.boot

object DebugLogger {

    @JvmStatic
    fun logInfo(txt:String) {

    }


    @JvmStatic
    fun logError(txt:String){

    }

    @JvmStatic
    fun flushLog(){

    }

    @JvmStatic
    fun releaseLog(){

    }
}
