/*
 * Keeps a static CrashHandler, created when this holder class initializes.
 */
package com.briraren.apm.android.crash;

/**
 *
 * 类CrashReporterHolder 持有CrashHandler单例
 */
 class CrashReporterHolder {

	 static CrashHandler instance = new CrashHandler();

		private CrashReporterHolder(){
	} 
	
}
