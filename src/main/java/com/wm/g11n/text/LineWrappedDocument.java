package com.wm.g11n.text;

import com.wm.g11n.ui.DEBUG;

import java.awt.FontMetrics;
import java.text.BreakIterator;
import java.util.Locale;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.GapContent;
import javax.swing.text.StyleConstants;

/**
 * A plain-text document whose root holds one leaf element per display line. A line ends after each
 * newline and, when a width and font metrics are set, also where the text would pass that width,
 * breaking at the locale's line-break opportunities.
 */
public class LineWrappedDocument extends AbstractDocument {

  protected Locale      m_Locale = null;
  protected int         m_nWidth;
  protected FontMetrics m_FontMetrics;
  protected int         m_nTabSize = 0;
  protected int         m_nTabBase = 0;
  protected boolean     m_bForceTrimLongStrings = true;
  private AbstractElement  defaultRoot;
  
  /**
   * Constructs a new GapContent gap buffer
   * to place in the document.
   */
  public LineWrappedDocument() {
    this(new GapContent());
  }

  /**
   * Constructs a line wrapping document.
   *
   * @param c  The container for the content
   */
  public LineWrappedDocument(Content c) {
    super(c);
    putProperty("tabSize", new Integer(8));
    // The root starts with one leaf covering offsets 0..1, the newline that AbstractDocument
    // content always ends with.
    defaultRoot = createDefaultRoot();
  }
  
  /** Sets the locale that is used to break lines */
  public void setLocale(Locale p_Locale) { 
    m_Locale = p_Locale;
    // Reflows every line, because a new locale can move any break.
    remapLines(); 
  }
  
  /** Returns the locale that this document uses to break lines.
    * This may return null in which case the default locale is used.
    */
  public Locale getLocale() { return m_Locale; }

  /**
    * Sets the parameters that are used for wrapping lines.
    */
  public void setWrappingParams(int p_nWidth, FontMetrics p_FontMetrics, boolean p_ForceTrim) {
    m_nWidth        = p_nWidth;
    m_FontMetrics   = p_FontMetrics;
		m_bForceTrimLongStrings = p_ForceTrim;
		// Tab width in pixels is the tab size in columns times the width of 'm', e.g. 8 columns of
		// a 7-pixel 'm' give 56. p_FontMetrics must not be null. Lines are not remapped here.
		Integer i = (Integer) getProperty("tabSize");
		int size = (i != null) ? i.intValue() : 8;
		m_nTabSize = size * p_FontMetrics.charWidth('m');
  }

  /**
   * Gets the width of a line break.
   *
   * @return the current width
   */
  public int getWidth() {
    return m_nWidth;
  }

  /**
   * Sets the width of a line break, given a
   * new size.
   * This method will cause the lines to be
   * remapped.
   *
   * @param newSize the new size
   */
  public void setWidth(int newSize) {
    // Zero is allowed and means lines break at newlines only.
    if (newSize < 0)
      throw new IllegalArgumentException();
    m_nWidth = newSize;
    remapLines();
  }

  /**
   * Fetches the default root element.
   *
   * @return the root element
   * @see Document#getDefaultRootElement
   */
  public Element getDefaultRootElement() {
    return defaultRoot;
  };

  /**
   * Creates the root element to be used to represent the
   * default document structure.
   *
   * @return the element base
   */
  protected AbstractElement createDefaultRoot() {
    BranchElement map = (BranchElement) createBranchElement(null, null);
    Element line = createLeafElement(map, null, 0, 1);
    Element[] lines = new Element[1];
    lines[0] = line;
    map.replace(0, 0, lines);
    return map;
  }

  /**
   * Fetches the element that represents
   * the paragraph that contains the given position.
   *
   * @param pos the position to get the
   *  paragraph element.  Must be a valid offset in
   *  the model.
   * @return the element
   */
  public Element getParagraphElement(int pos) {
    Element lineMap = getDefaultRootElement();
    return lineMap.getElement(lineMap.getElementIndex(pos));
  }

  /**
   * Inserts some content into the document.
   * Inserting content causes a write lock to be held while the
   * actual changes are taking place, followed by notification
   * to the observers on the thread that grabbed the write lock.
   *
   * @param offs the starting offset >= 0
   * @param str the string to insert; does nothing with null/empty strings
   * @param a the attributes for the inserted content
   * @exception BadLocationException the given insert position is not a valid
   *   position within the document
   * @see Document#insertString
   */
  public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
    super.insertString(offs, str, a);
  }

  /**
   * Fires the appropriate document events after inserting text.
   *
   * @param chng  A DefaultDocumentEvent describing the event
   * @param attr  the attributes of the inserted text
   */
  protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr)  {
    // Lines are rebuilt and their edit recorded on chng before the superclass runs, and composed
    // text then splits the rebuilt line.
    remapLines(chng);
    if (isComposedTextAttributeDefined(attr)) {
      insertComposedTextUpdate(chng, attr);
    }
    super.insertUpdate(chng, attr);
  }

  /**
   * Fires the appropriate document events after
   * changing text.
   *
   * @param chng  A DefaultDocumentEvent describing the event
   */
  protected void removeUpdate(DefaultDocumentEvent chng) {
    // AbstractDocument calls this while the removed text is still in the content, which is why
    // remapLines cuts that text out of its copy and shifts offsets.
    remapLines(chng);
    super.removeUpdate(chng);
  }

  /**
   * Updates document structure as a result of composed text insertion.
   * The line containing the inserted text is replaced by a branch whose
   * leaves separate the composed text from the text before and after it.
   *
   * @param chng a description of the document change
   * @param attr the attributes
   */
  private void insertComposedTextUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
    // added is a shared field and is cleared before each use.
    added.removeAllElements();
    BranchElement lineMap = (BranchElement) getDefaultRootElement();
    int offset = chng.getOffset();
    int length = chng.getLength();

    // Find the branch element that needs to be replaced.
    int index = lineMap.getElementIndex(offset);
    Element elem = lineMap.getElement(index);
    int elemStart = elem.getStartOffset();
    int elemEnd = elem.getEndOffset();
    AbstractDocument.BranchElement[] abelem = new AbstractDocument.BranchElement[1];
    abelem[0] = (BranchElement) createBranchElement(lineMap, null);
    Element[] relem = new Element[1];
    relem[0] = elem;
    // Leading and trailing leaves are made only when the composed text does not start or end at
    // the line's bounds, so no empty leaf is created.
    if (elemStart != offset) {
      added.addElement(createLeafElement(abelem[0], null, elemStart, offset));
    }
    added.addElement(createLeafElement(abelem[0], attr, offset, offset + length));
    if (elemEnd != offset + length) {
      added.addElement(createLeafElement(abelem[0], null, offset + length, elemEnd));
    }

    Element[] alelem = new Element[added.size()];
    added.copyInto(alelem);
    ElementEdit ee = new ElementEdit(lineMap, index, relem, abelem);
    chng.addEdit(ee);
    // The branch gets its children before it replaces the line in the root.
    abelem[0].replace(0, 0, alelem);
    lineMap.replace(index, 1, abelem);
  }

  /**
   * Returns where a run that is too wide must be cut, or the index of a newline if one comes
   * first. E.g. with every character 10 pixels wide and a width of 25, it returns start + 2.
   */
  private int getForcePosition(FontMetrics fm, String s, int start, int width) {
		int endex = start;
		int nextX = 0;
		int i = start;
		while (nextX < width) {
			endex = i++;
			if (s.charAt(i) == '\t') {
				nextX = (int)nextTabStop(nextX, i);
			} else if (s.charAt(i) == '\n') {
				return i;
			} else {
				nextX += fm.charWidth(s.charAt(i));
			}
		}
		// a line holds at least one character, however narrow the width
		return Math.max(endex, start + 1);
  }

  /**
   * Rebuilds all lines under the write lock. Exceptions are dropped, and an empty change event is
   * fired after unlocking even when the remap failed.
   */
  public void remapLines() {
		writeLock();
		try {
    	DefaultDocumentEvent chng = new DefaultDocumentEvent(0, getContent().length(), DocumentEvent.EventType.CHANGE);
    	remapLines(chng);
		} catch (Exception e) {
		} finally {
			writeUnlock();
    	fireChangedUpdate(new DefaultDocumentEvent(0, 0, DocumentEvent.EventType.CHANGE));
   	}
  }

  /**
   * Replaces every line element from the one holding the change to the end, and records the
   * replacement on chng as an ElementEdit.
   */
  public void remapLines(DefaultDocumentEvent chng){
	  try {
		DEBUG.println("LineWrappedDocument: remapLines: fired");
    boolean remove = (chng.getType() == DocumentEvent.EventType.REMOVE) ? true : false;
    added.removeAllElements();
    removed.removeAllElements();
    BranchElement lineMap = (BranchElement) getDefaultRootElement();
    int chngoffset = chng.getOffset();
    int chnglength = chng.getLength();
    // Lines before the one holding the change keep their bounds. str runs from that line's start
    // to the end of the content.
    int index = lineMap.getElementIndex(chngoffset);
    Element rmCandidate = lineMap.getElement(index);
    int offset = rmCandidate.getStartOffset();
    Content content = getContent();
    String str = null;

    try {
      str = content.getString(offset, content.length() - offset);
      
      if ( remove ) {
        str = str.substring(0, chng.getOffset() - offset) + 
          str.substring((chng.getOffset() - offset) + chng.getLength());
      }
    }
    catch (Exception e) {
      DEBUG.println("LineWrappedDocument: remapLines: cannot happen, but got here anyway");
    }
    
    // without font metrics lines break at newlines only
    if (m_nWidth <= 0 || m_FontMetrics == null) {
       addLines(str, lineMap, 0, str.length(), offset, remove, chng.getLength());
    } else {

      BreakIterator bi = BreakIterator.getLineInstance (m_Locale != null ? m_Locale : Locale.getDefault ());
      bi.setText (str);
      
      int start       = bi.first();
      int end         = bi.next();
      int lastKnown   = end;
      // prevSize is the width of the previous candidate run. It tells whether a single break
      // segment is wider than the line by itself.
      int prevSize    = getTabbedTextWidth (str, m_FontMetrics, 0, start, end);
  
      while (end != BreakIterator.DONE) {
        int size = getTabbedTextWidth (str, m_FontMetrics, 0, start, end);
        int nextnewline = str.indexOf (0x0A, start); // TODO treat dos linebreaks
        
        // The run overflows, so the line ends at lastKnown, the last break that fit. end is not
        // advanced, so the same segment is measured again from the new start.
        if (size > m_nWidth) {
          if (prevSize > m_nWidth) {
            // fix for single words that are too long
            if ( m_bForceTrimLongStrings) lastKnown = getForcePosition(m_FontMetrics, str, start, m_nWidth);
          }
          added.addElement(createLeafElement(lineMap, null, 
												start + offset + ((start != 0 && remove) ? chnglength : 0), // need to add the length of the
                        lastKnown + offset + ((remove) ? chnglength : 0))); // changeset for removes to work properly
          start = lastKnown;
          lastKnown = end;
        } else if (nextnewline >= start && nextnewline <= end) {
          lastKnown = end; 
          added.addElement(createLeafElement(lineMap, null, 
												start + offset + ((start != 0 && remove) ? chnglength : 0), 
                        lastKnown + offset + ((remove) ? chnglength : 0)));
          start = end;
          lastKnown = end;
          end = bi.next ();        
        } else {
          // The segment fits, so the line is extended to the next break.
          lastKnown = end;
          end = bi.next ();  
        }
                
        prevSize = size;
      }
      
      // Tail text still wider than the line is cut at character positions, but only while forced
      // trimming is on.
      for (; (start > 0) 
        && (getTabbedTextWidth (str, m_FontMetrics, 0, start, str.length() - 1) > m_nWidth) 
      && m_bForceTrimLongStrings; start = lastKnown)
      {
        lastKnown = getForcePosition (m_FontMetrics, str, start, m_nWidth);
        addLines(str, lineMap, start, lastKnown, offset, remove, chng.getLength());
      }
      if ((start > 0) && (start < str.length())) {
        addLines(str, lineMap, start, str.length(), offset, remove, chng.getLength());
      }
    }

    Element[] aelems;
    if (added.size() > 0) {
      aelems = new Element[added.size()];
      added.copyInto(aelems);
    } else {
      // the line map always keeps at least one line element
      aelems = new Element[1];
      aelems[0] = createLeafElement(lineMap, null, 0, str.length());
    }
    
		// build array of old elements
    for (int i = index; i < lineMap.getElementCount (); i++) removed.add (lineMap.getElement (i));
		Element[] relems = new Element[removed.size()];
		removed.copyInto(relems);
	
    // register changes with event-handler
    ElementEdit ee = new ElementEdit(lineMap, index, relems, aelems);
    chng.addEdit(ee);

    // update element structure
    lineMap.replace(index, relems.length, aelems);

	} 
	catch ( Exception e ) { e.printStackTrace(); }
  }

  /**
   * Returns the number of line elements, including wrapped lines.
   */
  public int getRows() {
    BranchElement lineMap = (BranchElement) getDefaultRootElement();
    DEBUG.println ("LineWrappedDocument: getRows: has " + lineMap.getElementCount ());
    return lineMap.getElementCount(); 
  }

  /**
   * Adds a line element for every newline-terminated part of the string
   * between p_nStartOffset and p_nEndOffset, plus one for any rest.
   * The offsets are positions in str; p_contentOffset is added to get
   * document positions.
   *
   * @param p_linemap the map of the document
   */
  protected void addLines(String str, BranchElement p_linemap, int p_nStartOffset, int p_nEndOffset, int p_contentOffset, boolean remove, int gapsize) {

    // The remove shift follows the same rule as in remapLines. E.g. "ab\ncd" from 0 to 5 with
    // content offset 10 gives elements 10..13 and 13..15.
    int lastOffset = p_nStartOffset;
    for (int i = p_nStartOffset; i < p_nEndOffset; i++) {
      char c = str.charAt(i);
      if (c == 0x0A) {
        int breakOffset = i + 1;
        added.addElement(createLeafElement(p_linemap, null,
					    lastOffset + p_contentOffset + ((lastOffset != 0 && remove) ? gapsize : 0),
                    breakOffset + p_contentOffset + ((remove) ? gapsize : 0)));
        lastOffset = breakOffset;
      }
    }
    if (lastOffset < p_nEndOffset) {
      added.addElement(createLeafElement(p_linemap, null,
				  lastOffset + p_contentOffset + ((lastOffset != 0 && remove) ? gapsize : 0),
                  p_nEndOffset + p_contentOffset + ((remove) ? gapsize : 0)));
    }
  }


  static boolean isComposedTextElement(Element elem) {
    AttributeSet as = elem.getAttributes();
    return isComposedTextAttributeDefined(as);
  }
  
  static boolean isComposedTextAttributeDefined(AttributeSet as) {
    return ((as != null) && as.isDefined(StyleConstants.ComposedTextAttribute));
  }

  /**
   * Always moves strictly past x. E.g. with a tab size of 56 and a base of 0, an x of 56 or 60
   * both give 112. A tab size of 0, as before setWrappingParams, returns x unchanged.
   */
  public float nextTabStop(float x, int tabOffset) {
    if (m_nTabSize == 0) return x;
    int ntabs = ((int) x - m_nTabBase) / m_nTabSize;
    return m_nTabBase + ((ntabs + 1) * m_nTabSize);
  }

  /**
   * Pixel width of s from startOffset up to endOffset, starting at x. Newlines add nothing and
   * tabs jump to the next stop. A null or empty s gives 0.
   */
  public final int getTabbedTextWidth(String s, FontMetrics metrics, int x, int startOffset, int endOffset) {
    int nextX = x;
    if ((s == null) || (s.length() == 0)) {
      return 0;
    }
    for (int i = startOffset; i < endOffset; i++) {
      if (s.charAt(i) == '\t') {
        nextX = (int) nextTabStop(nextX, startOffset + i);
      } else if (s.charAt(i) != '\n') {
        nextX += metrics.charWidth(s.charAt(i));
      }
    }
    return nextX - x;
  }

  // --- member variables ------------------------------------------

  private Vector<Element> added = new Vector<Element>();
  private Vector<Element> removed = new Vector<Element>();

}
