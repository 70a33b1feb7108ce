/*
 * Resolves a host name to its numeric address text with InetAddress.getByName. It returns null for
 * a null name, and an empty string when the name cannot be resolved or the result is neither IPv4
 * nor IPv6.
 */
package com.briraren.apm.android.network.bean;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostAddressResolver {
    public static String resolveHostAddress(String hostName) {
        if (hostName == null) {
            return null;
        }

        try {
            InetAddress inetAddress = InetAddress.getByName(hostName);
            String hostAddress = "";
            if (inetAddress instanceof Inet6Address || inetAddress instanceof Inet4Address) {
                hostAddress = inetAddress.getHostAddress();
            }
            return hostAddress;
        } catch (UnknownHostException e) {
            // 无法解析时返回空字符串
        }

        return "";
    }
}
