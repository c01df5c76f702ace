// Stand-in for the Google Play billing library's purchase details: an empty value class.
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
