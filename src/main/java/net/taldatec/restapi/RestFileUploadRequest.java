/*
 * An upload request that also carries the remote file name, which stays null until
 * setRemoteFileName is called.
 */
package net.taldatec.restapi;

public abstract class RestFileUploadRequest extends RestUploadRequest {

	private String remoteFileName;

	public RestFileUploadRequest() {
		this.remoteFileName = null;
	}

	public String getRemoteFileName() {
		return remoteFileName;
	}

	public void setRemoteFileName(String remoteFileName) {
		this.remoteFileName = remoteFileName;
	}

}
