package com.tordero.iasprep.activity.base;

/**
 * Base for the reading screens that speak their text. The subclasses run TTSManager themselves;
 * the toolbar, snack bar and premium notice come from the base classes.
 */
public class BaseTTSActivity extends BaseBackActivity {
}
