/*
 * A type without methods, passed to TDownload.executeDownload as its document store.
 */
package net.taldatec.transaction;

public interface IDocStore {
}
