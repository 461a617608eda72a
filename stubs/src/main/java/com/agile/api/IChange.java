// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

public interface IChange extends IDataObject {
	IStatus getStatus() throws APIException;

	IStatus getDefaultNextStatus() throws APIException;

	void changeStatus(IStatus status, boolean notifyOriginator, String comment, boolean notifyChangeAnalyst,
			boolean urgent, IDataObject[] notifyList, IDataObject[] approvers, IDataObject[] observers,
			boolean auditRelease) throws APIException;

	IWorkflow[] getWorkflows() throws APIException;

	void setWorkflow(IWorkflow workflow) throws APIException;

	void refresh() throws APIException;
}
