/*
 * A background thread that keeps reprinting a prompt at the start of the current line, pausing
 * through DistManUtils.sleep between passes, until halt clears the volatile run flag.
 */
package com.wm.distman.install;

/** Repeatedly rewrites the prompt on the current line until halted.
  */
public class ConsoleEraser extends Thread {
    protected volatile boolean shouldRun = true;
    private String prompt = "";
    
    ConsoleEraser(String prompt) {
        this.prompt = prompt;
    }
    
    @Override
    public void run() {
        while(shouldRun) {
            // The first carriage return, the prompt and eight blanks overwrite up to eight
            // characters typed after the prompt; the second carriage return and prompt put the
            // cursor back at the prompt's end.
            System.out.print("\r"+prompt+"        \r"+prompt);
            DistManUtils.sleep(1);
        }
    }
    
    public synchronized void halt() {
        shouldRun = false;
    }
}
