/*
 * Declares a resource request class that adds nothing to AbstractCrsRestRequest.
 */
package de.mibetix.caldas.requests;

public class AbstractCrsResourcesRestRequest extends AbstractCrsRestRequest {


}
