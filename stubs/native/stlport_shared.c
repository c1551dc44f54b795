/*
 * Stand-in for libstlport_shared, the engine's C++ runtime, which the activity loads before the
 * engine. The engine stand-in needs none of it, so it is empty.
 */
