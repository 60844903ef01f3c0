/*
 * Checks that SerialNumberPnl cleans and spreads typed text and that a paste replaces all fields.
 * "ab-12 cd0e;fghi" loses its dash, space and semicolon, is upper-cased, and fills three fields of
 * four characters.
 */
package com.melnodor.util.preference;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import org.junit.Test;

public class SerialNumberPnlTest {

  @Test
  public void typedTextIsCleanedAndSpreadFourCharactersAField() {
    SerialNumberPnl pnl = new SerialNumberPnl("");
    pnl.jTextField[0].setText("ab-12 cd0e;fghi");
    assertEquals("AB12", pnl.jTextField[0].getText());
    assertEquals("CD0E", pnl.jTextField[1].getText());
    assertEquals("FGHI", pnl.jTextField[2].getText());
    // The joined number shows the field's zero as the letter O, and the four trailing dashes
    // belong to four empty fields, seven fields in all.
    assertEquals("AB12-CDOE-FGHI----", pnl.getSerialNumber());
  }

  @Test
  public void pasteReplacesTheFieldsAndDropsWhatOverflowsTheLast() {
    SerialNumberPnl pnl = new SerialNumberPnl("ZZZZ-ZZZZ");
    // There are eight groups but only seven fields, so 8888 is dropped and the old ZZZZ values are
    // replaced.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
        new StringSelection("1111-2222-3333-4444-5555-6666-7777-8888"), null);
    pnl.btnPaste.doClick();
    assertEquals("1111-2222-3333-4444-5555-6666-7777", pnl.getSerialNumber());
  }
}
