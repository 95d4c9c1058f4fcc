package com.wm.distman.install;

/**
 * BytesWrittenListener
 *
 */
interface BytesWrittenListener {

    /** bytesWritten
     * Callback reporting write progress.
     * @param <code>java.lang.String</code> - the name of the product.
     * @param  <code>long</code> - number of bytes written.
     * @param  <code>long</code> -  total number of bytes available.
     * @param  <code>int</code> -  the percentage.
     */
    void bytesWritten( String location, long numBytes, long max, int percentage );

}
