package com.wm.distman.install;

import java.util.Hashtable;

/**
 * Keeps track of which JARs have already been downloaded, keyed by JAR name, so that the
 * properties of the same JAR listed under other remote products can be made to match the
 * downloaded one.
 */
public class ChecksumTracker {

	/**
	 * Maps a jar node name to the canonical path of the first copy recorded.
	 */
	private Hashtable jarCanonicalHash = new Hashtable();
	private IInstallerAccess installerAccess;
	
	public ChecksumTracker( IInstallerAccess installerAccess ) {
		this.installerAccess = installerAccess;
	}

	/**
	 * Remember that we've already downloaded this JAR so we won't do it again.
	 * @param jarCanonical
	 */
	public void addChecksum( String jarCanonical ) {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		String jarName = ipp.getNodeName(jarCanonical);
		// The first copy recorded stays the reference that normalizeChecksums copies from; later
		// ones with the same name are ignored.
		String existCanonical = (String)jarCanonicalHash.get(jarName);
		if (existCanonical != null) {
			ClientLog.println(new String[]{"CT> addChecksum ignore ", jarCanonical, " because we already downloaded ", existCanonical});
			return;
		}
		ClientLog.println("CT> addChecksum " + jarCanonical);
		jarCanonicalHash.put(jarName, jarCanonical);
	}

	public void normalizeChecksums() {
		InstallerProductProps ipp = installerAccess.getInstallerProductProps();
		String[] remoteProducts = ipp.getRemoteProducts();
		if (remoteProducts == null) return;
		
		// Copies these properties from the recorded copy to every same-named jar in every remote
		// product. For example, "P2/jars/x.jar" takes the md5 of "P1/jars/x.jar".
		String[] changeProps = {"jar_version", "md5", "size", "timestamp", "type"};
		// for each jar in each remote product, update changeProps if jar is actually downloaded 
		for (int i = 0; i < remoteProducts.length; i++) {
			String remoteProduct = remoteProducts[i];
			String[] jarNames = ipp.getJars(remoteProduct);
			if (jarNames == null) continue;
			for (int j = 0; j < jarNames.length; j++) {  
				String jarName = jarNames[j];
				String existCanonical = (String)jarCanonicalHash.get(jarName);
				if (existCanonical == null) {
					continue;
				}
				// Assumes canonical paths have the form "<product>/jars/<name>".
				String jarCanonical = remoteProduct+"/jars/"+jarName;
				for (int k = 0; k < changeProps.length; k++) {
					String changeProp = changeProps[k];
					String existProp = ipp.getProp(existCanonical, changeProp);
					String jarProp = ipp.getProp(jarCanonical, changeProp);
					// The comparison tolerates nulls. A property missing on the recorded copy is
					// passed on to setProp as null.
					if (!DistManUtils.safeEquals(jarProp, existProp)) {
						ClientLog.println("CT> jar "+jarCanonical+" has "+changeProp+" of "+jarProp+" but downloaded jar "+existCanonical+" has "+changeProp+" of "+existProp+" update to downloaded "+ changeProp);
						ipp.setProp(jarCanonical , changeProp, existProp );
					}
				}
			}
		}
	}

}
