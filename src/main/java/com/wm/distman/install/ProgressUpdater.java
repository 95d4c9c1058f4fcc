/*
 * Maps a raw counter such as bytes read onto a progress range and pushes the result to either a
 * console bar or Swing widgets: a progress bar, a progress label and a footer label. Callers feed
 * values through setVal/addVal, which recompute the scaled progress and update the display only
 * when the integer progress changes. A shared Swing Timer animates a spinner button found next to
 * a label, and a background ProgressTicker thread can fake steady progress. Every Swing change
 * runs on the event dispatch thread, and off-thread callers block until it is done. initUI must
 * run before GUI output appears, since the widget fields start out null.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Class to model progress bar and progress display, put information
 * on progress bar when the value of the status they're tracking changes.
 */
public class ProgressUpdater implements ActionListener {

    /**
     * Base sleep step in milliseconds for the ticker and the text cycler.
     */
    public static final int DEFAULT_MSEC_DELAY = 500; 
    /**
     * Sentinel passed as progressVal meaning leave the progress bar alone and change only the
     * texts.
     */
    public static final int NO_PROGRESS_PERCENTS = -1;
    public static final int MAX_PROGRESS_PERCENTS = 100;

    /**
     * Holds the value at which the displayed progress last changed, so setVal compares scaled
     * progress rather than raw values.
     */
    private long lastVal;		// can be very big (downloads)
    private long currentVal;
    /**
     * Set on each progress change and by init, then cleared by getProgressChanged, which makes it
     * a one-shot poll flag.
     */
    private boolean progressChanged;

    private long minVal;
    private long maxVal;

    /**
     * Output range that the value range is scaled onto; init keeps it at least one wide.
     */
    private int minProgress;	
    private int maxProgress;

    /**
     * When true, every change of currentVal rewrites the footer with a bytes-left message.
     */
    private boolean displayFooterBytes;
    
    private String progressText;
    private String footerText;
    
    IInstallerAccess installerAccess;
    ConsoleProgressBar consoleProgressBar;
    /**
     * Stays null in console installs, where consoleProgressBar is used instead.
     */
    private DMProgressBar progressBar;
    private DMLabel footerLabel;
    /**
     * initUI sets at most one of these two labels and clears the other.
     */
    private DMLabel progressTextDMLabel;
    private JLabel progressTextJLabel;
    
    private ProgressTicker pt;
    /**
     * One timer serves both the progress and footer spinners, and actionPerformed animates
     * whichever buttons are bound.
     */
    private Timer pcTimer;
    /**
     * Spinner buttons found by insertSpinnerInternal, and null when no spinner is bound for that
     * side.
     */
    private boolean cycleProgress;
    private boolean cycleFooter;
    private int spinFrameIndex;
    private DMButton progressButton;
    private DMButton footerButton;
    private ImageIcon[] spinFrameIcons;
    private ImageIcon spinEmptyIcon;
    /**
     * Count of animated spinner frames; the index NUM_FRAMES itself is used to mean the blank
     * icon.
     */
    private final int NUM_FRAMES = 11;
    /**
     * Non-null means that label's text belongs to a cycler, so setProgressText hands it the base
     * string instead of writing to the label.
     */
    private ProgressCycler pcProgress;
    private ProgressCycler pcFooter;

    /**
     * Last progress value logged by updateFooterDisplayBytes, used to log once per change; init
     * resets it to -1.
     */
    private int lastFooterProgress=-1;	// make debugging easier

    /**
     * Passing (0,0,0,0) to init widens both ranges to 0..1 until initUI resets them to 0..100.
     */
    public ProgressUpdater(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;
        init(0, 0, 0, 0);
    }

    /**
     * The numeric constructors all read DistMan.installerAccess, which must already be set, and
     * initSpinFrames reads it too.
     */
    public ProgressUpdater() {
        this(0L, 100L, 0, 100);
        this.installerAccess = DistMan.installerAccess;
    }

    public ProgressUpdater(long minVal, long maxVal, int minProgress, int maxProgress) {
	    init(minVal, maxVal, minProgress, maxProgress);
        this.installerAccess = DistMan.installerAccess;
    }

    public ProgressUpdater(int minVal, int maxVal, int minProgress, int maxProgress) {
	    this((long) minVal, (long) maxVal, minProgress, maxProgress);
        this.installerAccess = DistMan.installerAccess;
	}

    public ProgressUpdater(int minVal, int maxVal) {
	    this((long) minVal, (long) maxVal, 0, 100);
        this.installerAccess = DistMan.installerAccess;
    }

    public ProgressUpdater(long minVal, long maxVal) {
        this(minVal, maxVal, 0, 100);
        this.installerAccess = DistMan.installerAccess;
    }

    /**
     * Both ranges are widened to at least one unit so later divisions never use a zero span; for
     * example init(5,5,0,0) gives a value range of 5..6 and a progress range of 0..1.
     */
    private void init(long minVal, long maxVal, int minProgress, int maxProgress) {

        lastFooterProgress=-1;
        if (minVal == maxVal) maxVal+=1; // don't allow divide by zero
        if (minVal > maxVal) maxVal = minVal+1;
        if (minProgress == maxProgress) maxProgress+=1; // don't want divide by zero
        if (minProgress > maxProgress) maxProgress=minProgress+1;

        // The counter starts at minVal and progressChanged starts true, so the first poll reports
        // a change.
        lastVal = minVal;
        currentVal = minVal;
        progressChanged = true;

        this.minVal = minVal;
        this.maxVal = maxVal;
        this.minProgress = minProgress;
        this.maxProgress = maxProgress;
        this.displayFooterBytes = false;    // don't display footer bytes by default
        // Reloads all spinner icons on each init, including each initUI call.
        initSpinFrames();
    }

    /**
     * Delegates to setVal, so a negative delta moves the value back and is handled the same way.
     */
    public synchronized void addVal(long addVal) { setVal(currentVal+addVal); }
    public synchronized void addVal(int addVal) { addVal( (long) addVal); }

    /**
     * Only scaled progress changes reach the progress bar, while footer bytes refresh on any raw
     * change; for example, with 0..1000 mapped to 0..100, going from 250 to 259 stays at 25 and
     * only the footer updates.
     */
    public synchronized void setVal(long newVal) {
        int oldProgress = calculateProgress(lastVal);
        int newProgress = calculateProgress(newVal);
        if (newProgress > maxProgress) {
            ClientLog.println(new String[]{"PU> problem, progress going over maxProgress of ", Integer.toString(maxProgress) });
            newProgress = maxProgress;
        }
        if (newProgress != oldProgress) {
            ClientLog.println(new String[]{"PU> progress changed, val now ", Long.toString(newVal),
                                            " maxVal is ", Long.toString(maxVal), " progress is ", Integer.toString(newProgress), " out of a max of ", Integer.toString(maxProgress)});

            progressChanged = true;
            lastVal = newVal;
            // Null texts leave both labels unchanged, so only the bar value is pushed.
            setProgressText(null, null, newProgress);
        } 
        long oldVal = currentVal;
        currentVal = newVal;
        if (newVal != oldVal && footerLabel != null && getDisplayFooterBytes())
            updateFooterDisplayBytes();
    }
    public synchronized void setVal(int newVal) { setVal( (long) newVal); }
    public synchronized long getVal() { return(currentVal); }

    /**
     * These setters skip init's range widening and do not reset currentVal, so keeping minVal
     * below maxVal is up to the caller.
     */
    public synchronized void setMinVal(long minVal) { this.minVal = minVal; }
    public synchronized void setMinVal(int minVal) { this.minVal = minVal; }
    public synchronized long getMinVal() { return minVal; }

    public synchronized void setMaxVal(long maxVal) { this.maxVal = maxVal; }
    public synchronized void setMaxVal(int maxVal) { this.maxVal = maxVal; }
    public synchronized long getMaxVal() { return maxVal; }

    public synchronized void setMinProgress(int minProgress) { this.minProgress = minProgress; }
    public synchronized long getMinProgress() { return minProgress; }

    public synchronized void setMaxProgress(int maxProgress) { this.maxProgress = maxProgress; }
    public synchronized long getMaxProgress() { return maxProgress; }

    // set all these at once to keep internal state consistent
    public synchronized void setValues(long minVal, long maxVal, int minProgress, int maxProgress) {
        this.currentVal = minVal;
        this.lastVal = minVal;
        this.minVal = minVal;
        this.maxVal = maxVal;
        this.minProgress = minProgress;
        this.maxProgress = maxProgress;
        ClientLog.println(new String[]{"PU> setValues minVal: ", Long.toString(minVal),
                                             " maxVal: ", Long.toString(maxVal),
                                             " minProgress: ", Integer.toString(minProgress),
                                             " maxProgress:  ", Integer.toString(maxProgress)});
    }

    // progress of the current value, clamped to the progress range
    public synchronized int getProgress() {
        // calculateProgress caps only values above maxVal, so values below minVal are clamped here
        // instead.
        int progress = calculateProgress(currentVal);
    
        if (progress < minProgress) return minProgress;
        if (progress > maxProgress) return maxProgress;

        return progress;
    }

    /**
     * Test-and-clear, so of several pollers only one sees each change.
     */
    public synchronized boolean getProgressChanged() {
        if (progressChanged) { 
            progressChanged = false;    
            return true;
        } else return false;
    }

    /**
     * Enabling refreshes the footer right away, and disabling leaves its last text in place.
     */
    public void setDisplayFooterBytes(boolean displayFooterBytes) {
        this.displayFooterBytes = displayFooterBytes;
        if (displayFooterBytes) updateFooterDisplayBytes();
    }

    public boolean getDisplayFooterBytes() { return displayFooterBytes; }

    /**
     * With 0..100 progress, maxVal 1000 and currentVal 250, this formats 750 bytes left out of
     * 1000 at 25.
     */
    private void updateFooterDisplayBytes() {
        long numBytesToRead = maxVal;
        long numBytesRead = currentVal;

        int progress = getProgress();

        String footerText = "";

        // no byte count text without a positive maximum
        if (maxVal > 0) footerText = DistManUtils.msg(installerAccess.getClientResourceBundle(),
                        "DLInitFilesProgressPanel.bytesLeft",
                        DistManUtils.byteDisplayString(numBytesToRead-numBytesRead),
                        DistManUtils.byteDisplayString(numBytesToRead),
                        String.valueOf(progress));

        // The footer text is written on every call, but logging happens only when the percentage
        // moves.
        if (progress != lastFooterProgress) {
            ClientLog.println(new String[]{"PU> updateFooterDisplayBytes, val now ", Long.toString(currentVal),
                                             " maxVal is ", Long.toString(maxVal),
                                             " progress is ", Integer.toString(progress),
                                             " out of a max of ", Integer.toString(maxProgress)});
            ClientLog.println(new String[]{"PU> set footer text to: ", footerText});
            
            // only log when the progress changed
            lastFooterProgress = progress;
        }
        // NO_PROGRESS_PERCENTS keeps this footer-only update from moving the progress bar.
        setProgressText(null, footerText, NO_PROGRESS_PERCENTS);
    }

    // try to prevent rounding errors by not doing 2 divides
    private int calculateProgress(long val) {
        // Capping at maxVal keeps the fraction at or below 1, so progress cannot pass maxProgress
        // while minVal < maxVal.
        if (val > maxVal) val = maxVal;
        double startVal = minVal;
        double endVal = maxVal;
        int progress = (int)(((val-startVal) / (endVal-startVal)) * (maxProgress - minProgress));
        return progress+minProgress;
    }

    // use this method if clients would like updater to handle communication of
    // progress to the progress label and progress bar
    public void initUI(IInstallerAccess installerAccess, DMLabel progressLabel) {
        if (progressLabel == null)
            ClientLog.println("PU> initUI called with null DMLabel");

        progressTextJLabel = null;
        progressTextDMLabel = progressLabel;
        initInternal(installerAccess);
    }

    public void initUI(IInstallerAccess installerAccess, JLabel progressLabel) {
        if (progressLabel == null)
            ClientLog.println("PU> initUI called with null JLabel");

        progressTextJLabel = progressLabel;
        progressTextDMLabel = null;
        initInternal(installerAccess);
    }

    /**
     * Console installs bind only the console bar, while GUI installs bind the footer label and
     * progress bar. Any spinners are unbound, footer bytes are turned off and both ranges are
     * reset to 0..100.
     */
    private void initInternal(IInstallerAccess installerAccess) {
        this.installerAccess = installerAccess;

        if (installerAccess.isConsoleInstall()) {
            consoleProgressBar = installerAccess.getConsoleProgressBar();
        } else  {
            this.footerLabel = installerAccess.getFooterLabel();
            this.progressBar = installerAccess.getProgressBar();
        }

        stopCycleText(true);
        stopCycleText(false);

        setDisplayFooterBytes(false);

        init(0,100,0,100);
    }

    // pass null to either progresstext or footer text, if you don't want to change
    public void setProgressText(String progressText, String footerText, int progressVal) {
        // Values below the sentinel are logged with a stack trace but still passed on.
        if (progressVal < NO_PROGRESS_PERCENTS) {
            ClientLog.warning("PU> progressVal < 0: ", Integer.toString(progressVal));
            Cleanup.printStackTrace("PU> ");
        }

        boolean progressCycling = isTextCycling(true);
        boolean footerCycling = isTextCycling(false);
        boolean flagProgressIsMax= false;
        boolean flagProgressBelowMax = false;

        // In console mode the bar is drawn before the text when the value is 100 or more, and
        // after the text otherwise, which sets where the bar sits relative to printed messages.
        if (progressVal != NO_PROGRESS_PERCENTS && installerAccess != null && installerAccess.isConsoleInstall()) {
            if (consoleProgressBar != null ) {

                if (progressVal >= MAX_PROGRESS_PERCENTS) {
                    consoleProgressBar.update(progressVal);
                    flagProgressIsMax=true;
                } else {
                    flagProgressBelowMax=true;
                }
            }
        }


        if (progressText != null) { // pass null if you don't want to change, "" strings to reset
            if (progressCycling) pcProgress.setBaseString(progressText);

            if (!"".equals(progressText) && installerAccess != null && installerAccess.isConsoleInstall()) {
                // When the bar was just drawn at full, one leading blank line is dropped.
                if (!flagProgressIsMax) System.out.println("");
                System.out.println("");
                System.out.println(progressText);
                System.out.println("");
            }
        }
        if (footerText != null && footerCycling) pcFooter.setBaseString(footerText);

        if (flagProgressBelowMax) {
            consoleProgressBar.update(progressVal);
        }
    
        // Console installs have no Swing widgets, so nothing more is done.
        if ( installerAccess != null && installerAccess.isConsoleInstall() ) return;
        
        // texts that are being cycled are left to their cycler
        if (EventQueue.isDispatchThread()) setProgressTextInternal(progressCycling ? null : progressText,
                                                                   footerCycling ? null : footerText,
                                                                   progressVal);
        else {
            Runnable r = new Runnable() {
                    public void run() { setProgressTextInternal( progressCycling ? null : progressText,
                                                                  footerCycling ? null : footerText,
                                                                  progressVal); }
                };
            // Blocks the calling thread, for example a ProgressTicker, until the label and bar
            // updates have run on the dispatch thread.
            invokeAndWait(r);
        }
    }

    /**
     * Both exceptions are swallowed, so the caller carries on whether or not the runnable
     * finished.
     */
    private void invokeAndWait(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (InterruptedException ie) {
        } catch (InvocationTargetException ite) { }
    }

    /**
     * Callers must already be on the dispatch thread; elsewhere this quietly does nothing.
     */
    private void setProgressTextInternal(String progressText, String footerText, int progressVal) {
        if (!EventQueue.isDispatchThread()) {
            return;
        }

        if (progressText != null) {
            if (progressTextDMLabel != null) { 
                progressTextDMLabel.setText(progressText);
                // validate on the parent redoes layout for the new text width, and it requires the
                // label to be inside a container.
                progressTextDMLabel.getParent().validate();
            }
            if (progressTextJLabel != null) { 
                progressTextJLabel.setText(progressText);
                progressTextJLabel.getParent().validate();
            }
        }

        if (footerText != null && footerLabel != null) {
            footerLabel.setText(footerText);
            footerLabel.getParent().validate();
        }

        if (progressVal != ProgressUpdater.NO_PROGRESS_PERCENTS && progressBar != null) {
            progressBar.setValue(progressVal);
        }
    }

    public boolean isTextCycling(boolean progress) {
        if (progress && pcProgress != null) return true;
        else if (!progress && pcFooter != null) return true;
        return false;
    }

    /**
     * Only the spinner is started; baseString is not used.
     */
    public void startCycleText(boolean progress, String baseString) {
        startCycle(progress);
    }

    /**
     * The spinner is removed and then inserted again, so it is rebound to whatever button sits
     * beside the label now.
     */
    public void startCycle(boolean progress) {

        if ( installerAccess != null && installerAccess.isConsoleInstall()) 
            return;

        // do a little state cleaning
        removeSpinner(progress);
        insertSpinner(progress);

        ClientLog.println("PU> start pcTimer");
        if (pcTimer != null) 
            pcTimer.start();
        else {
            // see actionPerformed for the spinner animation
            pcTimer = new Timer( 100, this);
            pcTimer.start();
        }
    }

    /**
     * Counts as cycling only while the shared timer exists and that side's button is bound.
     */
    public boolean isCycling(boolean progress) {
        if (pcTimer == null) return false;
        else if (progress && progressButton != null) return true;
        else if (!progress && footerButton != null) return true;
        return false;
    }

    public void stopCycle(boolean progress) {
        if (!isCycling(progress)) return;

        // Stops the shared timer, so the other side's spinner also freezes, though its button
        // stays bound.
        pcTimer.stop();

        removeSpinner(progress);
    }

    public void stopCycleText(boolean progress) {
        stopCycle(progress);
    }
    
    /**
     * Runs on the dispatch thread through the Swing Timer. If a bound label is hidden, or the
     * footer is hidden while it still has text, the page is taken as left, so the timer stops and
     * both spinners are blanked and unbound.
     */
    public void actionPerformed(ActionEvent evt) {
                
        boolean offTimer=false;
        if ( (progressTextDMLabel != null && !progressTextDMLabel.isVisible()) ||
             (progressTextJLabel != null && !progressTextJLabel.isVisible()) ||
             (footerLabel != null && !footerLabel.isVisible() && !footerLabel.getText().equals("")) ) {
                
            ClientLog.println("PU> left page stop timer");

            pcTimer.stop();
            offTimer=true;
        }
    
        if (progressButton != null) {
            if (offTimer)  removeSpinnerInternal(true);
            else setIcon(true, spinFrameIndex);
        } else {
            ClientLog.println("PU> progressButton is null");
        }

        if (footerButton != null) { 
            if (offTimer) removeSpinnerInternal(false);
            else setIcon(false, spinFrameIndex);
        }

        spinFrameIndex++;

        // Wraps after the last frame: index 10 is followed by 0.
        if (spinFrameIndex >= NUM_FRAMES) spinFrameIndex=0;
    }

    /**
     * Any index outside 0..NUM_FRAMES-1 selects the blank icon, which is how removeSpinnerInternal
     * clears a button.
     */
    private void setIcon(boolean progress, int index) {

        ImageIcon icon=null;
        if (index >= 0 && index < NUM_FRAMES) icon = spinFrameIcons[index];
        else icon = spinEmptyIcon;

        if (progress) {
            if (progressButton != null) progressButton.setIcon(icon);
        } else {
            if (footerButton != null) footerButton.setIcon(icon);
        }
    }

    /**
     * The path is taken from the package name, so index 3 gives ".../install/icons/spin3.png" and
     * index NUM_FRAMES gives "spin_blank.png". It loads through DistMan.installerAccess's class
     * loader, not the field.
     */
    private ImageIcon spinFrameImageIcon(int index) {
        
        StringBuilder sbIconPath = new StringBuilder();
        sbIconPath.append(this.getClass().getPackage().getName().replace('.','/'));
        sbIconPath.append("/icons/spin");
        if (index == NUM_FRAMES) sbIconPath.append("_blank.png");
        else {
            sbIconPath.append(Integer.toString(index));
            sbIconPath.append(".png");
        }
        
        ClientLog.println(new String [] { "PU> init ", sbIconPath.toString() });
        
        return DistManUtils.loadImage(DistMan.installerAccess.getInstallerClassLoader(), sbIconPath.toString());
    }

    private void initSpinFrames() {
 
        spinFrameIcons = new ImageIcon[NUM_FRAMES];

        // Runs NUM_FRAMES + 1 times, loading frames 0..10 into the array and the last one into
        // spinEmptyIcon. The path built here is used only for the log line.
        for (int i=0; i<NUM_FRAMES+1; i++) {    // num frames + 1, as a blank is also available
            StringBuilder sbIconPath = new StringBuilder();
            sbIconPath.append(this.getClass().getPackage().getName().replace('.','/'));
            sbIconPath.append("/icons/spin");
            if (i == NUM_FRAMES) sbIconPath.append("_blank.png");
            else {
                sbIconPath.append(Integer.toString(i));
                sbIconPath.append(".png");
            }
            
            ClientLog.println(new String [] { "PU> init ", sbIconPath.toString() });
            
            if (i == NUM_FRAMES) spinEmptyIcon = spinFrameImageIcon(i);
            else spinFrameIcons[i] = spinFrameImageIcon(i);
        }
    }

    private void insertSpinner(boolean progress) {

        if (EventQueue.isDispatchThread()) insertSpinnerInternal(progress);
        else {
            Runnable r = new Runnable() {
                public void run() { insertSpinnerInternal(progress); }
            };
            invokeAndWait(r);
        }
    }

    /**
     * The button is found by name, as the first sibling in the label's parent whose name starts
     * with "spinnerImageButton", and it must be a DMButton. If none fits, nothing is bound and
     * isCycling stays false for that side.
     */
    private void insertSpinnerInternal(boolean progress) {
        if (progress && progressButton != null) { 
            ClientLog.println("PU> already inserted progress spinner");
            return;
        } else if (!progress && footerButton != null) { return; }
        
        // Each new spinner starts from frame 0.
        spinFrameIndex = 0;
        Component relComponent = null;
        if (progress) relComponent = (progressTextDMLabel != null ? progressTextDMLabel : progressTextJLabel);
        else relComponent = footerLabel;

        if (relComponent == null) {
            ClientLog.println("PU> no label component");
            return;
        }

        Container container = relComponent.getParent();
        if (container == null) return;

        if (container.getComponentCount() == 0) return;

        Component[] components = container.getComponents();

        Component imageSpinner=null;
        for (int i=0; i<components.length; i++) {
            if (components[i].getName() != null && components[i].getName().startsWith("spinnerImageButton")) {
                imageSpinner = components[i]; 
                break;
            }
        }

        if (imageSpinner == null) return; // no spinner
        if (!(imageSpinner instanceof DMButton)) return;

        ClientLog.println("PU> found imageSpinner");
        if (progress) progressButton = (DMButton) imageSpinner;
        else footerButton = (DMButton) imageSpinner;
    }

    private void removeSpinner(boolean progress) {
        ClientLog.println("PU> removeSpinner");
        if (EventQueue.isDispatchThread()) {
            removeSpinnerInternal(progress);
        } else {
            Runnable r = new Runnable() {
                   public void run() { removeSpinnerInternal(progress); }
            };
            invokeAndWait(r);
        }
    }

    /**
     * Puts the blank icon up before unbinding, so the button does not stay frozen on a spinning
     * frame.
     */
    private void removeSpinnerInternal(boolean progress) {

        // save a repaint if we don't need it
        if (progress && progressButton == null) return;
        else if (!progress && footerButton == null) return;

        ClientLog.println("PU> clear spinner");
        setIcon(progress, NUM_FRAMES); // blank icon

        if (progress) progressButton = null;
        else footerButton = null;
    }


    public void startProgressTicker(int beginProgress, int endProgress) {
        startProgressTicker(beginProgress, endProgress, DEFAULT_MSEC_DELAY);
    }

    /**
     * Any running ticker is flagged to stop first. It exits the next time it checks the flag,
     * which may be after its current sleep.
     */
    public void startProgressTicker(int beginProgress, int endProgress, int initMilliDelay) {
        if (pt != null) pt.endTicker(); // new one started, close old now

        pt = new ProgressTicker(beginProgress, endProgress, initMilliDelay);
        pt.start();
    }

    public void stopProgressTicker() {
        if (pt == null) return;
        pt.endTicker();
        pt = null;
    }

    /**
     * Thread that pushes fake progress values through setProgressText, and so through
     * invokeAndWait to the dispatch thread, until endTicker is called.
     */
    private class ProgressTicker extends Thread {

        int delay;
        int progress;
        int endProgress;
        /**
         * volatile, so a flag set from the caller's thread is seen by the ticker loop.
         */
        volatile boolean stop;

        public ProgressTicker(int progress, int endProgress) {
            this(progress, endProgress, DEFAULT_MSEC_DELAY);
        }

        public ProgressTicker(int progress, int endProgress, int delay) {
            this.delay = delay;
            this.progress = progress;
            this.endProgress = endProgress;
            stop = false;
        }

        public void endTicker() {
            stop = true;
        }

        /**
         * Each step waits one delay longer than the last. With begin 0, end 5 and delay 500, it
         * shows 0..4 with sleeps of 500..2500, then falls back from 5 to 3. From there it keeps
         * showing 3 and 4 with the same sleeps until stopped, so endProgress itself is never
         * shown. If begin > end the loop never runs, and if begin == end it shows one value and
         * exits.
         */
        public void run() {

            // tick our way up towards endProgress, then keep stepping back near it until stopped
            int sleepDelay = delay;
            while (progress <= endProgress) {
                if (stop) return;
                setProgressText(null, null, progress);

                try {
                    sleep(sleepDelay);
                } catch (InterruptedException ie) { DebugLog.println ("DLIFPP> interrupt ticker sleep"); return; }

                progress++;
                sleepDelay+=delay; // get slower each time

                // progress is checked right after the increment, so it never reaches endProgress
                // inside the loop unless it started there.
                if (progress == endProgress) {
                    progress-=2;
                    // Keeps the fallback at 0 or above when endProgress is 0 or 1.
                    if (progress < 0) progress = 0;
                    sleepDelay-=(2*delay); // makes eventually ramp down. 
                }
            }
        }
    }

    /**
     * Thread that rewrites one label, a JLabel or a DMLabel, with the base string in four rotating
     * resource formats until it is stopped or the label is hidden.
     */
    public class ProgressCycler extends Thread {

        private JLabel jLabel;
        private DMLabel dmLabel;
        private int msecDelay;
        // 0 - add .
        // 1 - add ..
        // 2 - add ...
        // 3 - blank
        private int cycle;
        private String baseString;
        private boolean stop;
        private ResourceBundle rb;

        public ProgressCycler(ResourceBundle rb, JLabel jLabel, String baseString) {
            this(rb, jLabel, baseString, DEFAULT_MSEC_DELAY);
        }

        public ProgressCycler(ResourceBundle rb, JLabel jLabel, String baseString, int msecDelay) {
            ClientLog.println(new String[]{"PU> create message cycler for JLabel with txt ", baseString});
            this.rb = rb;
            this.jLabel = jLabel;
            this.baseString = baseString;
            this.msecDelay = msecDelay;
            cycle = 0;
            stop = false;
        }

        public ProgressCycler(ResourceBundle rb, DMLabel dmLabel, String baseString) {
            this(rb, dmLabel, baseString, DEFAULT_MSEC_DELAY);
        }

        public ProgressCycler(ResourceBundle rb, DMLabel dmLabel, String baseString, int msecDelay) {
            this.rb = rb;
            this.dmLabel = dmLabel;
            this.baseString = baseString;
            this.msecDelay = msecDelay;
            cycle = 0;
            stop = false;
        }

        /**
         * An interrupt only cuts the current sleep short, so the loop ends only through
         * setStop(true) or the label becoming invisible.
         */
        public void run() {

            while ( compVisible() && !stop) {
                cycleText(makeCycleText(baseString, cycle));
                cycle++;
                // Wraps the phase so the cycle runs 0,1,2,3,0 and so on.
                if (cycle > 3) cycle=0;
                try {
                    Thread.sleep(msecDelay);
                } catch (InterruptedException ie) { }
            }
        }

        public synchronized void setStop(boolean stop) { this.stop = stop; }
        public synchronized boolean getStop() { return stop; }

        /**
         * Rewrites the label at once in the current phase instead of waiting for the next tick.
         */
        public synchronized void setBaseString(String baseString) {
            this.baseString = baseString;
            cycleText(makeCycleText(baseString, cycle));
        }
        public synchronized String getBaseString() { return baseString; }

        public synchronized void setCycle(int cycle) { this.cycle = cycle; }
        public synchronized int getCycle() { return cycle; }

        private String makeCycleText(String baseString, int cycle) {

            // A null base yields null, which cycleText ignores, so the label keeps its text.
            if (baseString == null) return baseString;

            String msg = null;
            switch(cycle) {
            case 0:
                msg = DistManUtils.msg(rb, "ProgressUpdater.cycle1", baseString);
                break;
            case 1:
                msg = DistManUtils.msg(rb, "ProgressUpdater.cycle2", baseString);
                break;
            case 2:
                msg = DistManUtils.msg(rb, "ProgressUpdater.cycle3", baseString);
                break;
            case 3:
            default:
                msg = DistManUtils.msg(rb, "ProgressUpdater.cycle4", baseString);
                break;
            }
            return msg;
        }

        private void cycleText(String msg) {

            if (msg == null) return;

            if (EventQueue.isDispatchThread()) {
                if (jLabel != null) jLabel.setText(msg);
                if (dmLabel != null ) dmLabel.setText(msg);
            } else {
                final String finalMsg = msg;
                final JLabel finalJLabel = jLabel;
                final DMLabel finalDMLabel = dmLabel;
                Runnable r = new Runnable() {
                            public void run() { if (finalJLabel != null) finalJLabel.setText(finalMsg);
                                                if (finalDMLabel != null) finalDMLabel.setText(finalMsg); } };
                invokeAndWait(r);
            }
        }
    
        /**
         * Off the dispatch thread, visibility is read there and handed back through the set. If
         * invokeAndWait fails, the set stays empty and the cycler stops.
         */
        private boolean compVisible() {
            if (EventQueue.isDispatchThread()) {
                if (jLabel != null && jLabel.isVisible()) return true;
                if (dmLabel != null && dmLabel.isVisible()) return true;
                return false;
            }
    
            final HashSet hashSet = new HashSet();
            final JLabel finalJLabel = jLabel;
            final DMLabel finalDMLabel = dmLabel;

            Runnable r = new Runnable() {
                                public void run() {
                                    if (finalJLabel != null && finalJLabel.isVisible()) hashSet.add("visible");
                                    if (finalDMLabel != null && finalDMLabel.isVisible()) hashSet.add("visible");
            } };

            invokeAndWait(r);

            if (hashSet.contains("visible")) return true;
            else return false;
        }
    }      // end class ProgressCycler
}     // end ProgressUpdater
