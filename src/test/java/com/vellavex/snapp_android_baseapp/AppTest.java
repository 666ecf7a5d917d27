package com.vellavex.snapp_android_baseapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import backend.StubBackend;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Runs the app against the backend stand-in on this machine, started once and named by the
 * "snapp.baseUrl" setting before the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static StubBackend backend;

    /** For a request whose answer the test reads from the backend: it must not fail. */
    protected static final Callback<Response> DONE = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
        }

        @Override
        public void failure(RetrofitError error) {
            throw new AssertionError(error);
        }
    };

    /** For a request the test waits on: it must not fail, and its answer sets done[0]. */
    protected static <T> Callback<T> answered(final boolean[] done) {
        return new Callback<T>() {
            @Override
            public void success(T answer, Response response) {
                done[0] = true;
            }

            @Override
            public void failure(RetrofitError error) {
                throw new AssertionError(error);
            }
        };
    }

    @BeforeClass
    public static synchronized void startBackend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0, "stubs/backend/data.json");
            System.setProperty("snapp.baseUrl", backend.url());
        }
    }

    @Before
    public void installApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An install grants what the manifest asks for; Robolectric doesn't by itself.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 4096);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        // No call reaches Facebook's servers from here.
        FacebookSdk.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
            }
        });
    }

    /** Runs the main thread until done holds, as answers from the backend arrive. */
    protected static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
