/*
 * Callback applied to each document that pagination places in a page.
 */
package net.taldatec.restapi.helpers;

import org.bson.Document;

public interface IEnrichPaginatedRow
{
  void enrich(Document d);
}
