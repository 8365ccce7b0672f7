package com.tordero.iasprep.util;

// Payment environment passed to PaymentActivity.setAppEnvironment.
public enum AppEnvironment {
    SANDBOX
}
