package net.service.beans;

/**
 * Access log kept with a registration or an admin role; no member is used yet.
 */
public class AccessLog {

}
