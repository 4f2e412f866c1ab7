package net.mibetix.crs.schedule;

/**
 * A named resource whose name is its only exposed property.
 */
public interface IResource {
    
    public String getName();
}
