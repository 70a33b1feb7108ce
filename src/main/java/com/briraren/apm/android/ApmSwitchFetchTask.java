/*
 * Asks the collector whether APM should be on and starts or stops it when the answer changes. One
 * HTTP connect is made, and a successful body is parsed as JSON into HarvestConnectResponse. Its
 * configuration is passed to BrirarenAPM.initModuleConfig, and its switch value is read. That
 * value is compared with AGENT_CONFIG. When they differ, the new state is stored first and then
 * message 1 (start) or 2 (shutdown) goes to apmSwitchHandler.
 */
package com.briraren.apm.android;

import com.briraren.apm.android.harvest.config.HarvestConfiguration;
import com.briraren.apm.android.harvest.config.HarvestConnectResponse;
import com.briraren.apm.android.harvest.send.HttpClient;
import com.briraren.apm.android.harvest.send.HttpResponse2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

final class ApmSwitchFetchTask implements Runnable {

    @Override
    public void run() {
        BrirarenAPM.LOG.info("start to request apm switch");
        // Starts as off, so a non-successful status, a failed result flag, a missing configuration
        // or a JSON syntax error all count as switch off.
        boolean apm_switch = false;
        HttpResponse2 response = new HttpClient().connect();
        // With no response the task ends before the comparison, so the stored switch state stays
        // as it was.
        if (response == null) {
            BrirarenAPM.LOG.error("Unable to connect to the Collector.");
            return;
        }

        if (response.isSuccessful()) {
            String body = response.getBody();
            try {
                BrirarenAPM.LOG.info("[startAPM]response body:" + body);
                //应解析apm_switch并保存
                Gson gson = new GsonBuilder().create();
                HarvestConnectResponse responseBeans = gson.fromJson(body, HarvestConnectResponse.class);
                if(responseBeans.isSuccess()){
                    HarvestConfiguration configuration = responseBeans.getData();
                    if(configuration != null){
                        apm_switch = configuration.isApm_switch();
                        BrirarenAPM.initModuleConfig(configuration);
                    }
                }
            } catch (JsonSyntaxException e) {
                // Falls through with apm_switch still false, so a malformed body can turn a
                // running APM off.
                BrirarenAPM.LOG.error("Unable to parse collector configuration: " + e.getMessage());
            } catch (Exception e) {
                BrirarenAPM.LOG.error("Fail to parse response body", e);
                // Any other failure returns before the comparison and leaves the current state
                // untouched.
                return;
            }
        }
        BrirarenAPM.LOG.info("apm switch:"+apm_switch);
        // Messages are sent only on a change, so repeated fetches with the same answer do nothing.
        if(apm_switch != BrirarenAPM.AGENT_CONFIG.isApmSwitchOn()){
            //保存开关状态: before the message, since the handler's start reads it
            BrirarenAPM.AGENT_CONFIG.setApmSwitchOn(apm_switch);
            //开或关的状态切换时
            boolean messageIsSent = BrirarenAPM.apmSwitchHandler.sendEmptyMessage(apm_switch ? 1 : 2);
            BrirarenAPM.LOG.debug("apmSwitchHandler sent massage success: " + messageIsSent);
        }

    }
}
