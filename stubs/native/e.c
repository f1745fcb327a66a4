/*
 * Stand-in for the native library "e" that com.cydalia.datacenter.DataProvider loads with
 * System.loadLibrary("e"). Nothing in the app calls its native convertData, so the library only
 * has to load: this translation unit is empty on purpose.
 */
