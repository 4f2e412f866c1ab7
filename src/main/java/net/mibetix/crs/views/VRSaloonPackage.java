/*
 * Row wrapper for a saloon package whose key and display text are the package's key and name, so
 * the package must be set.
 */
package net.mibetix.crs.views;

import net.taldatec.transaction.TRow;
import net.mibetix.crs.beans.SaloonPackage;

public class VRSaloonPackage extends TRow {
  private final static long serialVersionUID = 1L;
  
  private SaloonPackage saloonPackage;

  public VRSaloonPackage(SaloonPackage saloonPackage) {
    this.saloonPackage = saloonPackage;
  }

  public void setSaloonPackage(SaloonPackage saloonPackage) {
    this.saloonPackage = saloonPackage;
  }

  public SaloonPackage getSaloonPackage() {
    return this.saloonPackage;
  }

  public String getKey() {
    return this.saloonPackage.getKey();
  }

  public String toString() {
    return this.saloonPackage.getPackageNm();
  }

}
