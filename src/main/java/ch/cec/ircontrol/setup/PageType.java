/*
 * Page kinds; reset chooses the blank fragments by matching these names.
 */
package ch.cec.ircontrol.setup;

public enum PageType {
    Normal, View, Widget, Notification
}
