package com.obrovio.core.plugins;

/**
 * Base of the app's util plugin; actions that its subclass does not handle are not handled.
 */
public class PGUtilPlugin extends BasePlugin {
}
