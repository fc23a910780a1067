package com.client.sdk.android.core.webarchive;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

// Common interface for the charset-specific recognizer classes.
//
abstract class CharsetRecognizer
{
  /**
  * Get the name of the charset that this recognizer recognizes
  * @return the name
  */
  abstract String getName();

/**
  * Test the bytes in the input text byte buffer to see if they potentially
  * match the character set for this recognizer.
  * @param det the encoding detector.
  * @return a match object containing the details of the match
  */
  abstract CharsetMatch match(CharsetDetector det);


  /**
  * Get the ISO code for the language of this recognizer, if one exists.
  * It may be null if the recognizer doesn't imply a language.
  * @return the matched language code
  */
  public String getLanguage()
  {
    // Recognizers that imply no language inherit this null; callers must accept a null language
    // code.
    return null;
  }
}
