package unnamed;

/**
 * Localizer class
 * A class to be used for languages
 */
public final class Localizer {
		
		/**
		 * Get Locale
		 * 
		 * @return the active language locale.
		 */
	public static String getLocale() {
		// Always "en"; no other locale is selected.
		return "en";
	} // getLocale()
	
	/**
	 * Returns the text to be shown in the active language.
	 * 
	 * @param in_text is the value to be shown into the Device.
	 * @return the text in the specified language.
	 */
	public static String translate( String in_text ) {
		// Returns its argument unchanged, so every label shows the text passed in.
		return in_text;
	} // translate()
	
} // Localizer class
