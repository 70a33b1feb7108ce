package websocket.stomp.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import websocket.stomp.client.connection.StompConnection;

/** The meeting-state push as the meeting screens take it: a topic of the STOMP session. */
public class StompClientTest {

    @Test
    public void meetingStatePushArrivesOnTheTopic() throws Exception {
        StompTestServer server = new StompTestServer("{\"status\":1}");
        StompConnection client = StompClientFactory.createClient(StompClientFactory.ConnectionType.JWS, server.url());
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        client.connect();
        client.setHeartbeat(10000);
        client.topic("/topic/meeting/42").subscribe(message -> received.add(message.getPayload()));

        String connect = server.frame();
        assertTrue(connect, connect.startsWith("CONNECT\naccept-version:1.1,1.2\n"));
        String subscribe = server.frame();
        assertTrue(subscribe, subscribe.startsWith("SUBSCRIBE\n") && subscribe.contains("\ndestination:/topic/meeting/42\n"));
        assertEquals("{\"status\":1}", received.poll(5, TimeUnit.SECONDS));
        assertTrue(client.isConnected());

        client.disconnect();
        client.release();
        assertEquals("DISCONNECT\n\n\0", server.frame());
        server.stop();
    }
}
