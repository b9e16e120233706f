/*
 * Checks that ApiClient's interceptor lets a SocketTimeoutException from the chain escape
 * intercept unchanged, rather than wrapping or swallowing it.
 */
package com.zalratec.video.insta.downloader.bright;

import static org.junit.Assert.assertThrows;

import com.zalratec.video.insta.downloader.bright.api.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;

import okhttp3.Interceptor;
import okhttp3.Request;

/** The client every service request goes through. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /** A server that does not answer in time: the caller's onError gets the timeout itself. */
    @Test
    public void timeoutReachesTheCallerAsTheTimeout() {
        // The Proxy implements Interceptor.Chain with request() returning a fixed GET and every
        // other method, proceed included, throwing the timeout. Forwarding the request is
        // therefore what raises it.
        Interceptor.Chain chain = (Interceptor.Chain) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Interceptor.Chain.class}, (proxy, method, args) -> {
                    if (method.getName().equals("request")) {
                        return new Request.Builder().url("http://127.0.0.1/api/v1/feed/timeline/").build();
                    }
                    throw new SocketTimeoutException("timeout");
                });
        assertThrows(SocketTimeoutException.class, () -> ApiClient.getInstance(null).intercept(chain));
    }
}
