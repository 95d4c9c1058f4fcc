/*
 * Shows an interactive console table of keyed rows, each holding column values, a yes/no status
 * and an optional nested sub-table. Rows live in a Hashtable by key, while rowKeys keeps insertion
 * order for printing. query repeats a cycle: it prints the table, asks for a row key through
 * Console.ListQuery, and toggles that row's status. For a row with a sub-table it then runs the
 * sub-table's own query and resets the row's status from it. Column widths come from the header
 * lengths.
 */
package com.wm.distman.install;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

public class ConsoleTable {
    /**
     * The count of headers is the row width that every added or updated row must match, and each
     * header's length sets that column's printed width.
     */
    private Vector   tableHeaders;
    /**
     * print walks this list because the Hashtable has no order. A repeated key replaces the stored
     * row and is listed again here.
     */
    private Vector   rowKeys;
    private Hashtable tableRows;
    private String         tableKeyName;
    private String         statusName;
    public String         tableDescription;
    private boolean        displayRowStatus;
    /**
     * Static, so all tables share the bundle that the most recent constructor assigned.
     */
    public static ResourceBundle res;
    
    public ConsoleTable(String description, String keyName, 
                        Vector columnNames, 
                        boolean displayStatus,
                        String statName)
    {
        tableDescription = description;
        tableKeyName = keyName;
        statusName = statName;
        tableRows = new Hashtable();
        tableHeaders = columnNames;
        rowKeys = new Vector();
        displayRowStatus = displayStatus;
        res = DistMan.installerAccess.getClientResourceBundle();
    }
    
    /**
     * Nothing is stored when the sizes differ. For example, three headers and two items throw the
     * CL.InvalidRow text.
     */
    public void addRow(String key, Vector items, boolean status, ConsoleTable subTable)
      throws Exception
    {
        if(items.size() != tableHeaders.size())
            throw new Exception(res.getString("CL.InvalidRow"));
    
        ConsoleTableRow row = new ConsoleTableRow(items, status, subTable);
        tableRows.put(key, row);
            
        rowKeys.addElement(key);
    }
    
    /**
     * The key must already have been added, since the looked-up row is used directly. The row
     * keeps its sub-table and its print position.
     */
    public void updateRow(String key, Vector items, boolean status)
      throws Exception
    {
        if(items.size() != tableHeaders.size())
            throw new Exception(res.getString("CL.InvalidRow"));
    
        ConsoleTableRow row = (ConsoleTableRow) tableRows.get(key);
        row.status = status;
        row.items = items;
        return;
    }
    
    
    public void addRow(String key, Vector items, boolean status)
      throws Exception
    {
        if(items.size() != tableHeaders.size())
            throw new Exception(res.getString("CL.InvalidRow"));
    
        ConsoleTableRow row = new ConsoleTableRow(items, status);
        tableRows.put(key, row);
                    
        rowKeys.addElement(key);
    }
    
    /**
     * The key must already have been added.
     */
    public boolean getRowStatus(String key)
    {
        ConsoleTableRow row = (ConsoleTableRow) tableRows.get(key);
        return row.status;
    }
    
    /**
     * The accepted answers are only the row keys, matched case-sensitively. The CL.ContinueString
     * text is offered as the default, so an empty line returns it and ends the loop.
     */
    public void query(String message)
    {
        String response;
        boolean exit = false;
        Enumeration                 keys;
        ConsoleTableRow     row;
        Vector                      vec;

        // The keys are gathered in hash order, which is the order the invalid-choice message lists
        // them.
        keys = tableRows.keys();
        vec = new Vector();
        while(keys.hasMoreElements())
            vec.addElement(keys.nextElement());
    
    
        while(!exit) {
            print();
            System.out.println();
    
            response = Console.ListQuery("", message, res.getString("CL.ContinueString"), vec, false);
    
            if(response.equals(res.getString("CL.ContinueString")))
                exit = true;
            else {
                // Toggle first. A row with a sub-table then gets its status recomputed after the
                // nested query, so it ends true only if some sub-row is true.
                row = (ConsoleTableRow) tableRows.get(response);
                if(row.status == true)
                    row.status = false;
                else
                    row.status = true;
                
                if(row.subTable != null ) {
                    row.subTable.query(message);
                    if(row.subTable.allRowsFalse())
                        row.status = false;
                    else 
                        row.status = true;
                }
            }
        }
    }
    
    /**
     * Prints the description, a header line, an underline line and one line per row. Each column
     * is separated by two spaces and padded to its header's length.
     */
    private void print()
    {
        int                i, j;
        String  header;
        String  tmp, sep;
        
        System.out.println();
        System.out.println(tableDescription);
        System.out.println();
    
        // First print out the headers
        System.out.print(tableKeyName + "  ");
        for(i=0; i<tableHeaders.size(); i++) {
            System.out.print(tableHeaders.elementAt(i));
            System.out.print("  ");
        }
    
        if(displayRowStatus) {
            System.out.print(statusName);
        }
    
        // Print the underline: one separator character per character of the
        // key name, each header and the status name. Separate the underlines
        // by two spaces.
        System.out.println();
        // One separator string is printed for each character of the key name, each header and the
        // status name.
        sep = res.getString("CL.SeparatorCharacter");
        for(j=0; j < tableKeyName.length(); j++)
            System.out.print(sep);
        System.out.print("  ");
        for(i=0; i<tableHeaders.size(); i++) {
            tmp = (String) tableHeaders.elementAt(i);
    
            for(j=0; j<tmp.length(); j++)
                System.out.print(sep);
    
            System.out.print("  ");
        }
        
        if(displayRowStatus) {
            for(i=0; i < statusName.length(); i++)
                System.out.print(sep);
        }
        
        System.out.println();
    
        /*
            Now print out all the rows in order.
        */
        for(int rowIndex=0; rowIndex<rowKeys.size(); rowIndex++) {
            String key;
            ConsoleTableRow row;
            Vector items;
    
            key = (String) rowKeys.elementAt(rowIndex);
            row = (ConsoleTableRow) tableRows.get(key);
            // The key plus the key marker is padded to the key-name width. Longer text is not cut,
            // so the following columns shift right.
            printColumn(key + res.getString("CL.KeyMarker"), tableKeyName.length());
    
            items  = row.items;
            for(i=0; i<tableHeaders.size(); i++) {
                System.out.print("  ");
                header = (String) tableHeaders.elementAt(i);
                String value = (String) items.elementAt(i);
                printColumn(value, header.length());
            }
    
            if(displayRowStatus) {
                System.out.print("  ");
                if(row.status)
                    System.out.print(res.getString("CL.YesString"));
                else
                    System.out.print(res.getString("CL.NoString"));
            }
    
            System.out.println();
            // The sub-table marker follows the row's line break and has no newline of its own.
            if(row.subTable != null)
                System.out.print(res.getString("CL.MultipleComponentsString"));
        }
    }
    
    private Vector reverseElements(Enumeration items, int size)
    {
        Vector vec = new Vector();
        int   i;
        int pos;

        vec.setSize(size);
        i = 0;
        while(items.hasMoreElements()) {
            pos = size - i - 1;
            vec.setElementAt(items.nextElement(), pos);
            i++;
        }
    
        return vec;
    }
    
    /**
     * Example: value "ab" with len 5 prints "ab" and three blanks, while a six-character value
     * prints with no blanks.
     */
    private void printColumn(String value, int len)
    {
        int i;
        int spaces;
    
        System.out.print(value);
    
        // Print number of blanks that is equal to the difference in length between
        // the value passed in and the length of column. If the str is longer than
        // the column, then no blanks are printed.
        spaces = len - value.length();
        if(spaces < 0)
            spaces = 0;
    
        for(i=0; i < spaces; i++) 
            System.out.print(" ");
        
    }
    
    /**
     * Returns true when no row is selected, and also for an empty table. The loop stops at the
     * first true row.
     */
    private boolean allRowsFalse()
    {
        boolean status;
        ConsoleTableRow row;
        Enumeration elements;

        status = true;
        elements = tableRows.elements();
        while(elements.hasMoreElements()) {
            row = (ConsoleTableRow) elements.nextElement();
            if(row.status == true) {
                status = false;
                break;
            }
        }
    
        return status;
    }

}
