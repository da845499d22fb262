/*
 * Tests three things: the login state that NetAdapterC stores, the body that NetBase.post_rsa_req
 * posts, and MRSAUtils round trips. The login test is one sequence of setUserBean calls on shared
 * preferences, and each step depends on what the step before it stored. The RSA request test
 * captures the posted body with a JDK HttpServer on a free local port and decodes it back to
 * ciphertext.
 */
package com.peltevo.duobao.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.peltevo.duobao.beans.UserBean;
import com.peltevo.duobao.net.adapter.NetAdapterC;
import com.peltevo.duobao.util.MRSAUtils;
import com.peltevo.duobao.util.SPUtil;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetAdapterCTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static UserBean user(String passport) {
        UserBean bean = new UserBean();
        bean.passport = passport;
        return bean;
    }

    @Test
    public void loginStateFollowsPassportAndPhone() {
        // A passport with a null phone stores the passport and clears the logout flag, but
        // hasLogin stays false because there is no phone.
        NetAdapterC.setUserBean(context, user("7.quick"), true, null);
        assertEquals("7.quick", NetAdapterC.getPassport(context));
        assertFalse("a quick account without a phone is not logged in", NetAdapterC.hasLogin(context));
        assertFalse((Boolean) SPUtil.getInstant(context).get("logout", true));

        // With a phone as well, hasLogin turns true and the stored user bean carries the new
        // passport.
        NetAdapterC.setUserBean(context, user("8.full"), true, "13800138000");
        assertTrue(NetAdapterC.hasLogin(context));
        assertEquals("8.full", NetAdapterC.getUserBean(context).passport);

        // An empty phone keeps the stored one, so hasLogin stays true for the new passport.
        NetAdapterC.setUserBean(context, user("9.next"), true, "");
        assertTrue("an empty phone keeps the stored one", NetAdapterC.hasLogin(context));

        // A null user empties the passport and stores the logout flag as true.
        NetAdapterC.setUserBean(context, null, true, "");
        assertEquals("", NetAdapterC.getPassport(context));
        assertFalse(NetAdapterC.hasLogin(context));
        assertTrue((Boolean) SPUtil.getInstant(context).get("logout", false));
        // The default "x" tells a stored empty passport apart from a missing key.
        assertEquals("", SPUtil.getInstant(context).get("passport", "x"));
    }

    @Test
    public void rsaRequestSendsOneEncryptedInputField() throws Exception {
        // A queue of capacity one hands the single request body from the server thread to the test
        // thread.
        BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // The server answers 200 with length -1, meaning no body; the handler's callbacks are
            // empty because only the request is checked.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("account", "13800138000");
            params.put("passwd", "secret 1");
            NetBase.post_rsa_req(context, "http://127.0.0.1:" + server.getAddress().getPort() + "/phone/blogin.php",
                    params, "input", new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                        }
                    });
            // poll waits up to 20 s and returns null if no request came, which makes the assertion
            // that follows fail.
            String body = bodies.poll(20, TimeUnit.SECONDS);
            // All the params travel inside one field, named by the fourth argument, with no other
            // field next to it.
            assertTrue(body, body.startsWith("input=") && !body.contains("&"));
            // The value is URL-decoded, then Base64-decoded, giving the raw ciphertext.
            byte[] encrypted = Base64.decode(URLDecoder.decode(body.substring(6), "UTF-8"), Base64.DEFAULT);
            // RSA ciphertext is as long as the key's modulus, and 4096 bits / 8 = 512 bytes, so
            // exactly one block was encrypted.
            assertEquals("one block of the app's 4096-bit key", 512, encrypted.length);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void rsaKeysOfThisClassCarryBodiesOfSeveralBlocks() throws Exception {
        // A fresh pair from genKeyPair must encrypt and decrypt a 1200-byte body back byte for
        // byte, however many blocks it is split into.
        Map<String, Object> keys = MRSAUtils.genKeyPair();
        byte[] body = new byte[1200];
        Arrays.fill(body, (byte) 'a');
        byte[] encrypted = MRSAUtils.encryptByPublicKey(body, MRSAUtils.getPublicKey(keys));
        assertArrayEquals(body, MRSAUtils.decryptByPrivateKey(encrypted, MRSAUtils.getPrivateKey(keys)));
    }
}
