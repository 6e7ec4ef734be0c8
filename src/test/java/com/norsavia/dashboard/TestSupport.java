/*
 * Gives the Swing tests a way to drive windows from the test thread. A test starts an action with
 * click() or invokeLater, then waits with waitFor(), awaitWindow() or answer(), which poll
 * Window.getWindows() and read labels and text components through text() and all(). field()
 * reaches private controls by name. answered remembers which modal dialogs have already been
 * handled, and disposeAll() closes every window after a test.
 */
package com.norsavia.dashboard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** Shared helpers for the Swing tests: a fresh platform home, the event thread, modal dialogs. */
public final class TestSupport {
    /**
     * Weak keys let dialogs drop out once they are collected; while a handled dialog is still
     * listed by Window.getWindows(), this set stops answer() from picking it again.
     */
    private static final Set<Window> answered = Collections.newSetFromMap(new WeakHashMap<>());

    private TestSupport() {
    }

    /**
     * Unlike Runnable, the task may throw checked exceptions.
     */
    public interface EdtTask {
        void run() throws Exception;
    }

    /** Points the platform home at a new temporary folder. */
    public static Path newHome() throws IOException {
        Path home = Files.createTempDirectory("platform");
        System.setProperty("platform.home", home.toString());
        return home;
    }

    /** Runs the task on the event thread and waits for it; its exception is rethrown. */
    public static void onEdt(EdtTask task) throws Exception {
        AtomicReference<Exception> failure = new AtomicReference<>();
        // Must be called off the event thread, where invokeAndWait would throw. Exceptions are
        // carried back and rethrown on the calling thread, while an Error from the task arrives
        // wrapped in InvocationTargetException.
        SwingUtilities.invokeAndWait(() -> {
            try {
                task.run();
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    /** Disposes every window still open, so the next test starts clean. */
    public static void disposeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Reads a field of the object, private ones included. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object target, String name) throws ReflectiveOperationException {
        // Searches from the runtime class upwards, so a field shadowed in a subclass is found
        // before the superclass one.
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(target);
            } catch (NoSuchFieldException ex) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Clicks a button (found by field name) on the event thread, not waiting for modal dialogs. */
    public static void click(Object frame, String buttonField) throws Exception {
        AbstractButton button = field(frame, buttonField);
        // doClick is queued rather than awaited, so a modal dialog opened by the click cannot
        // block the test thread.
        SwingUtilities.invokeLater(button::doClick);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms on the calling thread for up to 15 seconds, then fails with
        // AssertionError.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** The first showing window of the type that matches, or null. */
    public static <T extends Window> T showing(Class<T> type, Predicate<T> match) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing() && match.test(type.cast(w))) {
                return type.cast(w);
            }
        }
        return null;
    }

    /** Waits for a showing window of the type that matches. */
    public static <T extends Window> T awaitWindow(Class<T> type, Predicate<T> match) throws InterruptedException {
        AtomicReference<T> found = new AtomicReference<>();
        waitFor(() -> {
            // The window seen by the successful poll is the one returned.
            found.set(showing(type, match));
            return found.get() != null;
        });
        return found.get();
    }

    /** All text shown by labels and text components inside the container. */
    public static String text(Container root) {
        StringBuilder sb = new StringBuilder();
        for (Component c : all(root, Component.class)) {
            // One line per label or text component, in the depth-first order of all(); button
            // captions are not included.
            if (c instanceof JLabel) {
                sb.append(((JLabel) c).getText()).append('\n');
            } else if (c instanceof JTextComponent) {
                sb.append(((JTextComponent) c).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A container is listed before its children, and every Swing component is a Container, so
        // the walk reaches the whole tree.
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Waits for the next modal dialog not answered yet, clicks its button with the given text and
     * returns the dialog's text.
     */
    public static String answer(String buttonText) throws Exception {
        JDialog dialog = awaitWindow(JDialog.class, d -> d.isModal() && !answered.contains(d));
        // Marked before the click, so a following answer() skips this dialog even while it is
        // still closing.
        answered.add(dialog);
        // Read before the click, which may change or dispose the dialog.
        String shown = text(dialog.getContentPane());
        AbstractButton button = all(dialog.getContentPane(), AbstractButton.class).stream()
                .filter(b -> buttonText.equals(b.getText())).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + buttonText + " in " + shown));
        SwingUtilities.invokeLater(button::doClick);
        // Returning only after the dialog is hidden lets the test check the state the answer
        // produced.
        waitFor(() -> !dialog.isShowing());
        return shown;
    }
}
