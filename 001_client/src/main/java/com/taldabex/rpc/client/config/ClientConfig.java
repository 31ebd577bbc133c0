/*
 * Holds a parsed client configuration: one zookeeper hosts string for the whole file and the
 * ClientMeta list that ConfigParser.parserConfig builds and sets.
 */
package com.taldabex.rpc.client.config;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig {

	private List< ClientMeta > clientMetas = new ArrayList<ClientMeta>();
	private String zkHosts = null;
	
	public ClientConfig() {}

	public String getZkHosts() {
		return zkHosts;
	}
	public void setZkHosts(String zkHosts) {
		this.zkHosts = zkHosts;
	}
	public List<ClientMeta> getClientMetas() {
		return clientMetas;
	}
	public void setClientMetas(List<ClientMeta> clientMetas) {
		this.clientMetas = clientMetas;
	}
	
	
}
