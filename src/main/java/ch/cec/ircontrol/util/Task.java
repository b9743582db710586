package ch.cec.ircontrol.util;

/**
 * A unit of work run by {@link TaskRunner} or {@link ThreadUtil}.
 */
public abstract class Task implements Runnable {
}
