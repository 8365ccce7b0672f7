package com.tordero.iasprep.util;

// Holds nothing yet; PaymentActivity only declares a field of this type.
public class AppPreference {
}
