package com.example.zotaifinance;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: the server stand-in on the app's server_url, and waiting for the main thread. */
public final class Net {
    private Net() {
    }

    /**
     * Starts the stand-in (or gives it its seed state again) on the port of the app's setting. While
     * another test run on this machine holds the port, it waits for it, up to five minutes.
     */
    public static StubServer server() {
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        long deadline = System.currentTimeMillis() + 300000;
        while (true) {
            try {
                return StubServer.start(uri.getPort());
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IllegalStateException(e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException stop) {
                    throw new IllegalStateException(stop);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper until it has had nothing to do for half a second, so that replies still on
     * their way (a list asks for its first page twice on opening) arrive before the next step.
     */
    public static void settle() {
        long quiet = System.currentTimeMillis();
        long deadline = quiet + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                    shadowOf(Looper.getMainLooper()).idle();
                    quiet = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quiet >= 500) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void await(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }
}
