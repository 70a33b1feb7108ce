/*
 * Sends the harvester's start data, first copying a refreshed IP location, IP and ISP into the
 * agent's device information.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.harvest.Harvester;
import com.briraren.apm.android.util.IpLocator;

final class StartDataTask implements Runnable {

    StartDataTask() {

    }

    @Override
    public void run() {
        try {
            //为保证使用数据时已刷新，在发送StartData时，更新一次IP
            IpLocator.refreshLocationIfExpired();
            // Location, IP and ISP are stored in the networkType, memoryTotal and hardwareId
            // fields.
            Agent.getDeviceInformation().setNetworkType(IpLocator.getLocation());
            Agent.getDeviceInformation().setMemoryTotal(IpLocator.getIp());
            Agent.getDeviceInformation().setHardwareId(IpLocator.getIsp());

            Harvester.getInstance().sendStartData();
        } catch (Exception ex) {
            // Any failure is logged and kept from leaving run.
            BrirarenAPM.LOG.error("Failed to send start data: ", ex);
        }
    }
}
