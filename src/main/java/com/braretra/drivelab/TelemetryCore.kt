/*
 * Picks the device's most likely LAN IPv4 address as a display string. It returns a message
 * instead when no address qualifies or the interface lookup throws.
 */
package com.braretra.drivelab

import java.net.InetAddress
import java.net.NetworkInterface
import java.util.Collections

fun localIpv4Address(): String {
    fun String.isPrivate(): Boolean = startsWith("10.") ||
        startsWith("192.168.") ||
        startsWith("172.") &&
        split('.').getOrNull(1)?.toIntOrNull() in 16..31

    return try {
        val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
        val addresses = interfaces.asSequence()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { networkInterface ->
                Collections.list(networkInterface.inetAddresses).asSequence()
                    .map { address -> networkInterface.name to address }
            }
            .filter { (_, address) ->
                val host = address.hostAddress.orEmpty()
                // A dot keeps only IPv4 text, and 169.254 link-local addresses are excluded.
                !address.isLoopbackAddress &&
                    host.contains('.') &&
                    !host.startsWith("169.254.")
            }
            .toList()
            .sortedWith(
                // Prefer Wi-Fi interfaces, then private addresses, then non-virtual interfaces
                compareBy<Pair<String, InetAddress>>(
                    { (name, _) -> if (name.startsWith("wlan") || name.startsWith("wifi") || name.startsWith("ap")) 0 else 1 },
                    { (_, address) -> if ((address.hostAddress ?: "").isPrivate()) 0 else 1 },
                    { (name, _) -> if (name.startsWith("tun") || name.startsWith("rmnet") || name.startsWith("dummy")) 1 else 0 },
                ),
            )
        addresses.firstOrNull()
            ?.second?.hostAddress
            ?: "Not connected to Wi-Fi"
    } catch (exception: Exception) {
        "Unable to detect address"
    }
}
