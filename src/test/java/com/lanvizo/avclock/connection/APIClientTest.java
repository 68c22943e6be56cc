/*
 * Checks that each APIClient call reports onFailure when a local HttpServer gives no usable
 * result: logins get an empty JSON list with status 200, and every other path gets a 500. The base
 * address is pointed at that server through the avclock.api.base property and set back to the
 * shared ApiServer afterwards, even when an assertion fails.
 */
package com.lanvizo.avclock.connection;

import static org.junit.Assert.assertEquals;

import com.lanvizo.avclock.AppTest;
import com.lanvizo.avclock.data.Account;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public class APIClientTest extends AppTest {

    /** What the callback heard from one call: "success" or "failure". */
    private static String outcome(Consumer<APICallbacks> call) {
        // A one-element array lets the anonymous callback store a value the enclosing method
        // reads.
        final String[] heard = {null};
        call.accept(new APICallbacks() {
            @Override
            public void onSuccess(int task, Object data) {
                heard[0] = "success";
            }

            @Override
            public void onFailure(int task, Object data) {
                heard[0] = "failure";
            }
        });
        // Polls through waitUntil, which idles the main looper so callbacks posted there can run;
        // it fails after its timeout if neither callback fires.
        waitUntil(() -> heard[0] != null);
        return heard[0];
    }

    @Test
    public void callersHearAFailureWhenTheServerGivesNoResult() throws Exception {
        // A server that answers logins with an empty list and every other call with an error.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Login calls are told apart by "/user/" in the request path.
            boolean login = exchange.getRequestURI().getPath().contains("/user/");
            byte[] body = (login ? "[]" : "\"error\"").getBytes(StandardCharsets.UTF_8);
            // The length passed must match the bytes written afterwards, since a positive length
            // fixes the body size.
            exchange.sendResponseHeaders(login ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("avclock.api.base", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            final APIClient client = APIClient.getInstance();
            Account.getInstance(app()).setUserToken("earlier-token");
            assertEquals("failure", outcome(callback -> client.postLoginByFb(app(), callback)));
            assertEquals("failure", outcome(callback -> client.postLoginByGoogle(app(), callback)));
            assertEquals("failure", outcome(callback -> client.postListCoupon(app(), callback)));
            assertEquals("failure", outcome(callback -> client.postDeleteCoupon(app(), "1", callback)));
            assertEquals("failure", outcome(callback -> client.postUseCoupon(app(), "1", callback)));
            assertEquals("failure", outcome(callback -> client.postUpdateMail(app(), callback)));
        } finally {
            // Set back in finally, so later tests reach the shared server again.
            System.setProperty("avclock.api.base", sServer.getBaseUrl());
            // stop(0) closes the server at once, without waiting for open exchanges.
            server.stop(0);
        }
    }
}
