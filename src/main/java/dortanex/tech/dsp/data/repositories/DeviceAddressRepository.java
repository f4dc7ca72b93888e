/*
 * Walks every network interface and each of its addresses in the order the platform lists them,
 * and returns the first IPv4 address that is not loopback.
 */
package dortanex.tech.dsp.data.repositories;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Finds the device's IPv4 address on its network.
 */
public class DeviceAddressRepository {

    /**
     * @return the first IPv4 address that is not a loopback one, or null.
     */
    public String getDeviceAddress() {
        try {
            for (NetworkInterface network : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(network.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return null;
        }
        return null;
    }
}
