// Stand-in for the Agile PLM server's API, written from this project's calls; the server provides the real one.
package com.agile.api;

/** A workflow: its statuses in order. */
class Workflow implements IWorkflow {
	final IStatus[] statuses;

	Workflow(String... names) {
		statuses = new IStatus[names.length];
		for (int i = 0; i < names.length; i++) {
			final String name = names[i];
			statuses[i] = () -> name;
		}
	}
}
