/*
 * Two edit modes, create and edit; ConfigurableForm gets and sets one.
 */
package ch.cec.ircontrol.setup;

public enum EditState {
    create, edit
}
