/*
 * Reads the product ids of a local repository. getProductsList parses the install properties
 * either from a file in the directory or from the entry of that name in a zip image, and returns
 * their remote products as a list; close releases nothing, because the connection keeps only the
 * path.
 */
package com.wm.distman.install;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A connection to the products of a local repository: a directory that holds the install
 * properties (install.prop), or an install image, whose first entry they are.
 */
public class LocalRepositoryConnection implements IProvisioningSourceConnection {

    private File repository;

    public LocalRepositoryConnection(File repository) {
        if (repository == null) {
            throw new IllegalArgumentException("repository cannot be null");
        }
        this.repository = repository;
    }

    /** @return the ids of the products in the repository's install properties */
    @Override
    public List getProductsList() throws ProvisioningException {
        DebugLog.println("LRC> read the install properties of " + repository.getAbsolutePath());
        InstallerProductProps ipp = new InstallerProductProps();
        try {
            // Any path that is not a directory, including a missing one, is opened as a zip, so a
            // missing path surfaces as an IOException wrapped in ProvisioningException.
            if (repository.isDirectory()) {
                ipp.initInstallerProductProps(new FileInputStream(new File(repository, DSConnect.INSTALL_PROPS_ENTRY)));
            } else {
                ZipFile image = new ZipFile(repository);
                // The image is closed after the entry has been parsed, and also when the entry is
                // missing.
                try {
                    ZipEntry entry = image.getEntry(DSConnect.INSTALL_PROPS_ENTRY);
                    if (entry == null) {
                        throw new ProvisioningException(repository.getAbsolutePath() + " has no " + DSConnect.INSTALL_PROPS_ENTRY);
                    }
                    ipp.initInstallerProductProps(image.getInputStream(entry));
                } finally {
                    image.close();
                }
            }
        } catch (IOException ioe) {
            throw new ProvisioningException(ioe);
        }
        String[] products = ipp.getRemoteProducts();
        // Null from getRemoteProducts becomes an empty list; otherwise the array is copied into an
        // ArrayList that callers may change.
        return products == null ? new ArrayList() : new ArrayList(Arrays.asList(products));
    }

    @Override
    public void close() {
    }
}
