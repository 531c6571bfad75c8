/*
 * Declares the empty NotificationHelper class, with no members or behavior.
 */
package app.notification

class NotificationHelper
