/* Stand-in for the billing SDK's native library mg20pbase: empty, so that
   System.loadLibrary("mg20pbase") finds a library to load. */
