package net.taldatec.logging;

/**
 * Log handed to a transaction; no member is used yet.
 */
public interface ILog {

}
