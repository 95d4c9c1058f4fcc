/*
 * Holds one ConsoleTable row, with its column values, its selected status and an optional nested
 * table. ConsoleTable reads and changes these fields directly, and the two-argument constructor
 * leaves the sub-table null.
 */
package com.wm.distman.install;

import java.util.Vector;

public class ConsoleTableRow    
{
    protected Vector            items;
    protected ConsoleTable      subTable;
    protected boolean           status;
    
    protected ConsoleTableRow(Vector rowItems, boolean rowStatus)
    {
        items  = rowItems;
        subTable = null;
        status = rowStatus;
    }
    
    protected ConsoleTableRow(Vector rowItems, boolean rowStatus, ConsoleTable rowSubTable)
    {
        items  = rowItems;
        subTable = rowSubTable;
        status = rowStatus;
    }
}
