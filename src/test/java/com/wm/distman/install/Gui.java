package com.wm.distman.install;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/** The installer window in the test's own JVM, and the lookups and clicks that the window tests share. */
public class Gui {

    /** Starts the window of an installer (install) or uninstaller run with the command line args, as a user does. */
    public static DistManGUI open(boolean install, String... args) {
        DistManGUI gui = new DistManGUI(install, new CommandLineArgs(install, args));
        gui.start();
        return gui;
    }

    /** Disposes of the window of open without ending the run, as closing it would. */
    public static void close(DistManGUI gui) throws Exception {
        // The listener is removed first, so the dispose reaches no handler that would end the run.
        gui.mainFrame.removeWindowListener(gui.eventHandler);
        SwingUtilities.invokeAndWait(() -> gui.mainFrame.dispose());
    }

    /** Waits at most 30 seconds for the probe to hold; the probe is asked on the event thread. */
    public static void waitFor(BooleanSupplier probe) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        boolean[] holds = new boolean[1];
        for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(50)) {
            // The timeout is checked only after the probe, so a probe that holds at the last
            // moment still passes.
            SwingUtilities.invokeAndWait(() -> holds[0] = probe.getAsBoolean());
            if (holds[0]) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * The window waits for the user: Next can be clicked, and no panel code runs or is handed to the
     * panel thread (whose flag stays set until it takes the panel).
     */
    public static boolean idle(DistManGUI gui) {
        // The state check confirms that the panel thread has really parked, since its flag alone
        // can be set before it takes the panel.
        return gui.nextButton != null && gui.nextButton.isShowing() && gui.nextButton.isEnabled() && !gui.panelBusy
               && gui.panelThread.isWaiting() && gui.panelThread.getState() == Thread.State.WAITING;
    }

    /** The text of a label, button or text component (DMLabel); null for other components. */
    public static String text(Component c) {
        return c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText()
             : c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
    }

    /** The first component under c, depth first, that p accepts; null when there is none. */
    public static Component find(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            // A component that p accepts is returned without searching its children; a rejected
            // container is searched.
            Component found = p.test(k) ? k : k instanceof Container ? find((Container) k, p) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** The first component of the type under c whose text is text (any when text is null). */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        return type.cast(find(c, k -> type.isInstance(k) && (text == null || text.equals(text(k)))));
    }

    /**
     * Clicks the button on the event thread. The message boxes it opens are modal: each is answered from
     * this thread with the button named next in answers (OK when none is left).
     * @return the texts of the message boxes
     */
    public static List<String> click(AbstractButton button, String... answers) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // invokeLater rather than invokeAndWait: doClick blocks inside each modal box, so this
        // thread must stay free to answer the boxes.
        SwingUtilities.invokeLater(() -> {
            try {
                button.doClick(0);
            } catch (Throwable t) {
                failure[0] = t;
            }
            done.countDown();
        });
        List<String> texts = new ArrayList<String>();
        // Identity set: a box stays showing until its click is handled, and it must be read and
        // answered only once.
        Set<Window> seen = Collections.newSetFromMap(new IdentityHashMap<Window, Boolean>());
        for (long end = System.currentTimeMillis() + 30000; !done.await(20, TimeUnit.MILLISECONDS); ) {
            assertTrue("no end after " + texts, System.currentTimeMillis() < end);
            for (Window w : Window.getWindows()) {
                if (w instanceof InstallerDialog && w.isShowing() && seen.add(w)) {
                    texts.add(find(w, JTextComponent.class, null).getText());
                    // The nth box takes answers[n-1]. Every box after the answers run out gets OK.
                    String answer = texts.size() <= answers.length ? answers[texts.size() - 1] : DistManUtils.msg(null, "DistMan.OKButton");
                    AbstractButton b = find(w, AbstractButton.class, answer);
                    SwingUtilities.invokeLater(() -> b.doClick(0));
                }
            }
        }
        // An error from the click is thrown here, only after all of its boxes have been answered.
        if (failure[0] != null) throw new AssertionError(failure[0]);
        return texts;
    }
}
