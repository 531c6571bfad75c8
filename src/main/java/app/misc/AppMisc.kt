/*
 * Declares the empty AppMisc class, with no state or behavior.
 */
package app.misc

class AppMisc
