/*
 * Finds hosts on the local IPv4 subnets whose HTTP reply to GET "/" on a given port contains a
 * test string. scan walks each non-loopback IPv4 address of each interface and derives its subnet
 * from the prefix length. It then probes every address in turn, reporting progress through
 * Callback.update and matches through Callback.add with a reverse-resolved host name. The volatile
 * active flag lets another thread stop the scan. getHostAlt returns the first non-loopback IPv4
 * address found.
 */
package net.meldaro.android.vlchd.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;

import net.meldaro.android.vlchd.httpinterface.control.HttpInterface;

public class PortScanner {

    /**
     * Passed to HttpInterface.setConnectionTimeout for every probe.
     */
    private static final int TIMEOUT = 10;

    /**
     * Both methods run on the thread that called scan.
     */
    public interface Callback {
        void update(int progress, int total, String host);
        void add(String address, String host);
    }

    private int port;
    /**
     * Volatile so that setActive(false) from another thread is seen by the scan loops.
     */
    private volatile boolean active;

    /**
     * Reverse lookup that falls back to the address text on UnknownHostException.
     */
    public static String getHostName(String address) {
        String hostname = address;
        try {
            hostname = InetAddress.getByName(address).getHostName();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return hostname;
    }

    public PortScanner(int port) {
        this.port = port;
        this.active = true;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Blocks the calling thread and probes one address at a time. setActive(false) stops it
     * between addresses. A failure while listing interfaces ends the scan silently.
     */
    public void scan(Callback callback, String testStr) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements() && active;) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> ea = networkInterface.getInetAddresses(); ea.hasMoreElements();) {
                    if (!active) return;
                    InetAddress address = ea.nextElement();
                    if (!address.isLoopbackAddress()) {
                        // IPv4 addresses are 4 bytes (32 bits) and IPv6 addresses are 16 bytes
                        // (128 bits).
                        int addressBits = address.getAddress().length * 8;
                        if (addressBits > 32) {
                            Util.v("Skipping ipv6 address");
                            continue;
                        }
                        byte[] localHostAddressBytes = address.getAddress();
                        // The int is sign-extended to long, but only the low 32 bits matter, since
                        // the sum is cast back to int before use.
                        long localHostAddressSimple = byteArrayToNumber(localHostAddressBytes);
                        int networkPrefixLength = getNetworkPrefixLength(address, networkInterface);
                        // Example prefix 24: 0xffffffff >>> 24 = 0x000000ff, and its complement is
                        // the mask 0xffffff00.
                        int netmask = 0xffffffff & ~(0xffffffff >>> networkPrefixLength);
                        // 2 << (n - 1) equals 2^n for n host bits: a /24 gives 2 << 7 = 256 and a
                        // /16 gives 2 << 15 = 65,536.
                        int numOfAddresses = (2 << (addressBits - networkPrefixLength - 1));
                        Util.v("Number of addresses = " + numOfAddresses);
                        for (int i = 0; i < numOfAddresses && active; i ++) {
                            // Counts up from the network address, so i also serves as the progress
                            // value out of numOfAddresses.
                            long newAddressSimple = (netmask & localHostAddressSimple) + i;
                            // Skip addresses whose last octet is zero
                            long lastOctet = 0xff & newAddressSimple;
                            // Every 256th address is skipped, including the network address. A /24
                            // therefore probes 255 of its 256 addresses.
                            if (lastOctet == 0) continue;
                            // The int cast keeps the low 32 bits, which hold the IPv4 address.
                            byte[] addressBytes = numberToByteArray((int) newAddressSimple);
                            String newAddressText = InetAddress.getByAddress(addressBytes).getHostAddress();
                            callback.update(i, numOfAddresses, newAddressText);
                            // Blocking HTTP probe; the device's own address is probed as well.
                            boolean test = test(newAddressText, port, testStr);
                            Util.v("Testing " + newAddressText + " -> " + (test ? "ok" : "na"));
                            if (test) {
                                add(newAddressText, callback);
                            }
                        }
                    }
                }
            }
        } catch (UnknownHostException e) {
        } catch (SocketException e) {
        }
    }

    /**
     * Reads the first four bytes as a big-endian int, so {192, 168, 1, 5} gives 0xC0A80105. Fewer
     * than four bytes makes readInt throw EOFException, and the method returns 0.
     */
    private static int byteArrayToNumber(byte[] bytes) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            DataInputStream is = new DataInputStream(bis);
            return is.readInt();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Inverse of byteArrayToNumber: writes the int as four big-endian bytes.
     */
    private static byte[] numberToByteArray(int number) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            os.writeInt(number);
            os.flush();
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void add(String address, Callback callback) {
        String host = PortScanner.getHostName(address);
        callback.add(address, host);
    }

    /**
     * True as soon as a line of the response contains testStr. False when no line matches or on
     * HttpException or IOException.
     */
    public static boolean test(String address, int port, String testStr) {
        try {
            HttpInterface http = new HttpInterface(address, port);
            http.setConnectionTimeout(TIMEOUT);
            InputStream inStream = http.httpGetStream("/", null);

            InputStreamReader isr = new InputStreamReader(inStream);
            BufferedReader br = new BufferedReader(isr);
            String line = br.readLine();
            while (line != null) {
                if (line.contains(testStr)) {
                    return true;
                }
                line = br.readLine();
            }
            br.close();
        } catch (HttpInterface.HttpException e) {
        } catch (IOException e) {
        }
        return false;
    }

    /**
     * Returns the first match in interface enumeration order, or null when there is none or
     * listing fails.
     */
    public static String getHostAlt() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress address = enumIpAddr.nextElement();
                    if (!address.isLoopbackAddress()) {
                        int addressBits = address.getAddress().length * 8;
                        if (addressBits > 32) {
                            continue;
                        }
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    /**
     * Returns the prefix of the matching interface address. It returns 16 below GINGERBREAD, where
     * InterfaceAddress is unavailable, and when no interface address matches.
     */
    private static short getNetworkPrefixLength(InetAddress address, NetworkInterface ni) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            return 16;
        } else {
            Iterator<InterfaceAddress> intIter = ni.getInterfaceAddresses().iterator();
            while (intIter.hasNext()) {
                InterfaceAddress intAddress = intIter.next();
                if (intAddress.getAddress().equals(address)) {
                    return intAddress.getNetworkPrefixLength();
                }
            }
        }
        return 16;
    }

}
