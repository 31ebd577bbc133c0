package com.taldabex.naming;

/**
 * One running server of a service: where it listens, its version and its service id (serverName).
 * Equal by value, so a cached entry matches a fresh lookup of the same server.
 */
public class ServerInfo {
	private String ip;
	private int port;
	private String version;
	private String serverName;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	/**
	 * Compares all four fields. The same ip and port under another version or service is a
	 * different server, and null or another type is never equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof ServerInfo)) {
			return false;
		}
		ServerInfo other = (ServerInfo) obj;
		return port == other.port && java.util.Objects.equals(ip, other.ip)
				&& java.util.Objects.equals(version, other.version)
				&& java.util.Objects.equals(serverName, other.serverName);
	}

	/**
	 * Hashes exactly the fields equals compares; change both together.
	 */
	@Override
	public int hashCode() {
		return java.util.Objects.hash(ip, port, version, serverName);
	}

	@Override
	public String toString() {
		return "ServerInfo [serverName=" + serverName + ", ip=" + ip + ", port=" + port + ", version=" + version + "]";
	}
}
