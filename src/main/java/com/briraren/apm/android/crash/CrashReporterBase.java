/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.briraren.apm.android.crash;

 class CrashReporterBase {
}
