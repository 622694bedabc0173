package edu.belsavel.tina.table;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Text field for a float value with no border. Text is read and written through the default-locale
 * number format.
 */
public class FloatField extends JTextField
{
   protected Toolkit fToolkit = Toolkit.getDefaultToolkit();
   protected NumberFormat fFormatter = NumberFormat.getNumberInstance();
/** Type to use when reread original value on digit failure */
   protected float fOriginalValue;

/** Constructor to make souce for FloatField */
   public FloatField() {
      super();
      /* allow the number formatter to accept fractional values */
      fFormatter.setParseIntegerOnly(false);
      setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
   }

   /**
    * The int argument is widened to float by setValue.
    */
   public FloatField( int iValue ) {
      super();
      fFormatter.setParseIntegerOnly(false);
      setValue(iValue);
      setBorder( new EmptyBorder( 0, 0, 0, 0 ) );
   }

   /**
    * NumberFormat.parse reads from the start of the text and ignores the rest, so "12.5abc"
    * returns 12.5.
    */
   public float getValue() {
      try {
         return fFormatter.parse(getText()).floatValue();
      } catch (ParseException ex) {
         // Unparseable text: beep and fall back to the last value set.
	 fToolkit.beep();
         return fOriginalValue;
      }
   }

   public void setValue(float iValue) {
       fOriginalValue = iValue;
       setText(fFormatter.format(iValue));
   }

   /**
    * Follows the same parse rule as getValue, so "12.5abc" counts as legal.
    */
   public boolean isLegalValue () {
      try {
         fFormatter.parse(getText());
      } catch (ParseException ex) {
	 return false;
      }
      return true;
   }
}
