/*
 * Lists four side positions, left, top, right and bottom, plus background.
 */
package ch.cec.ircontrol.setup;

public enum ViewAnchor {
    left, top, right, bottom, background;
}
