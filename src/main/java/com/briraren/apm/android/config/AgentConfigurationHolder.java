/*
 * Holds the shared AgentConfiguration that getInstance returns, built when this class initializes.
 */
package com.briraren.apm.android.config;

class AgentConfigurationHolder {
	  static final AgentConfiguration instance = new AgentConfiguration();
	  
	private AgentConfigurationHolder() {
		super();
	}
}
