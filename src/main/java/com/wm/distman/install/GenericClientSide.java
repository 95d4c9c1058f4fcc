package com.wm.distman.install;

import java.util.ResourceBundle;

public class GenericClientSide  {
	
	String msg(String key) {
		return msg(key, (String[]) null);
	}
	
	String msg(String key, String arg1) {
		return msg(key, new String[] { arg1 });
	}
	
	String msg(String key, String arg1, String arg2) {
		return msg(key, new String[] { arg1, arg2 });
	}
	
	String msg(String key, String arg1, String arg2, String arg3) {
		return msg(key, new String[] { arg1, arg2, arg3 });
	}
	
	String msg(String key, String arg1, String arg2, String arg3, String arg4) {
		return msg(key, new String[] { arg1, arg2, arg3, arg4 } );
	}
	
	String msg(String key, String arg1, String arg2, String arg3, String arg4, String arg5) {
		return msg(key, new String[] { arg1, arg2, arg3, arg4, arg5 } );
	}
	
	/**
	 * Returns null when installer access or its resource bundle is not available yet, so callers
	 * must accept a null message.
	 */
	String msg(String key, String[] args) {
		
		// If the installer access object is not set yet, there is no
		// message, so we'll return null.
		if (DistMan.installerAccess == null) {
			return null;
		}
		
		// If there is no resource bundle we can't do much else.
		ResourceBundle rb = DistMan.installerAccess.getClientResourceBundle();	
		if (rb == null) {
			return null;
		}
		// A null args array selects the lookup without formatting arguments. The overloads above
		// always pass an array, even when it holds null elements.
		if (args == null) {
			return DistManUtils.msg(rb, key);
		}
		else {
			return DistManUtils.msg(rb, key, args);
		}
	}
	
}
