package com.wm.distman.install;

import ch.enterag.utils.zip.EntryInputStream;
import ch.enterag.utils.zip.FileEntry;
import ch.enterag.utils.zip.Zip64File;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

/**
   DistMan Installer
  
   A class to handle the display and testing of install images

   @see ch.enterag.utils.zip.Zip64File
   @see ch.enterag.utils.zip.EntryInputStream
   @see ch.enterag.utils.zip.FileEntry
 */

public class InstallImageDisplay implements InstallImageValidatorListener {

    /**
       The file that we are dealing with
     */
    private File imageFile;

    private boolean consoleMode;

    /**
       An instance of the validator
       @see InstallImageValidator
     */
    private InstallImageValidator iiv;

    private String lastValidateMsg;

    /**
       Where we put out the various messages
     */
    private DMLabel  validateLabel;
    private JFrame   validateFrame;

    public InstallImageDisplay(File imageFile, boolean consoleMode) {
	this.imageFile = imageFile;
	this.consoleMode = consoleMode;
	iiv = null;
	lastValidateMsg = null;
	validateLabel=null;
    }

    public void setImageFile(File imageFile) {
	this.imageFile = imageFile;
    }

    public File getImageFile() {
	return imageFile;
    }

    public boolean getConsoleMode() {
	return consoleMode;
    }

    public void setConsoleMode(boolean consoleMode) {
	this.consoleMode = consoleMode;
    }

    /**
       Go into the image and try and find the table of contents embedded within. If requested, read
       it in.

       @param        readTOC - if true, then read in the actual TOC, otherwise only check that it is there.
       @return       null if there is no TOC, an empty StringBuffer if it is there but wasn't read, otherwise the TOC
     */
    public StringBuffer getImageTOC(boolean readTOC) {
	// A null image file gives the same result as a missing TOC.
	if (imageFile == null) return null;
	ClientLog.println(new String[] {"IIR>> getImageTOC: ", imageFile.getAbsolutePath(), " read TOC? ", Boolean.toString(readTOC)});
	//
	// OK -- the strategy here is to scan through all of the files in the imageFile looking for a 
	// specific known image table of contents thing. If we find it, we return information about what
	// is in there.
	//
	StringBuffer  retBuf = new StringBuffer();
	if (!imageFile.exists()) {
	    DebugLog.println("IIR>> image File doesn't exist");
	    return null;
	}

	// 
	// now to find the text file (we're looking for a specific one)
	//
	Zip64File          zipFile       = null;
	EntryInputStream   tocStream     = null;
	try {
	    zipFile = new Zip64File(imageFile, true);
	    List fileEntries = zipFile.getListFileEntries();
	    Iterator i = fileEntries.iterator();
	    while (i.hasNext()) {
		FileEntry ze = (FileEntry) i.next();
		DebugLog.println("IIR>> Entry: " + ze.getName());
		if (ze.isDirectory()) continue; 	// shouldn't happen but just in case
		if (ze.getName().equals(InstallerClientGlobals.TOC_PATH)) {
		    DebugLog.println("IIR>> found ImageContents.html");
		    tocStream = zipFile.openEntryInputStream(ze.getName());
		    break;
		}
	    }
	} catch (Exception e) {
	    ClientLog.println(new String[] {"IIR>> exception scanning zip: ", e.toString()});
	}

	if (tocStream == null) {
	    ClientLog.println("IIR>> TOC not found in image");
	    closeZip(zipFile);
	    return null;		// it wasn't there
	}
	
	//
	// and now we know we have that file open, let's read it in
	//
	if (!readTOC) {
	    closeZip(zipFile);
	    return retBuf;
	}
	BufferedReader bR = null;
	try {
	    // The TOC is decoded as UTF-8, and lines are rejoined with "\n" whatever their original
	    // terminators.
	    bR   = new BufferedReader(new InputStreamReader(tocStream, "UTF-8"));
	    String   line       = null;
	    while ((line=bR.readLine()) != null) {
		ClientLog.println("IIR>> TOC line: " + line);
		retBuf.append(line+"\n");
	    }
	    closeZip(zipFile);
	} catch (Exception e) {
	    DebugLog.println("IIR>> exception reading zip: ", e.toString());
	    closeZip(zipFile);
	    // Any read error discards whatever was already read and reports no TOC.
	    return null;
	} finally {
	    if (bR != null) {
		try {
		    bR.close();
		} catch (IOException e) {
		    ClientLog.println(new String[] {"IIR>> exception closing the stream: ", e.toString()});
		}
	    }
	}
	return retBuf;
    }

    /**
       For this single instance of a read, close everything out.

     */
    private void closeZip(Zip64File zipFile) {
	if (zipFile == null) return;
	try {
	    zipFile.close();
	} catch (Exception e) { 
	    // do nothing, we can't do anything anyway
	}
    }

    /**
       A routine to take a table of contents (or a piece of one), format it and place it on the screen.

       @param        toc the table of contents as HTML
     */
    public void displayTOC(String toc) {
	if (toc == null) return;
	if (consoleMode) {
	    // strip tags and entities, and collapse runs of empty lines
	    toc = toc.replaceAll("\\<.*?>","");
	    toc = toc.replaceAll("[&]+[a-zA-Z_0-9]+;?","");
	    String[] tocLines = toc.split("\\r?\\n");
	    // Starting as true drops leading empty lines. After that, each run of empty lines prints
	    // as a single one.
	    boolean lastLineEmpty = true;
	    for (int i=0; i<tocLines.length; i++) {
		if (tocLines[i].equals("")) {
		    if (lastLineEmpty) continue;
		    lastLineEmpty = true;
		} else {
		    lastLineEmpty = false;
		}
		System.out.println(tocLines[i]);
	    }
	    return;
	}

	// GUI mode renders the HTML unchanged in a read-only pane.
	JTextPane  tP = new JTextPane();
	tP.setEditable(false);
	tP.setContentType("text/html");
	tP.setText(toc);
	JScrollPane jS = new JScrollPane();
	jS.getViewport().add(tP);
	DistManGUIUtils.displayMessage(jS);
    }


    /**
       Go into the image file and make sure that we can load it and iterate through all of it.

       @return       the validator's problem result once validation has finished
     */
    public boolean validateImage() {
	//
	// check to make sure that the image doesn't have any errors with regards to zip standard violations
	//
	InstallImageReader  iir = new InstallImageReader(imageFile);
        String                  simpleTestString;
	
	//
	// first quick test (with no interaction)
	//
	if ((simpleTestString = iir.testImage(true, false, false)) != null) {
	    DistManGUIUtils.displayMessage(simpleTestString);
	    Cleanup.exit();
	}

	//
	// this test is designed to test the entire image for corruption
	// unlike previous tests, this may be lenghty
	// this will be done in a thread
	//
	iiv = iir.validateImage(this);
	// The validator runs on its own thread. This thread polls every 10 ms and ignores interrupts,
	// so the call blocks until the validator reports it has stopped.
	iiv.start();
	// wait until the validator stops
	while(!iiv.getStop()) {
	    try {
		Thread.sleep(10);
	    } catch (InterruptedException ie) {}
	}
	// otherwise, we'll have reached the end
	return iiv.getProblem();
    }

    /**
        The common routine to handle the appearance of the messages
	
	@see com.wm.distman.install.InstallImageValidatorListener
     */
    public void setValidateText(String text, int progress) {

	String  msg = null;

	// A null text marks the end of validation, and the validator's final text is shown. iiv must
	// already be assigned by validateImage.
	if (text == null) {
	    msg = iiv.getFinalText();
	} else {
	    msg = text;
	}

	if (consoleMode) {
	    // In console mode a message is printed only when it differs from the previous one,
	    // preceded by a blank line.
	    if (lastValidateMsg == null || !DistManUtils.safeEquals(lastValidateMsg, msg)) {
		System.out.println("");
		System.out.println(msg);
	    }
	    lastValidateMsg = msg;
	    return;
	}

	if (validateLabel == null) {
	    // likely first time we've seen this
	    validateLabel = new DMLabel(msg);
	    validateFrame = new JFrame();
	    validateFrame.getContentPane().add(validateLabel);
	    validateFrame.pack();
	    // The first message fixes the frame's minimum size to its preferred size.
	    validateFrame.setMinimumSize(validateFrame.getPreferredSize());
	    DistManUtils.centerWindow(validateFrame);
	    validateFrame.show();
	} else if (text == null) {
	    // we've reached the end of the line 
	    validateFrame.dispose();
	    // display an information message
	    validateLabel = new DMLabel(msg);
	    DistManGUIUtils.displayMessage(validateLabel);
	    validateLabel.setText(msg);
	} else {
	    // an intermediate message while validation is running
	    validateLabel.setText(msg);
	    validateLabel.validate();
	}
    }
}
