/*
 * Timer task that tries three NTP pool servers in turn, allowing 20 s each. On the first success
 * it stores the server-minus-local difference in ServerClock and in settings, then cancels itself.
 */
package com.landelia.fundqualification.util;

import java.util.TimerTask;

final class NtpSyncTask extends TimerTask {
    private ServerClock clock;

    NtpSyncTask(ServerClock clock) {
        this.clock = clock;
    }

    @Override
    public final void run() {
        // With no network the task cancels for good, so the timer does not retry later.
        if (!RequestManager.isNetworkAvailable()) {
            cancel();
        } else {
            boolean synced = false;
            if (clock.ntpClient == null) clock.ntpClient = new NtpClient();
            if (clock.ntpClient.query("0.cn.pool.ntp.org", 20000)) {
                synced = true;
            } else if (clock.ntpClient.query("1.us.pool.ntp.org", 20000)) {
                synced = true;
            } else if (clock.ntpClient.query("north-america.pool.ntp.org", 20000)) {
                synced = true;
            }
            if (synced) {
                clock.timeDiff = clock.ntpClient.getOffset() - System.currentTimeMillis();
                // Stored as an int of milliseconds, so only the low 32 bits of the difference
                // survive.
                InstanceHolder.instance.putIntSetting("NTP_TIME_DIFF", (int) clock.timeDiff);
                clock.synced = true;
                cancel();
            }
        }
    }
}
