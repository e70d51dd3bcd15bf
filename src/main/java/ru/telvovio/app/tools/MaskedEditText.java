/*
 * Provides a text field that reformats its own contents against a mask string whenever the text
 * changes. The mask comes from a constructor argument or, if that is empty, from the layout
 * attribute, and uses '9' for a digit, 'A' for a letter, '*' for a letter or digit, '?' for any
 * character, and a backslash to make the next mask character literal. Any other mask character is
 * inserted as fixed text. MaskWatcher strips previously inserted placeholder and literal
 * characters and then rebuilds them, so the stored text is always the typed characters merged with
 * the mask. getValue(true) returns just the typed characters.
 */
package ru.telvovio.app.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import ru.telvovio.app.R;

public class MaskedEditText extends EditText
{
	private String mask;
	private String placeholder;
	
	public MaskedEditText(Context context)
	{
		this(context, "");
	}
	
	public MaskedEditText(Context context, AttributeSet attrs)
	{
		this(context, attrs, "");
	}
	
	/**
	 * The styled attributes fill in only what the caller left at its default: a non-empty
	 * defaultMask wins over the mask attribute, and a defaultPlaceholder other than a space wins
	 * over the placeholder attribute, of which only the first character is kept.
	 */
	public MaskedEditText(Context context, AttributeSet attrs, String defaultMask)
	{
		this(context, attrs, defaultMask, ' ');
	}
	
	public MaskedEditText(Context context, AttributeSet attrs, String defaultMask, char defaultPlaceholder)
	{
		super(context, attrs);
		
		TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
		
		int attrsCount = attributes.getIndexCount();
		int currentAttrIndex;
		
		String mask = defaultMask;
		char placeholder = defaultPlaceholder;
		
		for(int i = 0; i < attrsCount; i++)
		{
			currentAttrIndex = attributes.getIndex(i);
			
			switch(currentAttrIndex)
			{
				// Mask attribute
				case R.styleable.MaskedEditText_mask:
					if(mask.length() <= 0)
					{
						mask = attributes.getString(currentAttrIndex);
					}
					break;
				// Placeholder attribute
				case R.styleable.MaskedEditText_placeholder:
					if(attributes.getString(currentAttrIndex).length() > 0 && placeholder == ' ')
					{
						placeholder = attributes.getString(currentAttrIndex).charAt(0);
					}
					break;
			}
		}
		
		attributes.recycle();
		
		this.mask = mask;
		this.placeholder = String.valueOf(placeholder);
		
		// Re-setting the current text makes the watcher just added run once, so text given in the
		// layout is masked straight away.
		this.addTextChangedListener(new MaskWatcher());
		
		if(mask.length() > 0)
		{
			this.setText(this.getText());
		}
	}
	
	public MaskedEditText(Context context, String mask)
	{
		this(context, mask, ' ');
	}
	
	public MaskedEditText(Context context, String mask, char placeholder)
	{
		this(context, null, mask, placeholder);
	}
	
	/**
	 * Walks the mask and the text together: each slot keeps a matching character, deletes a
	 * non-matching one and retries the same slot, or appends a placeholder when the text has run
	 * out. For example, mask "999)999-99-99" with placeholder 'X' and text "1234" becomes
	 * "123)4XX-XX-XX".
	 */
	private void applyMask(Editable editable)
	{
		// Object to save selection position

		Object savedSelection = new Object();

		// A mark-mark span moves with the insertions and deletions below, so the cursor can be put
		// back at the same logical place afterwards.
		editable.setSpan(savedSelection, Selection.getSelectionStart(editable), Selection.getSelectionEnd(editable), Spanned.SPAN_MARK_MARK);
		
		// Iterating through mask characters
		
		boolean escaped = false;
		
		int editableIndex = 0;
		int maskIndex = 0;
		
		while(maskIndex < mask.length())
		{
			if(!escaped && isMaskChar(mask.charAt(maskIndex)))
			{
				if(editableIndex >= editable.length()) // Editable is not long enough, insert placeholder
				{
					editable.insert(editableIndex, placeholder);

					// Set span which marks placeholder char

					editable.setSpan(new PlaceholderSpan(), editableIndex, editableIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					editableIndex++;
				}
				else if(!matchesChar(mask.charAt(maskIndex), editable.charAt(editableIndex))) // Char at editableIndex does not match mask
				{
					// Remove mismatched character from builder

					editable.delete(editableIndex, editableIndex + 1);
					// Cancels the increment below, so the next character of the text is tested
					// against this same mask slot.
					maskIndex--;
				}
				else
				{
					editableIndex++;
				}
				maskIndex++;
			}
			// Escaping mask character
			else if(!escaped && mask.charAt(maskIndex) == '\\')
			{
				escaped = true;
				maskIndex++;
				continue;
			}
			// Inserting literal
			else
			{
				editable.insert(editableIndex, String.valueOf(mask.charAt(maskIndex))); // Setting literal to builder

				// Setting span to this literal, so we understand that this character is mask

				editable.setSpan(new LiteralSpan(), editableIndex, editableIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				maskIndex++;
				editableIndex++;
			}
			escaped = false;
		}
		
		// Remove extra characters from builder

		while(editable.length() > editableIndex)
		{
			editable.delete(editable.length() - 1, editable.length());
		}


		Selection.setSelection(editable, editable.getSpanStart(savedSelection), editable.getSpanEnd(savedSelection));
		editable.removeSpan(savedSelection);
	}
	
	private boolean isMaskChar(char ch)
	{
		switch(ch)
		{
			case '*':
				// Any letter or digit
				return true;
			case 'A':
				// Any letter
				return true;
			case '9':
				// Any digit
				return true;
			case '?':
				// Any character
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * A '?' slot accepts everything; any character that is not a slot character matches nothing,
	 * though applyMask only calls this for slot characters.
	 */
	private boolean matchesChar(char maskChar, char inputChar)
	{
		boolean matches = false;

		if(!matches && maskChar == '9' && Character.isDigit(inputChar))
		{
			matches = true;
		}
		if(!matches && maskChar == 'A' && Character.isLetter(inputChar))
		{
			matches = true;
		}
		if(!matches && maskChar == '*' && (Character.isDigit(inputChar) || Character.isLetter(inputChar)))
		{
			matches = true;
		}
		if(maskChar == '?')
		{
			matches = true;
		}

		return matches;
	}
	
	/**
	 * Removes every character carrying a placeholder or literal span, leaving only what the user
	 * typed, so applyMask can rebuild the mask from scratch.
	 */
	private void clearSpans(Editable editable)
	{
		PlaceholderSpan[] placeholderSpans = editable.getSpans(0, editable.length(), PlaceholderSpan.class);
		LiteralSpan[] literalSpans = editable.getSpans(0, editable.length(), LiteralSpan.class);
		
		for(int i = 0; i < placeholderSpans.length; i++)
		{
			editable.delete(editable.getSpanStart(placeholderSpans[i]), editable.getSpanEnd(placeholderSpans[i]));
		}
		for(int i = 0; i < literalSpans.length; i++)
		{
			editable.delete(editable.getSpanStart(literalSpans[i]), editable.getSpanEnd(literalSpans[i]));
		}
	}
	
	// PUBLIC METHODS //

	public Editable getValue(boolean raw)
	{
		Editable intactText;
		
		if(!raw)
		{
			return this.getText();
		}
		else // raw
		{
			intactText = new SpannableStringBuilder(this.getText());
			clearSpans(intactText);
			
			return intactText;
		}
	}

	public String getMask()
	{
		return mask;
	}

	public char getPlaceholder()
	{
		return this.placeholder.charAt(0);
	}

    /**
     * Re-setting the text runs the watcher, so the new mask is applied to the current contents at
     * once.
     */
    public void setMask(String newMask)
    {
        this.mask = newMask;

        this.setText(this.getText());
    }

    public void setPlaceholder(char newPlaceholder)
    {
        this.placeholder = String.valueOf(newPlaceholder);

        this.setText(this.getText());
    }

	/**
	 * Empty marker types: they only tag the characters that applyMask inserted so that clearSpans
	 * can find and remove them.
	 */
	private class PlaceholderSpan
	{
	}

	private class LiteralSpan
	{
	}

	private class MaskWatcher implements TextWatcher
	{
        /**
         * clearSpans and applyMask edit the same Editable, which fires afterTextChanged again; the
         * flag makes those nested calls return at once.
         */
        private boolean busy = false;
		
		@Override
		public void afterTextChanged(Editable s)
		{
			if(busy || mask.length() == 0)
            {
                return;
            }
			
			busy = true;
			
			clearSpans(s);
			applyMask(s);
			
			busy = false;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
	}
}
