/*
 * Finds a local IPv4 address by walking every network interface and each of its addresses in the
 * order the system lists them. It returns the first address that is not loopback, and null when
 * there is none or listing fails.
 */
package com.dalvovan.llyz.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetWorkUtils {

    /** The device's first non-loopback IPv4 address, or null. */
    public static String getHostIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // IPv6 addresses are skipped even when they are not loopback.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address)
                        return address.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
