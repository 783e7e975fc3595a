/*
 * Launch entry that adds a plugin name, which only toString uses.
 */
package com.priravan.market.model;

public class LaunchPluginInfo extends LaunchBaseInfo{
	private String pluginName;

	public void setPluginName(String pn) {
		this.pluginName = pn;
	}
	
	@Override
	public String toString() {
		return super.toString() + ":" + pluginName;
	}
}
