package edu.belsavel.tina.table;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Text field for an int value with no border, parsed with the default-locale number format.
 */
public class IntegerField extends JTextField
{
   protected Toolkit fToolkit;
   protected NumberFormat fFormatter;
/** Type to use when reread original value on digit failure */
   protected int fOriginalValue = 0;

/** Constructor to make souce for IntegerField */
   public IntegerField() {
      super();

      fToolkit = Toolkit.getDefaultToolkit();
      fFormatter = NumberFormat.getNumberInstance();
      /* set number formatter to only accept integers */
      fFormatter.setParseIntegerOnly(true);
      setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
   }

   public IntegerField( int iValue ) {
      super();
      fToolkit = Toolkit.getDefaultToolkit();
      fFormatter = NumberFormat.getNumberInstance();
      /* set number formatter to only accept integers */
      fFormatter.setParseIntegerOnly(true);

      setValue(iValue);
      setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
   }

   /**
    * Parsing stops at the decimal point, so "3.7" returns 3. A parsed value outside int range is
    * narrowed by intValue.
    */
   public int getValue() {
      try {
         return fFormatter.parse(getText()).intValue();
      } catch (ParseException ex) {
         // Unparseable text: beep and fall back to the last value set.
         fToolkit.beep();
         return fOriginalValue;
      }
   }

   /**
    * The fallback is recorded before the text changes, so getValue returns this value until a new
    * one is set.
    */
   public void setValue(int iValue) {
       fOriginalValue = iValue;
       setText(fFormatter.format(iValue));
   }

   public boolean isLegalValue () {
      try {
         fFormatter.parse(getText());
      } catch (ParseException ex) {
	 return false;
      }
      return true;
   }
}
