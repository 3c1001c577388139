/*
 * Stand-in for the OpenVPN library's ConnectionStatus (no registry serves the library).
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
	LEVEL_START,
	LEVEL_CONNECTED,
	LEVEL_WAITING_FOR_USER_INPUT,
	LEVEL_NOTCONNECTED
}
