package ru.telvovio.app;

public class AppResources
{
	public static class StyleableIds
	{
		/**
		 * Attributes of the MaskedEditText widget: mask at index 0, placeholder at index 1.
		 */
		public static final int[] MaskedEditText = R.styleable.MaskedEditText;
	}
}
