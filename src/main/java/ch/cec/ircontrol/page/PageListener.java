/*
 * Marker interface without methods, accepted by PageLayout.addPageListener.
 */
package ch.cec.ircontrol.page;

public interface PageListener
{
}
