/*
 * Robolectric tests that fix MaskedEditText's formatting rules: mask slots take only matching
 * characters, literals are inserted, empty slots show the placeholder, extra input is dropped, a
 * backslash escapes a mask character, the cursor stays after typed input, and mask and placeholder
 * can come from XML attributes.
 */
package ru.telvovio.app.tools;

import static org.junit.Assert.assertEquals;

import android.util.AttributeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.telvovio.app.R;

@RunWith(RobolectricTestRunner.class)
public class MaskedEditTextTest
{
	private static MaskedEditText field(String mask, char placeholder)
	{
		return new MaskedEditText(RuntimeEnvironment.getApplication(), mask, placeholder);
	}
	
	@Test
	public void slotsTakeOnlyTheirKindAndLiteralsAreInserted()
	{
		MaskedEditText field = field("9A*?-9", '_');
		
		// Trace: 'a' fails the first 9 slot and is skipped, '1' fills it, 'b' fills A, '2' and '!'
		// fill * and ?, the '-' literal is inserted, then 'x' fails the last 9 slot and '3' fills
		// it.
		field.setText("a1b2!x3");
		
		assertEquals("1b2!-3", field.getText().toString());
		assertEquals("1b2!3", field.getValue(true).toString());
	}
	
	@Test
	public void emptySlotsShowPlaceholderAndExtraCharactersAreDropped()
	{
		MaskedEditText field = field("(99)", 'X');
		
		field.setText("1");
		assertEquals("(1X)", field.getText().toString());
		assertEquals("1", field.getValue(true).toString());
		
		// Four digits meet two slots, so the third and fourth digits have nowhere to go and are
		// dropped.
		field.setText("1234");
		assertEquals("(12)", field.getText().toString());
	}
	
	@Test
	public void backslashMakesNextMaskCharacterLiteral()
	{
		MaskedEditText field = field("\\99\\A", '_');
		
		// The escaped 9 and A show as literals, so only the middle 9 is a slot, and it takes the
		// 5.
		field.setText("5");
		
		assertEquals("95A", field.getText().toString());
		assertEquals("5", field.getValue(true).toString());
	}
	
	@Test
	public void typedCharactersKeepTheCursorAfterThem()
	{
		MaskedEditText field = field("99-99", '_');
		
		field.setText("");
		field.setSelection(0);
		for(char digit : "1234".toCharArray())
		{
			field.getText().insert(field.getSelectionStart(), String.valueOf(digit));
		}
		
		assertEquals("12-34", field.getText().toString());
		// 5 is the end of the five-character text, past the '-' that was inserted after the second
		// digit.
		assertEquals(5, field.getSelectionStart());
	}
	
	@Test
	public void maskAndPlaceholderComeFromXmlAttributes()
	{
		AttributeSet attributes = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.mask, "99/99")
				.addAttribute(R.attr.placeholder, "#")
				.build();
		MaskedEditText field = new MaskedEditText(RuntimeEnvironment.getApplication(), attributes);
		
		field.setText("7");
		
		assertEquals("99/99", field.getMask());
		assertEquals("7#/##", field.getText().toString());
	}
}
