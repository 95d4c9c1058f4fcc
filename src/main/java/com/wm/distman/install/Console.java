package com.wm.distman.install;

import java.io.IOException;
import java.util.Vector;

/** Display console dialogs and read the user's input.
 *  "ListQuery" methods ask the user a question, display the possible answers
 *  and return the response.
 */    
public class Console {
    /**
     * Return codes of the query methods. ConvertToInt maps the localized answer letters onto these
     * values.
     */
    public static final int NO   = 0;
    public static final int YES  = 1;
    public static final int EXIT = 2;
    public static final int RETRY = 3;
    public static final int CANCEL = 4;
    
    // Display "enter to continue" message
    public static void OkQuery(String message)
    {
        // Any line, including an empty one, continues. The text typed is discarded.
        System.out.println();
	if (message != null)
	    System.out.println(message);
	System.out.println(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(),
	                                     "Console.enterToContinue"));
    
        GetInput(); 
    }

    // Display Yes/No question just below the last line of output.
    // Return Console.YES or Console.NO
    public static int YesNoQuery(String message, int defaultResponse)
    {
	String response;        // users response to the question
        String nString;
        String yString;
        String defaultString; 
        String responseString;
        Vector responses;
        
        // Answers are the localized letters, not fixed "y"/"n". Any default other than YES shows
        // the "n" letter.
        nString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.n");
        yString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.y");
        
        // Set the default string in a localized manner.
        if (defaultResponse == Console.YES)
            defaultString = yString;
        else
            defaultString = nString;
            
        responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.yesNo");
        
        // Build the vector of possible responses in a localized manner.
        responses = new Vector();
        responses.addElement(yString);
        responses.addElement(nString);

        // This overload ignores case, so "Y" is accepted for "y". An answer that matches no key
        // converts to NO.
        response = ListQuery(message, responseString, defaultString, responses);
        return ConvertToInt(response);
        
    }
    
    // Display Yes/No/Exit question just below the last line of output.
    // Return Console.YES, Console.NO, or Console.EXIT
    public static int YesNoExitQuery(String message, int defaultResponse)
    {
	String response;        // users response to the question
        String nString;
        String yString;
        String xString;
        String defaultString; 
        String responseString;
        Vector responses;
        
        nString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.n");
        yString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.y");
        xString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.x");

        // Set the default string in a localized manner.
        if (defaultResponse == Console.YES)
            defaultString = yString;
        else if (defaultResponse == Console.EXIT)
            defaultString = xString;
        else
            defaultString = nString;
            
        // A default other than YES or EXIT shows the "n" letter.
        responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.yesNoExit");
        
        // Build the vector of possible responses in a localized manner.
        responses = new Vector();
        responses.addElement(yString);
        responses.addElement(nString);
        responses.addElement(xString);

        response = ListQuery(message, responseString, defaultString, responses);
        return ConvertToInt(response);
    }

    // Display Retry/Cancel question just below the last line of output.
    // Return Console.RETRY or Console.CANCEL
    public static int RetryCancelQuery(String message, int defaultResponse)
    {
	String response;        // users response to the question
        String rString;
        String cString;
        String defaultString; 
        String responseString;
        Vector responses;
        
        rString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.r");
        cString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.c");

        // Set the default string in a localized manner.
        if (defaultResponse == Console.RETRY)
            defaultString = rString;
        else
            defaultString = cString;
            
        responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.retryCancel");
        
        // Build the vector of possible responses in a localized manner.
        responses = new Vector();
        responses.addElement(rString);
        responses.addElement(cString);

        response = ListQuery(message, responseString, defaultString, responses);
        return ConvertToInt(response);
    }
    
    /**
     * Free text answer. An empty or blank line returns the default. A null default becomes "", so
     * the caller gets "" rather than null.
     */
    public static String TextQuery(String message, String prefix, String defaultResponse)
    {
        String response;
        String choiceString;
	String leftBracket;
	String rightBracket;
	String questionString;

	// Print out the message to the screen if it exists.
	if (message != null) {
	    System.out.println(message);
	    System.out.println();
    	}

	// If the prefix exists, print it out but don't terminate with new line.
	if (prefix != null)
            System.out.print(prefix);

        if (defaultResponse == null)
	    defaultResponse = "";

	leftBracket = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.leftBracket");
	rightBracket = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.rightBracket");
	questionString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.questionMark");

	System.out.print(leftBracket + defaultResponse + rightBracket + " " + 
                          questionString + " ");

	// Get the user input.
	choiceString = GetInput();
	// GetInput trims, so a line of spaces also counts as empty and takes the default.
	if (choiceString.equals(""))
	    response = defaultResponse;
	else
	    response = choiceString;
	    
	return response;
    }

    public static String PasswordQuery(String message, String prefix, String defaultResponse)
    {
        String response = null;
        String choiceString = null;
        String prompt = "";
        // Print out the message
        if(message != null) {
            System.out.println();
            System.out.println(message);
        }
        // If the prefix exists, print it out but don't terminate with new line.
        if(prefix != null) {
            System.out.print(prefix);
        }
        // Reads without echo. The default is returned when there is no console, or when the input
        // is empty or ended. This path does not go through GetInput.
        java.io.Console cons = System.console();
        if (cons == null) {
            // No console is available, e.g. when input is redirected
            return defaultResponse;
        } else  {
            char[] pw = cons.readPassword();
            if (pw == null || pw.length == 0) {
                return defaultResponse;
            } else {
                return new String(pw);
            }
        }
        
    }

    /**
     * Overload chain: the four-argument form ignores case, and the form taking descriptions is
     * case-sensitive.
     */
    public static String ListQuery(String message, String responseString, 
                           String defaultResponse, Vector possibleResponses, boolean ignoreCase)
    {
        return ListQuery(message, responseString, defaultResponse, possibleResponses, null, ignoreCase);
    }

    
    public static String ListQuery(String message, String responseString, 
                           String defaultResponse, Vector possibleResponses, Vector possibleDescriptions)
    {
        return ListQuery(message, responseString, defaultResponse, possibleResponses, possibleDescriptions, false);
    }

    public static String ListQuery(String message, String responseString, 
                           String defaultResponse, Vector possibleResponses)
    {
        return ListQuery(message, responseString, defaultResponse, possibleResponses, null, true);
    }

    public static String ListQuery(String message, String responseString, 
                           String defaultResponse, Vector possibleResponses, Vector possibleDescriptions, boolean ignoreCase)
    {
        return ListQuery(message, responseString, defaultResponse, possibleResponses, possibleDescriptions, null, ignoreCase) ;
    }

    /**
     * Loops until the line is empty, which returns the default unchecked, or matches a listed or
     * hidden response. The text is returned as typed, so with ignoreCase "Y" comes back as "Y".
     */
    public static String ListQuery(String message, String responseString, 
                           String defaultResponse, Vector possibleResponses, Vector possibleDescriptions, Vector hiddenResponses, boolean ignoreCase)

    // Asks a question and requires a certain answer out of the list provided. Keeps asking until the user responds properly.
    {
        
        boolean invalidChoice = true;
        int i;
        String response = null;
        String choiceString;
        String leftBracket;
        String rightBracket;
	String questionMark;
	String rightParenthesis;
	String choiceSeparator;
	String responses[];
	String descriptions[];

        leftBracket = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.leftBracket");
        rightBracket = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.rightBracket");
        rightParenthesis = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.rightParenthesis");
        questionMark = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.questionMark");
        choiceSeparator = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                         "Console.choiceSeparator");
                
    
        // Run this loop until a proper selection is made.
        while (invalidChoice)
        {
	// Print out the message to the screen if it exists.
	if (message != null)
	{
		System.out.println();
		System.out.println(message);
	}
	
	// If descriptions were sent in, then print them out as well.
	if (possibleDescriptions != null)
	{
		// Descriptions pair with responses by position, so there must be at least as many
		// descriptions as responses.
		responses   = DistManUtils.vectorToArray(possibleResponses);
		descriptions = DistManUtils.vectorToArray(possibleDescriptions);
		
		for (i = 0; i < responses.length; i++)
		{
			// A pair with a null on either side is not printed, but that response is still
			// accepted.
			if (responses[i] != null && descriptions[i] != null)
			{
				System.out.println(responses[i] + rightParenthesis + " " + descriptions[i]);
			}
		}
	}

	// Print out the question.
	System.out.println();
	System.out.print(responseString);
	// No newline, so the answer is typed on the prompt line.
	System.out.print(" " + leftBracket + defaultResponse + rightBracket + 
                          " " + questionMark);
          
        // Get the user input.
        choiceString = GetInput();
        
        // Empty string means accept the default.
        if (choiceString.equals(""))
        {
            // User selected the default
            response = defaultResponse;
	    invalidChoice = false;
        }
	else
	{
		// Check the response vector for the answer chosen.
		if (correctChoice(possibleResponses, choiceString, ignoreCase))
		{
			invalidChoice = false;
			response = choiceString;
		}
		// Possibly, check hidden responses for the answer chosen
		else if (hiddenResponses != null && correctChoice(hiddenResponses, choiceString, ignoreCase))
		{
			invalidChoice = false;
			response = choiceString;
		}
		// Otherwise, tell the user that the choice was invalid.
		else
		{
			invalidChoice = true;
		}
	}
		
        if(invalidChoice)  {
	    // So create the list of valid choices to display
	    StringBuffer validChoices = new StringBuffer();
	    responses = DistManUtils.vectorToArray(possibleResponses);
		for (i = 0; i < responses.length; i++)
		{
			if ( i == 0 )
			{
				validChoices.append(responses[i]);
			}
			else
			{
				validChoices.append(choiceSeparator + responses[i]);
			}
		}
		
		if (hiddenResponses != null) {
		    responses = DistManUtils.vectorToArray(hiddenResponses);
		    if (responses != null) {
			for (i = 0; i < responses.length; i++) {
			    // A separator is added before the first hidden entry unless the visible list was
			    // empty. For example, visible "y","n" and hidden "q" with "/" give "y/n/q".
			    if(i == 0 && validChoices.length() == 0) {
				validChoices.append(responses[i]);
			    }
			    else {
				validChoices.append(choiceSeparator + responses[i]);
			    }
			}
		    }
		}
            
		System.out.println ();
		System.out.println(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
		                                    "Console.invalidChoiceError", 
		                                    validChoices.toString()));
		System.out.println ();
	}
                
            }
        
        return response;
    }
    
    /**
     * Reads one line of at most 256 bytes. In a non-interactive install with a script error time
     * other than -1, a SilentDialogTerminator runs with that many seconds while the read blocks,
     * and is set to -1 after the read.
     */
    private static String GetInput()
    {
	byte choice[] = new byte[256];
	SilentDialogTerminator sdt = null;
	
	if (DistMan.installerAccess != null &&
	        !DistMan.installerAccess.isInteractiveInstall() &&
	        DistMan.installerAccess.getScriptErrorSeconds() != -1) { 
	    sdt = new SilentDialogTerminator(DistMan.installerAccess.getScriptErrorSeconds()); 
	    sdt.activate();
	}
   
	int length = 0;
	try {
	    // one line at a time: input typed ahead or piped in holds several answers
	    for (int b; length < choice.length && (b = System.in.read()) != -1 && b != '\n'; ) {
	        choice[length++] = (byte) b;
	    }
        } 
        catch (IOException ex) {
            // Do Nothing.
        }
        if(sdt != null) sdt.setDelaySeconds(-1);
        // trim also drops the '\r' left by "\r\n" line endings.
        return new String(choice, 0, length).trim();
    }
    
    /**
     * Compares ignoring case against the localized letters, in the order y, n, x, r, c. If two
     * letters localize the same, the earlier wins, so retry could come back as YES. A null or
     * unmatched response gives NO.
     */
    public static int ConvertToInt(String response)
    {
        String letterString;
        int i;
        String keys[] = { "y", "n", "x", "r", "c" };
        int values[] = { Console.YES, Console.NO, Console.EXIT, Console.RETRY, Console.CANCEL };

        for (i = 0; i < keys.length; i++)
        {
            letterString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
	                                          "Console." + keys[i]);
        
            if (letterString.equalsIgnoreCase(response))
                return values[i];
        }
        
        // By default, 'no' is the value returned.
        DebugLog.println("C> cannot determine key, return no");
	return Console.NO;

    }
    
    /**
     * Every element must be a non-null String. Otherwise the cast or the compare throws.
     */
    private static boolean correctChoice(Vector possibleResponses, String choiceString, boolean ignoreCase)
    {
    
	String element;
	int i;
	boolean contains = false;

	for (i = 0; i < possibleResponses.size(); i++)
	{
		element = (String)possibleResponses.elementAt(i);

        if (ignoreCase)
        {		
            if (element.equalsIgnoreCase(choiceString))
            {
                contains = true;
                break;
            }
        }
        else
        {
    		if (element.equals(choiceString))
	    	{
                contains = true;
                break;
            }
        }
	}

	return contains;
    }
}
