package com.wm.distman.install;

import java.util.HashSet;
import java.util.Set;

/**
 * Severity numbers used here: 12 error, 13 warning, 14 notice, 16 ordinary println.
 */
class ClientLog {
	/**
	 * set of messages that have already been printed,
	 * used to suppress repeats when repeat is false.
	 */
	static Set<String> doneSet;
	
	static void println(String message) {
		DebugLog.debug(16, message);
	}
	static void notice(String message) {
		DebugLog.debug(14, message);
	}
	static void notice(String... messages) {
		println(14, messages);
	}
	static void warning(String message) {
		DebugLog.debug(13, message);
	}
	static void warning(String... messages) {
		println(13, messages);
	}
	static void error(String message) {
		DebugLog.debug(12, message);
	}
	static void error(String... messages) {
		println(12, messages);
	}
	static void print(String message) {
		DebugLog.debug(16, message, false);
	}
	static void println(String... messages) {
		println(16, messages);
	}
	static void println(boolean repeat, String... messages) {
		println(16, repeat, messages);
	}
	static void println(int severity, String... messages) {
		println(severity, true, messages);
	}
	static void println(int severity, boolean repeat, String... messages) {
		// if there are no messages, print blank line.
		if (messages == null) { println(""); return; }
		
		// sb below is a string containing all the messages concatenated together 
		StringBuffer sb = new StringBuffer();
		for (int i=0; i < messages.length; i++) {
			sb.append(messages[i]);
		}
		
		// Duplicates are keyed on the joined text only, so the same text at another severity is
		// suppressed as well. Entries are never removed.
		if( !repeat ) {
			// On first use the set is empty, so it is created and the text recorded without a
			// lookup.
			if( doneSet==null ) {
				doneSet = new HashSet<String>();
			}
			else {
				if( doneSet.contains(sb.toString()) ) {
					return;
				}
			}
			doneSet.add( sb.toString() );
		}
		
		// otherwise, print string
		DebugLog.debug(severity, sb.toString());
	}
}
