/*
 * Helpers shared by the JavaFX tests. startFx starts the toolkit once per JVM, onFx runs a
 * Callable on the FX application thread and blocks the caller until it finishes, and recordingGui
 * builds a dynamic-proxy GuiHandler that logs each call as text. startFx must be called before
 * onFx, because Platform.runLater needs a running toolkit.
 */
package org.jpedal;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Callable;

import javafx.application.Platform;

import org.jpedal.gui.GuiHandler;

/** Starts the JavaFX toolkit once and runs code on its thread; a GuiHandler that records calls. */
public final class FxTestSupport {

    /**
     * Read and written only inside the synchronized startFx, so the class lock guards it.
     */
    private static boolean started;

    public static synchronized void startFx() {
        if (!started) {
            try {
                // Platform.startup throws IllegalStateException when the toolkit is already
                // running, and that case is caught below.
                Platform.startup(() -> { });
            } catch (final IllegalStateException alreadyRunning) {
                // started by another test class
            }
            // This keeps the toolkit alive after its last window closes. Otherwise later runLater
            // calls would have no thread to run on, and startup cannot be called a second time.
            Platform.setImplicitExit(false);
            started = true;
        }
    }

    public static <T> T onFx(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        final AtomicReference<Throwable> failure = new AtomicReference<>();
        // The latch is released in finally, so await returns whether the task succeeds or throws.
        final CountDownLatch done = new CountDownLatch(1);
        Platform.runLater(() -> {
            try {
                result.set(task.call());
            } catch (final Throwable e) {
                failure.set(e);
            } finally {
                done.countDown();
            }
        });
        // After a 20-second cap the caller fails instead of hanging. The task itself may still run
        // later on the FX thread.
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new IllegalStateException("FX task timed out");
        }
        // Errors, including AssertionError from assertions inside the task, are rethrown unchanged
        // so JUnit reports them as test failures.
        if (failure.get() instanceof Error) {
            throw (Error) failure.get();
        }
        if (failure.get() != null) {
            // Every other throwable is rethrown as an Exception.
            throw (Exception) failure.get();
        }
        return result.get();
    }

    /** a GuiHandler whose calls are added to calls as "name:arg,arg"; returns null/0/false */
    public static GuiHandler recordingGui(final List<String> calls) {
        // With an empty answer map, every call receives the default value for its return type.
        return recordingGui(calls, java.util.Collections.emptyMap());
    }

    /** as above, returning answers.get(method name) where there is one */
    public static GuiHandler recordingGui(final List<String> calls, final java.util.Map<String, Object> answers) {
        return (GuiHandler) Proxy.newProxyInstance(GuiHandler.class.getClassLoader(), new Class<?>[]{GuiHandler.class},
                (proxy, method, args) -> {
                    // A call to foo("a", 3) is logged as "foo:a,3", and a call with no arguments
                    // is logged as "foo:".
                    final StringBuilder call = new StringBuilder(method.getName()).append(':');
                    // The proxy receives null args for methods without parameters, hence the null
                    // check.
                    for (int i = 0; args != null && i < args.length; i++) {
                        call.append(i > 0 ? "," : "").append(args[i]);
                    }
                    calls.add(call.toString());
                    // containsKey is used so that an answer stored as null is still returned
                    // rather than falling through to the default.
                    if (answers.containsKey(method.getName())) {
                        return answers.get(method.getName());
                    }
                    final Class<?> type = method.getReturnType();
                    // int, float and boolean results get 0, 0f and false; every other return type,
                    // void included, gets null.
                    return type == int.class ? Integer.valueOf(0) : type == float.class ? Float.valueOf(0) : type == boolean.class ? Boolean.FALSE : null;
                });
    }
}
