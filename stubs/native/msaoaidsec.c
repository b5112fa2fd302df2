/*
 * Stand-in for the native part of the MSA device-identifier library (libmsaoaidsec), which can't
 * be had: an empty library, so that the app's System.loadLibrary("msaoaidsec") finds it. The
 * library's work is done by the Java stand-in com.bun.miitmdid.core.MdidSdkHelper.
 */
