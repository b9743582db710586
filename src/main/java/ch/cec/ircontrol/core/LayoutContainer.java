package ch.cec.ircontrol.core;

/**
 * The model that a page loader fills while parsing (the setup's SetupRegistry).
 */
public interface LayoutContainer {
}
