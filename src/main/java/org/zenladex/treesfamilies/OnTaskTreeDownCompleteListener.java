/*
 * Callback that receives a TaskTreeDown task when it completes.
 */
package org.zenladex.treesfamilies;

public interface OnTaskTreeDownCompleteListener {
	
	public void onTaskComplete(TaskTreeDown task);
}
