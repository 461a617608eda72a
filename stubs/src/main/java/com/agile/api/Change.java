// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

import java.util.Arrays;

/** A change of any class. Its status moves along the stand-in's one workflow. */
class Change extends DataObject implements IChange {
	private static final Workflow WORKFLOW = new Workflow("Pending", "Submitted", "Released");

	private Workflow workflow = WORKFLOW;
	private int status;

	Change(AgileSessionFactory server, String agileClass, String number, IUser originator) {
		super(server, number);
		values.put(ChangeConstants.ATT_COVER_PAGE_CHANGE_TYPE, agileClass);
		values.put(ChangeConstants.ATT_COVER_PAGE_ORIGINATOR, new Object[] { originator });
	}

	@Override
	public Object getValue(Object attribute) throws APIException {
		if (ChangeConstants.ATT_COVER_PAGE_STATUS.equals(attribute)) {
			return getStatus().getName();
		}
		return super.getValue(attribute);
	}

	public IStatus getStatus() {
		return workflow.statuses[status];
	}

	/** The status after this one; the last status stays where it is. */
	public IStatus getDefaultNextStatus() {
		return workflow.statuses[Math.min(status + 1, workflow.statuses.length - 1)];
	}

	public void changeStatus(IStatus to, boolean notifyOriginator, String comment, boolean notifyChangeAnalyst,
			boolean urgent, IDataObject[] notifyList, IDataObject[] approvers, IDataObject[] observers,
			boolean auditRelease) throws APIException {
		int index = Arrays.asList(workflow.statuses).indexOf(to);
		if (index < 0) {
			throw new APIException(to.getName() + " is not a status of the workflow of " + getName());
		}
		status = index;
	}

	public IWorkflow[] getWorkflows() {
		return new IWorkflow[] { WORKFLOW };
	}

	public void setWorkflow(IWorkflow workflow) {
		this.workflow = (Workflow) workflow;
		status = 0;
	}

	/** The stand-in keeps nothing cached, so there is nothing to reload. */
	public void refresh() {
	}
}
