package com.bralerix.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bralerix.request.RequestManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * The start-up loads the languages and checks their dictionaries with the server at the
 * address set after the Application exists. Alone in its class: the check runs once a process
 * (surefire forks a process per class).
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpDictionaryCheckTest {

    @Test
    public void startUpCheckGoesToTheAddressSetAfterTheApplication() throws Exception {
        String requests = "";
        // The start-up's check is made in the background and posted to the main thread; only then
        // is the address pointed at this machine.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(10);
        }
        try (ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            RequestManager.setBaseUrl("http://127.0.0.1:" + server.getLocalPort() + "/api/");
            server.setSoTimeout(50);
            for (int i = 0; i < 200 && !requests.contains("/api/dictionaries/check?locale=en_US"); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                try (Socket client = server.accept()) {
                    requests += new BufferedReader(new InputStreamReader(client.getInputStream())).readLine() + "\n";
                } catch (SocketTimeoutException e) {
                    // nothing sent yet
                }
            }
        } finally {
            RequestManager.setBaseUrl(null);
        }
        assertTrue(requests, requests.contains("GET /api/dictionaries/check?locale=en_US"));
    }
}
