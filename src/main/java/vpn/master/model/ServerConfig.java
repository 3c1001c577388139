/*
 * Gson fills these fields from an answer's JSON. A key the answer lacks leaves its field null, or
 * success false, so check both before reading data.
 */
package vpn.master.model;

import java.util.List;

/**
 * The API's answer: a success flag and the data, a server list or one server's details.
 */
public class ServerConfig {
	private boolean success;
	private Data data;

	public boolean isSuccess() {
		return this.success;
	}

	public Data getData() {
		return this.data;
	}

	public static class Data {
		private List<Server> servers;
		private Server server;

		public List<Server> getServers() {
			return this.servers;
		}

		public Server getServer() {
			return this.server;
		}
	}
}
