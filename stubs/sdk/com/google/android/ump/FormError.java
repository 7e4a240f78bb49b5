/* Stand-in for Google's User Messaging Platform (not served here): only what the app calls. */
package com.google.android.ump;

public class FormError {
}
