/*
 * Stand-in for the OpenVPN library's ConfigParser (no registry serves the library): reads OpenVPN
 * config text, one directive a line, '#' and ';' comments; inline blocks such as <ca>...</ca> are skipped.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigParser {
	private final Map<String, List<String>> options = new HashMap<>();

	public void parseConfig(Reader reader) throws IOException, ConfigParseError {
		BufferedReader in = new BufferedReader(reader);
		for (String line; (line = in.readLine()) != null; ) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) {
				continue;
			}
			if (line.startsWith("<") && line.endsWith(">")) {
				String name = line.substring(1, line.length() - 1);
				String inner;
				while ((inner = in.readLine()) != null && !inner.trim().equals("</" + name + ">")) {
				}
				if (inner == null) {
					throw new ConfigParseError("Unclosed block <" + name + ">");
				}
			} else {
				List<String> words = Arrays.asList(line.split("\\s+"));
				// Only a directive's first line is kept here, where the library keeps every one,
				// so several remote lines give several connections.
				this.options.putIfAbsent(words.get(0), words.subList(1, words.size()));
			}
		}
	}

	/** A profile with the first remote's host. */
	public VpnProfile convertProfile() {
		VpnProfile profile = new VpnProfile();
		List<String> remote = this.options.get("remote");
		if (remote != null && !remote.isEmpty()) {
			profile.mServerName = remote.get(0);
		}
		return profile;
	}

	public static class ConfigParseError extends Exception {
		public ConfigParseError(String message) {
			super(message);
		}
	}
}
