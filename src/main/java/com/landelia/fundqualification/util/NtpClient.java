/*
 * Sends one SNTP request over UDP port 123 and estimates the server's current time from the
 * reply's timestamps. query builds the 48-byte packet, reuses the same buffer for the reply and
 * stores the estimate. getOffset returns that estimate as epoch milliseconds.
 */
package com.landelia.fundqualification.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public final class NtpClient {

    private long ntpTime;

    /**
     * Reads four bytes big-endian as an unsigned value: a negative byte such as -1 (0xFF) becomes
     * 128 + 127 = 255 before shifting.
     */
    private static long readUnsigned32(byte[] inArray, int i) {
        int i1 = (byte)inArray[i];
        int i2 = (byte)inArray[i + 1];
        int i3 = (byte)inArray[i + 2];
        int i4 = (byte)inArray[i + 3];
        if ((i1 & 0x80) == 0x80) i1 = 128 + (i1 & 0x7F);
        if ((i2 & 0x80) == 0x80) i2 = 128 + (i2 & 0x7F);
        if ((i3 & 0x80) == 0x80) i3 = 128 + (i3 & 0x7F);
        if ((i4 & 0x80) == 0x80) i4 = 128 + (i4 & 0x7F);
        return ((long) i1 << 24) + ((long) i2 << 16) + ((long) i3 << 8) + i4;
    }

    private long readTimestamp(final byte[] buffer, final int index) {
        final long seconds = readUnsigned32(buffer, index) - 2208988800L;
        // Converts the 32-bit fraction to milliseconds, e.g. 2^31 gives 500; the line above moves
        // NTP-era seconds onto the Unix epoch.
        final long fraction = readUnsigned32(buffer, index + 4) * 1000L / 4294967296L;
        return seconds * 1000L + fraction;
    }

    public final long getOffset() {
        return ntpTime;
    }

    public final boolean query(String server, int timeout) {
        boolean result = false;
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // Each query waits up to the given timeout, in ms, for a reply.
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(server);
            byte[] buffer = new byte[48];
            DatagramPacket requestPacket = new DatagramPacket(buffer, buffer.length, address, 123);
            buffer[0] = 27;
            final long requestTicks = System.currentTimeMillis();
            final long requestTime = System.nanoTime() / 1000000L;
            long seconds = requestTicks / 1000L;
            long timestamp = seconds + 2208988800L;
            buffer[40] = (byte) (timestamp >> 24);
            buffer[41] = (byte) (timestamp >> 16);
            buffer[42] = (byte) (timestamp >> 8);
            buffer[43] = (byte) timestamp;
            seconds = -1L * seconds * 1000L;
            // seconds now holds minus the whole-second part in ms, so this scales the leftover
            // milliseconds into a 32-bit fraction, e.g. 500 ms gives 2^31.
            long fraction = (requestTicks + seconds) * 0x100000000L / 1000L;
            buffer[44] = (byte) (fraction >> 24);
            buffer[45] = (byte) (fraction >> 16);
            buffer[46] = (byte) (fraction >> 8);
            timestamp = (long) (Math.random() * 255.0D);
            buffer[47] = (byte) timestamp;
            socket.send(requestPacket);
            DatagramPacket responsePacket = new DatagramPacket(buffer, buffer.length);
            socket.receive(responsePacket);
            // Wall-clock request time plus the elapsed monotonic time, so a clock change during
            // the wait does not shift the reply time.
            long responseTicks = requestTicks + System.nanoTime() / 1000000L - requestTime;
            socket.close();
            // The reply has overwritten buffer, so these read the echoed originate, server receive
            // and server transmit timestamps.
            long originate = readTimestamp(buffer, 24);
            long receive = readTimestamp(buffer, 32);
            long transmit = readTimestamp(buffer, 40);
            // Adds the clock offset ((receive - originate) + (transmit - reply)) / 2 to the reply
            // time; originate 1000, receive 1600, transmit 1601 and reply 1100 give an offset of
            // 550 and a result of 1650.
            ntpTime = responseTicks + (receive - originate + (transmit - responseTicks)) / 2L;
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (socket != null) socket.close();
        }
        return result;
    }
}
