/* Stand-in for the native game engine's library: an empty libmehuan.so, so that System.loadLibrary("mehuan")
   finds a library. The engine's Java entries are the stand-ins in stubs/java/com/talvevan/nativelib. */
