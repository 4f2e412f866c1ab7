package de.mibetix.caldas.crs;

import de.mibetix.caldas.api.CalResource;

import net.mibetix.crs.beans.Employee;

/**
 * Enthaelt Methoden zum Mappen anderer Objekte auf ein CalResource
 * 
 */
public class CrsResourceMapper extends CrsMapper {

	/**
	 * This yields the same "e_" prefix as getEmployeeKey, so both give identical ids for one key.
	 */
	public static String getSaloonKey(String emplKey) {
		return "e_" + emplKey.replace(";", "_");
	}

	public static String getEmployeeKey(String emplKey) {
		return "e_" + emplKey.replace(";", "_");
	}

	/**
	 * The "he_" prefix keeps historical employee ids separate from the "e_" ids.
	 */
	public static String getHistEmployeeKey(String emplKey) {
		return "he_" + emplKey.replace(";", "_");
	}

	/**
	 * Get the employeeId for a resource
	 * @param resource
	 * @return the employeeId property, or null if it is missing or not an Integer
	 */
	public static Integer getEmployeeIdFromResource(CalResource resource) {
		if (resource.getProperties()!=null) {
			Object key=resource.getProperties().get("employeeId");
			// Only an Integer is returned. A Long holding 5 yields null, and a null resource
			// throws.
			if (key instanceof Integer) {
				return (Integer) key;
			}
		}
		return null;
	}

	
	/**
	 * Map an employee to CalResource
	 * 
	 * @param calResource
	 * @param employee
	 * @return the filled calResource
	 */
	public static CalResource map(final CalResource calResource, final Employee employee) {
		if (employee == null) {
			throw new NullPointerException();
		}

		String uniqueId = CrsResourceMapper.getEmployeeKey(employee.getKey());

		calResource.setCore(uniqueId, employee.getEmployeeNm());
		// Type "e" marks the resource as an employee, and the "e_" id is built from the employee
		// key.
		calResource.addProperty("type", "e");
		calResource.addProperty("employeeId", employee.getEmployeeId());

		return calResource;
	}
	
}
