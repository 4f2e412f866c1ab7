/*
 * Creates or updates one employee from the plain fields set on this bulk. It then stores the
 * employee's low-resolution web-app photo and, for a new employee only, a SaloonEmployee link. The
 * employee write runs first because its result, kept in inserted, supplies the client number and
 * employee id for the photo and link keys. Each step runs its SQL at once; the employee and link
 * transactions are also added to the bulk's list, but the photo ones are not. Any exception is
 * rewrapped as TransactException code 14.
 */
package net.mibetix.crs.views;

import java.io.Serializable;
import java.sql.Connection;

import net.taldatec.transaction.Cache;
import net.taldatec.transaction.TBulk;
import net.taldatec.transaction.TInsert;
import net.taldatec.transaction.TUpdate;
import net.taldatec.transaction.TransactException;
import net.mibetix.crs.beans.Employee;
import net.mibetix.crs.beans.EmployeePhoto;
import net.mibetix.crs.beans.SaloonEmployee;

public class TBulkStoreEmployee extends TBulk {
	private static final long serialVersionUID = 1L;
	
	private Integer clientNo;
	private String employeeNm;
	private Integer employeeNo;
	private Integer employeeId;
	private Boolean blocker;
	private Boolean workRecordsFlag;
	/**
	 * Result of the latest executeSQL, reset at its start. executeCache also returns it when the
	 * parent result is null.
	 */
	private Employee inserted;
	
	private EmployeePhoto employeePhoto;
	
	private SaloonEmployee saloonEmployee;
	
	public Serializable executeSQL(Connection con, Cache chc) throws TransactException {
		
		this.inserted = null;
		
		try {
			Employee newEmployee = null;
			Employee oldEmployee = null;
			// A non-null employeeId means update. The cached row is cloned as the old row and
			// cloned again as the new one, so the cache copy is not altered in place.
			if (this.employeeId != null) {
				Employee eKey = new Employee();
				eKey.setClientNo(this.clientNo); 
				eKey.setEmployeeId(this.employeeId);
				oldEmployee = (Employee)chc.getRow(Employee.class.getName(), eKey.getKey()).clone();
				if (oldEmployee == null) {
					throw new TransactException(14, "Update of nonexisting employee!!");
				}
				newEmployee = (Employee)oldEmployee.clone();
			} 
			if (newEmployee == null) {
				newEmployee = new Employee();
				newEmployee.setClientNo(this.clientNo);
			}
			
			// These four fields are overwritten on update as well, so a field left null on this
			// bulk writes null to the employee.
			newEmployee.setEmployeeNo(this.employeeNo);
			newEmployee.setEmployeeNm(this.employeeNm);
			newEmployee.setBlocker(this.blocker);
			newEmployee.setNoWorkRecord(this.workRecordsFlag);
			
			if (oldEmployee == null) {
				TInsert ti = new TInsert();
				ti.setRow(newEmployee);
				ti.setNotify(true);
				// The insert's return value is taken as the stored employee, so the id it carries
				// is the one used for the photo and link keys below.
				this.inserted = (Employee)ti.executeSQL(con, chc);
				this.addTransaction(ti);
			}
			else {
				TUpdate tu = new TUpdate();
				tu.setOldRow(oldEmployee);
				tu.setRow(newEmployee);
				tu.setNotify(true);
				this.inserted = (Employee)tu.executeSQL(con, chc);
				this.addTransaction(tu);
			}
			
			EmployeePhoto sp = null;
			EmployeePhoto oldSp = null;
			EmployeePhoto spKey = new EmployeePhoto();
			spKey.setClientNo(inserted.getClientNo());
			spKey.setEmployeeId(inserted.getEmployeeId());
			spKey.setPhotoQuality(EmployeePhoto.PHOTO_QUALITY_LOW_RES);
			spKey.setPhotoUse(EmployeePhoto.PHOTO_USE_WEBAPP);
			
			try {
				// Any failure of the read is treated as no photo existing, and the photo is then
				// inserted.
				oldSp = (EmployeePhoto)chc.getCacheTable(EmployeePhoto.class.getName()).read(con, spKey, new EmployeePhoto());
			} catch (Exception e) {
				// nicht vorhanden
			}

			// A new photo takes its image data and MIME type from employeePhoto. An existing photo
			// keeps its image, and only the title is replaced. Example: an existing photo plus an
			// employeePhoto carrying a different image gives an update that changes photoTitle
			// only.
			sp = (EmployeePhoto)spKey.clone();
			if (oldSp != null) {
				sp = (EmployeePhoto)oldSp.clone();
			}
			else {
				if (this.employeePhoto != null) {
					sp.setImageBase64(this.employeePhoto.getImageBase64());
					sp.setMimeType(this.employeePhoto.getMimeType());
				}
			}

			if (this.employeePhoto != null) {
				sp.setPhotoTitle(this.employeePhoto.getPhotoTitle());
			}
			
			
			if (oldSp == null) {
				TInsert ti = new TInsert();
				ti.setRow(sp);
				ti.executeSQL(con, chc);
			}
			else {
				TUpdate tu = new TUpdate();
				tu.setRow(sp);
				tu.setOldRow((EmployeePhoto)oldSp.clone());	
				tu.executeSQL(con, chc);
			}
			
			
			
			// The link is written only when creating an employee; on update, saloonEmployee is
			// ignored. A failed lookup counts as absent, while an existing link aborts the whole
			// bulk with code 14.
			if (this.employeeId == null) {
				if (this.saloonEmployee != null) {
					this.saloonEmployee.setEmployeeId(inserted.getEmployeeId());
					// check, ob SaloonEmployee schon da is - dann ablehnen
					SaloonEmployee oldSe = null;
					try {
						oldSe = (SaloonEmployee)chc.getRow(SaloonEmployee.class.getName(), saloonEmployee.getKey());
					} catch (Exception e) {
						// record didn't exist
					}
					
					if (oldSe != null) {
						throw new TransactException(14, "SaloonEmployee already exists " + this.saloonEmployee.getKey()) ;
					}
					
					TInsert ti = new TInsert();
					ti.setRow(this.saloonEmployee);
					ti.executeSQL(con, chc);
					this.addTransaction(ti);
				}
			}
			
		}
		catch (Exception e) {
			 throw new TransactException(14, e) ;
		}

		return this.inserted;
	}

	public Serializable executeCache(Cache chc) throws TransactException {
		Serializable ret = super.executeCache(chc);
		return (ret == null ? inserted : ret);
	}

	
	public Integer getClientNo() {
		return clientNo;
	}

	public void setClientNo(Integer clientNo) {
		this.clientNo = clientNo;
	}

	public String getEmployeeNm() {
		return employeeNm;
	}

	public void setEmployeeNm(String employeeNm) {
		this.employeeNm = employeeNm;
	}

	public Integer getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(Integer employeeNo) {
		this.employeeNo = employeeNo;
	}

	public Integer getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(Integer employeeId) {
		this.employeeId = employeeId;
	}

	public Boolean getBlocker() {
		return blocker;
	}

	public void setBlocker(Boolean blocker) {
		this.blocker = blocker;
	}

	public Boolean getWorkRecordsFlag() {
		return workRecordsFlag;
	}

	public void setWorkRecordsFlag(Boolean workRecordsFlag) {
		this.workRecordsFlag = workRecordsFlag;
	}

	public SaloonEmployee getSaloonEmployee() {
		return saloonEmployee;
	}

	public void setSaloonEmployee(SaloonEmployee saloonEmployee) {
		this.saloonEmployee = saloonEmployee;
	}

	public EmployeePhoto getEmployeePhoto() {
		return employeePhoto;
	}

	public void setEmployeePhoto(EmployeePhoto employeePhoto) {
		this.employeePhoto = employeePhoto;
	}

}
